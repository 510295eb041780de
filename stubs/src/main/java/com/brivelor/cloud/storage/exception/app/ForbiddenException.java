/*
 * Local replacement of the cloud SDK for this project: a failed request answered with status 403.
 */
package com.brivelor.cloud.storage.exception.app;

public class ForbiddenException extends AppException {

    public ForbiddenException(String message, String errorCode) {
        super(message, errorCode);
    }
}
