/*
 * Holds one SWIM_DATA_BEST row for SwimDataBestDao: an account, a distance and swim type pair, a
 * seconds value, a sync flag and a day.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import java.util.Date;

/**
 * Entity mapped to table "SWIM_DATA_BEST".
 */
public class SwimDataBest extends ShadowDaoTableParent {

    /**
     * Primitive long, so an account never set reads as 0 rather than null.
     */
    private long account;
    private Long id;
    private Long distance;
    private Long swimType;
    private Long second;
    /**
     * Primitive boolean, so a new instance starts as false and the DAO always writes 0 or 1 for
     * it.
     */
    private boolean sync;
    private Date timeDay;

    public SwimDataBest() {
    }

    public SwimDataBest(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table's column order, which SwimDataBestDao.readEntity relies on
     * when it calls this constructor.
     */
    public SwimDataBest(long account, Long id, Long distance, Long swimType, Long second, boolean sync, Date timeDay) {
        this.account = account;
        this.id = id;
        this.distance = distance;
        this.swimType = swimType;
        this.second = second;
        this.sync = sync;
        this.timeDay = timeDay;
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

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Long getSwimType() {
        return swimType;
    }

    public void setSwimType(Long swimType) {
        this.swimType = swimType;
    }

    public Long getSecond() {
        return second;
    }

    public void setSecond(Long second) {
        this.second = second;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public Date getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(Date timeDay) {
        this.timeDay = timeDay;
    }

}
