/*
 * transfer first makes sure the holder exists, then opens an upload through the uploader's logic.
 * It then installs the going-on state and runs it on the same thread. Suspend and terminate have
 * nothing to cancel: each returns the cancel permit and throws NoEntryException.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.brivelor.cloud.storage.exception.app.AppException;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;
import com.brivelor.cloud.storage.resumabletransfer.NoEntryException;
import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;

import java.io.IOException;

/**
 * No upload is stored: a transfer creates the holder if needed, starts a new upload and goes on.
 */
class UPNoEntry extends UPState {

    @Override
    void transfer(@NonNull KiiUploaderImpl uploader)
            throws SuspendedException, TerminatedException, StoreException, InvalidHolderException {
        FileHolderInternal holder = uploader.getFileHolderInternal();
        // A holder without a URI is saved first. abortGettingUploadId always throws, so the URI
        // steps below run only after a successful save.
        if (!holder.holderExists()) {
            try {
                holder.saveHolder();
            } catch (AppException e) {
                abortGettingUploadId(uploader, e);
            } catch (IOException e) {
                abortGettingUploadId(uploader, e);
            }
            // the factory first moves the uploader from its dummy key, then the uploader takes the URI
            Uri realUri = holder.getHolderUri();
            KiiUploaderFactory.onRealUriGenerated(uploader, realUri);
            uploader.setHolderUri(realUri);
        }
        uploader.getLogic().startUpload(uploader, this);
        // The new state is installed before its transfer runs, so a suspend or terminate from
        // another thread reaches UPOnGoing and can cancel it.
        UPState next = new UPOnGoing();
        uploader.setState(next);
        next.transfer(uploader);
    }

    @Override
    void suspend(@NonNull KiiUploaderImpl uploader) throws NoEntryException {
        uploader.cancelDone();
        throw new NoEntryException("There is no upload to suspend.");
    }

    @Override
    void terminate(@NonNull KiiUploaderImpl uploader) throws NoEntryException {
        uploader.cancelDone();
        throw new NoEntryException("There is no upload to terminate.");
    }
}
