/*
 * Maps SleepDataDay objects to and from the SLEEP_DATA_DAY SQLite table through greenDAO's
 * AbstractDao, keyed by the _id column. Column positions 0 to 6 are shared by four places:
 * Properties, the CREATE TABLE statement, bindValues (as 1-based indices 1 to 7) and both
 * readEntity overloads. Reordering or adding a column therefore means changing all four together.
 * Dates are stored as epoch milliseconds and booleans as 0 or 1. newInstance returns the current
 * account's row for a given day, or a blank entity when no such row exists.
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
 * DAO for table "SLEEP_DATA_DAY".
*/ 
public class SleepDataDayDao extends AbstractDao<SleepDataDay, Long> {

    public static final String TABLENAME = "SLEEP_DATA_DAY";

    /**
     * Properties of entity SleepDataDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal here must equal the column's position in createTable and its cursor offset
         * in readEntity; Id is the only property flagged as the primary key.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property TimeDay = new Property(1, Date.class, "timeDay", false, "TIME_DAY");
        public final static Property SleepTimeSec = new Property(2, Long.class, "sleepTimeSec", false, "SLEEP_TIME_SEC");
        public final static Property AwakenedTimeSec = new Property(3, Long.class, "awakenedTimeSec", false, "AWAKENED_TIME_SEC");
        public final static Property AwakenedCount = new Property(4, Long.class, "awakenedCount", false, "AWAKENED_COUNT");
        public final static Property Sync = new Property(5, Boolean.class, "sync", false, "SYNC");
        public final static Property Id = new Property(6, Long.class, "id", true, "_id");
    };


    public SleepDataDayDao(DaoConfig config) {
        super(config);
    }
    
    public SleepDataDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SLEEP_DATA_DAY' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'TIME_DAY' INTEGER NOT NULL ," + // 1: timeDay
                "'SLEEP_TIME_SEC' INTEGER," + // 2: sleepTimeSec
                "'AWAKENED_TIME_SEC' INTEGER," + // 3: awakenedTimeSec
                "'AWAKENED_COUNT' INTEGER," + // 4: awakenedCount
                "'SYNC' INTEGER NOT NULL DEFAULT(0)," + // 5: sync
                "'_id' INTEGER PRIMARY KEY );"); // 6: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SLEEP_DATA_DAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SleepDataDay entity) {
        // The compiled statement is reused between entities, so clearing first makes every
        // nullable field skipped below bind as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
        // timeDay must be non-null here; getTime() gives epoch milliseconds, the same form
        // readEntity turns back into a Date.
        stmt.bindLong(2, entity.getTimeDay().getTime());
 
        Long sleepTimeSec = entity.getSleepTimeSec();
        if (sleepTimeSec != null) {
            stmt.bindLong(3, sleepTimeSec);
        }
 
        Long awakenedTimeSec = entity.getAwakenedTimeSec();
        if (awakenedTimeSec != null) {
            stmt.bindLong(4, awakenedTimeSec);
        }
 
        Long awakenedCount = entity.getAwakenedCount();
        if (awakenedCount != null) {
            stmt.bindLong(5, awakenedCount);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // true is written as 1 and false as 0; readEntity maps any non-zero SYNC value back to
            // true.
            stmt.bindLong(6, sync ? 1L: 0L);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so on insert SQLite assigns a new rowid, which
            // updateKeyAfterInsert then copies into the entity.
            stmt.bindLong(7, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 6 because _id is the last of the seven columns.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    

    /** @inheritdoc */
    @Override
    public SleepDataDay readEntity(Cursor cursor, int offset) {
        // Builds the entity in column order; each nullable column becomes a Java null rather than
        // 0, while ACCOUNT and TIME_DAY are read directly because the schema forbids NULL there.
        SleepDataDay entity = new SleepDataDay( //
            cursor.getLong(offset + 0), // account
            new Date(cursor.getLong(offset + 1)), // timeDay
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sleepTimeSec
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // awakenedTimeSec
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // awakenedCount
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // sync
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SleepDataDay entity, int offset) {
        // Same mapping as the other overload, but it refills an existing instance, so anyone
        // holding that object sees the row's current values.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setTimeDay(new Date(cursor.getLong(offset + 1)));
        entity.setSleepTimeSec(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAwakenedTimeSec(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAwakenedCount(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSync(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SleepDataDay entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so the insert's
        // rowId is the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SleepDataDay entity) {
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
     * Looks up the row whose ACCOUNT equals Common.CurrentAccount's id and whose TIME_DAY equals
     * Common.truncateTime(date); unique() gives null when nothing matches and raises an error when
     * more than one row does.
     */
    public SleepDataDay newInstance(Date date){
        SleepDataDay sddd = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),
                Properties.TimeDay.eq(Common.truncateTime(date))).unique();
        if(sddd == null)
        {
            // This fallback gets neither the account nor the day from this method, so the caller
            // must set both before saving it.
            sddd = new SleepDataDay();
        }
        return sddd;
    }
}
