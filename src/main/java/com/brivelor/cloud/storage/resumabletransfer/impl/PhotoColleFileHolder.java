/*
 * Serves as the holder for photo collection uploads; its URI is built from the local file plus the
 * current user, so the same file gives a different URI for each user. It always reports the holder
 * as existing, saves nothing and exposes no public FileHolder.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.FileHolder;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.exception.app.AppException;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;

import java.io.File;
import java.io.IOException;

/**
 * File holder for photo collection uploads.
 */
class PhotoColleFileHolder implements FileHolderInternal{

    String dataId = null;

    private final Uri holderUri;

    PhotoColleFileHolder(Uri holderUri){
        // A null URI is rejected here, so getHolderUri never returns null.
        if(holderUri == null){
            throw new IllegalArgumentException("holderUri is null.");
        }
        this.holderUri = holderUri;
    }

    PhotoColleFileHolder (File source) {
        this(generateHolderUri(source));
    }

    @NonNull
    @Override
    public Uri getHolderUri() throws InvalidHolderException {
        return holderUri;
    }

    @Override
    public boolean holderExists() throws InvalidHolderException {
        return true;
    }

    @Override
    public void saveHolder() throws AppException, IOException {
        // nop
    }

    @Nullable
    @Override
    public FileHolder getFileHolder() {
        return null;
    }

    private static Uri generateHolderUri(File sourceFile) {
        assert sourceFile != null;
        // Starts from the file's file: URI and appends the current user's URI string as one extra
        // path segment.
        Uri.Builder builder = Uri.fromFile(sourceFile).buildUpon();
        builder.appendPath(KiiUser.getCurrentUser().toUri().toString());
        return builder.build();
    }

}
