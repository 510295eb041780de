/*
 * Builds a cheap file fingerprint from modification time and length: lastModified 1000 and size 42
 * give "1000:42".
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

import java.io.File;

public class LWHashGenerator implements HashGenerator{
    @Override
    public @NonNull String getHash(@NonNull File sourceFile) {
        long lastModifed = sourceFile.lastModified();
        long size = sourceFile.length();
        return lastModifed + ":" + size;
    }
}
