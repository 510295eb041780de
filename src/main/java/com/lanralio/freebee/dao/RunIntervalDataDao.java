/*
 * Persists RunIntervalData rows in RUN_INTERVAL_DATA for greenDAO. bindValues fills statement
 * slots 1 to 8 from the entity, the readEntity methods rebuild or refill an entity from cursor
 * columns at the same positions, and readKey and getKey expose the _id key. After an insert, the
 * row id SQLite assigned is copied into the entity. Each attached entity receives the session, so
 * getRunInterval can load the RunInterval named by RUN_INTERVAL_ID.
 */
package com.lanralio.freebee.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RUN_INTERVAL_DATA".
 */
public class RunIntervalDataDao extends AbstractDao<RunIntervalData, Long> {

    public static final String TABLENAME = "RUN_INTERVAL_DATA";

    /**
     * Properties of entity RunIntervalData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        /**
         * Holds the _id of a RUN_INTERVAL row; RunIntervalData.getRunInterval loads that row by
         * this value.
         */
        public final static Property RunIntervalId = new Property(2, Long.class, "runIntervalId", false, "RUN_INTERVAL_ID");
        public final static Property Steps = new Property(3, Long.class, "steps", false, "STEPS");
        public final static Property DurationSec = new Property(4, Long.class, "durationSec", false, "DURATION_SEC");
        public final static Property DistanceMeter = new Property(5, Long.class, "distanceMeter", false, "DISTANCE_METER");
        public final static Property Burned = new Property(6, Long.class, "burned", false, "BURNED");
        /**
         * Ordinal 7 is the last column; bindValues uses slot 8 and readEntity uses offset + 7 for
         * it.
         */
        public final static Property Sync = new Property(7, Boolean.class, "sync", false, "SYNC");
    };

    /**
     * Null when the one-argument constructor is used; attached entities then get no session, and
     * getRunInterval throws when it has to load a row.
     */
    private DaoSession daoSession;


    public RunIntervalDataDao(DaoConfig config) {
        super(config);
    }
    
    public RunIntervalDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ACCOUNT and SYNC are NOT NULL; every total may be NULL, which the entity reads back
        // as null rather than 0.
        db.execSQL("CREATE TABLE " + constraint + "'RUN_INTERVAL_DATA' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY ," + // 1: id
                "'RUN_INTERVAL_ID' INTEGER," + // 2: runIntervalId
                "'STEPS' INTEGER," + // 3: steps
                "'DURATION_SEC' INTEGER," + // 4: durationSec
                "'DISTANCE_METER' INTEGER," + // 5: distanceMeter
                "'BURNED' INTEGER," + // 6: burned
                "'SYNC' INTEGER NOT NULL DEFAULT(0));"); // 7: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RUN_INTERVAL_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RunIntervalData entity) {
        // Clears the reused statement so slots skipped for null fields are bound as NULL, not left
        // with the previous row's values.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
 
        Long id = entity.getId();
        if (id != null) {
            // A null id lets SQLite assign the row id of the INTEGER PRIMARY KEY, which
            // updateKeyAfterInsert returns to the entity.
            stmt.bindLong(2, id);
        }
 
        Long runIntervalId = entity.getRunIntervalId();
        if (runIntervalId != null) {
            // RUN_INTERVAL_ID is written as stored in the entity; calling setRunInterval with an
            // interval not yet inserted leaves it null.
            stmt.bindLong(3, runIntervalId);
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
            // Stored as 1 or 0; readEntity treats any non-zero short as true.
            stmt.bindLong(8, sync ? 1L: 0L);
        }
    }

    /**
     * Hands the session to each entity this DAO inserts or loads, so getRunInterval can load the
     * linked row.
     */
    @Override
    protected void attachEntity(RunIntervalData entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset + 1, after ACCOUNT; a NULL value yields a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public RunIntervalData readEntity(Cursor cursor, int offset) {
        // Builds a new entity with columns taken at offset plus ordinal, so it also works when
        // these columns start later in a joined cursor; NULL columns become null fields.
        RunIntervalData entity = new RunIntervalData( //
            cursor.getLong(offset + 0), // account
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // runIntervalId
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
    public void readEntity(Cursor cursor, RunIntervalData entity, int offset) {
        // Overwrites each field of an existing object, keeping its identity, using the same column
        // positions as the other readEntity.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRunIntervalId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSteps(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDurationSec(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDistanceMeter(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setBurned(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSync(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RunIntervalData entity, long rowId) {
        // For example, an insert that got row id 42 leaves the entity with id 42, which is also
        // returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RunIntervalData entity) {
        // A null entity, or one not yet inserted, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True makes the base class call updateKeyAfterInsert after inserts, so new entities learn
        // their id.
        return true;
    }
    
}
