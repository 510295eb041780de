/*
 * Holds one run record as plain fields behind getters and setters, with no database logic of its
 * own. The account and index fields are primitives that read 0 until set, while the times and the
 * four totals are objects that stay null when unknown.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "RUN_DATA".
 */
public class RunData extends ShadowDaoTableParent {

    private long account;
    /**
     * Primitive, as _id is NOT NULL in RUN_DATA; RunDataDao always binds it.
     */
    private long id;
    private int index;
    private Date startTime;
    private Date endTime;
    /**
     * Boxed so a missing total can be told apart from zero; the same holds for the three fields
     * below.
     */
    private Long steps;
    private Long durationSec;
    private Long distanceMeter;
    private Long burned;

    /**
     * Leaves every object field null and the primitives at 0.
     */
    public RunData() {
    }

    public RunData(long id) {
        this.id = id;
    }

    /**
     * Stores each argument as given, without checks; the Date objects are kept by reference, so
     * later changes the caller makes to them show in this entity.
     */
    public RunData(long account, long id, int index, Date startTime, Date endTime, Long steps, Long durationSec, Long distanceMeter, Long burned) {
        this.account = account;
        this.id = id;
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
        this.steps = steps;
        this.durationSec = durationSec;
        this.distanceMeter = distanceMeter;
        this.burned = burned;
    }

    public long getAccount() {
        return account;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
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

}
