/*
 * Holds one writable SQLite database, opened once through the nested open helper, and moves rows
 * of its single transfer table in and out. getInstance returns the one shared object. init must
 * run before insert, update, query or delete, because they use db directly and db stays null until
 * then. Each of those four methods passes the caller's values and where clause to SQLiteDatabase
 * on the same table, so column names in the clauses must match the create statement.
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
 * DB of the upload (direction 0) and download (direction 1) entries of KiiCloudRTransferInfoStore.
 */
public class RTransferInfoStoreDB {

    public static final int SCHEME_VERSION = 1;

    static RTransferInfoStoreDB INSTANCE = new RTransferInfoStoreDB();
    SQLiteDatabase db;
    MyDBOpenHelper helper;

    private RTransferInfoStoreDB() { }

    @NonNull
    public static RTransferInfoStoreDB getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized and guarded by the null checks, so repeated or concurrent calls open the
     * database only once; the context of any later call is ignored.
     */
    public synchronized void init(@NonNull Context ctx) {
        if (this.db == null) {
            if (this.helper == null) {
                helper = new MyDBOpenHelper(ctx);
            }
            db = helper.getWritableDatabase();
        }
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insert(@NonNull ContentValues cv) {
        return db.insert(MyDBOpenHelper.RTRANSFER_TABLE, null, cv);
    }

    /**
     * Returns the number of rows changed; a null whereClause updates every row.
     */
    public int update(@NonNull ContentValues cv, @Nullable String whereClause, @Nullable String[] whereValues) {
        return db.update(MyDBOpenHelper.RTRANSFER_TABLE, cv, whereClause, whereValues);
    }

    @NonNull
    public Cursor query(@Nullable String whereClause, @Nullable String[] whereValues) {
        // Null columns select every column; the caller owns and closes the cursor.
        return db.query(MyDBOpenHelper.RTRANSFER_TABLE, null, whereClause, whereValues, null, null, null);
    }

    public int delete(@Nullable String where, @Nullable String[] whereValues) {
        return db.delete(MyDBOpenHelper.RTRANSFER_TABLE, where, whereValues);
    }

    static class MyDBOpenHelper extends SQLiteOpenHelper {

        static final String DBNAME = "kii_rtransferdb";
        static final String RTRANSFER_TABLE = "rtransfer_table";

        /**
         * AUTOINCREMENT keeps the ids of deleted rows from being reused.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE " + RTRANSFER_TABLE + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "holder_uri TEXT, " +
                "source_file_path TEXT, " +
                "dest_file_path TEXT, " +
                "direction INTEGER, " +
                "file_modified_time INTEGER, " +
                "completed_size INTEGER, " +
                "total_size INTEGER, " +
                "upload_id TEXT, " +
                "etag TEXT, " +
                "initiator_uri TEXT" +
                ");";

        MyDBOpenHelper(@NonNull Context context) {
            // Raising SCHEME_VERSION makes the helper call onUpgrade, which drops every stored
            // transfer entry.
            super(context, DBNAME, null, SCHEME_VERSION);
        }

        @Override
        public void onCreate(@NonNull SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * There is no migration: the table is dropped and created empty.
         */
        @Override
        public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + RTRANSFER_TABLE);
            onCreate(db);
        }
    }
}
