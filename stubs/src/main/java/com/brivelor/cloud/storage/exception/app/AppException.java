/*
 * Local replacement of the cloud SDK for this project: a failed request, with the error code the store gives.
 */
package com.brivelor.cloud.storage.exception.app;

public class AppException extends Exception {

    private final String errorCode;

    public AppException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The local store gives no details beyond the message and the code.
     */
    public String getErrorDetails() {
        return null;
    }
}
