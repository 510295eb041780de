/*
 * Local replacement of the cloud SDK for this project: an access token that could not be renewed.
 */
package com.brivelor.cloud.storage.exception.app;

public class RefreshTokenFailedException extends UnauthorizedException {

    public RefreshTokenFailedException(String message) {
        super(message, "REFRESH_TOKEN_FAILED");
    }
}
