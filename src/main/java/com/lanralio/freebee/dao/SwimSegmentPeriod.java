/*
 * Holds one swim segment row of table SWIM_SEGMENT_PERIOD as plain fields with getters and
 * setters, and has no logic of its own. SwimSegmentPeriodDao fills it through the
 * thirteen-argument constructor or the setters, and reads it back through the getters. Fields and
 * constructor arguments therefore follow the table's column order, with account first and sync
 * last.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "SWIM_SEGMENT_PERIOD".
 */
public class SwimSegmentPeriod extends ShadowDaoTableParent {

    /**
     * Primitive, so a new entity has account 0 rather than null; it is always bound, which matches
     * the NOT NULL ACCOUNT column.
     */
    private long account;
    /**
     * Row key; null until the entity is inserted, when SwimSegmentPeriodDao.updateKeyAfterInsert
     * stores the rowid SQLite assigned.
     */
    private Long id;
    /**
     * Id of the SwimPeriod this segment belongs to.
     */
    private Long periodId;
    /**
     * Stored as epoch milliseconds in START_TIME; a null start time is stored as NULL and read
     * back as null.
     */
    private Date startTime;
    private Long swiping;
    private Long second;
    private Long distance;
    private Long calories;
    private Long swimType;
    private Long poolLength;
    private Long lap;
    /**
     * 1 when the segment continues the one before it, else 0.
     */
    private Long isContinue;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;

    public SwimSegmentPeriod() {
    }

    /**
     * Sets only the key; every other field keeps its default, so account is 0 and sync is false.
     */
    public SwimSegmentPeriod(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow column order 0 to 12, and readEntity passes cursor values in exactly this
     * order, so reordering parameters here would silently swap values between same-typed columns.
     */
    public SwimSegmentPeriod(long account, Long id, Long periodId, Date startTime, Long swiping, Long second, Long distance, Long calories, Long swimType, Long poolLength, Long lap, Long isContinue, Boolean sync) {
        this.account = account;
        this.id = id;
        this.periodId = periodId;
        this.startTime = startTime;
        this.swiping = swiping;
        this.second = second;
        this.distance = distance;
        this.calories = calories;
        this.swimType = swimType;
        this.poolLength = poolLength;
        this.lap = lap;
        this.isContinue = isContinue;
        this.sync = sync;
    }

    public long getAccount() {
        return account;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Long getSwiping() {
        return swiping;
    }

    public void setSwiping(Long swiping) {
        this.swiping = swiping;
    }

    public Long getSecond() {
        return second;
    }

    public void setSecond(Long second) {
        this.second = second;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Long getCalories() {
        return calories;
    }

    public void setCalories(Long calories) {
        this.calories = calories;
    }

    public Long getSwimType() {
        return swimType;
    }

    public void setSwimType(Long swimType) {
        this.swimType = swimType;
    }

    public Long getPoolLength() {
        return poolLength;
    }

    public void setPoolLength(Long poolLength) {
        this.poolLength = poolLength;
    }

    public Long getLap() {
        return lap;
    }

    public void setLap(Long lap) {
        this.lap = lap;
    }

    public Long getIsContinue() {
        return isContinue;
    }

    public void setIsContinue(Long isContinue) {
        this.isContinue = isContinue;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

}
