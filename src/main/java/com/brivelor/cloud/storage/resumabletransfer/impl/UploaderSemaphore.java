package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.net.Uri;

import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * One permit per holder and source file, so only one thread uploads a file to a holder at a time.
 */
class UploaderSemaphore {

    private static final Map<String, Semaphore> semaphores = new HashMap<String, Semaphore>();

    static synchronized Semaphore getSemaphore(KiiUploaderImpl uploader) throws InvalidHolderException {
        Uri holderUri = uploader.getHolderUri();
        if (holderUri == null) {
            throw new InvalidHolderException("The holder has not been created.");
        }
        String key = holderUri.toString() + uploader.getSourceFile().getAbsolutePath();
        Semaphore semaphore = semaphores.get(key);
        if (semaphore == null) {
            semaphore = new Semaphore(1);
            semaphores.put(key, semaphore);
        }
        return semaphore;
    }
}
