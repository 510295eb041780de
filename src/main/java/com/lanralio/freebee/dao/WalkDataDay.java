/*
 * Holds one day's walking totals for an account as a plain entity with getters and setters and no
 * logic. Unlike WalkData, its full constructor takes account before time, so callers switching
 * between the two must not reuse an argument list.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "WALK_DATA_DAY".
 */
public class WalkDataDay extends ShadowDaoTableParent {

    /**
     * Primitive, so a new entity has account 0 until it is set.
     */
    private long account;
    /**
     * Not-null value; the day, as Common.truncateTime gives it.
     */
    private Date time;
    private Long steps;
    private Long burned;
    private Float distance;
    private Long duration;
    /**
     * Has no initializer, unlike sync, so a new entity's isTemp is null until it is set.
     */
    private Boolean isTemp;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;
    /**
     * Null for an entity made by the no-argument constructor.
     */
    private Long id;

    public WalkDataDay() {
    }

    public WalkDataDay(Long id) {
        this.id = id;
    }

    /**
     * Only this constructor and setTime set time; the no-argument and id-only constructors leave
     * it null, so it must be set before the entity is saved.
     */
    public WalkDataDay(long account, Date time, Long steps, Long burned, Float distance, Long duration, Boolean isTemp, Boolean sync, Long id) {
        this.account = account;
        this.time = time;
        this.steps = steps;
        this.burned = burned;
        this.distance = distance;
        this.duration = duration;
        this.isTemp = isTemp;
        this.sync = sync;
        this.id = id;
    }

    public long getAccount() {
        return account;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    /**
     * Not-null value.
     */
    public Date getTime() {
        return time;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public Long getSteps() {
        return steps;
    }

    public void setSteps(Long steps) {
        this.steps = steps;
    }

    public Long getBurned() {
        return burned;
    }

    public void setBurned(Long burned) {
        this.burned = burned;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Boolean getIsTemp() {
        return isTemp;
    }

    public void setIsTemp(Boolean isTemp) {
        this.isTemp = isTemp;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
