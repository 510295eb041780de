/*
 * Keeps resumable upload progress in a SQLite table, one row per pair of holder URI and absolute
 * source file path, and rebuilds uploader state from those rows. Each public method first passes a
 * Context to init, which binds the shared database singleton lazily, so any of them can be the
 * first call. save checks isStored and then either inserts a full row or updates only the
 * completed byte count. findByUploader turns a matching row into an UploaderInfoImpl, and
 * findUploadEntriesByInitiatorUri recreates an uploader for every row saved under one initiator
 * URI.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferStatus;
import com.brivelor.cloud.storage.resumabletransfer.KiiUploader;
import com.brivelor.cloud.storage.resumabletransfer.impl.PhotoColleRTransferInfoStoreDB.Col;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoColleRTransferInfoStore implements RTransferUploadInfoStore {

    /**
     * Created eagerly; the only state it holds is the database reference, so one instance serves
     * every uploader.
     */
    private static PhotoColleRTransferInfoStore INSTANCE = new PhotoColleRTransferInfoStore();

    @NonNull
    public static PhotoColleRTransferInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * Null until the first init; after that it points at the process-wide database wrapper.
     */
    private PhotoColleRTransferInfoStoreDB db;

    /**
     * Synchronized so that concurrent first calls bind and open the database once; the null check
     * makes later calls no-ops.
     */
    private synchronized void init(Context ctx) {
        if (this.db == null) {
            db = PhotoColleRTransferInfoStoreDB.getInstance();
            db.init(ctx);
        }
    }

    @Override
    public void save(@NonNull KiiUploaderImpl uploader) throws StoreException {
        try {
            init(uploader.getContext());
            // The table has a UNIQUE constraint on holder URI plus source path, so a second insert
            // for the same pair would fail; checking first turns that case into an update.
            if (isStored(uploader)) {
                update(uploader);
            } else {
                insert(uploader);
            }
        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        }


    }

    private void insert(KiiUploaderImpl uploader) throws StoreException {
        ContentValues cv = new ContentValues();
        // The holder and initiator URIs must be non-null here, because toString is called on both.
        cv.put(Col.HOLDER_URI, uploader.getHolderUri().toString());
        cv.put(Col.COMPLETED_SIZE, uploader.getCompletedInBytes());
        cv.put(Col.FILE_MODIFIED_TIME, uploader.getSourceFile().lastModified());
        cv.put(Col.SOURCE_FILE_PATH, uploader.getSourceFile().getAbsolutePath());
        // Total size is the file length at the moment of saving, not the uploader's own total.
        cv.put(Col.TOTAL_SIZE, uploader.getSourceFile().length());
        cv.put(Col.UPLOAD_ID, uploader.getUploadId());
        cv.put(Col.INITIATOR_URI, uploader.getInitiatorUri().toString());
        long ret = db.insert(cv);
        // SQLiteDatabase.insert returns -1 on failure, for example a violation of the unique pair
        // constraint.
        if (ret == -1) {
            throw new StoreException("insert returns -1");
        }

    }

    private void update(KiiUploaderImpl uploader) throws StoreException {

        ContentValues cv = new ContentValues();
        Uri holderUri = uploader.getHolderUri();
        String sourcePath = uploader.getSourceFile().getAbsolutePath();
        // Only progress is rewritten; modified time, total size, upload id and initiator keep the
        // values from the first insert.
        cv.put(Col.COMPLETED_SIZE, uploader.getCompletedInBytes());

        int updatedCount = db.update(cv, Col.HOLDER_URI + "=? AND " + Col.SOURCE_FILE_PATH + "=?",
                new String[]{holderUri.toString(), sourcePath});

        // Zero matched rows is reported as an error rather than falling back to an insert.
        if (updatedCount < 1) {
            throw new StoreException("update returns less than 1");
        }


    }

    @Override
    public void remove(@NonNull KiiUploaderImpl uploader) throws StoreException {
        init(uploader.getContext());
        try {
            // The deleted-row count is ignored, so removing an entry that was never stored
            // succeeds silently.
            db.delete(Col.HOLDER_URI + "=? AND " + Col.SOURCE_FILE_PATH + "=?",
                    new String[]{uploader.getHolderUri().toString(),
                            uploader.getSourceFile().getAbsolutePath()});
        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        }
    }

    @Override
    public boolean isStored(@NonNull KiiUploaderImpl uploader) throws StoreException {
        boolean retval = false;
        init(uploader.getContext());
        Cursor cursor = null;
        Uri holderUri = uploader.getHolderUri();
        // With no holder URI no row can match, so the method returns false without querying.
        if (holderUri != null) {
            try {
                cursor = db.query(
                        Col.HOLDER_URI + "=? AND " + Col.SOURCE_FILE_PATH + "=?",
                        new String[]{holderUri.toString(), uploader.getSourceFile()
                                .getAbsolutePath()});
                // moveToNext is true when at least one row matched; the unique constraint allows
                // at most one.
                retval = cursor.moveToNext();

            } catch (SQLiteDiskIOException e) {
                throw new StoreException(e);
            } catch (SQLiteFullException e) {
                throw new StoreException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return retval;
    }

    @Override
    @NonNull
    public UploaderInfoImpl findByUploader(@NonNull KiiUploaderImpl uploader) throws StoreException {
        init(uploader.getContext());
        UploaderInfoImpl retval = null;
        Cursor cursor = null;
        Uri holderUri = uploader.getHolderUri();
        // Without a holder URI the result is a NOENTRY record built from the live file, with 0
        // completed bytes and a null upload id.
        if (holderUri == null) {
            retval = new UploaderInfoImpl(KiiRTransferStatus.NOENTRY, // status
                    0, // completedSize
                    uploader.getTotalInBytes(), // totalSize
                    uploader.getSourceFile().lastModified(), // lastModifiedAtCheckPoint
                    uploader.getSourceFile().getAbsolutePath(), // sourceFilePath
                    null
            );
        } else {
            try {
                // Unlike isStored, this also matches the initiator URI, so a row saved under
                // another initiator reads as NOENTRY here.
                cursor = db.query(
                        Col.HOLDER_URI + "=? AND " + Col.SOURCE_FILE_PATH + "=? AND " + Col
                                .INITIATOR_URI + "=?",
                        new String[]{holderUri
                                .toString(), uploader.getSourceFile()
                                .getAbsolutePath(), uploader.getInitiatorUri().toString()});
                if (!cursor.moveToNext()) {
                    retval = new UploaderInfoImpl(KiiRTransferStatus.NOENTRY, // status
                            0, // completedSize
                            uploader.getTotalInBytes(), // totalSize
                            uploader.getSourceFile().lastModified(), // lastModifiedAtCheckPoint
                            uploader.getSourceFile().getAbsolutePath(), // sourceFilePath
                            null
                    );
                } else {
                    // Status is not persisted; it comes from whether this uploader is transferring
                    // right now, ONGOING if so and SUSPENDED otherwise.
                    KiiRTransferStatus status =
                            uploader.doingTransfer() ? KiiRTransferStatus.ONGOING
                                    : KiiRTransferStatus.SUSPENDED;
                    // Sizes, modified time and path come from the stored row, so they describe the
                    // file as it was when the row was inserted, not as it is now.
                    retval = new UploaderInfoImpl(status,
                            getLong(cursor, Col.COMPLETED_SIZE),
                            getLong(cursor, Col.TOTAL_SIZE),
                            getLong(cursor, Col.FILE_MODIFIED_TIME),
                            getString(cursor, Col.SOURCE_FILE_PATH),
                            getString(cursor, Col.UPLOAD_ID)
                    );
                }

            } finally {
                // Closed on every path, including when a StoreException or cursor error is thrown.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return retval;
    }

    @NonNull
    public List<KiiUploader> findUploadEntriesByInitiatorUri(@NonNull Context context, final
    @NonNull Uri
            initiatorUri)
            throws StoreException {
        init(context);
        Cursor cursor = null;
        List<KiiUploader> retval;
        try {
            cursor = db.query(Col.INITIATOR_URI + " = ?", new String[]{initiatorUri.toString()});
            if (cursor == null) {
                retval = new ArrayList<>();
            } else {
                retval = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Each row becomes a new uploader from its holder URI and path; only completed
                    // bytes and upload id are restored through setters, while the stored total
                    // size and modified time are not applied.
                    KiiUploaderImpl tmp = KiiUploaderFactory.newPhotoColleUploader(context,
                            new PhotoColleFileHolder(Uri.parse(getString(cursor, Col.HOLDER_URI)))
                            , new File(
                                    getString(cursor,
                                            Col.SOURCE_FILE_PATH)));
                    tmp.setCompletedInBytes(getLong(cursor, Col.COMPLETED_SIZE));
                    tmp.setUploadId(getString(cursor, Col.UPLOAD_ID));
                    retval.add(tmp);
                }
            }

        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retval;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column; the queries
     * select all columns, so every Col name is present.
     */
    private static long getLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        long ret = cursor.getLong(index);
        return ret;
    }

    private static String getString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        String ret = cursor.getString(index);
        return ret;
    }
}
