/*
 * Holds one SWIM_DATA_DAY row: an account, an id, a day, several nullable Long counters and a sync
 * flag. The full constructor takes its arguments in the same order as these fields.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "SWIM_DATA_DAY".
 */
public class SwimDataDay extends ShadowDaoTableParent {

    /**
     * Primitive long, so an account never set reads as 0.
     */
    private long account;
    private Long id;
    private Date timeDay;
    private Long swiping;
    private Long second;
    private Long distance;
    private Long calories;
    private Long lap;
    private Long inWaterTime;
    /**
     * The false initializer applies to the no-arg and id-only constructors; the full constructor
     * overwrites it with its argument, which can be null.
     */
    private Boolean sync = false;

    public SwimDataDay() {
    }

    /**
     * Parameter order matches the field order above, so a caller that fills this from table
     * columns must pass them in that sequence.
     */
    public SwimDataDay(long account, Long id, Date timeDay, Long swiping, Long second, Long distance, Long calories, Long lap, Long inWaterTime, Boolean sync) {
        this.account = account;
        this.id = id;
        this.timeDay = timeDay;
        this.swiping = swiping;
        this.second = second;
        this.distance = distance;
        this.calories = calories;
        this.lap = lap;
        this.inWaterTime = inWaterTime;
        this.sync = sync;
    }

    public SwimDataDay(Long id) {
        this.id = id;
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

    public Date getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(Date timeDay) {
        this.timeDay = timeDay;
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

    public Long getLap() {
        return lap;
    }

    public void setLap(Long lap) {
        this.lap = lap;
    }

    public Long getInWaterTime() {
        return inWaterTime;
    }

    public void setInWaterTime(Long inWaterTime) {
        this.inWaterTime = inWaterTime;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

}
