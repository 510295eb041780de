package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.FileHolder;
import com.brivelor.cloud.storage.exception.app.AppException;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;

import java.io.IOException;

/**
 * The holder a transfer reads or writes the body of.
 */
public interface FileHolderInternal {

    /**
     * Null while the holder has no URI yet, such as a new object not saved.
     */
    @Nullable
    Uri getHolderUri() throws InvalidHolderException;

    boolean holderExists() throws InvalidHolderException;

    void saveHolder() throws AppException, IOException;

    @Nullable
    FileHolder getFileHolder();
}
