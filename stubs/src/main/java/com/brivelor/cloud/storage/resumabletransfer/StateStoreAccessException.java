/*
 * Local replacement of the cloud SDK for this project: a failed resumable transfer call.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public class StateStoreAccessException extends Exception {

    public StateStoreAccessException(String message) {
        super(message);
    }
}
