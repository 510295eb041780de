package com.lanralio.freebee.dao;

import com.lanralio.freebee.ShadowDaoTableParent;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table "RUN_INTERVAL".
 */
public class RunInterval extends ShadowDaoTableParent {

    private long account;
    private Long id;
    private Date startTime;
    private Date endTime;
    /**
     * False for new entities, so the NOT NULL SYNC column gets 0 when it is not set.
     */
    private Boolean sync = false;
    private Long runIntervalDataId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Transient, as the linked RunIntervalData points back here: reflection-based copies such as
     * JsonHelper.toJSON would otherwise follow the pair without end.
     */
    private transient RunIntervalData runIntervalData;
    private Long runIntervalData__resolvedKey;


    public RunInterval() {
    }

    public RunInterval(Long id) {
        this.id = id;
    }

    public RunInterval(long account, Long id, Date startTime, Date endTime, Boolean sync, Long runIntervalDataId) {
        this.account = account;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sync = sync;
        this.runIntervalDataId = runIntervalDataId;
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

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public Long getRunIntervalDataId() {
        return runIntervalDataId;
    }

    public void setRunIntervalDataId(Long runIntervalDataId) {
        this.runIntervalDataId = runIntervalDataId;
    }

    /**
     * To-one relationship, resolved on first access. While the key is null, the object last
     * given to setRunIntervalData is returned as it is, so an interval built from cloud data
     * keeps its not yet inserted data row without a DAO context.
     */
    public RunIntervalData getRunIntervalData() {
        Long __key = this.runIntervalDataId;
        if (__key != null && (runIntervalData__resolvedKey == null || !runIntervalData__resolvedKey.equals(__key))) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RunIntervalDataDao targetDao = daoSession.getRunIntervalDataDao();
            RunIntervalData runIntervalDataNew = targetDao.load(__key);
            synchronized (this) {
                runIntervalData = runIntervalDataNew;
                runIntervalData__resolvedKey = __key;
            }
        }
        return runIntervalData;
    }

    public void setRunIntervalData(RunIntervalData runIntervalData) {
        synchronized (this) {
            this.runIntervalData = runIntervalData;
            runIntervalDataId = runIntervalData == null ? null : runIntervalData.getId();
            runIntervalData__resolvedKey = runIntervalDataId;
        }
    }

}
