package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.FileHolder;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.exception.app.AppException;

import java.io.IOException;

/**
 * A cloud object as the holder of a transfer. A new object gets its URI when it is saved.
 */
class KiiCloudFileHolder implements FileHolderInternal {

    private final FileHolder fileHolder;

    KiiCloudFileHolder(@Nullable FileHolder fileHolder) {
        this.fileHolder = fileHolder;
    }

    @Nullable
    @Override
    public Uri getHolderUri() {
        return ((KiiObject) fileHolder).toUri();
    }

    @Override
    public boolean holderExists() {
        return getHolderUri() != null;
    }

    /**
     * Saves all fields of the object, creating it when it is new.
     */
    @Override
    public void saveHolder() throws AppException, IOException {
        ((KiiObject) fileHolder).saveAllFields(true);
    }

    @Nullable
    @Override
    public FileHolder getFileHolder() {
        return fileHolder;
    }
}
