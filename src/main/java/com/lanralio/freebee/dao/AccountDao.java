/*
 * Maps Account objects to and from rows of the SQLite ACCOUNT table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into a
 * prepared statement, readKey and the two readEntity methods read a cursor row back, and
 * updateKeyAfterInsert stores the row id SQLite assigns. All of these depend on one shared column
 * order, from 0 for _id to 31 for KII_USER_PHOTO. That order must stay the same in Properties, the
 * CREATE TABLE text, the bind indices and the cursor offsets.
 */
package com.lanralio.freebee.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * Must match the quoted table name written into the CREATE TABLE and DROP TABLE statements
     * below, because they use the literal text rather than this constant.
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column's position in the table and its cursor offset from
         * the start of the entity. Id is the only primary key and maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        /**
         * Boolean properties such as this one are stored in INTEGER columns as 1 or 0.
         */
        public final static Property IsMale = new Property(4, boolean.class, "isMale", false, "IS_MALE");
        public final static Property IsRightHandedness = new Property(5, boolean.class, "isRightHandedness", false, "IS_RIGHT_HANDEDNESS");
        public final static Property Height = new Property(6, Integer.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(7, Integer.class, "weight", false, "WEIGHT");
        /**
         * Date properties are stored in INTEGER columns as milliseconds since the epoch.
         */
        public final static Property Birthday = new Property(8, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property WeightUnit = new Property(9, String.class, "weightUnit", false, "WEIGHT_UNIT");
        public final static Property LengthUnit = new Property(10, String.class, "lengthUnit", false, "LENGTH_UNIT");
        public final static Property WalkGoal = new Property(11, int.class, "walkGoal", false, "WALK_GOAL");
        public final static Property SleepGoalHour = new Property(12, int.class, "sleepGoalHour", false, "SLEEP_GOAL_HOUR");
        public final static Property ProductType = new Property(13, String.class, "productType", false, "PRODUCT_TYPE");
        public final static Property ReminderType = new Property(14, int.class, "reminderType", false, "REMINDER_TYPE");
        public final static Property ReminderDistance = new Property(15, int.class, "reminderDistance", false, "REMINDER_DISTANCE");
        public final static Property ReminderTime = new Property(16, int.class, "reminderTime", false, "REMINDER_TIME");
        public final static Property SwimReminderType = new Property(17, int.class, "swimReminderType", false, "SWIM_REMINDER_TYPE");
        public final static Property SwimReminderLap = new Property(18, int.class, "swimReminderLap", false, "SWIM_REMINDER_LAP");
        public final static Property SwimReminderDistance = new Property(19, int.class, "swimReminderDistance", false, "SWIM_REMINDER_DISTANCE");
        public final static Property SwimReminderTime = new Property(20, int.class, "swimReminderTime", false, "SWIM_REMINDER_TIME");
        public final static Property Country = new Property(21, String.class, "country", false, "COUNTRY");
        public final static Property UserPhotoPath = new Property(22, String.class, "userPhotoPath", false, "USER_PHOTO_PATH");
        public final static Property PoolLength = new Property(23, int.class, "poolLength", false, "POOL_LENGTH");
        public final static Property AccessToken = new Property(24, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property TokenType = new Property(25, String.class, "tokenType", false, "TOKEN_TYPE");
        public final static Property ProductUUid = new Property(26, String.class, "productUUid", false, "PRODUCT_UUID");
        public final static Property HourType = new Property(27, boolean.class, "hourType", false, "HOUR_TYPE");
        public final static Property InstallTime = new Property(28, java.util.Date.class, "installTime", false, "INSTALL_TIME");
        public final static Property FacebookKey = new Property(29, String.class, "facebookKey", false, "FACEBOOK_KEY");
        public final static Property LastUploadDate = new Property(30, java.util.Date.class, "lastUploadDate", false, "LAST_UPLOAD_DATE");
        /**
         * Last column, ordinal 31; it is bound at statement index 32 because SQLite numbers bind
         * parameters from 1.
         */
        public final static Property KiiUserPhoto = new Property(31, String.class, "kiiUserPhoto", false, "KII_USER_PHOTO");
    }


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix keeps its trailing space so that it joins directly with 'ACCOUNT'. For
        // example, ifNotExists true yields CREATE TABLE IF NOT EXISTS 'ACCOUNT' (...), which does
        // nothing if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring '_id' INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted
        // without an id gets one assigned. The DEFAULT clauses apply only when an insert gives no
        // value for those columns, and bindValues always gives one.
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'EMAIL' TEXT NOT NULL ," + // 2: email
                "'PASSWORD' TEXT NOT NULL ," + // 3: password
                "'IS_MALE' INTEGER NOT NULL ," + // 4: isMale
                "'IS_RIGHT_HANDEDNESS' INTEGER NOT NULL ," + // 5: isRightHandedness
                "'HEIGHT' INTEGER," + // 6: height
                "'WEIGHT' INTEGER," + // 7: weight
                "'BIRTHDAY' INTEGER," + // 8: birthday
                "'WEIGHT_UNIT' TEXT NOT NULL ," + // 9: weightUnit
                "'LENGTH_UNIT' TEXT NOT NULL ," + // 10: lengthUnit
                "'WALK_GOAL' INTEGER NOT NULL ," + // 11: walkGoal
                "'SLEEP_GOAL_HOUR' INTEGER NOT NULL ," + // 12: sleepGoalHour
                "'PRODUCT_TYPE' TEXT NOT NULL ," + // 13: productType
                "'REMINDER_TYPE' INTEGER NOT NULL ," + // 14: reminderType
                "'REMINDER_DISTANCE' INTEGER NOT NULL ," + // 15: reminderDistance
                "'REMINDER_TIME' INTEGER NOT NULL ," + // 16: reminderTime
                "'SWIM_REMINDER_TYPE' INTEGER NOT NULL default(0)," + // 17: swimReminderType
                "'SWIM_REMINDER_LAP' INTEGER NOT NULL default(5)," + // 18: swimReminderLap
                "'SWIM_REMINDER_DISTANCE' INTEGER NOT NULL default(100)," + // 19: swimReminderDistance
                "'SWIM_REMINDER_TIME' INTEGER NOT NULL default(5)," + // 20: swimReminderTime
                "'COUNTRY' TEXT," + // 21: country
                "'USER_PHOTO_PATH' TEXT," + // 22: userPhotoPath
                "'POOL_LENGTH' INTEGER NOT NULL default(50)," + // 23: poolLength
                "'ACCESS_TOKEN' TEXT," + // 24: accessToken
                "'TOKEN_TYPE' TEXT," + // 25: tokenType
                "'PRODUCT_UUID' TEXT," + // 26: productUUid
                "'HOUR_TYPE' INTEGER NOT NULL DEFAULT(1)," + // 27: hourType
                "'INSTALL_TIME' INTEGER," + // 28: installTime
                "'FACEBOOK_KEY' TEXT," + // 29: facebookKey
                "'LAST_UPLOAD_DATE' INTEGER," + // 30: lastUploadDate
                "'KII_USER_PHOTO' TEXT);"); // 31: kiiUserPhoto
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the statement reads DROP TABLE IF EXISTS 'ACCOUNT' and succeeds when
        // the table is missing; with false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // Clearing first removes values left over from the previous entity, since the statement
        // may be reused. Each nullable field that is null is then simply left unbound, which
        // writes NULL.
        stmt.clearBindings();
 
        // Bind indices are the property ordinal plus one. A null id leaves _id unbound, so SQLite
        // assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The not-null strings are bound without a null check, and Android's bindString throws
        // IllegalArgumentException for null. So name, email, password, weightUnit, lengthUnit and
        // productType must be set before writing.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getEmail());
        stmt.bindString(4, entity.getPassword());
        // true is bound as 1L and false as 0L; readEntity turns any nonzero value back into true.
        stmt.bindLong(5, entity.getIsMale() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsRightHandedness() ? 1L: 0L);
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(7, height);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(8, weight);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // A Date is bound as its getTime() value, for example a Date 1000 ms after the epoch
            // becomes 1000.
            stmt.bindLong(9, birthday.getTime());
        }
        stmt.bindString(10, entity.getWeightUnit());
        stmt.bindString(11, entity.getLengthUnit());
        stmt.bindLong(12, entity.getWalkGoal());
        stmt.bindLong(13, entity.getSleepGoalHour());
        stmt.bindString(14, entity.getProductType());
        stmt.bindLong(15, entity.getReminderType());
        stmt.bindLong(16, entity.getReminderDistance());
        stmt.bindLong(17, entity.getReminderTime());
        // The swim reminder values are bound unconditionally, so the entity's value, 0 if it was
        // never set, replaces the column default.
        stmt.bindLong(18, entity.getSwimReminderType());
        stmt.bindLong(19, entity.getSwimReminderLap());
        stmt.bindLong(20, entity.getSwimReminderDistance());
        stmt.bindLong(21, entity.getSwimReminderTime());
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(22, country);
        }
 
        String userPhotoPath = entity.getUserPhotoPath();
        if (userPhotoPath != null) {
            stmt.bindString(23, userPhotoPath);
        }
        // Also bound every time, so an unset poolLength stores 0 rather than the column default of
        // 50.
        stmt.bindLong(24, entity.getPoolLength());
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(25, accessToken);
        }
 
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(26, tokenType);
        }
 
        String productUUid = entity.getProductUUid();
        if (productUUid != null) {
            stmt.bindString(27, productUUid);
        }
        // false is written as 0 rather than leaving the column's default of 1 in place.
        stmt.bindLong(28, entity.getHourType() ? 1L: 0L);
 
        java.util.Date installTime = entity.getInstallTime();
        if (installTime != null) {
            stmt.bindLong(29, installTime.getTime());
        }
 
        String facebookKey = entity.getFacebookKey();
        if (facebookKey != null) {
            stmt.bindString(30, facebookKey);
        }
 
        java.util.Date lastUploadDate = entity.getLastUploadDate();
        if (lastUploadDate != null) {
            stmt.bindLong(31, lastUploadDate.getTime());
        }
 
        String kiiUserPhoto = entity.getKiiUserPhoto();
        if (kiiUserPhoto != null) {
            // Index 32 is the final parameter, matching ordinal 31, KII_USER_PHOTO.
            stmt.bindString(32, kiiUserPhoto);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and _id is the first of
        // them; a NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Builds a new Account by passing cursor columns offset+0 to offset+31 to the full
        // constructor in column order. Nullable columns are checked with isNull so that NULL
        // becomes null, while NOT NULL text and int columns are read directly. For example, with
        // offset 3, name comes from column 4, and an IS_MALE value of 1 in column 7 becomes true.
        Account entity = new Account(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // email
            cursor.getString(offset + 3), // password
            cursor.getShort(offset + 4) != 0, // isMale
            cursor.getShort(offset + 5) != 0, // isRightHandedness
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // height
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // weight
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // birthday
            cursor.getString(offset + 9), // weightUnit
            cursor.getString(offset + 10), // lengthUnit
            cursor.getInt(offset + 11), // walkGoal
            cursor.getInt(offset + 12), // sleepGoalHour
            cursor.getString(offset + 13), // productType
            cursor.getInt(offset + 14), // reminderType
            cursor.getInt(offset + 15), // reminderDistance
            cursor.getInt(offset + 16), // reminderTime
            cursor.getInt(offset + 17), // swimReminderType
            cursor.getInt(offset + 18), // swimReminderLap
            cursor.getInt(offset + 19), // swimReminderDistance
            cursor.getInt(offset + 20), // swimReminderTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // country
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // userPhotoPath
            cursor.getInt(offset + 23), // poolLength
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // accessToken
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // tokenType
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // productUUid
            cursor.getShort(offset + 27) != 0, // hourType
            cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)), // installTime
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // facebookKey
            cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)), // lastUploadDate
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31) // kiiUserPhoto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Fills an existing Account instead of creating one, using the same offsets and null
        // handling as the constructor-based readEntity. Every field is overwritten, id included,
        // so no value from the entity's previous state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setEmail(cursor.getString(offset + 2));
        entity.setPassword(cursor.getString(offset + 3));
        // Any nonzero stored value reads as true; a stored 0 reads as false.
        entity.setIsMale(cursor.getShort(offset + 4) != 0);
        entity.setIsRightHandedness(cursor.getShort(offset + 5) != 0);
        entity.setHeight(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setWeight(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBirthday(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setWeightUnit(cursor.getString(offset + 9));
        entity.setLengthUnit(cursor.getString(offset + 10));
        entity.setWalkGoal(cursor.getInt(offset + 11));
        entity.setSleepGoalHour(cursor.getInt(offset + 12));
        entity.setProductType(cursor.getString(offset + 13));
        entity.setReminderType(cursor.getInt(offset + 14));
        entity.setReminderDistance(cursor.getInt(offset + 15));
        entity.setReminderTime(cursor.getInt(offset + 16));
        entity.setSwimReminderType(cursor.getInt(offset + 17));
        entity.setSwimReminderLap(cursor.getInt(offset + 18));
        entity.setSwimReminderDistance(cursor.getInt(offset + 19));
        entity.setSwimReminderTime(cursor.getInt(offset + 20));
        entity.setCountry(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUserPhotoPath(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPoolLength(cursor.getInt(offset + 23));
        entity.setAccessToken(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTokenType(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setProductUUid(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHourType(cursor.getShort(offset + 27) != 0);
        entity.setInstallTime(cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)));
        entity.setFacebookKey(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setLastUploadDate(cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)));
        entity.setKiiUserPhoto(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // Writes the row id that SQLite assigned into the entity and returns it as the key.
        // Because _id is an INTEGER PRIMARY KEY, the row id and _id are the same value: an insert
        // that returns row id 12 leaves getId() returning 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // Returns null for a null entity instead of throwing, and also null for an entity whose id
        // was never set.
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
    
}
