/*
 * Maps SleepData entities to the SLEEP_DATA table for greenDAO. createTable and dropTable manage
 * the schema, bindValues writes an entity's fields into a prepared statement, and readKey and the
 * two readEntity methods read a cursor row back by column position. Property ordinals, the CREATE
 * TABLE column order, bind indices (ordinal plus one) and cursor offsets all follow one order,
 * with _id last at position 6, so adding or moving a column means changing every one of them.
 * newInstance looks up an existing hourly row for the current account, so callers can update that
 * row instead of adding a second one.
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
 * DAO for table "SLEEP_DATA".
*/ 
public class SleepDataDao extends AbstractDao<SleepData, Long> {

    public static final String TABLENAME = "SLEEP_DATA";

    /**
     * Properties of entity SleepData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property TimeHour = new Property(1, Date.class, "timeHour", false, "TIME_HOUR");
        public final static Property AwakenedTimeSec = new Property(2, Long.class, "awakenedTimeSec", false, "AWAKENED_TIME_SEC");
        public final static Property AwakenedCount = new Property(3, Long.class, "awakenedCount", false, "AWAKENED_COUNT");
        public final static Property AwakenedStatics = new Property(4, Integer.class, "awakenedStatics", false, "AWAKENED_STATICS");
        public final static Property Sync = new Property(5, Boolean.class, "sync", false, "SYNC");
        /**
         * The key comes last here, unlike the swim tables, so readKey reads position 6 and
         * bindValues binds it at index 7.
         */
        public final static Property Id = new Property(6, Long.class, "id", true, "_id");
    };


    public SleepDataDao(DaoConfig config) {
        super(config);
    }
    
    public SleepDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which does
        // nothing when the table already exists; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SLEEP_DATA' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'TIME_HOUR' INTEGER NOT NULL ," + // 1: timeHour
                "'AWAKENED_TIME_SEC' INTEGER," + // 2: awakenedTimeSec
                "'AWAKENED_COUNT' INTEGER," + // 3: awakenedCount
                "'AWAKENED_STATICS' INTEGER," + // 4: awakenedStatics
                "'SYNC' INTEGER NOT NULL DEFAULT(0)," + // 5: sync
                "'_id' INTEGER PRIMARY KEY );"); // 6: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SLEEP_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SleepData entity) {
        // The statement is reused, and a null field below is skipped rather than bound, so
        // clearing first makes it NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
        // TIME_HOUR is NOT NULL and is dereferenced without a check, so an entity with no
        // timeHour, such as the blank one from newInstance, throws here; the value is stored as
        // epoch milliseconds.
        stmt.bindLong(2, entity.getTimeHour().getTime());
 
        Long awakenedTimeSec = entity.getAwakenedTimeSec();
        if (awakenedTimeSec != null) {
            stmt.bindLong(3, awakenedTimeSec);
        }
 
        Long awakenedCount = entity.getAwakenedCount();
        if (awakenedCount != null) {
            stmt.bindLong(4, awakenedCount);
        }
 
        Integer awakenedStatics = entity.getAwakenedStatics();
        if (awakenedStatics != null) {
            stmt.bindLong(5, awakenedStatics);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // Booleans are stored as 1 or 0; a null sync leaves index 6 NULL, which the NOT NULL
            // SYNC column does not accept.
            stmt.bindLong(6, sync ? 1L: 0L);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite picks a new rowid for this INTEGER PRIMARY KEY,
            // and updateKeyAfterInsert then copies it into the entity.
            stmt.bindLong(7, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 0, the key is read
        // from column 6.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    

    /** @inheritdoc */
    @Override
    public SleepData readEntity(Cursor cursor, int offset) {
        // ACCOUNT and TIME_HOUR are read without a null check because the table declares them NOT
        // NULL; any nonzero SYNC value reads back as true.
        SleepData entity = new SleepData( //
            cursor.getLong(offset + 0), // account
            new Date(cursor.getLong(offset + 1)), // timeHour
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // awakenedTimeSec
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // awakenedCount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // awakenedStatics
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // sync
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SleepData entity, int offset) {
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setTimeHour(new Date(cursor.getLong(offset + 1)));
        entity.setAwakenedTimeSec(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAwakenedCount(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAwakenedStatics(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSync(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SleepData entity, long rowId) {
        // Keeps the rowid SQLite assigned, so a later update or delete of the same object targets
        // the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SleepData entity) {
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
     * Returns the current account's row for the hour of the given time, or a blank unsaved entity
     * when none matches. unique() throws if more than one row matches.
     */
    public SleepData newInstance(Date hour){
        // TIME_HOUR is compared for equality with Common.truncateMinute(hour), so a row is found
        // only if it was saved with that same value and with the id of Common.CurrentAccount.
        SleepData sleepData = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),
                Properties.TimeHour.eq(Common.truncateMinute(hour))).unique();
        if(sleepData == null)
        {
            // The new entity has a null timeHour and a null id, so the caller must set account and
            // timeHour before saving.
            sleepData = new SleepData();
        }
        return sleepData;
    }
}
