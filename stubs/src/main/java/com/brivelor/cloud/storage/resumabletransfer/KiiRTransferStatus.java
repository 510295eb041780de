/*
 * Local replacement of the cloud SDK for this project: where a transfer stands.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public enum KiiRTransferStatus {
    NOENTRY, ONGOING, SUSPENDED
}
