/*
 * Local replacement of the cloud SDK for this project: a failed request answered with status 409.
 */
package com.brivelor.cloud.storage.exception.app;

public class ConflictException extends AppException {

    public ConflictException(String message, String errorCode) {
        super(message, errorCode);
    }
}
