/*
 * The uploader's logic picks resume or restart, and the chosen state is installed and run at once.
 * Suspend only returns the cancel permit. Terminate deletes the stored entry and moves to
 * no-entry, and it gives the permit back even when the store fails.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;
import com.brivelor.cloud.storage.resumabletransfer.StateStoreAccessException;
import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;

/**
 * An upload is stored and stopped: a transfer resumes it when the store still holds the same
 * file's upload, and starts over otherwise.
 */
class UPSuspended extends UPState {

    @Override
    void transfer(@NonNull KiiUploaderImpl uploader)
            throws SuspendedException, TerminatedException, StoreException, InvalidHolderException {
        // When resumable returns false, UPNoEntry opens a fresh upload that starts from the first
        // byte.
        UPState next = uploader.getLogic().resumable(uploader, this) ? new UPOnGoing() : new UPNoEntry();
        uploader.setState(next);
        next.transfer(uploader);
    }

    @Override
    void suspend(@NonNull KiiUploaderImpl uploader) {
        uploader.cancelDone();
    }

    @Override
    void terminate(@NonNull KiiUploaderImpl uploader) throws StateStoreAccessException {
        try {
            // The state changes only after remove succeeds; on a StoreException the uploader stays
            // suspended.
            uploader.getTransferStore().remove(uploader);
            uploader.setState(new UPNoEntry());
        } catch (StoreException e) {
            throw new StateStoreAccessException("Failed to access storage");
        } finally {
            uploader.cancelDone();
        }
    }
}
