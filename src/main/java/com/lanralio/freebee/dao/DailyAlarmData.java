/*
 * Holds one daily alarm record for an account as plain mutable fields, read and written through
 * paired getters and setters and filled by one of three constructors.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

/**
 * Entity mapped to table "DAILY_ALARM_DATA".
 */
public class DailyAlarmData extends ShadowDaoTableParent {

    private Long id;
    /**
     * Account and time are primitives, so they read as 0 when an object is built with the
     * no-argument or id-only constructor, while the boxed fields stay null.
     */
    private long account;
    private int time;
    private Boolean isRepeat;
    private Integer weekDaily;
    private Boolean enable;

    public DailyAlarmData() {
    }

    public DailyAlarmData(Long id) {
        this.id = id;
    }

    /**
     * Copies every argument as given, with no range or null checks.
     */
    public DailyAlarmData(Long id, long account, int time, Boolean isRepeat, Integer weekDaily, Boolean enable) {
        this.id = id;
        this.account = account;
        this.time = time;
        this.isRepeat = isRepeat;
        this.weekDaily = weekDaily;
        this.enable = enable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAccount() {
        return account;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Unboxing a null result to boolean throws NullPointerException, as with getEnable.
     */
    public Boolean getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(Boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public Integer getWeekDaily() {
        return weekDaily;
    }

    public void setWeekDaily(Integer weekDaily) {
        this.weekDaily = weekDaily;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

}
