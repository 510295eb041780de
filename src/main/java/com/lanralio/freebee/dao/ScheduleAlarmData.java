package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "SCHEDULE_ALARM_DATA".
 */
public class ScheduleAlarmData extends ShadowDaoTableParent {

    private Long id;
    private long account;
    /**
     * Not-null value; the alarm's date and time.
     */
    private Date date;
    /**
     * The watch's alarm slot, 1 to 3.
     */
    private int group;
    private Boolean enable;
    private String title;

    public ScheduleAlarmData() {
    }

    public ScheduleAlarmData(Long id) {
        this.id = id;
    }

    public ScheduleAlarmData(Long id, long account, Date date, int group, Boolean enable, String title) {
        this.id = id;
        this.account = account;
        this.date = date;
        this.group = group;
        this.enable = enable;
        this.title = title;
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

    /**
     * Not-null value.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
