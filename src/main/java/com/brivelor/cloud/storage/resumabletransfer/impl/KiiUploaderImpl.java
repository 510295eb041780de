/*
 * Drives one resumable upload of a local file: it snapshots the file's size and modification time
 * when built, and each transfer, suspend or terminate call settles a current UPState (taken from
 * the transfer store's record when none is held yet) and hands the work to that state object.
 * Blocking methods run on the caller's thread, while each Async variant starts a new thread, posts
 * onStart and then the completion callback to the main looper, and reports any exception to the
 * callback instead of throwing. A semaphore from UploaderSemaphore allows at most one transfer at
 * a time, and a separate cancel semaphore pairs a suspend or terminate request with its
 * completion. Progress is reported by posting the completed and total byte counts to the main
 * thread.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brivelor.cloud.storage.FileHolder;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.resumabletransfer.AlreadyStartedException;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferCallback;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferInfo;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferProgressCallback;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferStatus;
import com.brivelor.cloud.storage.resumabletransfer.KiiUploader;
import com.brivelor.cloud.storage.resumabletransfer.NoEntryException;
import com.brivelor.cloud.storage.resumabletransfer.StateStoreAccessException;
import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;
import com.brivelor.cloud.storage.utils.Log;

import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Do not instantiate directly, use {@link KiiUploaderFactory}.
 */
public final class KiiUploaderImpl extends KiiUploader {

    /**
     * Default size of each upload chunk: 512 * 1024 = 524288 bytes; setChunkSize can change it for
     * a single uploader.
     */
    static final int DEFAULT_CHUNK_SIZE = 512 * 1024;

    /**
     * Every user callback (onStart, completion, progress) is posted through this main-looper
     * handler, so listeners run on the UI thread and not on the worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private UploaderLogicFactory<? extends UploaderLogic> logicFactory;
    private UploaderLogic logic;
    /**
     * Map key given by the factory: the holder URI string followed directly by the source file's
     * absolute path.
     */
    private String key;
    private Uri holderUri;
    private Uri initiatorUri;
    private File sourceFile;
    /**
     * Bytes uploaded so far; set back to 0 whenever the state becomes UPNoEntry and again after
     * terminate.
     */
    private long completedInBytes;
    /**
     * Taken from the file length at construction and refreshed when an upload starts from
     * UPNoEntry; hasAllChunkSent compares against it.
     */
    private long totalInBytes;
    private KiiRTransferProgressCallback prgCallback;
    private KiiRTransferCallback callback;
    /**
     * Stays null until the first transfer, suspend or terminate, each of which derives a starting
     * state from the transfer store.
     */
    private UPState state;
    private String uploadId;
    private UploadFutureExecutor uploadFutureManager = new UploadFutureExecutor();
    /**
     * One permit, taken by startCancel and given back by cancelDone.
     */
    private Semaphore cancelSemaphore = new Semaphore(1);
    /**
     * Written by startCancel: true when the cancel comes from terminate, false when it comes from
     * suspend.
     */
    private boolean cancelByTermination;
    /**
     * Modification time captured at construction and refreshed when an upload starts from
     * UPNoEntry; hasFileChangeFromInitiation compares the file against it.
     */
    private long sourceLastModified;
    private HashGenerator hashGenerator;
    private RTransferUploadInfoStore transferStore;
    private FileHolderInternal fileHolderInternal;
    private int chunkSize;

    /**
     * Constructor
     * @param context The context.
     * @param fileHolderInternal The FileHolder.
     * @param sourceFile The file.
     * @param logicFactory The UploaderLogicFactory
     * @param transferStore The infoStore.
     * @param hashGenerator The hashGenerator.
     */
    public KiiUploaderImpl(@NonNull  // NOSONAR
                           Context context,
                           @NonNull FileHolderInternal fileHolderInternal,
                           @NonNull File sourceFile,
                           @NonNull UploaderLogicFactory<? extends UploaderLogic> logicFactory,
                           @NonNull RTransferUploadInfoStore transferStore,
                           @NonNull HashGenerator hashGenerator) {
        // The application context is kept rather than the one passed in, so a long-lived uploader
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.fileHolderInternal = fileHolderInternal;
        this.sourceFile = sourceFile;
        // Size and modification time are captured here as the baseline for later change checks.
        totalInBytes = sourceFile.length();
        sourceLastModified = sourceFile.lastModified();
        this.hashGenerator = hashGenerator;
        this.chunkSize = DEFAULT_CHUNK_SIZE;
        // Records the initiator from the user logged in when the uploader is built, not when the
        // transfer runs.
        this.initiatorUri = RTransferCommonLogic.initiatorUri(KiiUser.getCurrentUser());
        // No logic exists until doTransfer asks the factory for a fresh one on each call.
        this.logic = null;
        this.logicFactory = logicFactory;
        this.transferStore = transferStore;
    }

