/*
 * Local replacement of the cloud SDK for this project: a failed request with any other status.
 */
package com.brivelor.cloud.storage.exception.app;

public class UndefinedException extends AppException {

    private final int status;

    public UndefinedException(int status, String message, String errorCode) {
        super(message, errorCode);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
