/*
 * greenDAO data access object that maps RunDataDay entities to the RUN_DATA_DAY table, one row of
 * run totals per account and day. Property indexes set the column order used alike by createTable,
 * bindValues and both readEntity methods. Unlike RUN_DATA, the id here is nullable, so an entity
 * inserted without one gets an id from SQLite, which updateKeyAfterInsert copies back. The sync
 * flag is stored as the integer 1 or 0. newInstance finds the current account's row for a day or
 * returns a new entity.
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
 * DAO for table "RUN_DATA_DAY".
*/
public class RunDataDayDao extends AbstractDao<RunDataDay, Long> {

    public static final String TABLENAME = "RUN_DATA_DAY";

    /**
     * Properties of entity RunDataDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is ACCOUNT, so the key column _id is at offset 1 in every cursor read.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property TimeDay = new Property(2, Date.class, "timeDay", false, "TIME_DAY");
        public final static Property Steps = new Property(3, Long.class, "steps", false, "STEPS");
        public final static Property DurationSec = new Property(4, Long.class, "durationSec", false, "DURATION_SEC");
        public final static Property DistanceMeter = new Property(5, Long.class, "distanceMeter", false, "DISTANCE_METER");
        public final static Property Burned = new Property(6, Long.class, "burned", false, "BURNED");
        public final static Property Sync = new Property(7, Boolean.class, "sync", false, "SYNC");
    };


    public RunDataDayDao(DaoConfig config) {
        super(config);
    }
    
    public RunDataDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without NOT NULL, so SQLite assigns the row id when none is
        // bound. SYNC defaults to 0 for inserts that do not name it.
        db.execSQL("CREATE TABLE " + constraint + "'RUN_DATA_DAY' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY ," + // 1: id
                "'TIME_DAY' INTEGER," + // 2: timeDay
                "'STEPS' INTEGER," + // 3: steps
                "'DURATION_SEC' INTEGER," + // 4: durationSec
                "'DISTANCE_METER' INTEGER," + // 5: distanceMeter
                "'BURNED' INTEGER," + // 6: burned
                "'SYNC' INTEGER NOT NULL DEFAULT(0));"); // 7: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RUN_DATA_DAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RunDataDay entity) {
        // Clearing makes every parameter skipped below bind as NULL; a null id therefore leaves
        // key assignment to SQLite.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Date timeDay = entity.getTimeDay();
        if (timeDay != null) {
            stmt.bindLong(3, timeDay.getTime());
        }
 
        Long steps = entity.getSteps();
        if (steps != null) {
            stmt.bindLong(4, steps);
        }
 
        Long durationSec = entity.getDurationSec();
        if (durationSec != null) {
            stmt.bindLong(5, durationSec);
        }
 
        Long distanceMeter = entity.getDistanceMeter();
        if (distanceMeter != null) {
            stmt.bindLong(6, distanceMeter);
        }
 
        Long burned = entity.getBurned();
        if (burned != null) {
            stmt.bindLong(7, burned);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // true is stored as 1 and false as 0, matching the != 0 test used when reading.
            stmt.bindLong(8, sync ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, matching the nullable Long key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public RunDataDay readEntity(Cursor cursor, int offset) {
        // SYNC is read as a short, and any non-zero value counts as true. A NULL column gives a
        // null Boolean, not false.
        RunDataDay entity = new RunDataDay( //
            cursor.getLong(offset + 0), // account
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // timeDay
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // steps
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // durationSec
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // distanceMeter
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // burned
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // sync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RunDataDay entity, int offset) {
        // Refreshes an existing entity in place with the same mapping as the constructor form
        // above.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimeDay(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setSteps(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDurationSec(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDistanceMeter(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setBurned(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSync(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RunDataDay entity, long rowId) {
        // Copies the SQLite row id into the entity after insert, so a later update or delete
        // targets the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RunDataDay entity) {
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
     * Finds the current account's row whose TIME_DAY equals Common.truncateTime(time), so any two
     * times that function maps to the same value return the same row. unique() yields null on no
     * match and throws if several rows match. On no match, a new RunDataDay is returned with
     * neither account nor day set. Common.CurrentAccount must be set before calling.
     */
    public RunDataDay newInstance(Date time){
        RunDataDay obj = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),Properties.TimeDay.eq(Common.truncateTime(time))).unique();
        if(obj == null ){
            obj = new RunDataDay();
        }
        return obj;
    }

}
