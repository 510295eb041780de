/*
 * Maps SwimDataDay entities to the SWIM_DATA_DAY table for greenDAO. The static methods create and
 * drop the table, bindValues copies an entity into a prepared statement, and readKey and
 * readEntity rebuild it from a cursor. The column order is account, _id, the day, six nullable
 * values and SYNC; Property ordinals, bind indices (ordinal plus one) and cursor offsets must all
 * keep that order. Only ACCOUNT, _id and SYNC carry constraints, so every other field, the day
 * included, may be null on both write and read. newInstance fetches the current account's row for
 * one day, so a caller updates it rather than inserting a duplicate.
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
 * DAO for table "SWIM_DATA_DAY".
 */
public class SwimDataDayDao extends AbstractDao<SwimDataDay, Long> {

    public static final String TABLENAME = "SWIM_DATA_DAY";

    /**
     * Properties of entity SwimDataDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The in-water time's column is INWATERTIME, the name DaoSync adds to older tables.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        /**
         * The key sits second, at position 1, so readKey reads column 1 and bindValues binds it at
         * index 2.
         */
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property TimeDay = new Property(2, Date.class, "timeDay", false, "TIME_DAY");
        public final static Property Swiping = new Property(3, Long.class, "swiping", false, "SWIPING");
        public final static Property Second = new Property(4, Long.class, "second", false, "SECOND");
        public final static Property Distance = new Property(5, Long.class, "distance", false, "DISTANCE");
        public final static Property Calories = new Property(6, Long.class, "calories", false, "CALORIES");
        public final static Property Lap = new Property(7, Long.class, "lap", false, "LAP");
        public final static Property InWaterTime = new Property(8, Long.class, "inWaterTime", false, "INWATERTIME");
        public final static Property Sync = new Property(9, Boolean.class, "sync", false, "SYNC");
    };


    public SwimDataDayDao(DaoConfig config) {
        super(config);
    }
    
    public SwimDataDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true gives CREATE TABLE IF NOT EXISTS, which leaves an existing table and its
        // rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME_DAY has neither NOT NULL nor a unique constraint, so the database allows several
        // rows per account and day; newInstance relies on there being at most one.
        db.execSQL("CREATE TABLE " + constraint + "'SWIM_DATA_DAY' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY ," + // 1: id
                "'TIME_DAY' INTEGER," + // 2: timeDay
                "'SWIPING' INTEGER," + // 3: swiping
                "'SECOND' INTEGER," + // 4: second
                "'DISTANCE' INTEGER," + // 5: distance
                "'CALORIES' INTEGER," + // 6: calories
                "'LAP' INTEGER," + // 7: lap
                "'INWATERTIME' INTEGER," + // 8: inWaterTime
                "'SYNC' INTEGER NOT NULL DEFAULT(0));"); // 9: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; dropping
        // removes every stored day row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SWIM_DATA_DAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SwimDataDay entity) {
        // Clearing first makes each skipped null field below bind as NULL, instead of keeping the
        // value from the last entity bound to this reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite assigns a new rowid, which updateKeyAfterInsert
            // writes back.
            stmt.bindLong(2, id);
        }
 
        Date timeDay = entity.getTimeDay();
        if (timeDay != null) {
            // The day is stored as epoch milliseconds; for example, a Date of 86400000 ms becomes
            // the integer 86400000.
            stmt.bindLong(3, timeDay.getTime());
        }
 
        Long swiping = entity.getSwiping();
        if (swiping != null) {
            stmt.bindLong(4, swiping);
        }
 
        Long second = entity.getSecond();
        if (second != null) {
            stmt.bindLong(5, second);
        }
 
        Long distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(6, distance);
        }
 
        Long calories = entity.getCalories();
        if (calories != null) {
            stmt.bindLong(7, calories);
        }
 
        Long lap = entity.getLap();
        if (lap != null) {
            stmt.bindLong(8, lap);
        }
 
        Long inWaterTime = entity.getInWaterTime();
        if (inWaterTime != null) {
            stmt.bindLong(9, inWaterTime);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // true and false become 1 and 0; a null leaves the NOT NULL SYNC column NULL, and the
            // write fails.
            stmt.bindLong(10, sync ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the second column of this entity's block, so with offset 0 it is read from
        // column 1.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public SwimDataDay readEntity(Cursor cursor, int offset) {
        // Nullable columns come back as null rather than 0, so a value never recorded stays
        // distinct from a recorded zero; SYNC reads true for any nonzero value.
        SwimDataDay entity = new SwimDataDay( //
            cursor.getLong(offset + 0), // account
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // timeDay
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // swiping
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // second
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // distance
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // calories
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lap
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // inWaterTime
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // sync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SwimDataDay entity, int offset) {
        // Overwrites every field of an existing object in place, setting a field to null when its
        // column is NULL.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimeDay(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setSwiping(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSecond(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDistance(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCalories(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLap(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setInWaterTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSync(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SwimDataDay entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so later updates and getKey use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SwimDataDay entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet,
        // whose id is still null.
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
     * Returns the current account's row for the day of the given time, or a blank unsaved entity
     * when none matches. unique() throws if more than one row matches.
     */
    public SwimDataDay newInstance(Date time){
        // Equality on TIME_DAY means a row is found only if it was saved with the same value that
        // Common.truncateTime returns for this time, and with the id of Common.CurrentAccount.
        SwimDataDay obj = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),Properties.TimeDay.eq(Common.truncateTime(time))).unique();
        if(obj == null ){
            // The blank entity carries no id and no day, so the caller must fill in account and
            // day before saving for the next lookup to find it.
            obj = new SwimDataDay();
        }
        return obj;
    }

}
