package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.support.annotation.NonNull;

import com.brivelor.cloud.storage.LocalStore;
import com.brivelor.cloud.storage.exception.app.AppException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The requests of a resumable upload, answered by the cloud SDK's store on this device.
 */
final class ResumableTransferApi {

    private ResumableTransferApi() { }

    /**
     * Opens an upload to the holder with the source file's hash and keeps its id on the uploader.
     */
    static void startUpload(@NonNull KiiUploaderImpl uploader) throws AppException, IOException {
        String hash = uploader.getHashGenerator().getHash(uploader.getSourceFile());
        uploader.setUploadId(LocalStore.startUpload(uploader.getHolderUri(), hash));
    }

    /**
     * Sends the chunk that follows the completed bytes and returns the size the store now holds.
     */
    static long upload(@NonNull KiiUploaderImpl uploader) throws AppException, IOException {
        long offset = uploader.getCompletedInBytes();
        byte[] chunk = new byte[(int) Math.min(uploader.getChunkSize(), uploader.getTotalInBytes() - offset)];
        try (RandomAccessFile source = new RandomAccessFile(uploader.getSourceFile(), "r")) {
            source.seek(offset);
            source.readFully(chunk);
        }
        return LocalStore.putChunk(uploader.getUploadId(), offset, chunk);
    }

    /**
     * The hash given when the upload started, quoted like an entity tag.
     */
    @NonNull
    static String getHash(@NonNull KiiUploaderImpl uploader) throws AppException, IOException {
        return "\"" + LocalStore.uploadHash(uploader.getUploadId()) + "\"";
    }

    /**
     * Saves the holder with its fields and makes the uploaded bytes its body.
     */
    static void commit(@NonNull KiiUploaderImpl uploader) throws AppException, IOException {
        uploader.getFileHolderInternal().saveHolder();
        LocalStore.commitUpload(uploader.getUploadId());
    }
}
