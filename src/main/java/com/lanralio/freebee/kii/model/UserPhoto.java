package com.lanralio.freebee.kii.model;

import com.brivelor.cloud.storage.KiiObject;

/**
 * A user's profile photo in the UserPhoto bucket: the owner's email, a title (the user's name)
 * and the object whose body is the picture.
 */
public class UserPhoto {

    private String email;

    private String title;

    private KiiObject kiiObject;

    public UserPhoto(String email, String title, KiiObject kiiObject) {
        this.email = email;
        this.title = title;
        this.kiiObject = kiiObject;
    }

    public String getEmail() {
        return email;
    }

    public KiiObject getKiiObject() {
        return kiiObject;
    }
}
