/*
 * Local replacement of the cloud SDK for this project: the results of the asynchronous transfer calls, on the main thread.
 */
package com.brivelor.cloud.storage.resumabletransfer;

public abstract class KiiRTransferCallback implements KiiRTransferProgressCallback {

    public void onStart(KiiRTransfer operator) {
    }

    public void onTransferCompleted(KiiRTransfer operator, Exception e) {
    }

    public void onSuspendCompleted(KiiRTransfer operator, Exception e) {
    }

    public void onTerminateCompleted(KiiRTransfer operator, Exception e) {
    }

    public void onInfoCompleted(KiiRTransfer operator, KiiRTransferInfo info, Exception e) {
    }
}
