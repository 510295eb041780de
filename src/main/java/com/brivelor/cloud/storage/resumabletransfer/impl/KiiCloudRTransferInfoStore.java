/*
 * Stores upload and download progress in one SQLite table through a single shared instance,
 * matching rows by holder URI plus local file path and telling them apart by a direction column (0
 * upload, 1 download). Each public method first calls init with the transfer's Context, so the
 * shared RTransferInfoStoreDB is opened on first use. save checks isStored and then either inserts
 * a full row or updates only the progress columns. The findBy methods turn a matching row into an
 * info object whose status is ONGOING or SUSPENDED depending on whether the transfer is running,
 * or NOENTRY when no row matches. In save, remove, isStored and updateIfExists, SQLite disk-IO and
 * disk-full errors are rethrown as StoreException.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;
import com.brivelor.cloud.storage.resumabletransfer.KiiDownloader;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferStatus;
import com.brivelor.cloud.storage.resumabletransfer.KiiUploader;
import com.brivelor.cloud.storage.utils.Log;
import com.brivelor.cloud.storage.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Information of resumable transfer entries in SQLite DB.
 */
public class KiiCloudRTransferInfoStore implements RTransferUploadInfoStore,
        RTransferDownloadInfoStore {

    private static final String TAG = "KiiCloudRTransferInfoStore";

    /**
     * Created eagerly when the class loads; every caller shares this instance and its db field.
     */
    private static KiiCloudRTransferInfoStore INSTANCE = new KiiCloudRTransferInfoStore();

    /**
     * Null until init first runs, then holds the shared RTransferInfoStoreDB instance.
     */
    private RTransferInfoStoreDB db;

    @NonNull
    public static KiiCloudRTransferInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads calling at once open the database only once. Later calls
     * are no-ops whatever Context they pass, so only the first caller's Context reaches db.init.
     */
    private synchronized void init(Context ctx) {
        if (db == null) {
            db = RTransferInfoStoreDB.getInstance();
            db.init(ctx);
        }
    }

    /**
     * Inserts a new upload row, or refreshes completed_size when isStored finds a matching one.
     */
    @Override
    public void save(@NonNull KiiUploaderImpl uploader) throws StoreException {
        try {
            init(uploader.getContext());
            if (this.isStored(uploader)) {
                this.update(uploader);
            } else {
                this.insert(uploader);
            }
        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        }
    }

    /**
     * Writes the full upload row. total_size and file_modified_time are read from the source file
     * on disk at this moment, not from the uploader.
     */
    private void insert(KiiUploaderImpl uploader) throws StoreException {
        ContentValues cv = new ContentValues();

        cv.put("holder_uri", uploader.getHolderUri().toString());
        cv.put("completed_size", uploader.getCompletedInBytes());
        // direction 0: upload
        cv.put("direction", 0);
        cv.put("file_modified_time", uploader.getSourceFile().lastModified());
        cv.put("source_file_path", uploader.getSourceFile().getAbsolutePath());
        cv.put("total_size", uploader.getSourceFile().length());
        cv.put("upload_id", uploader.getUploadId());
        cv.put("initiator_uri", uploader.getInitiatorUri().toString());

        long result = db.insert(cv);
        // A result of -1 is treated as a failed insert and reported as StoreException.
        if (result == -1) {
            throw new StoreException("insert returns -1");
        }
    }

    /**
     * Only completed_size is rewritten; the upload_id, sizes and paths recorded at insert stay as
     * first written. Matching zero rows is reported as StoreException rather than ignored.
     */
    private void update(KiiUploaderImpl uploader) throws StoreException {
        ContentValues cv = new ContentValues();
        Uri uri = uploader.getHolderUri();
        String path = uploader.getSourceFile().getAbsolutePath();

        cv.put("completed_size", uploader.getCompletedInBytes());

        int num = db.update(cv,
                "holder_uri=? AND source_file_path=?",
                new String[] { uri.toString(), path });
        if (num < 1) {
            throw new StoreException("update returns less than 1");
        }
    }

    /**
     * Deletes the upload rows that match the holder URI and source path. Deleting nothing is not
     * an error; the count is only logged.
     */
    @Override
    public void remove(@NonNull KiiUploaderImpl uploader) throws StoreException {
        init(uploader.getContext());

        try {
            String queryStr = "holder_uri=? AND source_file_path=?";
            String uriStr = uploader.getHolderUri().toString();
            String[] queryParam = new String[] { uriStr, uploader.getSourceFile().getAbsolutePath() };

            Log.v(TAG, "queryStr: " + queryStr);
            Log.v(TAG, "queryParam: " + Arrays.toString(queryParam));
            int count = db.delete(queryStr, queryParam);
            Log.v(TAG, "removed count: " + count);
        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        }

    }

    /**
     * Returns true when at least one upload row (direction 0) matches the holder URI and source
     * path. A null holder URI skips the query and yields false without touching the database.
     */
    @Override
    public boolean isStored(@NonNull KiiUploaderImpl uploader) throws StoreException {
        boolean result = false;

        init(uploader.getContext());
        Cursor c = null;
        Uri uri = uploader.getHolderUri();

        if (uri != null) {
            try {
                c = db.query(
                        "holder_uri=? AND direction=? AND source_file_path=?",
                        new String[] { uri.toString(), String.valueOf(0),
                                uploader.getSourceFile().getAbsolutePath() });
                // On a freshly opened cursor, moveToNext is true exactly when the result has at
                // least one row.
                result = c.moveToNext() ? true : false;
            } catch (SQLiteDiskIOException e) {
                throw new StoreException(e);
            } catch (SQLiteFullException e) {
                throw new StoreException(e);

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Builds an UploaderInfoImpl from the stored row. The match also requires the initiator URI,
     * so a row saved by another initiator reads as NOENTRY. The status comes from the live
     * uploader rather than from the row. With no row, progress is 0, the total comes from the
     * uploader, and the upload id is null.
     */
    @NonNull
    @Override
    public UploaderInfoImpl findByUploader(
            @NonNull KiiUploaderImpl uploader
    )
            throws StoreException {

        init(uploader.getContext());
        Cursor c = null;
        Uri uri = uploader.getHolderUri();
        if (uri == null) {
            return new UploaderInfoImpl(
                    KiiRTransferStatus.NOENTRY,
                    0,
                    uploader.getTotalInBytes(),
                    uploader.getSourceFile().lastModified(),
                    uploader.getSourceFile().getAbsolutePath(),
                    null
            );
        }

        try {
            String filepath = uploader.getSourceFile().getAbsolutePath();
            c = db.query("holder_uri=? AND source_file_path=? AND initiator_uri=?",
                    new String[] { uri.toString(), filepath, uploader.getInitiatorUri().toString() }
            );
            // Only the first matching row is read; any extra matches show up only in the logged
            // count.
            if (c.moveToNext()) {
                Log.v(TAG, "findByUploader c.getCount(): " + c.getCount());

                long complSize = c.getLong(c.getColumnIndex("completed_size"));
                long totalSize = c.getLong(c.getColumnIndex("total_size"));
                long fileModified = c.getLong(c.getColumnIndex("file_modified_time"));
                String sourceFilePath = c.getString(c.getColumnIndex("source_file_path"));
                String uploadId = c.getString(c.getColumnIndex("upload_id"));

                KiiRTransferStatus status;
                if (uploader.doingTransfer()) {
                    status = KiiRTransferStatus.ONGOING;
                } else {
                    status = KiiRTransferStatus.SUSPENDED;
                }

                return new UploaderInfoImpl(
                        status,
                        complSize,
                        totalSize,
                        fileModified,
                        sourceFilePath,
                        uploadId
                );
            } else {
                return new UploaderInfoImpl(
                        KiiRTransferStatus.NOENTRY,
                        0,
                        uploader.getTotalInBytes(),
                        uploader.getSourceFile().lastModified(),
                        uploader.getSourceFile().getAbsolutePath(),
                        null
                );
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Rebuilds one uploader for each stored upload row whose holder URI starts with the bucket URI
     * and whose initiator matches. The saved completed size and upload id are restored onto each
     * uploader. No matching rows gives an empty list.
     */
    @NonNull
    public List<KiiUploader> findUploadEntriesByBucketUriAndInitiatorUri(
            @NonNull Context context,
            @NonNull Uri bucketUri,
            @NonNull Uri initiatorUri
    )
            throws StoreException {
        init(context);
        Cursor c = null;
        List<KiiUploader> ulist = new ArrayList<>();

        try {
            // The LIKE pattern with a trailing % makes this a prefix match: bucket URI b matches a
            // holder b/x. SQLite LIKE also treats any % or _ inside the bucket URI as a wildcard.
            c = RTransferInfoStoreDB.getInstance().query("holder_uri LIKE ? AND direction=? AND initiator_uri=?",
                    new String[] { bucketUri.toString() + "%" ,
                            String.valueOf(0),
                            initiatorUri.toString()
                    });

            if (c != null && c.moveToFirst()) {
                do {
                    long complSize = c.getLong(c.getColumnIndex("completed_size"));
                    String sourceFilePath = c.getString(c.getColumnIndex("source_file_path"));
                    String holderUri = c.getString(c.getColumnIndex("holder_uri"));
                    String uploadId = c.getString(c.getColumnIndex("upload_id"));

                    Uri uri = Uri.parse(holderUri);
                    // The holder is rebuilt from the stored URI string, and the file is reopened
                    // by its stored path.
                    KiiUploaderImpl u = KiiUploaderFactory.newUploader(
                            context,
                            Utils.<KiiCloudFileHolder>createHolderByUri(uri),
                            new File(sourceFilePath)
                    );
                    u.setCompletedInBytes(complSize);
                    u.setUploadId(uploadId);
                    ulist.add(u);
                } while (c.moveToNext());


            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ulist;
    }

    /**
     * Uses the same prefix query as the upload listing, but for direction 1 rows. Each downloader
     * gets its completed size and etag restored from the row.
     */
    @NonNull
    public List<KiiDownloader> findDownloadEntriesByBucketUriAndInitiatorUri(
            @NonNull Context context,
            @NonNull Uri bucketUri,
            @NonNull Uri initiatorUri
    ) throws StoreException {
        init(context);
        Cursor c = null;
        List<KiiDownloader> dlist = new ArrayList<>();

        try {
            c = RTransferInfoStoreDB.getInstance().query("holder_uri LIKE ? AND direction=? AND initiator_uri=?",
                    new String[] { bucketUri.toString() + "%" ,
                            String.valueOf(1),
                            initiatorUri.toString()
                    });

            if (c != null && c.moveToFirst()) {
                do {
                    long complSize = c.getLong(c.getColumnIndex("completed_size"));
                    String destFilePath = c.getString(c.getColumnIndex("dest_file_path"));
                    String holderUri = c.getString(c.getColumnIndex("holder_uri"));
                    Uri uri = Uri.parse(holderUri);
                    String etag= c.getString(c.getColumnIndex("etag"));


                    try {
                        // KiiDownloaderFactory returns its cached downloader when one exists for
                        // this holder URI and destination path. In that case the stored progress
                        // and etag are written onto that shared object.
                        KiiDownloaderImpl u = KiiDownloaderFactory.newDownloader(
                                context,
                                Utils.<KiiCloudFileHolder>createHolderByUri(uri),
                                new File(destFilePath)
                        );
                        u.setCompletedInBytes(complSize);
                        u.setEtag(etag);
                        dlist.add(u);
                    } catch (InvalidHolderException e) {
                        // A stored URI that no longer yields a valid holder aborts the whole
                        // listing with an unchecked exception; the row is not skipped.
                        throw new RuntimeException("Unexpected error", e);
                    }

                } while (c.moveToNext());


            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return dlist;
    }

    /**
     * Follows the same insert-or-update flow as the upload save. The zero-row check happens here
     * because update(downloader) returns the count instead of throwing.
     */
    @Override
    public void save(@NonNull KiiDownloaderImpl downloader) throws StoreException {
        try {
            init(downloader.getContext());
            if (this.isStored(downloader)) {
                int result = this.update(downloader);
                if (result < 1) {
                    throw new StoreException("update returns less than 1");
                }
            } else {
                this.insert(downloader);
            }
        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        }
    }

    /**
     * Updates the download row without ever inserting one. Returns true only when at least one row
     * changed.
     */
    @Override
    public boolean updateIfExists(@NonNull KiiDownloaderImpl downloader) throws StoreException {
        try {
            init(downloader.getContext());
            int result = this.update(downloader);
            Log.v(TAG, "updated row: " + result);
            return result > 0;
        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        }
    }

    /**
     * Unlike the upload row, total size and modification time come from the downloader itself, and
     * the file column is dest_file_path. upload_id and source_file_path are left unset.
     */
    private void insert(KiiDownloaderImpl downloader) throws StoreException {
        ContentValues cv = new ContentValues();

        cv.put("holder_uri", downloader.getHolderUri().toString());
        cv.put("completed_size", downloader.getCompletedInBytes());
        // direction 1: download
        cv.put("direction", 1);
        cv.put("file_modified_time", downloader.getLastModified());
        cv.put("total_size", downloader.getTotalInBytes());
        cv.put("etag", downloader.getEtag());
        cv.put("dest_file_path", downloader.getDestFile().getAbsolutePath());
        cv.put("initiator_uri", downloader.getInitiatorUri().toString());

        long result = db.insert(cv);
        if (result == -1) {
            throw new StoreException("insert returns -1");
        }
    }

    /**
     * Refreshes progress, etag and modification time. Filtering on direction 1 means an upload row
     * with the same holder URI is never changed. Returns the matched row count so that save and
     * updateIfExists can each decide what zero means.
     */
    private int update(KiiDownloaderImpl downloader) throws StoreException {
        ContentValues cv = new ContentValues();

        cv.put("completed_size", downloader.getCompletedInBytes());
        cv.put("etag", downloader.getEtag());
        cv.put("file_modified_time", downloader.getLastModified());

        String uri = downloader.getHolderUri().toString();
        int num = db.update(cv, "holder_uri=? AND direction=? AND dest_file_path=?",
                new String[] { uri, String.valueOf(1), downloader.getDestFile().getAbsolutePath() });
        return num;
    }

    /**
     * Deletes the matching download rows only; a count of zero is logged, not reported as an
     * error.
     */
    @Override
    public void remove(@NonNull KiiDownloaderImpl downloader) throws StoreException {
        init(downloader.getContext());

        try {
            String uri = downloader.getHolderUri().toString();
            int count = db.delete("holder_uri=? AND direction=? AND dest_file_path=?",
                    new String[] { uri, String.valueOf(1), downloader.getDestFile().getAbsolutePath() });
            Log.v(TAG, "removed(dn): " + count);
        } catch (SQLiteDiskIOException e) {
            throw new StoreException(e);
        } catch (SQLiteFullException e) {
            throw new StoreException(e);
        }
    }

    /**
     * Returns true when a direction 1 row matches the holder URI and destination path. A null
     * holder URI yields false without running a query.
     */
    @Override
    public boolean isStored(@NonNull KiiDownloaderImpl downloader) throws StoreException {
        boolean result = false;

        init(downloader.getContext());
        Cursor c = null;
        Uri uri = downloader.getHolderUri();

        if (uri != null) {
            try {
                c = db.query("holder_uri=? AND direction=? AND dest_file_path=?",
                        new String[] { uri.toString(),
                                String.valueOf(1),
                                downloader.getDestFile().getAbsolutePath()
                        });
                result = c.moveToNext() ? true : false;
            } catch (SQLiteDiskIOException e) {
                throw new StoreException(e);
            } catch (SQLiteFullException e) {
                throw new StoreException(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Mirrors findByUploader for direction 1 rows, and also requires a matching initiator URI.
     * Without a row, it falls back to the destination file's current modification time and a null
     * etag.
     */
    @NonNull
    @Override
    public DownloaderInfoImpl findByDownloader(
            @NonNull KiiDownloaderImpl downloader
    ) throws StoreException {


        init(downloader.getContext());

        Cursor c = null;
        Uri uri = downloader.getHolderUri();
        if (uri == null) {
            return new DownloaderInfoImpl(
                    KiiRTransferStatus.NOENTRY,
                    0,
                    downloader.getTotalInBytes(),
                    downloader.getDestFile().getAbsolutePath(),
                    downloader.getDestFile().lastModified(),
                    null
            );
        }

        try {
            String filepath = downloader.getDestFile().getAbsolutePath();
            c = db.query("holder_uri=? AND direction=? AND dest_file_path=? AND initiator_uri=?",
                    new String[] { uri.toString(),
                            String.valueOf(1),
                            filepath,
                            downloader.getInitiatorUri().toString()
                    });
            Log.v(TAG, "found row: " + c.getCount());

            if (c.moveToNext()) {
                long complSize = c.getLong(c.getColumnIndex("completed_size"));
                long totalSize = c.getLong(c.getColumnIndex("total_size"));
                String destFilePath = c.getString(c.getColumnIndex("dest_file_path"));
                String etag = c.getString(c.getColumnIndex("etag"));
                long lastModified = c.getLong(c.getColumnIndex("file_modified_time"));

                KiiRTransferStatus status;
                if (downloader.doingTransfer()) {
                    status = KiiRTransferStatus.ONGOING;
                } else {
                    status = KiiRTransferStatus.SUSPENDED;
                }

                return new DownloaderInfoImpl(
                        status,
                        complSize,
                        totalSize,
                        destFilePath,
                        lastModified,
                        etag
                );
            } else {
                return new DownloaderInfoImpl(
                        KiiRTransferStatus.NOENTRY,
                        0,
                        downloader.getTotalInBytes(),
                        downloader.getDestFile().getAbsolutePath(),
                        downloader.getDestFile().lastModified(),
                        null
                );
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
