/*
 * Maps SleepIntervalData objects to and from the SLEEP_INTERVAL_DATA table, keyed by _id. That
 * column is last, at position 7. Properties, createTable, bindValues (1-based indices 1 to 8) and
 * the two readEntity overloads all depend on the same column order. Every Date field is stored as
 * epoch milliseconds and sync as 0 or 1. newInstance finds the current account's interval with an
 * exact start and end, or returns a blank entity.
 */
package com.lanralio.freebee.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanralio.freebee.Common;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "SLEEP_INTERVAL_DATA".
*/ 
public class SleepIntervalDataDao extends AbstractDao<SleepIntervalData, Long> {

    public static final String TABLENAME = "SLEEP_INTERVAL_DATA";

    /**
     * Properties of entity SleepIntervalData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match createTable's column order and the offsets used when reading
         * cursors; Id alone is flagged as the primary key.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property StartTime = new Property(1, Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, Date.class, "endTime", false, "END_TIME");
        public final static Property SleepTimeSec = new Property(3, Long.class, "sleepTimeSec", false, "SLEEP_TIME_SEC");
        public final static Property StartAwakenedHour = new Property(4, Date.class, "startAwakenedHour", false, "START_AWAKENED_HOUR");
        public final static Property EndAwakenedHour = new Property(5, Date.class, "endAwakenedHour", false, "END_AWAKENED_HOUR");
        public final static Property Sync = new Property(6, Boolean.class, "sync", false, "SYNC");
        public final static Property Id = new Property(7, Long.class, "id", true, "_id");
    };


    public SleepIntervalDataDao(DaoConfig config) {
        super(config);
    }
    
    public SleepIntervalDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, making the call harmless on a database that already has
        // the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SLEEP_INTERVAL_DATA' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'START_TIME' INTEGER NOT NULL ," + // 1: startTime
                "'END_TIME' INTEGER NOT NULL ," + // 2: endTime
                "'SLEEP_TIME_SEC' INTEGER," + // 3: sleepTimeSec
                "'START_AWAKENED_HOUR' INTEGER," + // 4: startAwakenedHour
                "'END_AWAKENED_HOUR' INTEGER," + // 5: endAwakenedHour
                "'SYNC' INTEGER NOT NULL DEFAULT(0)," + // 6: sync
                "'_id' INTEGER PRIMARY KEY );"); // 7: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SLEEP_INTERVAL_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SleepIntervalData entity) {
        // Clearing is needed because the statement is reused; any optional field skipped below
        // then goes in as NULL rather than a value left over from an earlier entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
        // Both startTime and endTime must be non-null, since getTime() is called unconditionally;
        // their columns are NOT NULL in the schema.
        stmt.bindLong(2, entity.getStartTime().getTime());
        stmt.bindLong(3, entity.getEndTime().getTime());
 
        Long sleepTimeSec = entity.getSleepTimeSec();
        if (sleepTimeSec != null) {
            stmt.bindLong(4, sleepTimeSec);
        }
 
        Date startAwakenedHour = entity.getStartAwakenedHour();
        if (startAwakenedHour != null) {
            // The two awakened-hour Dates are optional: present ones are written as milliseconds,
            // and absent ones stay NULL because of clearBindings.
            stmt.bindLong(5, startAwakenedHour.getTime());
        }
 
        Date endAwakenedHour = entity.getEndAwakenedHour();
        if (endAwakenedHour != null) {
            stmt.bindLong(6, endAwakenedHour.getTime());
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // true becomes 1 and false 0, mirroring readEntity, which treats any non-zero SYNC as
            // true.
            stmt.bindLong(7, sync ? 1L: 0L);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // With a null id the _id parameter stays NULL, letting SQLite pick the rowid on
            // insert.
            stmt.bindLong(8, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the eighth column, hence offset + 7.
        return cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7);
    }    

    /** @inheritdoc */
    @Override
    public SleepIntervalData readEntity(Cursor cursor, int offset) {
        // Columns 1 and 2 are always converted to Dates, while 4 and 5 become Dates only when not
        // NULL; otherwise the field is null. For example, a row whose START_AWAKENED_HOUR is NULL
        // yields startAwakenedHour == null.
        SleepIntervalData entity = new SleepIntervalData( //
            cursor.getLong(offset + 0), // account
            new Date(cursor.getLong(offset + 1)), // startTime
            new Date(cursor.getLong(offset + 2)), // endTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // sleepTimeSec
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // startAwakenedHour
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // endAwakenedHour
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // sync
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SleepIntervalData entity, int offset) {
        // Refills an existing entity with the same column-to-field mapping as the
        // constructor-based overload.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setStartTime(new Date(cursor.getLong(offset + 1)));
        entity.setEndTime(new Date(cursor.getLong(offset + 2)));
        entity.setSleepTimeSec(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStartAwakenedHour(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setEndAwakenedHour(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setSync(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SleepIntervalData entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY it aliases SQLite's rowid, so the returned rowId
        // is the new id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SleepIntervalData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Matches ACCOUNT against Common.CurrentAccount's id, and START_TIME and END_TIME exactly;
     * unique() yields null for no match and raises an error for several.
     */
    public SleepIntervalData newInstance(Date sTime, Date eTime){
        SleepIntervalData sleepIntervalData = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()), 
                Properties.StartTime.eq(sTime), Properties.EndTime.eq(eTime)).unique();
        if(sleepIntervalData == null)
        {
            // The blank entity has none of the query values applied here, so the caller sets
            // account, start and end itself.
            sleepIntervalData = new SleepIntervalData();
        }
        return sleepIntervalData;
    }
}
