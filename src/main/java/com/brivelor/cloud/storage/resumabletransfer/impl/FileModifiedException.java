package com.brivelor.cloud.storage.resumabletransfer.impl;

/**
 * The source file changed while its upload was going on.
 */
public class FileModifiedException extends Exception {

    public FileModifiedException(String message) {
        super(message);
    }
}
