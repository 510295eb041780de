/*
 * Holds one row of the ACCOUNT table in memory, one field per column. AccountDao copies the fields
 * into SQL statements through the getters, and copies cursor columns back through the full
 * constructor or the setters. The class performs no validation itself: the Not-null markers are
 * kept only by the table's NOT NULL columns and by AccountDao's binding when a row is written.
 * Dates are held as java.util.Date objects and stored as millisecond values, and booleans are
 * stored as 1 or 0.
 */
package com.lanralio.freebee.dao;

import java.util.Date;

/**
 * Entity mapped to table "ACCOUNT".
 */
public class Account {

    /**
     * Primary key; it stays null for an Account that has not been saved, and
     * AccountDao.updateKeyAfterInsert fills it with the SQLite row id after an insert.
     */
    private Long id;
    /**
     * Not-null value.
     */
    private String name;
    /**
     * Not-null value.
     */
    private String email;
    /**
     * Not-null value.
     */
    private String password;
    /**
     * Written to the database as 1 or 0 and read back as true for any nonzero stored value;
     * isRightHandedness and hourType follow the same rule.
     */
    private boolean isMale;
    private boolean isRightHandedness;
    /**
     * Boxed so that null can mean no value: AccountDao skips binding a null, which leaves the
     * HEIGHT or WEIGHT column NULL, and it reads NULL back as null.
     */
    private Integer height;
    private Integer weight;
    /**
     * Stored as its getTime() milliseconds, and null maps to a NULL column; installTime and
     * lastUploadDate follow the same rule.
     */
    private java.util.Date birthday;
    /**
     * Not-null value.
     */
    private String weightUnit;
    /**
     * Not-null value.
     */
    private String lengthUnit;
    /**
     * Primitive int fields like this one cannot be null and start at 0; AccountDao binds them on
     * every write, so 0 is what gets stored if they are never set.
     */
    private int walkGoal;
    private int sleepGoalHour;
    /**
     * Not-null value.
     */
    private String productType;
    private int reminderType;
    private int reminderDistance;
    private int reminderTime;
    /**
     * The ACCOUNT table declares defaults for the four swim reminder columns (0, 5, 100 and 5).
     * These fields still start at 0, and AccountDao binds them on every write, so an Account that
     * never sets them stores 0, not 5 or 100.
     */
    private int swimReminderType;
    private int swimReminderLap;
    private int swimReminderDistance;
    private int swimReminderTime;
    private String country;
    private String userPhotoPath;
    /**
     * Same pattern as the swim reminder fields: the column default is 50, but this field starts at
     * 0 and is always bound, so it must be set explicitly to get 50.
     */
    private int poolLength;
    private String accessToken;
    private String tokenType;
    private String productUUid;
    /**
     * The column default is 1, but a new Account starts with false, and AccountDao writes false as
     * 0.
     */
    private boolean hourType;
    private java.util.Date installTime;
    private String facebookKey;
    private java.util.Date lastUploadDate;
    private String kiiUserPhoto;

    /**
     * Leaves every reference field null and every primitive at 0 or false. The six not-null
     * strings (name, email, password, weightUnit, lengthUnit, productType) therefore still have to
     * be set before the entity is written.
     */
    public Account() {
    }

