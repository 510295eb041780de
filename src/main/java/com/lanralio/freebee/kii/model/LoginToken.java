package com.lanralio.freebee.kii.model;

/**
 * The token answer of the cloud's OAuth2 token request.
 */
public class LoginToken {
    private String access_token;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
