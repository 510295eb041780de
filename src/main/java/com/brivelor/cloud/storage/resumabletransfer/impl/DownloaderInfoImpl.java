package com.brivelor.cloud.storage.resumabletransfer.impl;

import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferInfo;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferStatus;

/**
 * The stored state of a download. lastModified is the destination file's time when the entry was
 * last written, and etag identifies the body being downloaded.
 */
public class DownloaderInfoImpl implements KiiRTransferInfo {

    final KiiRTransferStatus status;
    final long completedSizeInBytes;
    final long totalSizeInBytes;
    final String destFilePath;
    final long lastModified;
    final String etag;

    DownloaderInfoImpl(KiiRTransferStatus status, long completedSizeInBytes, long totalSizeInBytes,
                       String destFilePath, long lastModified, String etag) {
        this.status = status;
        this.completedSizeInBytes = completedSizeInBytes;
        this.totalSizeInBytes = totalSizeInBytes;
        this.destFilePath = destFilePath;
        this.lastModified = lastModified;
        this.etag = etag;
    }
}
