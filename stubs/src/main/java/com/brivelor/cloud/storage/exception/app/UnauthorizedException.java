/*
 * Local replacement of the cloud SDK for this project: a failed request answered with status 401.
 */
package com.brivelor.cloud.storage.exception.app;

public class UnauthorizedException extends AppException {

    public UnauthorizedException(String message, String errorCode) {
        super(message, errorCode);
    }
}
