/*
 * Local replacement of the cloud SDK for this project: a failed request answered with status 400.
 */
package com.brivelor.cloud.storage.exception.app;

public class BadRequestException extends AppException {

    public BadRequestException(String message, String errorCode) {
        super(message, errorCode);
    }
}
