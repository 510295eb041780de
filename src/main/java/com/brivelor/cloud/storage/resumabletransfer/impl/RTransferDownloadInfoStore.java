package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

/**
 * Keeps the progress of downloads so they can be resumed.
 */
public interface RTransferDownloadInfoStore {

    void save(@NonNull KiiDownloaderImpl downloader) throws StoreException;

    /**
     * Updates the entry if there is one, and tells whether there was.
     */
    boolean updateIfExists(@NonNull KiiDownloaderImpl downloader) throws StoreException;

    void remove(@NonNull KiiDownloaderImpl downloader) throws StoreException;

    boolean isStored(@NonNull KiiDownloaderImpl downloader) throws StoreException;

    @NonNull
    DownloaderInfoImpl findByDownloader(@NonNull KiiDownloaderImpl downloader) throws StoreException;
}
