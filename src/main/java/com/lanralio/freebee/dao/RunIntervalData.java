package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "RUN_INTERVAL_DATA".
 */
public class RunIntervalData extends ShadowDaoTableParent {

    private long account;
    private Long id;
    private Long runIntervalId;
    private Long steps;
    private Long durationSec;
    private Long distanceMeter;
    private Long burned;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Transient, as the linked RunInterval points back here: reflection-based copies such as
     * JsonHelper.toJSON would otherwise follow the pair without end.
     */
    private transient RunInterval runInterval;
    private Long runInterval__resolvedKey;


    public RunIntervalData() {
    }

    public RunIntervalData(Long id) {
        this.id = id;
    }

    public RunIntervalData(long account, Long id, Long runIntervalId, Long steps, Long durationSec, Long distanceMeter, Long burned, Boolean sync) {
        this.account = account;
        this.id = id;
        this.runIntervalId = runIntervalId;
        this.steps = steps;
        this.durationSec = durationSec;
        this.distanceMeter = distanceMeter;
        this.burned = burned;
        this.sync = sync;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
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

    public Long getRunIntervalId() {
        return runIntervalId;
    }

    public void setRunIntervalId(Long runIntervalId) {
        this.runIntervalId = runIntervalId;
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

    /**
     * To-one relationship, resolved on first access. While the key is null, the object last
     * given to setRunInterval is returned as it is.
     */
    public RunInterval getRunInterval() {
        Long __key = this.runIntervalId;
        if (__key != null && (runInterval__resolvedKey == null || !runInterval__resolvedKey.equals(__key))) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RunIntervalDao targetDao = daoSession.getRunIntervalDao();
            RunInterval runIntervalNew = targetDao.load(__key);
            synchronized (this) {
                runInterval = runIntervalNew;
                runInterval__resolvedKey = __key;
            }
        }
        return runInterval;
    }

    public void setRunInterval(RunInterval runInterval) {
        synchronized (this) {
            this.runInterval = runInterval;
            runIntervalId = runInterval == null ? null : runInterval.getId();
            runInterval__resolvedKey = runIntervalId;
        }
    }

}
