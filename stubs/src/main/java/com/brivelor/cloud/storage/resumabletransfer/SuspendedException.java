/*
 * Local replacement of the cloud SDK for this project: a transfer that stopped and can be resumed.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public class SuspendedException extends Exception {

    public SuspendedException(String message, Throwable cause) {
        super(message, cause);
    }
}
