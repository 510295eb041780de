/*
 * greenDAO data access object that maps RunData entities to the RUN_DATA table, one row per
 * recorded run with its start and end times and totals. The Properties indexes fix the column
 * order shared by createTable, bindValues and both readEntity methods, so the nth column in each
 * is the same field. Dates are stored as millisecond values from Date.getTime and rebuilt with new
 * Date. Nullable totals are left unbound on write and read back as null. newInstance returns the
 * stored run of the current account for a given time span, or a new entity when none exists.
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
 * DAO for table "RUN_DATA".
 */
public class RunDataDao extends AbstractDao<RunData, Long> {

    /**
     * Table name, matching the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "RUN_DATA";

    /**
     * Properties of entity RunData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position added to the cursor offset when reading; Id is
         * the primary key and maps to _id.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Id = new Property(1, long.class, "id", true, "_id");
        public final static Property Index = new Property(2, int.class, "index", false, "INDEX");
        public final static Property StartTime = new Property(3, Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, Date.class, "endTime", false, "END_TIME");
        public final static Property Steps = new Property(5, Long.class, "steps", false, "STEPS");
        public final static Property DurationSec = new Property(6, Long.class, "durationSec", false, "DURATION_SEC");
        public final static Property DistanceMeter = new Property(7, Long.class, "distanceMeter", false, "DISTANCE_METER");
        public final static Property Burned = new Property(8, Long.class, "burned", false, "BURNED");
    };


    public RunDataDao(DaoConfig config) {
        super(config);
    }
    
    public RunDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted, which lets words such as INDEX serve as column names. _id is
        // declared NOT NULL here, matching the entity's primitive long id.
        db.execSQL("CREATE TABLE " + constraint + "'RUN_DATA' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY NOT NULL ," + // 1: id
                "'INDEX' INTEGER NOT NULL ," + // 2: index
                "'START_TIME' INTEGER," + // 3: startTime
                "'END_TIME' INTEGER," + // 4: endTime
                "'STEPS' INTEGER," + // 5: steps
                "'DURATION_SEC' INTEGER," + // 6: durationSec
                "'DISTANCE_METER' INTEGER," + // 7: distanceMeter
                "'BURNED' INTEGER);"); // 8: burned
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RUN_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RunData entity) {
        // Clearing first makes every parameter not bound below NULL, so a null field never keeps a
        // value left by an earlier entity bound to the same statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
        // Account, id and index are primitives and are always bound; every later field is bound
        // only when non-null.
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getIndex());
 
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(4, startTime.getTime());
        }
 
        Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(5, endTime.getTime());
        }
 
        Long steps = entity.getSteps();
        if (steps != null) {
            stmt.bindLong(6, steps);
        }
 
        Long durationSec = entity.getDurationSec();
        if (durationSec != null) {
            stmt.bindLong(7, durationSec);
        }
 
        Long distanceMeter = entity.getDistanceMeter();
        if (distanceMeter != null) {
            stmt.bindLong(8, distanceMeter);
        }
 
        Long burned = entity.getBurned();
        if (burned != null) {
            stmt.bindLong(9, burned);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits one column after the row offset because ACCOUNT comes first. It is read
        // without a null check since the column is NOT NULL.
        return cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public RunData readEntity(Cursor cursor, int offset) {
        // Each isNull check maps a NULL column back to a null field. For example, a row with STEPS
        // NULL gives getSteps() == null rather than 0.
        RunData entity = new RunData( //
            cursor.getLong(offset + 0), // account
            cursor.getLong(offset + 1), // id
            cursor.getInt(offset + 2), // index
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startTime
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // steps
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // durationSec
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // distanceMeter
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // burned
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RunData entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping as the constructor
        // form above.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setIndex(cursor.getInt(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSteps(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDurationSec(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDistanceMeter(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBurned(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RunData entity, long rowId) {
        // Stores the row id SQLite reported for the insert back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RunData entity) {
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
     * Looks up the current account's run whose start and end times equal the arguments exactly.
     * unique() yields null when nothing matches and throws if more than one row does. On no match,
     * a new RunData is returned that is not given the times searched for, so the caller fills them
     * in. Common.CurrentAccount must be set before calling.
     */
    public RunData newInstance(Date startTime, Date endTime){
        RunData obj = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),Properties.StartTime.eq(startTime),Properties.EndTime.eq(endTime)).unique();
        if(obj == null )
            obj = new RunData();
        return obj;
    }

}
