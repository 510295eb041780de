package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "SLEEP_DATA".
 */
public class SleepData extends ShadowDaoTableParent {

    private long account;
    /**
     * Not-null value; the hour the awakened values belong to.
     */
    private Date timeHour;
    private Long awakenedTimeSec;
    private Long awakenedCount;
    private Integer awakenedStatics;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;
    private Long id;

    public SleepData() {
    }

    public SleepData(Long id) {
        this.id = id;
    }

    public SleepData(long account, Date timeHour, Long awakenedTimeSec, Long awakenedCount, Integer awakenedStatics, Boolean sync, Long id) {
        this.account = account;
        this.timeHour = timeHour;
        this.awakenedTimeSec = awakenedTimeSec;
        this.awakenedCount = awakenedCount;
        this.awakenedStatics = awakenedStatics;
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
    public Date getTimeHour() {
        return timeHour;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setTimeHour(Date timeHour) {
        this.timeHour = timeHour;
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

    public Integer getAwakenedStatics() {
        return awakenedStatics;
    }

    public void setAwakenedStatics(Integer awakenedStatics) {
        this.awakenedStatics = awakenedStatics;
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
