package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "SLEEP_DATA_DAY".
 */
public class SleepDataDay extends ShadowDaoTableParent {

    private long account;
    /**
     * Not-null value; the day, as Common.truncateTime gives it.
     */
    private Date timeDay;
    private Long sleepTimeSec;
    private Long awakenedTimeSec;
    private Long awakenedCount;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;
    private Long id;

    public SleepDataDay() {
    }

    public SleepDataDay(Long id) {
        this.id = id;
    }

    public SleepDataDay(long account, Date timeDay, Long sleepTimeSec, Long awakenedTimeSec, Long awakenedCount, Boolean sync, Long id) {
        this.account = account;
        this.timeDay = timeDay;
        this.sleepTimeSec = sleepTimeSec;
        this.awakenedTimeSec = awakenedTimeSec;
        this.awakenedCount = awakenedCount;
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
    public Date getTimeDay() {
        return timeDay;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setTimeDay(Date timeDay) {
        this.timeDay = timeDay;
    }

    public Long getSleepTimeSec() {
        return sleepTimeSec;
    }

    public void setSleepTimeSec(Long sleepTimeSec) {
        this.sleepTimeSec = sleepTimeSec;
    }

    public Long getAwakenedTimeSec() {
        return awakenedTimeSec;
    }

    public void setAwakenedTimeSec(Long awakenedTimeSec) {
        this.awakenedTimeSec = awakenedTimeSec;
    }

    public Long getAwakenedCount() {
        return awakenedCount;
    }

    public void setAwakenedCount(Long awakenedCount) {
        this.awakenedCount = awakenedCount;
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
