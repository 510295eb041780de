/*
 * Local replacement of the cloud SDK for this project: progress of a transfer, called on the main thread.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public interface KiiRTransferProgressCallback {

    void onProgress(KiiRTransfer operator, long completedInBytes, long totalSizeinBytes);
}
