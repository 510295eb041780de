package com.lanralio.freebee.kii.model;

/**
 * Body of the cloud's user registration request.
 */
public class CreateUserRequest {
    private String loginName;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
