/*
 * Holds one stored upload entry as an immutable value. The constructor sets all six fields, and
 * public getters expose every field except status.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferInfo;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferStatus;

/**
 * The stored state of an upload.
 */
public class UploaderInfoImpl implements KiiRTransferInfo {

    /**
     * Package-visible with no getter, so package code reads it directly, as KiiDownloaderImpl does
     * with the download entry's status.
     */
    final KiiRTransferStatus status;
    private final long completedSizeInBytes;
    private final long totalSizeInBytes;
    private final long fileModifiedTime;
    private final String sourceFilePath;
    private final String uploadId;

    /**
     * No checks are made: null paths or ids and negative sizes are kept as given.
     */
    UploaderInfoImpl(KiiRTransferStatus status, long completedSizeInBytes, long totalSizeInBytes,
                     long fileModifiedTime, String sourceFilePath, String uploadId) {
        this.status = status;
        this.completedSizeInBytes = completedSizeInBytes;
        this.totalSizeInBytes = totalSizeInBytes;
        this.fileModifiedTime = fileModifiedTime;
        this.sourceFilePath = sourceFilePath;
        this.uploadId = uploadId;
    }

    public long getCompletedSizeInBytes() {
        return completedSizeInBytes;
    }

    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public long getFileModifiedTime() {
        return fileModifiedTime;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public String getUploadId() {
        return uploadId;
    }
}
