package com.lanralio.freebee.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanralio.freebee.core.util.LogUtil;
import com.belmetor.getTogether.utility.LogDefault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoSync {
    static String Tag = DaoSync.class.getName();

    /**
     * Column names per table name, filled by columnsOfTableByTableName and kept for the life of
     * the process. Only non-empty lists are stored, and an entry is removed after its table is
     * altered.
     */
    private static Map<String, List<String>> tableColumns = new HashMap<>();

    /**
     * Per-row callback for queryData. It receives the same cursor positioned on the current row,
     * so values must be read before it returns.
     */
    public interface FuncQueryCallback {
        void excuted(Cursor data);
    }

    /**
     * Steps run in the order written and stop at the first one that returns false, so a step after
     * a failing one is not attempted on that call. Every step tests for its column first, so
     * running the method again on an up-to-date database executes no DDL.
     */
    public static void syncAllTables(SQLiteDatabase db) {
        if (!addColumnsIfNoExisted(db, "SLEEP_DATA", "AWAKENED_STATICS", new String[] { "alter table SLEEP_DATA add [AWAKENED_STATICS] INTEGER" }))
            return;

        if (!addColumnsIfNoExisted(db, "SLEEP_DATA_DAY", "AWAKENED_TIME_SEC",
                new String[] { "alter table SLEEP_DATA_DAY add [AWAKENED_TIME_SEC] INTEGER", "alter table SLEEP_DATA_DAY add [AWAKENED_COUNT] INTEGER" }))
            return;

        // The marker here is SWIM_REMINDER_TYPE, the first column this step adds, so an ACCOUNT table
        // without it gets all six statements in order. If one of them fails, the step returns
        // false and the rest of the sync is skipped.
        if (!addColumnsIfNoExisted(
                db,
                "ACCOUNT",
                "SWIM_REMINDER_TYPE",
                new String[] { "alter table ACCOUNT add 'SWIM_REMINDER_TYPE' INTEGER NOT NULL default(0)",
                        "alter table ACCOUNT add 'SWIM_REMINDER_LAP' INTEGER NOT NULL default(5)",
                        "alter table ACCOUNT add 'SWIM_REMINDER_DISTANCE' INTEGER NOT NULL default(100)",
                        "alter table ACCOUNT add 'SWIM_REMINDER_TIME' INTEGER NOT NULL default(5)", "alter table ACCOUNT add 'COUNTRY' TEXT", "alter table ACCOUNT add [USER_PHOTO_PATH] TEXT" }))
            return;

        // These single-column ACCOUNT checks cover a table that already had SWIM_REMINDER_TYPE but
        // not every later column. For example, such a table lacking only POOL_LENGTH passes each
        // check for the columns it has and gets only POOL_LENGTH added below. When the
        // six-statement step above did run, its cache entry was cleared, the re-read finds the new
        // columns and nothing more is executed here.
        if (!addColumnsIfNoExisted(db, "ACCOUNT", "SWIM_REMINDER_DISTANCE", new String[] { "alter table ACCOUNT add 'SWIM_REMINDER_DISTANCE' INTEGER NOT NULL default(100)" }))
            return;
        if (!addColumnsIfNoExisted(db, "ACCOUNT", "SWIM_REMINDER_TIME", new String[] { "alter table ACCOUNT add 'SWIM_REMINDER_TIME' INTEGER NOT NULL default(5)" }))
            return;
        if (!addColumnsIfNoExisted(db, "ACCOUNT", "COUNTRY", new String[] { "alter table ACCOUNT add 'COUNTRY' TEXT" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "USER_PHOTO_PATH", new String[] { "alter table ACCOUNT add [USER_PHOTO_PATH] TEXT" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "POOL_LENGTH", new String[] { "alter table ACCOUNT add 'POOL_LENGTH' INTEGER NOT NULL default(50)" }))
            return;

        // The update copies SECOND into the new column so existing rows get a value. It runs only
        // when INWATERTIME was absent, so the copy happens once.
        if (!addColumnsIfNoExisted(db, "SWIM_DATA_DAY", "INWATERTIME", new String[] { "alter table SWIM_DATA_DAY add 'INWATERTIME' INTEGER", "update SWIM_DATA_DAY set INWATERTIME = SECOND" }))
            return;

        if (!addColumnsIfNoExisted(db, "WALK_DATA", "ISTEMP", new String[] { "alter table WALK_DATA add 'ISTEMP' INTEGER NOT NULL default(0)" }))
            return;

        if (!addColumnsIfNoExisted(db, "WALK_DATA_DAY", "ISTEMP", new String[] { "alter table WALK_DATA_DAY add 'ISTEMP' INTEGER NOT NULL default(0)" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "ACCESS_TOKEN", new String[] { "alter table ACCOUNT add 'ACCESS_TOKEN' TEXT" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "TOKEN_TYPE", new String[] { "alter table ACCOUNT add 'TOKEN_TYPE' TEXT" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "PRODUCT_UUID", new String[] { "alter table ACCOUNT add 'PRODUCT_UUID' TEXT" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "HOUR_TYPE", new String[] { "alter table ACCOUNT add 'HOUR_TYPE' INTEGER NOT NULL DEFAULT(1)" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "INSTALL_TIME", new String[] { "alter table ACCOUNT add 'INSTALL_TIME' INTEGER" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "FACEBOOK_KEY", new String[] { "alter table ACCOUNT add 'FACEBOOK_KEY' TEXT" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "LAST_UPLOAD_DATE", new String[] { "alter table ACCOUNT add 'LAST_UPLOAD_DATE' INTEGER" }))
            return;

        if (!addColumnsIfNoExisted(db, "ACCOUNT", "KII_USER_PHOTO", new String[] { "alter table ACCOUNT add 'KII_USER_PHOTO' TEXT" }))
            return;

        if (!addColumnsIfNoExisted(db, "SWIM_DATA_BEST", "TIME_DAY", new String[] { "alter table SWIM_DATA_BEST add 'TIME_DAY' INTEGER" }))
            return;


    }

    /**
     * Returns true when the column already exists or every statement succeeded. Returns false at
     * the first statement that throws, leaving the earlier statements of the array applied. The
     * marker column alone decides whether the whole array runs. If the table does not exist, its
     * column list is empty, the ALTER throws and false comes back.
     */
    private static boolean addColumnsIfNoExisted(SQLiteDatabase db, String tablename, String columnName, String[] ddlSql) {

        List<String> columns = columnsOfTableByTableName(db, tablename);

        if (!columns.contains(columnName)) {
            for (String sql : ddlSql) {
                try {
                    db.execSQL(sql);
                } catch (Exception ex) {
                    LogUtil.error(ex, "execute SQL");
                    return false;
                }
            }
            // the table has changed, so its cached column list is stale
            tableColumns.remove(tablename);
        }
        return true;
    }

    /**
     * Runs the query and hands each row to the callback in turn. Any exception is logged and not
     * rethrown, so the caller only sees the rows processed before it.
     */
    private static void queryData(SQLiteDatabase db, String sql, FuncQueryCallback handleDataRowFunc) {
        try {
            final Cursor dataSet = db.rawQuery(sql, null);
            while (dataSet.moveToNext()) {
                if (handleDataRowFunc != null) {
                    handleDataRowFunc.excuted(dataSet);
                }
            }
            dataSet.close();
        } catch (Exception e) {
            LogDefault.error(e, "[sqlite] query Data error:[%@],result:%", sql, e.getMessage());
        }
    }

    private static List<String> columnsOfTableByTableName(SQLiteDatabase db, String tableName) {

        if(tableColumns.containsKey(tableName))
            return tableColumns.get(tableName);
        String sql = String.format("pragma table_info(%s);", tableName);
        final List<String> columns = new ArrayList<String>();
        queryData(db, sql, new FuncQueryCallback() {
            @Override
            public void excuted(Cursor data) {
                columns.add(data.getString(data.getColumnIndex("name")));
            }
        });

        if (!columns.isEmpty()) {
            tableColumns.put(tableName,columns);
        }
        return columns;
    }

    private static boolean isColumnExistedOfTable(SQLiteDatabase db, String tableName, String columnName) {
        List<String> array = columnsOfTableByTableName(db, tableName);
        return array.contains(columnName);
    }

    /**
     * Uses the class's simple name as the table name, e.g. a class named RunData maps to a table
     * named RunData.
     */
    private static List columnsOfTableByTableType(SQLiteDatabase db, Class tableClass) {
        return columnsOfTableByTableName(db, tableClass.getSimpleName());
    }

}