    Uri getInitiatorUri() {
        return initiatorUri;
    }

    synchronized void setState(UPState state) {
        // Entering UPNoEntry means nothing has been uploaded, so the completed byte count restarts
        // at zero.
        if (state instanceof UPNoEntry) {
            setCompletedInBytes(0);
        }
        this.state = state;
    }

    synchronized UPState getState() {
        return state;
    }

    String getUploadId() {
        return uploadId;
    }

    void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    private void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    private synchronized Handler getMainHandler() {
        return mainHandler;
    }

    void setProgressCallback(KiiRTransferProgressCallback prgCallback) {
        this.prgCallback = prgCallback;
    }

    KiiRTransferProgressCallback getProgressCallback() {
        return prgCallback;
    }

    KiiRTransferCallback getCallback() {
        return callback;
    }

    long getCompletedInBytes() {
        return completedInBytes;
    }

    long getTotalInBytes() {
        return totalInBytes;
    }

    void setCompletedInBytes(long completedInBytes) {
        this.completedInBytes = completedInBytes;
    }

    void setTotalInBytes(long totalInBytes) {
        this.totalInBytes = totalInBytes;
    }

    synchronized UploadFutureExecutor getUploadFutureExecutor() {
        return uploadFutureManager;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public File getSourceFile() {
        return sourceFile;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public FileHolder getFileHolder() {
        return fileHolderInternal.getFileHolder();
    }

    FileHolderInternal getFileHolderInternal() {
        return fileHolderInternal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transfer(@Nullable KiiRTransferProgressCallback progress)
            throws AlreadyStartedException, SuspendedException, TerminatedException, StateStoreAccessException {
        doTransfer(progress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transferAsync(@Nullable final KiiRTransferCallback callback) {

        // The blocking transfer runs on a new thread; the same callback object serves as the
        // progress listener, because doTransfer receives it as one.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart(KiiUploaderImpl.this);
                        }
                    }
                });
                // Stored before the transfer so the state objects can reach it through getCallback
                // while uploading.
                KiiUploaderImpl.this.callback = callback;
                // The worker thread records the exception here and the posted runnable reads it on
                // the main thread; it stays null when the transfer succeeds.
                final AtomicReference<Exception> ex = new AtomicReference<Exception>();
                try {
                    doTransfer(callback);
                } catch (Exception e) {
                    ex.set(e);
                }

                // Posted only after doTransfer returns, so on the main thread onTransferCompleted
                // always follows onStart.
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onTransferCompleted(KiiUploaderImpl.this, ex.get());
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void suspend() throws NoEntryException, StateStoreAccessException {
        doSuspend();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void suspendAsync(@Nullable final KiiRTransferCallback callback) {

        // Same thread-and-post pattern as transferAsync, reporting through onSuspendCompleted.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart(KiiUploaderImpl.this);
                        }
                    }
                });
                final AtomicReference<Exception> ex = new AtomicReference<Exception>();
                try {
                    doSuspend();
                } catch (Exception e) {
                    ex.set(e);
                }

                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuspendCompleted(KiiUploaderImpl.this, ex.get());
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate() throws NoEntryException, StateStoreAccessException {
        doTerminate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminateAsync(@Nullable final KiiRTransferCallback callback) {

        // Same thread-and-post pattern as transferAsync, reporting through onTerminateCompleted.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart(KiiUploaderImpl.this);
                        }
                    }
                });
                final AtomicReference<Exception> ex = new AtomicReference<Exception>();
                try {
                    doTerminate();
                } catch (Exception e) {
                    ex.set(e);
                }

                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onTerminateCompleted(KiiUploaderImpl.this, ex.get());
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public KiiRTransferInfo info() throws StateStoreAccessException {
        try {
            return getTransferStore().findByUploader(this);
        } catch (StoreException e) {
            // Store failures surface as StateStoreAccessException; the original StoreException is
            // not attached as the cause.
            throw new StateStoreAccessException("Failed to access storage");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void infoAsync(@NonNull final KiiRTransferCallback callback) {

        // Unlike the other async methods a null callback is rejected at once, since the looked-up
        // info could be delivered nowhere else.
        if (callback == null) {
            throw new IllegalArgumentException("Can't get the result without callback.");
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart(KiiUploaderImpl.this);
                        }
                    }
                });
                final AtomicReference<Exception> ex = new AtomicReference<Exception>();
                final AtomicReference<KiiRTransferInfo> infoRef = new AtomicReference<KiiRTransferInfo>();
                try {
                    KiiRTransferInfo info = info();
                    infoRef.set(info);
                } catch (StateStoreAccessException e) {
                    ex.set(e);
                }

                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onInfoCompleted(KiiUploaderImpl.this, infoRef.get(), ex.get());
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void doTransfer(KiiRTransferProgressCallback progress)
            throws AlreadyStartedException, TerminatedException, SuspendedException,
            StateStoreAccessException {

        // Stays null unless a permit was really acquired, so the finally block releases only a
        // permit this call owns.
        Semaphore sem = null;
        try {
            File sourceFile = getSourceFile();
            // A missing file ends the call as terminated before the store or the semaphore is
            // touched.
            if (!sourceFile.exists()) {
                throw new TerminatedException("File does not exist.");
            }
            final UploaderInfoImpl info;
            // The semaphore lookup, the stored-info lookup and the acquire happen under the
            // uploader's lock, the same lock doingTransfer takes for its probe.
            synchronized (this) {
                sem = UploaderSemaphore.getSemaphore(KiiUploaderImpl.this);
                info = getTransferStore().findByUploader(KiiUploaderImpl.this);
                Log.v("UploaderImpl", "sem acquire: " + sem.hashCode());
                // tryAcquire does not wait: when another thread holds the permit this call fails
                // at once with AlreadyStartedException.
                if (!sem.tryAcquire()) {
                    sem = null;
                    throw new AlreadyStartedException("Transfer already started from another thread.");
                }
            }

            setProgressCallback(progress);

            UPState state = getState();
            Log.v("UploaderImpl", state == null ? "null" : state.getClass().getName());
            // On the first call for this instance the state comes from the stored record; a
            // suspended record also restores the upload id and completed byte count so the upload
            // resumes where it stopped.
            if (state == null) {
                state = determinStateFromInfo(info);
                setState(state);
                if (state instanceof UPSuspended) {
                    setUploadId(info.getUploadId());
                    setCompletedInBytes(info.getCompletedSizeInBytes());
                }
            }
            sourceFile = getSourceFile();
            // Outside UPNoEntry the file must still match the stored record; if it differs, the
            // record is removed, the state goes back to UPNoEntry and the call fails, so the next
            // transfer starts over. Example: a record saved for 1000 bytes while the file now has
            // 1200 ends here.
            if ((state instanceof UPNoEntry) == false &&
                    hasFileChangedFromStoredInfo(info)) {
                setTotalInBytes(sourceFile.length());
                getTransferStore().remove(KiiUploaderImpl.this);
                state = new UPNoEntry();
                setState(state);
                throw new TerminatedException("File body has been changed.");
            }else if(state instanceof UPNoEntry){
                // A fresh upload takes the file's current size and modification time as its new
                // baseline.
                setTotalInBytes(sourceFile.length());
                sourceLastModified = sourceFile.lastModified();
            }

            logic = logicFactory.newLogic();

            // The state object performs the actual upload and any move to another state.
            state.transfer(KiiUploaderImpl.this);

        } catch (StoreException e) {
            throw new StateStoreAccessException("Failed to access storage");
        } catch (InvalidHolderException e) {
            // An invalid holder surfaces to the caller as a terminated upload, keeping the cause.
            throw new TerminatedException("Holder is not exists in the cloud.", e);
        } finally {
            if (sem != null) {
                Log.v("UploaderImpl", "sem release");
                sem.release();
            }
        }
    }

    /**
     * NOENTRY maps to UPNoEntry, ONGOING to UPOnGoing, and any other status to UPSuspended.
     */
    private UPState determinStateFromInfo(UploaderInfoImpl info) throws StoreException {
        return  info.status == KiiRTransferStatus.NOENTRY ? new UPNoEntry() :
                info.status == KiiRTransferStatus.ONGOING ? new UPOnGoing() : new UPSuspended();
    }

    private boolean hasFileChangedFromStoredInfo(UploaderInfoImpl info) {
        // True when the path, the length or the modification time differs from the stored record;
        // any one difference is enough.
        return !sourceFile.getAbsolutePath().equals(info.getSourceFilePath()) ||
                this.sourceFile.length() != info.getTotalSizeInBytes() ||
                this.sourceFile.lastModified() != info.getFileModifiedTime() ;
    }

    private void doSuspend() throws StateStoreAccessException, NoEntryException {
        try {
            // Takes the cancel permit, waiting up to 5 seconds, and marks the cancel as a suspend
            // before the state acts.
            startCancel(false);
        } catch (InterruptedException e1) {
            // An interrupt while waiting for the cancel permit is rethrown unchecked.
            throw new RuntimeException("Unexpected error", e1);
        }
        UPState state = getState();
        // With no state held, a stored record means a suspended upload and no record means
        // UPNoEntry; the chosen state then decides what suspending does.
        if (state == null) {
            boolean stored;
            try {
                stored = getTransferStore().isStored(KiiUploaderImpl.this);
            } catch (StoreException e) {
                throw new StateStoreAccessException("Failed to access storage");
            }
            if (stored) {
                state = new UPSuspended();
            } else {
                state = new UPNoEntry();
            }
            setState(state);
        }
        state.suspend(KiiUploaderImpl.this);
    }

    private void doTerminate() throws StateStoreAccessException, NoEntryException {
        try {
            // true marks this cancel as a termination, which cancelledByTermination later reports.
            startCancel(true);
        } catch (InterruptedException e1) {
            throw new RuntimeException("Unexpected error", e1);
        }
        UPState state = getState();
        if (state == null) {
            boolean stored;
            try {
                stored = getTransferStore().isStored(KiiUploaderImpl.this);
            } catch (StoreException e) {
                throw new StateStoreAccessException("Failed to access storage");
            }
            if (stored) {
                state = new UPSuspended();
            } else {
                state = new UPNoEntry();
            }
            setState(state);
        }
        state.terminate(KiiUploaderImpl.this);
        // The byte count is cleared after the state has terminated the upload.
        setCompletedInBytes(0);
    }

    void executeProgressCallbackOnMainThread(){
        // The counts are read now on the worker thread, so the listener sees the values of this
        // moment even if the upload moves on before the runnable runs.
        final long completdInBytes = getCompletedInBytes();
        final long totalInBytes = getTotalInBytes();
        final KiiRTransferProgressCallback pCallback = getProgressCallback();
        if (pCallback != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    pCallback.onProgress(KiiUploaderImpl.this, completdInBytes, totalInBytes);
                }
            });
        }
    }

    boolean hasAllChunkSent() {
        // Uses >= so a 0-byte file counts as fully sent; for example 524288 completed of 524288
        // total gives true.
        return getCompletedInBytes() >= getTotalInBytes();
    }

    Context getContext() {
        return context;
    }

    HashGenerator getHashGenerator() {
        return hashGenerator;
    }

    /**
     * Probes without blocking: if a permit can be taken it is released at once and no transfer is
     * running; otherwise a transfer holds it.
     */
    synchronized boolean doingTransfer() {
        try {
            if(UploaderSemaphore.getSemaphore(this).tryAcquire()) {
                UploaderSemaphore.getSemaphore(this).release();
                return false;
            }else{
                return true;
            }
        } catch (InvalidHolderException e) {
            throw new IllegalStateException("Holder is not exist in the cloud", e);
        }
    }

    void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    int getChunkSize() {
        return chunkSize;
    }

    void startCancel(boolean terminate) throws InterruptedException {
        // Waits at most 5000 ms for the permit.
        cancelSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS);
        cancelByTermination = terminate;
    }

    void cancelDone() {
        cancelSemaphore.release();
    }

    boolean cancelledByTermination() {
        return cancelByTermination;
    }

    boolean hasFileChangeFromInitiation() {
        // Compares the snapshot with the file now; for example a cached size of 1000 against a
        // current 1200 gives true even if the modification time is the same.
        long cachedSize = totalInBytes;
        long cachedModified = sourceLastModified;
        long currentSize = sourceFile.length();
        long currentModified = sourceFile.lastModified();
        return cachedSize != currentSize || cachedModified != currentModified;
    }

    synchronized Uri getHolderUri() {
        return this.holderUri;
    }

    synchronized void setHolderUri(Uri holderUri) {
        this.holderUri = holderUri;
    }

    void setKey(String key) {
        this.key = key;
    }

    UploaderLogic getLogic() {
        return this.logic;
    }

    RTransferUploadInfoStore getTransferStore() {
        return transferStore;
    }

}
