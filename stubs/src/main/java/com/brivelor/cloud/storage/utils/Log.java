/*
 * Local replacement of the cloud SDK for this project: the SDK's log.
 */
package com.brivelor.cloud.storage.utils;

public class Log {

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }
}
