/*
 * Local replacement of the cloud SDK for this project: the stored state of a transfer.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public interface KiiRTransferInfo {
}
