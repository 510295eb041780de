package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;
import com.brivelor.cloud.storage.resumabletransfer.NoEntryException;
import com.brivelor.cloud.storage.resumabletransfer.StateStoreAccessException;
import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;

/**
 * State of an upload: no entry ({@link UPNoEntry}), going on ({@link UPOnGoing}) or suspended
 * ({@link UPSuspended}). The abort methods take the failure of a logic step and always throw.
 */
abstract class UPState {

    abstract void transfer(@NonNull KiiUploaderImpl uploader)
            throws SuspendedException, TerminatedException, StoreException, InvalidHolderException;

    /**
     * Called after the uploader took its cancel permit; the state gives it back once the cancel
     * is done.
     */
    abstract void suspend(@NonNull KiiUploaderImpl uploader) throws NoEntryException, StateStoreAccessException;

    abstract void terminate(@NonNull KiiUploaderImpl uploader) throws NoEntryException, StateStoreAccessException;

    /**
     * Nothing is stored before the upload id exists, so the upload simply ends.
     */
    void abortGettingUploadId(@NonNull KiiUploaderImpl uploader, @NonNull Exception cause)
            throws TerminatedException {
        uploader.setState(new UPNoEntry());
        throw new TerminatedException("Failed to start the upload: " + cause.getMessage(), cause);
    }

    void abortChunkUploading(@NonNull KiiUploaderImpl uploader, @NonNull Exception cause)
            throws SuspendedException, TerminatedException {
        abort(uploader, cause);
    }

    void abortResumableCheck(@NonNull KiiUploaderImpl uploader, @NonNull Exception cause)
            throws TerminatedException, SuspendedException {
        abort(uploader, cause);
    }

    void abortCommit(@NonNull KiiUploaderImpl uploader, @NonNull Exception cause)
            throws SuspendedException, TerminatedException {
        abort(uploader, cause);
    }

    /**
     * A recoverable failure keeps the stored entry so a later transfer resumes; any other failure
     * drops it and the next transfer starts over.
     */
    private void abort(KiiUploaderImpl uploader, Exception cause) throws SuspendedException, TerminatedException {
        if (uploader.getLogic().isRecoverble(cause)) {
            uploader.setState(new UPSuspended());
            throw new SuspendedException("Upload suspended: " + cause.getMessage(), cause);
        }
        try {
            uploader.getTransferStore().remove(uploader);
        } catch (StoreException e) {
            // the upload ends anyway; a stale entry no longer matches the file or the store
        }
        uploader.setState(new UPNoEntry());
        throw new TerminatedException("Upload terminated: " + cause.getMessage(), cause);
    }
}
