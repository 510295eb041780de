/*
 * Maps SwimSegmentPeriod objects to rows of SWIM_SEGMENT_PERIOD for greenDAO's AbstractDao, which
 * calls these hooks when inserting, loading and updating. createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement, while readKey and the two
 * readEntity methods read a row back from a cursor starting at a column offset. The Property
 * ordinals, the createTable column order, the bind indexes (ordinal plus one) and the cursor
 * offsets must all agree, so a new column has to be added at the same position in each. The cached
 * relationship query is shared by every caller of the lookup.
 */
package com.lanralio.freebee.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "SWIM_SEGMENT_PERIOD".
 */
public class SwimSegmentPeriodDao extends AbstractDao<SwimSegmentPeriod, Long> {

    public static final String TABLENAME = "SWIM_SEGMENT_PERIOD";

    /**
     * Properties of entity SwimSegmentPeriod.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal is the column's position in createTable and the cursor offset readEntity uses;
         * only Id is marked as primary key, mapped to _id.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property PeriodId = new Property(2, Long.class, "periodId", false, "PERIOD_ID");
        public final static Property StartTime = new Property(3, Date.class, "startTime", false, "START_TIME");
        public final static Property Swiping = new Property(4, Long.class, "swiping", false, "SWIPING");
        public final static Property Second = new Property(5, Long.class, "second", false, "SECOND");
        public final static Property Distance = new Property(6, Long.class, "distance", false, "DISTANCE");
        public final static Property Calories = new Property(7, Long.class, "calories", false, "CALORIES");
        public final static Property SwimType = new Property(8, Long.class, "swimType", false, "SWIM_TYPE");
        public final static Property PoolLength = new Property(9, Long.class, "poolLength", false, "POOL_LENGTH");
        public final static Property Lap = new Property(10, Long.class, "lap", false, "LAP");
        public final static Property IsContinue = new Property(11, Long.class, "isContinue", false, "IS_CONTINUE");
        public final static Property Sync = new Property(12, Boolean.class, "sync", false, "SYNC");
    };

    /**
     * Built once on first use by _querySwimPeriod_SwimSegmentPeriodList and then reused with a new
     * parameter value per call; guarded by this DAO's monitor.
     */
    private Query<SwimSegmentPeriod> swimPeriod_SwimSegmentPeriodListQuery;

    public SwimSegmentPeriodDao(DaoConfig config) {
        super(config);
    }
    
    public SwimSegmentPeriodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SWIM_SEGMENT_PERIOD' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY ," + // 1: id
                "'PERIOD_ID' INTEGER," + // 2: periodId
                "'START_TIME' INTEGER," + // 3: startTime
                "'SWIPING' INTEGER," + // 4: swiping
                "'SECOND' INTEGER," + // 5: second
                "'DISTANCE' INTEGER," + // 6: distance
                "'CALORIES' INTEGER," + // 7: calories
                "'SWIM_TYPE' INTEGER," + // 8: swimType
                "'POOL_LENGTH' INTEGER," + // 9: poolLength
                "'LAP' INTEGER," + // 10: lap
                "'IS_CONTINUE' INTEGER," + // 11: isContinue
                "'SYNC' INTEGER NOT NULL DEFAULT(0));"); // 12: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SWIM_SEGMENT_PERIOD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SwimSegmentPeriod entity) {
        // The statement is reused across entities, so the previous entity's bindings must be
        // cleared; any parameter skipped below for a null field is then written as NULL. Indexes
        // are ordinal plus one, since SQLite parameters start at 1.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next rowid as the key on insert.
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Long periodId = entity.getPeriodId();
        if (periodId != null) {
            stmt.bindLong(3, periodId);
        }
 
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            // Dates are stored as epoch milliseconds: a startTime of 1000 ms binds 1000, and
            // readEntity rebuilds the same Date from it.
            stmt.bindLong(4, startTime.getTime());
        }
 
        Long swiping = entity.getSwiping();
        if (swiping != null) {
            stmt.bindLong(5, swiping);
        }
 
        Long second = entity.getSecond();
        if (second != null) {
            stmt.bindLong(6, second);
        }
 
        Long distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(7, distance);
        }
 
        Long calories = entity.getCalories();
        if (calories != null) {
            stmt.bindLong(8, calories);
        }
 
        Long swimType = entity.getSwimType();
        if (swimType != null) {
            stmt.bindLong(9, swimType);
        }
 
        Long poolLength = entity.getPoolLength();
        if (poolLength != null) {
            stmt.bindLong(10, poolLength);
        }
 
        Long lap = entity.getLap();
        if (lap != null) {
            stmt.bindLong(11, lap);
        }
 
        Long isContinue = entity.getIsContinue();
        if (isContinue != null) {
            stmt.bindLong(12, isContinue);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            stmt.bindLong(13, sync ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; _id sits at ordinal 1, so it is at offset plus 1, and a NULL
        // key returns null.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public SwimSegmentPeriod readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same code can read
        // a joined row; cursor position n feeds constructor parameter n.
        SwimSegmentPeriod entity = new SwimSegmentPeriod( //
            cursor.getLong(offset + 0), // account
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // periodId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // swiping
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // second
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // distance
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // calories
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // swimType
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // poolLength
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // lap
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // isContinue
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // sync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SwimSegmentPeriod entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructor form;
        // every field is overwritten, including id, so the instance ends up matching the row.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPeriodId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSwiping(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSecond(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDistance(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCalories(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSwimType(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPoolLength(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLap(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIsContinue(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setSync(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SwimSegmentPeriod entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned; storing it in the entity lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SwimSegmentPeriod entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO the entity has setters, so existing instances can be
        // refreshed through the three-argument readEntity.
        return true;
    }
    
    /** Internal query to resolve the "swimSegmentPeriodList" to-many relationship of SwimPeriod. */
    public List<SwimSegmentPeriod> _querySwimPeriod_SwimSegmentPeriodList(Long periodId) {
        // Synchronized so that two threads calling at once cannot both build and assign the cached
        // query; after the first call the block only checks for null.
        synchronized (this) {
            if (swimPeriod_SwimSegmentPeriodListQuery == null) {
                QueryBuilder<SwimSegmentPeriod> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder parameter; its value is set on each call
                // below.
                queryBuilder.where(Properties.PeriodId.eq(null));
                swimPeriod_SwimSegmentPeriodListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to this thread, so setting the parameter here does
        // not disturb another thread running the same cached query.
        Query<SwimSegmentPeriod> query = swimPeriod_SwimSegmentPeriodListQuery.forCurrentThread();
        // Parameter 0 is the PERIOD_ID placeholder: with periodId 7, the query lists every segment
        // whose PERIOD_ID is 7.
        query.setParameter(0, periodId);
        return query.list();
    }

}
