/*
 * Maps WalkDataDay objects to rows of the WALK_DATA_DAY SQLite table through the greenDAO
 * AbstractDao base class. Four places follow the same nine-column order, with _id last: the
 * Properties ordinals, the column order in createTable, the 1-based bind positions in bindValues
 * and the 0-based cursor offsets in readKey and readEntity. Adding or moving a column means
 * changing all four together. newInstance uses this mapping to find the row for the current
 * account and a date, or returns a fresh object.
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
 * DAO for table "WALK_DATA_DAY".
*/
public class WalkDataDayDao extends AbstractDao<WalkDataDay, Long> {

    public static final String TABLENAME = "WALK_DATA_DAY";

    /**
     * Properties of entity WalkDataDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Time = new Property(1, Date.class, "time", false, "TIME");
        public final static Property Steps = new Property(2, Long.class, "steps", false, "STEPS");
        public final static Property Burned = new Property(3, Long.class, "burned", false, "BURNED");
        public final static Property Distance = new Property(4, Float.class, "distance", false, "DISTANCE");
        public final static Property Duration = new Property(5, Long.class, "duration", false, "DURATION");
        public final static Property IsTemp = new Property(6, Boolean.class, "isTemp", false, "IS_TEMP");
        public final static Property Sync = new Property(7, Boolean.class, "sync", false, "SYNC");
        public final static Property Id = new Property(8, Long.class, "id", true, "_id");
    }


    public WalkDataDayDao(DaoConfig config) {
        super(config);
    }
    
    public WalkDataDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ACCOUNT and TIME are NOT NULL without a default, so every measurement column may
        // hold NULL, which readEntity turns back into a null field.
        db.execSQL("CREATE TABLE " + constraint + "'WALK_DATA_DAY' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'TIME' INTEGER NOT NULL ," + // 1: time
                "'STEPS' INTEGER," + // 2: steps
                "'BURNED' INTEGER," + // 3: burned
                "'DISTANCE' REAL," + // 4: distance
                "'DURATION' INTEGER," + // 5: duration
                "'IS_TEMP' INTEGER," + // 6: isTemp
                "'SYNC' INTEGER NOT NULL DEFAULT(0)," + // 7: sync
                "'_id' INTEGER PRIMARY KEY );"); // 8: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WALK_DATA_DAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WalkDataDay entity) {
        // Null fields below are skipped rather than bound, so clearing first makes them NULL
        // instead of keeping a value from an earlier binding of the same statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
        // Time is stored as epoch milliseconds; a null time throws NullPointerException here, so
        // an entity's time must be set before it is saved.
        stmt.bindLong(2, entity.getTime().getTime());
 
        Long steps = entity.getSteps();
        if (steps != null) {
            stmt.bindLong(3, steps);
        }
 
        Long burned = entity.getBurned();
        if (burned != null) {
            stmt.bindLong(4, burned);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(5, distance);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(6, duration);
        }
 
        Boolean isTemp = entity.getIsTemp();
        if (isTemp != null) {
            // Booleans are stored as 1 or 0; readEntity treats any non-zero value as true.
            stmt.bindLong(7, isTemp ? 1L: 0L);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(8, sync ? 1L: 0L);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // With no id, _id stays NULL, and because it is an INTEGER PRIMARY KEY, SQLite assigns
            // a new row id on insert.
            stmt.bindLong(9, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the ninth column, so it is read at offset + 8; offset lets the entity's
        // columns start partway into a wider cursor.
        return cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
    }    

    /** @inheritdoc */
    @Override
    public WalkDataDay readEntity(Cursor cursor, int offset) {
        // Builds a new object, while the overload below fills an existing one; each nullable
        // column is tested with isNull first because the cursor getters do not return null for a
        // NULL column.
        WalkDataDay entity = new WalkDataDay( //
            cursor.getLong(offset + 0), // account
            new Date(cursor.getLong(offset + 1)), // time
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // steps
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // burned
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // distance
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isTemp
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // sync
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WalkDataDay entity, int offset) {
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setTime(new Date(cursor.getLong(offset + 1)));
        entity.setSteps(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setBurned(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDistance(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsTemp(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setSync(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WalkDataDay entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it is the SQLite row id, and the insert's rowId is
        // written back as the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WalkDataDay entity) {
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
     * Finds the single row whose account is the current account's id and whose time equals
     * Common.truncateTime(date). If there is none, it returns a blank WalkDataDay whose account
     * and time are not set here, so the caller must set them before saving.
     */
    public WalkDataDay newInstance(Date date){
        WalkDataDay res = queryBuilder().where(
                Properties.Account.eq(Common.CurrentAccount.getId()),
                Properties.Time.eq(Common.truncateTime(date))
        ).unique();

        if(res == null){
            res = new WalkDataDay();
        }
        return res;
    }

}
