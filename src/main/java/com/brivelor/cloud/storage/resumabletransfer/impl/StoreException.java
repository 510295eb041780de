package com.brivelor.cloud.storage.resumabletransfer.impl;

/**
 * Failure to read or write the stored transfer entries.
 */
public class StoreException extends Exception {

    public StoreException(String message) {
        super(message);
    }

    public StoreException(Throwable cause) {
        super(cause);
    }
}
