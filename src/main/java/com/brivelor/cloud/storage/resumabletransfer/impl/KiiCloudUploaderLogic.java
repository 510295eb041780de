/*
 * Drives one upload through its server steps. startUpload gets an upload id and records the
 * uploader in its store. chunkUpload sends chunks until all are sent, saving progress after each
 * one. resumable compares the server's hash with the local file's hash, and commitUpload finalizes
 * the upload and removes the stored row. A shared volatile cancelled flag makes each step return
 * early or stop looping, so no progress is saved after a cancel. Failures go to the matching
 * UPState abort method, and isRecoverble classifies a cause as retryable or final.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.exception.app.AppException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;
import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;
import com.brivelor.cloud.storage.utils.Log;

import java.io.IOException;

public class KiiCloudUploaderLogic implements UploaderLogic {

    public static final String TAG = "CommonLogic";

    /**
     * Volatile so that a cancel set on another thread is seen by the running loop without locking.
     * Nothing in this class clears it once set.
     */
    private volatile boolean cancelled = false;

    @Override
    public void setCancelled() {
        cancelled = true;
    }


    @Override
    public void startUpload(@NonNull KiiUploaderImpl uploader, @NonNull UPState state)
            throws TerminatedException {
        if (cancelled) {
            return;
        }
        try {
            ResumableTransferApi.startUpload(uploader);
            // Checked again after the network call, so a cancel that arrived in the meantime
            // leaves nothing saved.
            if (!cancelled) {
                uploader.getTransferStore().save(uploader);
                return;
            }
        } catch (AppException e) {
            state.abortGettingUploadId(uploader, e);
        } catch (IOException e) {
            state.abortGettingUploadId(uploader, e);
        } catch (StoreException e) {
            state.abortGettingUploadId(uploader, e);
        }
    }

    @Override
    public void chunkUpload(@NonNull KiiUploaderImpl uploader, @NonNull UPState state)
            throws SuspendedException, TerminatedException {
        // Loops until the uploader reports every chunk sent or the upload is cancelled. If an
        // abort method returns instead of throwing, the next pass calls upload again.
        while (!uploader.hasAllChunkSent() && !cancelled) {
            try {
                // Checked before every chunk, so a change to the source file made mid-upload is
                // caught at the next chunk boundary.
                if (uploader.hasFileChangeFromInitiation()) {
                    throw new FileModifiedException("File body has been changed.");
                }
                // The count returned by the server becomes the new completed size. It is saved
                // before the progress callback runs, so the stored offset is never behind the
                // reported one.
                long completedInBytes = ResumableTransferApi.upload(uploader);
                if (cancelled) {
                    break;
                }
                uploader.setCompletedInBytes(completedInBytes);
                uploader.getTransferStore().save(uploader);
                uploader.executeProgressCallbackOnMainThread();
            } catch (AppException e) {
                state.abortChunkUploading(uploader, e);
            } catch (IOException e) {
                state.abortChunkUploading(uploader, e);
            } catch (StoreException e) {
                state.abortChunkUploading(uploader, e);
            } catch (FileModifiedException e) {
                state.abortChunkUploading(uploader, e);
            }
        }
    }

    @Override
    public boolean resumable(@NonNull KiiUploaderImpl uploader, @NonNull UPState state)
            throws TerminatedException, SuspendedException {
        try {
            String res_hash = ResumableTransferApi.getHash(uploader);
            // The local hash is wrapped in double quotes before the comparison, so the server
            // value must arrive in quoted form to match. A mismatch deletes the stored row and
            // returns false.
            String curr_hash = "\"" + uploader.getHashGenerator().getHash(uploader.getSourceFile()) + "\"";
            Log.v(TAG, "currHash: " + curr_hash);
            boolean resumable = res_hash.equals(curr_hash);
            if (!resumable) {
                uploader.getTransferStore().remove(uploader);
            }
            return resumable;
        } catch (AppException e) {
            state.abortResumableCheck(uploader, e);
        } catch (IOException e) {
            state.abortResumableCheck(uploader, e);
        } catch (StoreException e) {
            state.abortResumableCheck(uploader, e);
        }
        // Reached only if abortResumableCheck returns without throwing.
        throw new RuntimeException("Should not reach here");
    }

    @Override
    public void commitUpload(@NonNull KiiUploaderImpl uploader, @NonNull UPState state)
            throws SuspendedException, TerminatedException {
        if (cancelled) {
            return;
        }
        try {
            ResumableTransferApi.commit(uploader);
            uploader.getTransferStore().remove(uploader);
        } catch (AppException e) {
            state.abortCommit(uploader, e);
        } catch (IOException e) {
            state.abortCommit(uploader, e);
        } catch (StoreException e) {
            state.abortCommit(uploader, e);
        }
    }

    /**
     * IOException is retryable. UndefinedException is retryable unless its status is 416 or 412;
     * for example, status 500 gives true and 416 gives false. Null and every other type give
     * false.
     */
    @Override
    public boolean isRecoverble(@Nullable Throwable cause) {
        if (cause instanceof IOException) {
            return true;
        } else if (cause instanceof UndefinedException) {
            int status = ((UndefinedException)cause).getStatus();

            // 416 Range Not Satisfiable
            if (status == 416) {
                return false;
            }

            // 412 Precondition Failed
            if (status == 412) {
                return false;
            }
            return true;
        }
        return false;
    }
}
