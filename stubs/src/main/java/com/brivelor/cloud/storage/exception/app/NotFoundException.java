/*
 * Local replacement of the cloud SDK for this project: a failed request answered with status 404.
 */
package com.brivelor.cloud.storage.exception.app;

public class NotFoundException extends AppException {

    public NotFoundException(String message, String errorCode) {
        super(message, errorCode);
    }
}
