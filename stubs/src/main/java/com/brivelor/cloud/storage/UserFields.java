/*
 * Local replacement of the cloud SDK for this project: user attributes to store with KiiUser.update.
 */
package com.brivelor.cloud.storage;

import org.json.JSONObject;

import java.util.Iterator;

public class UserFields {

    private final JSONObject values = new JSONObject();

    public void putDisplayName(String displayName) {
        LocalStore.put(values, KiiUser.DISPLAY_NAME, displayName);
    }

    public void putCountry(String country) {
        LocalStore.put(values, KiiUser.COUNTRY, country);
    }

    public void set(String key, boolean value) {
        LocalStore.put(values, key, value);
    }

    public void set(String key, int value) {
        LocalStore.put(values, key, value);
    }

    public void set(String key, long value) {
        LocalStore.put(values, key, value);
    }

    public void set(String key, String value) {
        LocalStore.put(values, key, value);
    }

    void copyTo(JSONObject target) {
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            LocalStore.put(target, key, values.opt(key));
        }
    }
}
