package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * Gives a file the hash that tells whether a stored upload of it can be resumed.
 */
public interface HashGenerator {

    @NonNull
    String getHash(@NonNull File sourceFile);
}
