/*
 * Local replacement of the cloud SDK for this project: a resumable upload of a file into a holder's body
 * (com.brivelor.cloud.storage.resumabletransfer.impl.KiiUploaderImpl does the work).
 */
package com.brivelor.cloud.storage.resumabletransfer;

import com.brivelor.cloud.storage.FileHolder;

import java.io.File;

public abstract class KiiUploader implements KiiRTransfer {

    public abstract File getSourceFile();

    public abstract FileHolder getFileHolder();

    public abstract void transfer(KiiRTransferProgressCallback progress)
            throws AlreadyStartedException, SuspendedException, TerminatedException, StateStoreAccessException;

    public abstract void transferAsync(KiiRTransferCallback callback);

    public abstract void suspend() throws NoEntryException, StateStoreAccessException;

    public abstract void suspendAsync(KiiRTransferCallback callback);

    public abstract void terminate() throws NoEntryException, StateStoreAccessException;

    public abstract void terminateAsync(KiiRTransferCallback callback);

    public abstract KiiRTransferInfo info() throws StateStoreAccessException;

    public abstract void infoAsync(KiiRTransferCallback callback);
}
