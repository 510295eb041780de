/*
 * Local replacement of the cloud SDK for this project: a transfer that ended and left no entry to resume.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public class TerminatedException extends Exception {

    public TerminatedException(String message) {
        super(message);
    }

    public TerminatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
