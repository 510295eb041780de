/*
 * Maps a few JPEG and video file extensions to MIME types through a fixed static table.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;

/**
 * Util class for MIME
 */
public class PhotoColleMIMEUtil {

    private static HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        //Image files
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("jpe", "image/jpeg");

        //Video files
        mimeTypes.put("3gp", "video/3gpp");
        mimeTypes.put("avi", "video/avi");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mts", "video/vnd.mts");
        mimeTypes.put("m2ts", "video/mpeg");
    }

    @Nullable
    public static String getMIMETypeByExtension(@Nullable String fileExtension) {
        // Matching ignores case through English-locale lowercasing, so "JPG" finds image/jpeg; a
        // null or unknown extension returns null, and the extension is expected without its
        // leading dot.
        return fileExtension == null ? null : mimeTypes.get(fileExtension.toLowerCase(Locale.ENGLISH));
    }
}
