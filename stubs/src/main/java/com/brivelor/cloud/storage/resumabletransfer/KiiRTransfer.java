/*
 * Local replacement of the cloud SDK for this project: an upload or a download that can be resumed.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public interface KiiRTransfer {
}
