/*
 * Hands out one KiiDownloaderImpl per holder URI and destination path, caching it in a static
 * WeakHashMap so that repeat requests for the same pair get the same object. The holder URI is
 * resolved first, and a missing or unavailable URI becomes InvalidHolderException. A new
 * downloader gets the shared transfer store plus the destination file's current size and
 * modification time.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.FileHolder;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;

import java.io.File;
import java.util.WeakHashMap;

public class KiiDownloaderFactory {

    /**
     * Cache of downloaders by key; discardMap swaps it for an empty map.
     */
    static WeakHashMap<String, KiiDownloaderImpl> map = new WeakHashMap<>();

    @NonNull
    public synchronized static KiiDownloaderImpl newDownloader(
            @NonNull Context context,
            @Nullable FileHolder fileHolder,
            @NonNull File destFile
    ) throws InvalidHolderException {

        KiiCloudFileHolder kiiCloudFileHolder = new KiiCloudFileHolder(fileHolder);
        Uri uri;
        try {
            uri = kiiCloudFileHolder.getHolderUri();
        } catch (IllegalStateException e) {
            throw new InvalidHolderException(
                    "The holder has not created or deleted.");
        }
        if (uri == null) {
            throw new InvalidHolderException(
                    "The holder has not created or deleted.");
        }
        String key = getKey(uri, destFile.getAbsolutePath());
        if (map.containsKey(key)) {
            return map.get(key);
        }

        KiiDownloaderImpl downloader = new KiiDownloaderImpl(
                context,
                kiiCloudFileHolder,
                destFile,
                KiiCloudRTransferInfoStore.getInstance()
        );
        downloader.setHolderUri(uri);
        downloader.setKey(key);
        downloader.setDestFileSize(destFile.length());
        downloader.setLastModified(destFile.lastModified());

        map.put(key, downloader);
        return downloader;
    }

    private static String getKey(Uri uri, String path) {
        return uri.toString() + path;
    }


    /**
     * Replaces the map instead of clearing it, so downloaders handed out earlier stay usable while
     * later calls create new ones.
     */
    public static synchronized void discardMap() {
        KiiDownloaderFactory.map = new WeakHashMap<>();
    }
}
