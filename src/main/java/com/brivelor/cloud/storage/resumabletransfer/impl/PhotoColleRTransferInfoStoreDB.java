/*
 * Wraps one writable SQLiteDatabase holding a single table of upload progress rows and passes
 * insert, update, query and delete straight to it. init must have run before any of those four,
 * since they dereference db directly; the store calls init at the start of each operation. The
 * nested open helper creates the table on first open, and on any version change drops and
 * recreates it, discarding every saved row.
 */
package com.brivelor.cloud.storage.resumabletransfer.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 	DB for UploaderInfoImpl.
 * 
 */
public class PhotoColleRTransferInfoStoreDB  {

    public static final int SCHEME_VERSION = 1;

    /**
     * Process-wide singleton; the store and any other caller share the same open database.
     */
    static PhotoColleRTransferInfoStoreDB INSTANCE = new PhotoColleRTransferInfoStoreDB();
    /**
     * Opened once as writable and never closed here; stays null until init.
     */
    SQLiteDatabase db;
    MyDBOpenHelper helper;

    private PhotoColleRTransferInfoStoreDB() { ; }

    @NonNull
    public static PhotoColleRTransferInfoStoreDB getInstance() {
        return INSTANCE;
    }

    /**
     * Later calls keep the first database, so the Context passed by them is ignored.
     */
    public synchronized void init(@NonNull Context ctx) {
        if (this.db == null) {
            db = getWritableDatabase(ctx);
        }
    }


    public long insert(@NonNull ContentValues cv) {
        return db.insert(MyDBOpenHelper.RTRANSFER_TABLE, null, cv);
    }

    public int update(@NonNull ContentValues cv, @Nullable String whereClause, @Nullable
    String[] whereValues) {
        return db.update(MyDBOpenHelper.RTRANSFER_TABLE,
                cv,
                whereClause,
                whereValues);
    }

    @NonNull
    public Cursor query(@Nullable String whereClause, @Nullable String[] whereValues) {
        // A null projection returns every column, which the store's getLong and getString lookups
        // rely on.
        return db.query(MyDBOpenHelper.RTRANSFER_TABLE,
                null, // projection to include all columns
                whereClause,
                whereValues,
                null, // no group
                null, // no filter
                null  // no sort order
        );
    }

    public int delete(@Nullable String where, @Nullable String[] whereValues) {
        return db.delete(MyDBOpenHelper.RTRANSFER_TABLE,
                where,
                whereValues);
    }

    /**
     * The helper is built once from the first Context; its getWritableDatabase runs onCreate or
     * onUpgrade on first use as needed.
     */
    synchronized SQLiteDatabase getWritableDatabase(Context context) {
        if (this.helper == null) {
            helper = new MyDBOpenHelper(context);
        }
        return helper.getWritableDatabase();
    }

    public class MyDBOpenHelper extends SQLiteOpenHelper {

        public static final String DBNAME = "photocolle_rtransferdb";
        public static final String RTRANSFER_TABLE = "photocolle_rtransfer_table";
        /**
         * UNIQUE on holder URI plus source path keeps at most one row per pair, which is why the
         * store updates instead of inserting again.
         */
        private static final String CREATE_TABLE_SQL_V3 = "CREATE TABLE " + RTRANSFER_TABLE + "(" +
                Col.TRANSFER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Col.HOLDER_URI + " TEXT, " +
                Col.SOURCE_FILE_PATH + " TEXT, " +
                Col.FILE_MODIFIED_TIME + " INTEGER, " +
                Col.COMPLETED_SIZE + " INTEGER, " +
                Col.TOTAL_SIZE + " INTEGER, " +
                Col.UPLOAD_ID + " TEXT, " +
                Col.INITIATOR_URI + " TEXT, " +
                " UNIQUE " +
                " ( " + Col.HOLDER_URI + " , " + Col.SOURCE_FILE_PATH + " ) " +
                " );";

        private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS "
                + RTRANSFER_TABLE;

        public MyDBOpenHelper(@NonNull Context context) {
            super(context, DBNAME, null, SCHEME_VERSION);
        }

        @Override
        public void onCreate(@NonNull SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration: any schema version change loses all stored progress for
            // interrupted uploads.
            dropTable(db);
            createTable(db);
        }

        private void createTable(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL_V3);
        }

        private void dropTable(SQLiteDatabase db) {
            db.execSQL(DROP_TABLE_SQL);
        }
    }

    /**
     * Column names shared by the schema and the store's queries; TRANSFER_ID is an autoincrement
     * key that the store never writes, so SQLite assigns it.
     */
    public class Col {
        public static final String TRANSFER_ID = "_id";
        public static final String HOLDER_URI = "holder_uri";
        public static final String SOURCE_FILE_PATH = "source_file_path";
        public static final String FILE_MODIFIED_TIME = "file_modified_time";
        public static final String COMPLETED_SIZE = "completed_size";
        public static final String TOTAL_SIZE = "total_size";
        public static final String UPLOAD_ID = "upload_id";
        public static final String INITIATOR_URI = "initiator_uri";
    }
}
