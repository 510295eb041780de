/*
 * Local replacement of the cloud SDK for this project: a resumable download of a holder's body into a file
 * (com.brivelor.cloud.storage.resumabletransfer.impl.KiiDownloaderImpl does the work).
 */
package com.brivelor.cloud.storage.resumabletransfer;

public abstract class KiiDownloader implements KiiRTransfer {

    public abstract void transfer(KiiRTransferProgressCallback progress)
            throws AlreadyStartedException, SuspendedException, TerminatedException, StateStoreAccessException;
}
