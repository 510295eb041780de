package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

/**
 * Keeps the progress of uploads so they can be resumed.
 */
public interface RTransferUploadInfoStore {

    void save(@NonNull KiiUploaderImpl uploader) throws StoreException;

    void remove(@NonNull KiiUploaderImpl uploader) throws StoreException;

    boolean isStored(@NonNull KiiUploaderImpl uploader) throws StoreException;

    @NonNull
    UploaderInfoImpl findByUploader(@NonNull KiiUploaderImpl uploader) throws StoreException;
}
