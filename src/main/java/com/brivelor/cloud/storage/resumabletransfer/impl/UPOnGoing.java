package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;

/**
 * An upload is going on: the chunks are sent and committed. A suspend or terminate from another
 * thread cancels the logic; the transfer then stops after the chunk in flight and ends in the
 * state asked for.
 */
class UPOnGoing extends UPState {

    private volatile boolean cancelled;

    @Override
    void transfer(@NonNull KiiUploaderImpl uploader)
            throws SuspendedException, TerminatedException, StoreException {
        UploaderLogic logic = uploader.getLogic();
        logic.chunkUpload(uploader, this);
        logic.commitUpload(uploader, this);
        if (cancelled) {
            try {
                if (uploader.cancelledByTermination()) {
                    uploader.getTransferStore().remove(uploader);
                    uploader.setState(new UPNoEntry());
                    throw new TerminatedException("Upload terminated.");
                }
                uploader.setState(new UPSuspended());
                throw new SuspendedException("Upload suspended.", null);
            } finally {
                uploader.cancelDone();
            }
        }
        uploader.setState(new UPNoEntry());
    }

    @Override
    void suspend(@NonNull KiiUploaderImpl uploader) {
        cancel(uploader);
    }

    @Override
    void terminate(@NonNull KiiUploaderImpl uploader) {
        cancel(uploader);
    }

    private void cancel(KiiUploaderImpl uploader) {
        cancelled = true;
        uploader.getLogic().setCancelled();
    }
}
