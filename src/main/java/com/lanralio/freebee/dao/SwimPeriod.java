/*
 * Holds one swim period of an account, with start and end times, summary counts and a sync flag,
 * and lazily loads the SwimSegmentPeriod rows linked to it. SwimPeriodDao gives each entity it
 * loads or inserts its DaoSession through __setDaoSession. getSwimSegmentPeriodList then uses that
 * session to query segments by this period's id, so a period created with new and never attached
 * has no session to query with.
 */
package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "SWIM_PERIOD".
 */
public class SwimPeriod extends ShadowDaoTableParent {

    private long account;
    private Long id;
    private Date startTime;
    private Date endTime;
    private Long swiping;
    private Long second;
    private Long distance;
    private Long calories;
    private Long lap;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Stays null until the first read or until the setter fills it; a null here is what triggers
     * the query in the getter.
     */
    private List<SwimSegmentPeriod> swimSegmentPeriodList;

    public SwimPeriod() {
    }

    public SwimPeriod(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the table's column order, the order in which SwimPeriodDao.readEntity
     * passes them.
     */
    public SwimPeriod(long account, Long id, Date startTime, Date endTime, Long swiping, Long second, Long distance, Long calories, Long lap, Boolean sync) {
        this.account = account;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.swiping = swiping;
        this.second = second;
        this.distance = distance;
        this.calories = calories;
        this.lap = lap;
        this.sync = sync;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // SwimPeriodDao.attachEntity calls this; without it, getSwimSegmentPeriodList cannot
        // resolve segments.
        this.daoSession = daoSession;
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

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many
     * relations are not persisted, make changes to the target entity.
     */
    public List<SwimSegmentPeriod> getSwimSegmentPeriodList() {
        if (swimSegmentPeriodList == null) {
            if (daoSession == null) {
                // Thrown for an entity made with new, or loaded through a DAO that has no session,
                // unless a list was set by hand first.
                throw new DaoException("Entity is detached from DAO context");
            }
            SwimSegmentPeriodDao targetDao = daoSession.getSwimSegmentPeriodDao();
            // The query runs outside the lock, so two threads may both run it; the check below
            // keeps only the first result, and every later caller gets that same list object.
            List<SwimSegmentPeriod> swimSegmentPeriodListNew = targetDao._querySwimPeriod_SwimSegmentPeriodList(id);
            synchronized (this) {
                if(swimSegmentPeriodList == null) {
                    swimSegmentPeriodList = swimSegmentPeriodListNew;
                }
            }
        }
        return swimSegmentPeriodList;
    }

    /**
     * Holds segments built in memory, e.g. from cloud data, until each is given this period's id
     * and inserted.
     */
    public void setSwimSegmentPeriodList(List<SwimSegmentPeriod> swimSegmentPeriodList) {
        this.swimSegmentPeriodList = swimSegmentPeriodList;
    }

}
