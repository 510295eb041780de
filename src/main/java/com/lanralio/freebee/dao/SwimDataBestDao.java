/*
 * Maps SwimDataBest objects to and from the SWIM_DATA_BEST table. In this table _id is column 1,
 * not the last column, and every key lookup reads that position. Properties, createTable,
 * bindValues (1-based indices 1 to 7) and both readEntity overloads share this column order. sync
 * is a primitive boolean and is always written, whereas distance, swim type, seconds and timeDay
 * may be NULL. newInstance returns the current account's record for a distance and swim type pair,
 * or a blank entity.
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
 * DAO for table "SWIM_DATA_BEST".
 */
public class SwimDataBestDao extends AbstractDao<SwimDataBest, Long> {

    public static final String TABLENAME = "SWIM_DATA_BEST";

    /**
     * Properties of entity SwimDataBest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the table's column order, with Id at position 1; Sync uses boolean.class
         * because the entity field is primitive.
         */
        public final static Property Account = new Property(0, long.class, "account", false, "ACCOUNT");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property Distance = new Property(2, Long.class, "distance", false, "DISTANCE");
        public final static Property SwimType = new Property(3, Long.class, "swimType", false, "SWIM_TYPE");
        public final static Property Second = new Property(4, Long.class, "second", false, "SECOND");
        public final static Property Sync = new Property(5, boolean.class, "sync", false, "SYNC");
        public final static Property TimeDay = new Property(6, Date.class, "timeDay", false, "TIME_DAY");
    };


    public SwimDataBestDao(DaoConfig config) {
        super(config);
    }
    
    public SwimDataBestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SYNC is NOT NULL with no default, and TIME_DAY is nullable here, unlike the day tables.
        db.execSQL("CREATE TABLE " + constraint + "'SWIM_DATA_BEST' (" + //
                "'ACCOUNT' INTEGER NOT NULL ," + // 0: account
                "'_id' INTEGER PRIMARY KEY ," + // 1: id
                "'DISTANCE' INTEGER," + // 2: distance
                "'SWIM_TYPE' INTEGER," + // 3: swimType
                "'SECOND' INTEGER," + // 4: second
                "'SYNC' INTEGER NOT NULL ," + // 5: sync
                "'TIME_DAY' INTEGER);"); // 6: timeDay
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SWIM_DATA_BEST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SwimDataBest entity) {
        stmt.clearBindings();
        // Binding starts at index 1, so each column's bind index is its ordinal plus one; for
        // example, DISTANCE (ordinal 2) is bound at 3.
        stmt.bindLong(1, entity.getAccount());
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the rowid on insert.
            stmt.bindLong(2, id);
        }
 
        Long distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(3, distance);
        }
 
        Long swimType = entity.getSwimType();
        if (swimType != null) {
            stmt.bindLong(4, swimType);
        }
 
        Long second = entity.getSecond();
        if (second != null) {
            stmt.bindLong(5, second);
        }
        // Bound unconditionally because getSync() returns a primitive and cannot be null, which
        // satisfies SYNC's NOT NULL rule.
        stmt.bindLong(6, entity.getSync() ? 1L: 0L);
 
        Date timeDay = entity.getTimeDay();
        if (timeDay != null) {
            // timeDay is optional; when present it is written as epoch milliseconds.
            stmt.bindLong(7, timeDay.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 1 because _id is the second column.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public SwimDataBest readEntity(Cursor cursor, int offset) {
        // Arguments are passed in the constructor's order, which matches the column order; timeDay
        // becomes a Date only when its column is not NULL.
        SwimDataBest entity = new SwimDataBest( //
            cursor.getLong(offset + 0), // account
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // distance
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // swimType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // second
            cursor.getShort(offset + 5) != 0, // sync
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)) // timeDay
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SwimDataBest entity, int offset) {
        entity.setAccount(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDistance(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSwimType(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSecond(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        // Any non-zero SYNC value reads back as true; there is no null branch because the field is
        // primitive.
        entity.setSync(cursor.getShort(offset + 5) != 0);
        entity.setTimeDay(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SwimDataBest entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY and thus the rowid, so the insert's rowId becomes the id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SwimDataBest entity) {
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
     * Filters on ACCOUNT equal to Common.CurrentAccount's id together with the given distance and
     * swim type; unique() returns null for no match and raises an error if several rows match.
     */
    public SwimDataBest newInstance(Long distance, Long swimType){
        SwimDataBest bestData = queryBuilder().where(Properties.Account.eq(Common.CurrentAccount.getId()),
                Properties.Distance.eq(distance), Properties.SwimType.eq(swimType)).unique();
        if(bestData == null)
        {
            // The fallback carries no account, distance or swim type from this method, so the
            // caller must fill them in before saving.
            bestData = new SwimDataBest();
        }
        return bestData;
    }
}
