/*
 * Maps RunInterval entities to the RUN_INTERVAL table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into statement slots 1 to 6, and
 * the readEntity methods read the same fields back from the cursor, all in Properties order. The
 * row id that SQLite assigns becomes the key through updateKeyAfterInsert, and attachEntity passes
 * the session to each entity so its linked RunIntervalData can be loaded. newInstance looks up or
 * creates the current account's interval for a given start and end time.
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
 * DAO for table "RUN_INTERVAL".
 */
public class RunIntervalDao extends AbstractDao<RunInterval, Long> {

    public static final String TABLENAME = "RUN_INTERVAL";

    /**
     * Properties of entity RunInterval.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 follow the column order of createTable, the cursor offsets in readEntity
         * and, plus one, the slots in bindValues; a change to one must be made in all three.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property StartTime = new Property(2, Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, Date.class, "endTime", false, "END_TIME");
        public final static Property Sync = new Property(4, Boolean.class, "sync", false, "SYNC");
        public final static Property RunIntervalDataId = new Property(5, Long.class, "runIntervalDataId", false, "RUN_INTERVAL_DATA_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands null to
     * entities.
     */
    private DaoSession daoSession;


    public RunIntervalDao(DaoConfig config) {
        super(config);
    }
    
    public RunIntervalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, _id is SQLite's row id, so an insert with a NULL id gets the
        // next row id. Dates are stored as epoch milliseconds, and RUN_INTERVAL_DATA_ID has no
        // foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'RUN_INTERVAL' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY ," + // 1: id
                "'START_TIME' INTEGER," + // 2: startTime
                "'END_TIME' INTEGER," + // 3: endTime
                "'SYNC' INTEGER NOT NULL DEFAULT(0)," + // 4: sync
                "'RUN_INTERVAL_DATA_ID' INTEGER);"); // 5: runIntervalDataId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RUN_INTERVAL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RunInterval entity) {
        // The compiled statement is reused, so clearing first turns every slot skipped below for a
        // null field into NULL instead of the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the slot NULL so SQLite picks the row id, which
            // updateKeyAfterInsert then writes back.
            stmt.bindLong(2, id);
        }
 
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime.getTime());
        }
 
        Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime.getTime());
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // True binds 1 and false binds 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(5, sync ? 1L: 0L);
        }
 
        Long runIntervalDataId = entity.getRunIntervalDataId();
        if (runIntervalDataId != null) {
            stmt.bindLong(6, runIntervalDataId);
        }
    }

    /**
     * Hands the session to each entity this DAO inserts or loads, so getRunIntervalData can load
     * the linked row.
     */
    @Override
    protected void attachEntity(RunInterval entity) {
        // Runs the base attach first, then sets the session, so a loaded entity can resolve its
        // relation straight away.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 1 because ACCOUNT is column 0; a NULL _id yields a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public RunInterval readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so the same mapping works when this
        // entity's columns start partway into a joined row.
        RunInterval entity = new RunInterval( //
            cursor.getLong(offset + 0), // account
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // startTime
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // sync
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // runIntervalDataId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RunInterval entity, int offset) {
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSync(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setRunIntervalDataId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RunInterval entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RunInterval entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class put the generated key back into the entity after an insert,
        // through updateKeyAfterInsert.
        return true;
    }
    
    /**
     * Matches the current account with exact start and end milliseconds; a blank unsaved entity
     * is returned when none match. unique() throws if more than one row matches.
     */
    public RunInterval newInstance(Date startTime, Date endTime){
        // Times match only to the millisecond: an interval stored with START_TIME 1000 is found
        // for new Date(1000) but not for new Date(1001).
        RunInterval obj = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),Properties.StartTime.eq(startTime),Properties.EndTime.eq(endTime)).unique();
        // The blank entity has account 0, null times and sync false, so the caller must fill it in
        // before inserting.
        if(obj == null )
            obj = new RunInterval();
        return obj;
    }

}
