/*
 * Maps WalkData objects to rows of WALK_DATA for greenDAO's AbstractDao. It provides the usual
 * generated hooks: creating and dropping the schema, binding an entity into a statement, reading
 * one back from a cursor, and recording the rowid after insert. Here TIME comes first and the key
 * column _id comes last at ordinal 8, so id uses bind index 9 and cursor offset plus 8.
 * newInstance adds a lookup that returns the current account's stored row for a given time, or a
 * new entity when none is stored.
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
 * DAO for table "WALK_DATA".
*/
public class WalkDataDao extends AbstractDao<WalkData, Long> {

    public static final String TABLENAME = "WALK_DATA";

    /**
     * Properties of entity WalkData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the createTable column order. The temp flag's column is ISTEMP, the name
         * DaoSync adds to older tables.
         */
        public final static Property Time = new Property(0, Date.class, "time", false, "TIME");
        public final static Property Account = new Property(1, long.class, "account", false, "ACCOUNT");
        public final static Property Steps = new Property(2, Long.class, "steps", false, "STEPS");
        public final static Property Burned = new Property(3, Long.class, "burned", false, "BURNED");
        public final static Property Distance = new Property(4, Float.class, "distance", false, "DISTANCE");
        public final static Property Duration = new Property(5, Long.class, "duration", false, "DURATION");
        public final static Property IsTemp = new Property(6, Boolean.class, "isTemp", false, "ISTEMP");
        public final static Property Sync = new Property(7, Boolean.class, "sync", false, "SYNC");
        /**
         * Key property comes last: ordinal 8 matches the ninth column in createTable, which
         * readKey and bindValues depend on.
         */
        public final static Property Id = new Property(8, Long.class, "id", true, "_id");
    }


    public WalkDataDao(DaoConfig config) {
        super(config);
    }
    
    public WalkDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME, ACCOUNT, ISTEMP and SYNC are NOT NULL; ISTEMP and SYNC default to 0 when an insert
        // omits them.
        db.execSQL("CREATE TABLE " + constraint + "'WALK_DATA' (" + //
                "'TIME' INTEGER NOT NULL ," + // 0: time
                "'ACCOUNT' INTEGER NOT NULL ," + // 1: account
                "'STEPS' INTEGER," + // 2: steps
                "'BURNED' INTEGER," + // 3: burned
                "'DISTANCE' REAL," + // 4: distance
                "'DURATION' INTEGER," + // 5: duration
                "'ISTEMP' INTEGER NOT NULL DEFAULT(0)," + // 6: isTemp
                "'SYNC' INTEGER NOT NULL DEFAULT(0)," + // 7: sync
                "'_id' INTEGER PRIMARY KEY );"); // 8: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WALK_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WalkData entity) {
        stmt.clearBindings();
        // time must be set before saving: it is dereferenced without a check and stored as epoch
        // milliseconds, so a WalkData with no time throws NullPointerException here.
        stmt.bindLong(1, entity.getTime().getTime());
        stmt.bindLong(2, entity.getAccount());
 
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
            // The Float is widened to double to bind into the REAL column, and narrowed back with
            // getFloat on read.
            stmt.bindDouble(5, distance);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(6, duration);
        }
 
        Boolean isTemp = entity.getIsTemp();
        if (isTemp != null) {
            // true binds 1 and false binds 0, matching the integer form the readers compare with
            // != 0.
            stmt.bindLong(7, isTemp ? 1L: 0L);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(8, sync ? 1L: 0L);
        }
 
        // A null id leaves _id NULL, so SQLite assigns the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(9, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the ninth column, so the key sits at offset plus 8; a NULL there returns null.
        return cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
    }    

    /** @inheritdoc */
    @Override
    public WalkData readEntity(Cursor cursor, int offset) {
        // TIME is read without a null check because the column is NOT NULL; the stored
        // milliseconds become a new Date.
        WalkData entity = new WalkData( //
            new Date(cursor.getLong(offset + 0)), // time
            cursor.getLong(offset + 1), // account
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
    public void readEntity(Cursor cursor, WalkData entity, int offset) {
        // Overwrites every field of the given instance, in the same column order as the
        // constructor form.
        entity.setTime(new Date(cursor.getLong(offset + 0)));
        entity.setAccount(cursor.getLong(offset + 1));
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
    protected Long updateKeyAfterInsert(WalkData entity, long rowId) {
        // Stores the rowid SQLite assigned, so the entity now carries the key its later updates
        // use.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WalkData entity) {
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
     * Returns the current account's row for the hour of the given time, or a fresh unsaved
     * entity if there is none. unique() throws if more than one row matches.
     */
    public WalkData newInstance(Date time){
        // Matches on the current account's id and on the time passed through
        // Common.truncateMinute, so a row is found only when its stored TIME holds that same
        // truncated value.
        WalkData res = queryBuilder().where(
                Properties.Account.eq(Common.CurrentAccount.getId()),
                Properties.Time.eq(Common.truncateMinute(time))
        ).unique();

        // The new entity has no time, account 0 and default flags, so the caller must set at least
        // time before saving it; an entity returned by the query already carries its id.
        if(res == null){
            res = new WalkData();
        }
        return res;
    }

}
