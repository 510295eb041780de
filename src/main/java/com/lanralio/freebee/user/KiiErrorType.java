/*
 * Maps each error kind to a string code. getValue and toString both return that code, so for
 * example Network is "4" and Exception is "999".
 */
package com.lanralio.freebee.user;

public enum KiiErrorType {
    Success("1"), Notfound("2"), Auth("3"), AuthFacebook("5"), Network("4"),
    Exception("999");
    String code;

    private KiiErrorType(String code) {
        this.code = code;
    }

    public String getValue() {
        return this.code;
    }

    public String toString() {
        return String.valueOf(this.code);
    }
}
