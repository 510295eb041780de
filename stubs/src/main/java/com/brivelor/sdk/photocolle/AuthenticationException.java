/*
 * Local replacement of the cloud SDK for this project: a sign-in with a wrong e-mail or password.
 */
package com.brivelor.sdk.photocolle;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
