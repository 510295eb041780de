/*
 * Local replacement of the cloud SDK for this project: a failed resumable transfer call.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public class InvalidHolderException extends Exception {

    public InvalidHolderException(String message) {
        super(message);
    }
}
