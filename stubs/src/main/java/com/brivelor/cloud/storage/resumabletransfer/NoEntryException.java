/*
 * Local replacement of the cloud SDK for this project: a failed resumable transfer call.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public class NoEntryException extends Exception {

    public NoEntryException(String message) {
        super(message);
    }
}
