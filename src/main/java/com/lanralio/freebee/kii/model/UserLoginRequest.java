package com.lanralio.freebee.kii.model;

/**
 * Body of the cloud's OAuth2 token request.
 */
public class UserLoginRequest {
    private String username;
    private String password;

    public UserLoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
