/*
 * Local replacement of the cloud SDK for this project: helpers of the transfer code.
 */
package com.brivelor.cloud.storage.utils;

import android.net.Uri;

import com.brivelor.cloud.storage.FileHolder;
import com.brivelor.cloud.storage.LocalStore;

public class Utils {

    /**
     * The object a holder URI names, with its stored fields.
     */
    public static <T> FileHolder createHolderByUri(Uri uri) {
        return LocalStore.objectByUri(uri);
    }
}
