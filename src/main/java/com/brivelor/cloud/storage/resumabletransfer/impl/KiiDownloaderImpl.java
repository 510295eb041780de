/*
 * transfer admits one thread at a time through an atomic flag. It hashes the LocalStore body file
 * of holderUri to get the etag, then compares that etag with the entry the store finds for this
 * downloader to pick the start offset. copy writes from completedInBytes and updates it,
 * lastModified and the store as it goes. The entry is deleted after a full copy and after an I/O
 * failure. setHolderUri must be called before transfer.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.LocalStore;
import com.brivelor.cloud.storage.resumabletransfer.AlreadyStartedException;
import com.brivelor.cloud.storage.resumabletransfer.KiiDownloader;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferProgressCallback;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferStatus;
import com.brivelor.cloud.storage.resumabletransfer.StateStoreAccessException;
import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Copies a holder's body into the destination file chunk by chunk, storing the progress after
 * each chunk. A transfer resumes a stored entry when the body and the partly written file are
 * unchanged, and starts from the first byte otherwise. Do not instantiate directly, use
 * {@link KiiDownloaderFactory}.
 */
public final class KiiDownloaderImpl extends KiiDownloader {

    /**
     * Each read, and so each saved entry, covers at most this many bytes. With full reads, a
     * 1,200,000-byte body takes 524,288 + 524,288 + 151,424 bytes.
     */
    static final int CHUNK_SIZE = 512 * 1024;

    /**
     * Bound to the main looper, so progress callbacks run on the main thread whichever thread
     * calls transfer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set while a transfer runs. A concurrent call is rejected, and doingTransfer reports this
     * flag.
     */
    private final AtomicBoolean transferring = new AtomicBoolean();
    private final Context context;
    private final File destFile;
    private final RTransferDownloadInfoStore transferStore;
    private final Uri initiatorUri;
    private Uri holderUri;
    private String key;
    private long destFileSize;
    private long lastModified;
    private long completedInBytes;
    private long totalInBytes;
    private String etag;

    public KiiDownloaderImpl(@NonNull Context context,
                             @NonNull KiiCloudFileHolder fileHolder,
                             @NonNull File destFile,
                             @NonNull RTransferDownloadInfoStore transferStore) {
        // The application context is kept, so the downloader does not hold a shorter-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
        this.destFile = destFile;
        this.transferStore = transferStore;
        // Fixed at construction: the user signed in at that moment, or Uri.EMPTY when no user is.
        this.initiatorUri = RTransferCommonLogic.initiatorUri(KiiUser.getCurrentUser());
    }

    /**
     * Runs on the calling thread; progress is reported on the main thread. A failure to read or
     * write drops the stored entry and ends with TerminatedException.
     */
    @Override
    public void transfer(@Nullable KiiRTransferProgressCallback progress)
            throws AlreadyStartedException, SuspendedException, TerminatedException, StateStoreAccessException {
        if (!transferring.compareAndSet(false, true)) {
            throw new AlreadyStartedException("Transfer already started from another thread.");
        }
        try {
            // The body is the File that LocalStore.bodyFile gives for the URI set through
            // setHolderUri.
            File body = LocalStore.bodyFile(holderUri);
            if (!body.exists()) {
                throw new TerminatedException("The holder has no body.");
            }
            String bodyEtag = new LWHashGenerator().getHash(body);
            DownloaderInfoImpl info = transferStore.findByDownloader(this);
            // Example: the entry has the same etag, completed 1,048,576 and the stored
            // modification time, and destFile is 1,048,576 bytes long, so the copy resumes at
            // 1,048,576. Touching destFile or changing the body restarts the copy at 0.
            boolean resume = info.status != KiiRTransferStatus.NOENTRY && bodyEtag.equals(info.etag)
                    && destFile.length() == info.completedSizeInBytes && destFile.lastModified() == info.lastModified;
            completedInBytes = resume ? info.completedSizeInBytes : 0;
            etag = bodyEtag;
            totalInBytes = body.length();
            try {
                copy(body, progress);
            } catch (IOException e) {
                // The entry is dropped before TerminatedException is thrown. A StoreException from
                // remove goes to the outer catch instead.
                transferStore.remove(this);
                throw new TerminatedException("Download failed: " + e.getMessage(), e);
            }
            transferStore.remove(this);
        } catch (StoreException e) {
            throw new StateStoreAccessException("Failed to access storage");
        } finally {
            transferring.set(false);
        }
    }

    private void copy(File body, KiiRTransferProgressCallback progress) throws IOException, StoreException {
        try (RandomAccessFile in = new RandomAccessFile(body, "r");
             RandomAccessFile out = new RandomAccessFile(destFile, "rw")) {
            // Truncates destFile to the start offset. When resuming, nothing changes because its
            // length already equals the offset; when restarting at 0, the file is emptied.
            out.setLength(completedInBytes);
            in.seek(completedInBytes);
            out.seek(completedInBytes);
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            // Stops when read returns -1 at the end of the body. An empty body writes nothing,
            // saves no entry and posts no progress.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                completedInBytes += read;
                // Read after the write, so the saved time matches the file at this offset; the
                // next resume check compares against this value.
                lastModified = destFile.lastModified();
                transferStore.save(this);
                postProgress(progress);
            }
        }
    }

    private void postProgress(final KiiRTransferProgressCallback progress) {
        // Copied into locals so the posted callback reports this chunk's numbers, even if later
        // reads change the fields before it runs.
        final long completed = completedInBytes;
        final long total = totalInBytes;
        if (progress != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onProgress(KiiDownloaderImpl.this, completed, total);
                }
            });
        }
    }

    boolean doingTransfer() {
        return transferring.get();
    }

    Context getContext() {
        return context;
    }

    File getDestFile() {
        return destFile;
    }

    Uri getInitiatorUri() {
        return initiatorUri;
    }

    synchronized Uri getHolderUri() {
        return holderUri;
    }

    synchronized void setHolderUri(Uri holderUri) {
        this.holderUri = holderUri;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setDestFileSize(long destFileSize) {
        this.destFileSize = destFileSize;
    }

    long getLastModified() {
        return lastModified;
    }

    void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    long getCompletedInBytes() {
        return completedInBytes;
    }

    void setCompletedInBytes(long completedInBytes) {
        this.completedInBytes = completedInBytes;
    }

    long getTotalInBytes() {
        return totalInBytes;
    }

    String getEtag() {
        return etag;
    }

    void setEtag(String etag) {
        this.etag = etag;
    }
}
