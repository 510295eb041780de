/*
 * Data holder for one RUN_DATA_DAY row: an account's run totals for a day, keyed by a nullable id,
 * with a flag recording sync state. RunDataDayDao builds instances through the full constructor or
 * the setters and reads them back through the getters.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

/**
 * Entity mapped to table "RUN_DATA_DAY".
 */
public class RunDataDay extends ShadowDaoTableParent {

    /**
     * Owning account id; being primitive, it is 0 until set.
     */
    private long account;

    public Long getId() {
        return id;
    }
    /**
     * Null until the row is inserted, after which the DAO writes back the row id SQLite assigned.
     */
    private Long id;
    private java.util.Date timeDay;
    private Long steps;
    private Long durationSec;
    private Long distanceMeter;
    private Long burned;
    /**
     * False for instances made with the empty or id-only constructor. The full constructor may set
     * it to null when the column read was NULL.
     */
    private Boolean sync = false;

    public RunDataDay() {
    }

    public RunDataDay(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order RunDataDayDao reads from the cursor.
     */
    public RunDataDay(long account, Long id, java.util.Date timeDay, Long steps, Long durationSec, Long distanceMeter, Long burned, Boolean sync) {
        this.account = account;
        this.id = id;
        this.timeDay = timeDay;
        this.steps = steps;
        this.durationSec = durationSec;
        this.distanceMeter = distanceMeter;
        this.burned = burned;
        this.sync = sync;
    }

    public long getAccount() {
        return account;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public void setId(Long id) {
        this.id = id;
    }

  
    public java.util.Date getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(java.util.Date timeDay) {
        this.timeDay = timeDay;
    }

    public Long getSteps() {
        return steps;
    }

    public void setSteps(Long steps) {
        this.steps = steps;
    }

    public Long getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(Long durationSec) {
        this.durationSec = durationSec;
    }

    public Long getDistanceMeter() {
        return distanceMeter;
    }

    public void setDistanceMeter(Long distanceMeter) {
        this.distanceMeter = distanceMeter;
    }

    public Long getBurned() {
        return burned;
    }

    public void setBurned(Long burned) {
        this.burned = burned;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

}
