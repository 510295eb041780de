package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;

/**
 * The steps of one upload run. A failed step hands the failure to the state, which decides
 * whether the upload is suspended or terminated.
 */
public interface UploaderLogic {

    void setCancelled();

    void startUpload(@NonNull KiiUploaderImpl uploader, @NonNull UPState state) throws TerminatedException;

    void chunkUpload(@NonNull KiiUploaderImpl uploader, @NonNull UPState state)
            throws SuspendedException, TerminatedException;

    boolean resumable(@NonNull KiiUploaderImpl uploader, @NonNull UPState state)
            throws TerminatedException, SuspendedException;

    void commitUpload(@NonNull KiiUploaderImpl uploader, @NonNull UPState state)
            throws SuspendedException, TerminatedException;

    /**
     * Whether a failure leaves the upload resumable.
     */
    boolean isRecoverble(@Nullable Throwable cause);
}
