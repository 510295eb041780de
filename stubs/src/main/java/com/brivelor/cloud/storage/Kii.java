/*
 * Local replacement of the cloud SDK for this project: the entry points to the current user, the
 * application's buckets and social sign-in (see LocalStore for where the data lives).
 */
package com.brivelor.cloud.storage;

import com.brivelor.cloud.storage.social.KiiSocialConnect;

public class Kii {

    public static KiiUser user() {
        return KiiUser.getCurrentUser();
    }

    /**
     * A bucket of the application, shared by all users.
     */
    public static KiiBucket bucket(String name) {
        return new KiiBucket("kiicloud://buckets/" + name);
    }

    public static KiiSocialConnect socialConnect(KiiSocialConnect.SocialNetwork network) {
        return new KiiSocialConnect();
    }
}
