/*
 * Local replacement of the cloud SDK for this project: a failed resumable transfer call.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public class AlreadyStartedException extends Exception {

    public AlreadyStartedException(String message) {
        super(message);
    }
}