    /**
     * Sets only the key; every other field keeps the same defaults as with the no-arg constructor.
     */
    public Account(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order 0 to 31 that AccountDao.readEntity passes in, one
     * cursor value per argument. Adding, removing or reordering a field means changing this
     * signature, the Properties ordinals and both readEntity methods together.
     */
    public Account(Long id, String name, String email, String password, boolean isMale, boolean isRightHandedness, Integer height, Integer weight, Date birthday, String weightUnit, String lengthUnit, int walkGoal, int sleepGoalHour, String productType, int reminderType, int reminderDistance, int reminderTime, int swimReminderType, int swimReminderLap, int swimReminderDistance, int swimReminderTime, String country, String userPhotoPath, int poolLength, String accessToken, String tokenType, String productUUid, boolean hourType, Date installTime, String facebookKey, Date lastUploadDate, String kiiUserPhoto) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.password = password;
        this.isMale = isMale;
        this.isRightHandedness = isRightHandedness;
        this.height = height;
        this.weight = weight;
        this.birthday = birthday;
        this.weightUnit = weightUnit;
        this.lengthUnit = lengthUnit;
        this.walkGoal = walkGoal;
        this.sleepGoalHour = sleepGoalHour;
        this.productType = productType;
        this.reminderType = reminderType;
        this.reminderDistance = reminderDistance;
        this.reminderTime = reminderTime;
        this.swimReminderType = swimReminderType;
        this.swimReminderLap = swimReminderLap;
        this.swimReminderDistance = swimReminderDistance;
        this.swimReminderTime = swimReminderTime;
        this.country = country;
        this.userPhotoPath = userPhotoPath;
        this.poolLength = poolLength;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.productUUid = productUUid;
        this.hourType = hourType;
        this.installTime = installTime;
        this.facebookKey = facebookKey;
        this.lastUploadDate = lastUploadDate;
        this.kiiUserPhoto = kiiUserPhoto;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Not-null value.
     */
    public String getName() {
        return name;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Not-null value.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Not-null value.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Named getIsMale rather than isMale, and AccountDao calls it by this exact name when binding
     * index 5.
     */
    public boolean getIsMale() {
        return isMale;
    }

    public void setIsMale(boolean isMale) {
        this.isMale = isMale;
    }

    public boolean getIsRightHandedness() {
        return isRightHandedness;
    }

    public void setIsRightHandedness(boolean isRightHandedness) {
        this.isRightHandedness = isRightHandedness;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /**
     * Returns the stored Date object itself, so changing it through the returned reference also
     * changes this entity; setBirthday likewise keeps the caller's object rather than a copy.
     */
    public java.util.Date getBirthday() {
        return birthday;
    }

    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
    }

    /**
     * Not-null value.
     */
    public String getWeightUnit() {
        return weightUnit;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * Not-null value.
     */
    public String getLengthUnit() {
        return lengthUnit;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setLengthUnit(String lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    public int getWalkGoal() {
        return walkGoal;
    }

    public void setWalkGoal(int walkGoal) {
        this.walkGoal = walkGoal;
    }

    public int getSleepGoalHour() {
        return sleepGoalHour;
    }

    public void setSleepGoalHour(int sleepGoalHour) {
        this.sleepGoalHour = sleepGoalHour;
    }

    /**
     * Not-null value.
     */
    public String getProductType() {
        return productType;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getReminderType() {
        return reminderType;
    }

    public void setReminderType(int reminderType) {
        this.reminderType = reminderType;
    }

    public int getReminderDistance() {
        return reminderDistance;
    }

    public void setReminderDistance(int reminderDistance) {
        this.reminderDistance = reminderDistance;
    }

    public int getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(int reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getSwimReminderType() {
        return swimReminderType;
    }

    public void setSwimReminderType(int swimReminderType) {
        this.swimReminderType = swimReminderType;
    }

    public int getSwimReminderLap() {
        return swimReminderLap;
    }

    public void setSwimReminderLap(int swimReminderLap) {
        this.swimReminderLap = swimReminderLap;
    }

    public int getSwimReminderDistance() {
        return swimReminderDistance;
    }

    public void setSwimReminderDistance(int swimReminderDistance) {
        this.swimReminderDistance = swimReminderDistance;
    }

    public int getSwimReminderTime() {
        return swimReminderTime;
    }

    public void setSwimReminderTime(int swimReminderTime) {
        this.swimReminderTime = swimReminderTime;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserPhotoPath() {
        return userPhotoPath;
    }

    public void setUserPhotoPath(String userPhotoPath) {
        this.userPhotoPath = userPhotoPath;
    }

    public int getPoolLength() {
        return poolLength;
    }

    public void setPoolLength(int poolLength) {
        this.poolLength = poolLength;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getProductUUid() {
        return productUUid;
    }

    public void setProductUUid(String productUUid) {
        this.productUUid = productUUid;
    }

    public boolean getHourType() {
        return hourType;
    }

    public void setHourType(boolean hourType) {
        this.hourType = hourType;
    }

    /**
     * Same reference-sharing as getBirthday: the returned Date is the entity's own object.
     */
    public java.util.Date getInstallTime() {
        return installTime;
    }

    public void setInstallTime(java.util.Date installTime) {
        this.installTime = installTime;
    }

    public String getFacebookKey() {
        return facebookKey;
    }

    public void setFacebookKey(String facebookKey) {
        this.facebookKey = facebookKey;
    }

    /**
     * Null means the entity has no stored value, and AccountDao then leaves the LAST_UPLOAD_DATE
     * column NULL.
     */
    public java.util.Date getLastUploadDate() {
        return lastUploadDate;
    }

    public void setLastUploadDate(java.util.Date lastUploadDate) {
        this.lastUploadDate = lastUploadDate;
    }

    public String getKiiUserPhoto() {
        return kiiUserPhoto;
    }

    /**
     * Like the other nullable strings, a null here is written as a NULL column and read back as
     * null.
     */
    public void setKiiUserPhoto(String kiiUserPhoto) {
        this.kiiUserPhoto = kiiUserPhoto;
    }

}
