package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "SLEEP_INTERVAL_DATA".
 */
public class SleepIntervalData extends ShadowDaoTableParent {

    private long account;
    /**
     * Not-null value.
     */
    private Date startTime;
    /**
     * Not-null value.
     */
    private Date endTime;
    private Long sleepTimeSec;
    private Date startAwakenedHour;
    private Date endAwakenedHour;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;
    private Long id;

    public SleepIntervalData() {
    }

    public SleepIntervalData(Long id) {
        this.id = id;
    }

    public SleepIntervalData(long account, Date startTime, Date endTime, Long sleepTimeSec, Date startAwakenedHour, Date endAwakenedHour, Boolean sync, Long id) {
        this.account = account;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sleepTimeSec = sleepTimeSec;
        this.startAwakenedHour = startAwakenedHour;
        this.endAwakenedHour = endAwakenedHour;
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
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Not-null value.
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getSleepTimeSec() {
        return sleepTimeSec;
    }

    public void setSleepTimeSec(Long sleepTimeSec) {
        this.sleepTimeSec = sleepTimeSec;
    }

    public Date getStartAwakenedHour() {
        return startAwakenedHour;
    }

    public void setStartAwakenedHour(Date startAwakenedHour) {
        this.startAwakenedHour = startAwakenedHour;
    }

    public Date getEndAwakenedHour() {
        return endAwakenedHour;
    }

    public void setEndAwakenedHour(Date endAwakenedHour) {
        this.endAwakenedHour = endAwakenedHour;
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
