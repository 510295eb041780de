/*
 * Maps SwimPeriod entities to the SWIM_PERIOD table for greenDAO and passes each one the
 * DaoSession it needs for its segment list. bindValues writes an entity into a statement, readKey
 * and readEntity read one back, and attachEntity runs for entities the DAO inserts or loads so
 * their getSwimSegmentPeriodList can query. The columns are account, _id, start and end times,
 * five nullable counts and SYNC; Property ordinals, bind indices (ordinal plus one) and cursor
 * offsets all depend on this order. newInstance finds an existing period by its exact start and
 * end, so it can be updated instead of stored twice.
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
 * DAO for table "SWIM_PERIOD".
 */
public class SwimPeriodDao extends AbstractDao<SwimPeriod, Long> {

    public static final String TABLENAME = "SWIM_PERIOD";

    /**
     * Properties of entity SwimPeriod.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property StartTime = new Property(2, Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, Date.class, "endTime", false, "END_TIME");
        public final static Property Swiping = new Property(4, Long.class, "swiping", false, "SWIPING");
        public final static Property Second = new Property(5, Long.class, "second", false, "SECOND");
        public final static Property Distance = new Property(6, Long.class, "distance", false, "DISTANCE");
        public final static Property Calories = new Property(7, Long.class, "calories", false, "CALORIES");
        public final static Property Lap = new Property(8, Long.class, "lap", false, "LAP");
        public final static Property Sync = new Property(9, Boolean.class, "sync", false, "SYNC");
    };

    /**
     * Null when the single-argument constructor was used; attachEntity then hands null to each
     * entity.
     */
    private DaoSession daoSession;


    /**
     * No session is kept here, so entities handled by a DAO built this way throw when asked for
     * their segment lists.
     */
    public SwimPeriodDao(DaoConfig config) {
        super(config);
    }
    
    public SwimPeriodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept because attachEntity needs it to give each entity access to the segment DAO.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true yields CREATE TABLE IF NOT EXISTS, which does nothing when SWIM_PERIOD already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // START_TIME and END_TIME allow NULL and have no unique constraint, so the database
        // accepts several identical periods for one account.
        db.execSQL("CREATE TABLE " + constraint + "'SWIM_PERIOD' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY ," + // 1: id
                "'START_TIME' INTEGER," + // 2: startTime
                "'END_TIME' INTEGER," + // 3: endTime
                "'SWIPING' INTEGER," + // 4: swiping
                "'SECOND' INTEGER," + // 5: second
                "'DISTANCE' INTEGER," + // 6: distance
                "'CALORIES' INTEGER," + // 7: calories
                "'LAP' INTEGER," + // 8: lap
                "'SYNC' INTEGER NOT NULL DEFAULT(0));"); // 9: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SWIM_PERIOD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SwimPeriod entity) {
        // Clears what the previous entity left on this reused statement, so any null field below
        // is written as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAccount());
 
        Long id = entity.getId();
        if (id != null) {
            // An unset id stays NULL, so SQLite assigns the next rowid, which updateKeyAfterInsert
            // then stores.
            stmt.bindLong(2, id);
        }
 
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            // Times are stored as epoch milliseconds; a period from 1000 ms to 61000 ms stores
            // 1000 and 61000, and newInstance compares those exact numbers.
            stmt.bindLong(3, startTime.getTime());
        }
 
        Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime.getTime());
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
 
        Long lap = entity.getLap();
        if (lap != null) {
            stmt.bindLong(9, lap);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // true and false become 1 and 0; a null would leave the NOT NULL SYNC column NULL, and
            // the write would fail.
            stmt.bindLong(10, sync ? 1L: 0L);
        }
    }

    /**
     * Hands the session to each entity this DAO inserts or loads, so getSwimSegmentPeriodList can
     * query the period's segments.
     */
    @Override
    protected void attachEntity(SwimPeriod entity) {
        // The superclass handling runs first; setting the session afterwards gives each entity
        // returned or inserted through this DAO a way to resolve its segments.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key comes from column 1, right after ACCOUNT.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public SwimPeriod readEntity(Cursor cursor, int offset) {
        // Both times are rebuilt from milliseconds, and a NULL time column yields a null Date
        // rather than the epoch.
        SwimPeriod entity = new SwimPeriod( //
            cursor.getLong(offset + 0), // account
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // startTime
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // swiping
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // second
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // distance
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // calories
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // lap
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // sync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SwimPeriod entity, int offset) {
        // Refreshes an existing object in place; the cached segment list is not touched here, so a
        // list loaded earlier stays as it was.
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSwiping(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSecond(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDistance(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCalories(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLap(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSync(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SwimPeriod entity, long rowId) {
        // Writes the assigned rowid into the entity; getSwimSegmentPeriodList later uses it as the
        // period id in its segment query.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SwimPeriod entity) {
        // Null for a null entity, and for one that has not been inserted yet.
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
     * Matches the current account with exact start and end milliseconds; a blank unsaved entity
     * is returned when none match. unique() throws if more than one row matches.
     */
    public SwimPeriod newInstance(Date startTime, Date endTime){
        // All three columns must match; for example, start 1000 ms and end 61000 ms find only a
        // row stored with exactly those values under the current account's id.
        SwimPeriod obj = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),Properties.StartTime.eq(startTime),Properties.EndTime.eq(endTime)).unique();
        // The blank entity has no account, times or id, so the caller must set them before saving
        // for the next lookup to find it.
        if(obj == null )
            obj = new SwimPeriod();
        return obj;
    }

}
