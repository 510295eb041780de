/*
 * Syncs daily walking totals with the user's "WalkDataDay" bucket, one cloud object per day keyed
 * by its formatted time. syncDataToKii uploads this account's unsynced day rows from
 * getSyncMinDateForStatics onward and marks each synced after its save, and syncDataFromKii
 * inserts remote days that have no local row at the same time. Neither conversion here catches
 * exceptions, so errors reach the caller.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiErrorType;
import com.belmetor.getTogether.utility.DateHelper;
import com.belmetor.getTogether.utility.JsonHelper;
import com.brivelor.cloud.storage.KiiBucket;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.query.KiiClause;
import com.brivelor.cloud.storage.query.KiiQuery;

import java.util.Date;
import java.util.List;

/**
 * walk data day dao
 * <p/>
 */
public class KiiWalkDataDayDao extends KiiDao<WalkDataDay> {

    /**
     * @param currentUser kii user
     * @param account     account
     */
    public KiiWalkDataDayDao(KiiUser currentUser, Account account) {
        super(account, "WalkDataDay", currentUser);
    }

    @Override
    public WalkDataDay convertKiiObjectToDbObject(KiiObject kiiObject) {
        // Time, steps, burned, distance and isTemp have defaults (0 or false); duration is the
        // only field read without one.
        return new WalkDataDay(getAccount().getId(),
                new Date(kiiObject.getLong("time", 0)),
                kiiObject.getLong("steps", 0),
                kiiObject.getLong("burned", 0),
                new Float(kiiObject.getDouble("distance", 0)),
                kiiObject.getLong("duration"),
                kiiObject.getBoolean("isTemp", false),
                true,
                null
        );
    }

    @Override
    public KiiObject convertDbObjectToKiiObject(WalkDataDay dbData) {
        KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
        KiiObject rowWalkData = dataBucket.object(getKiiPrimaryKey(dbData));

        // A null total makes its longValue or floatValue call throw, and the per-record catch in
        // syncDataToKii records it as a failure.
        rowWalkData.set("isTemp", dbData.getIsTemp());
        rowWalkData.set("burned", dbData.getBurned().longValue());
        // Distance is stored as a float, and convertKiiObjectToDbObject reads it back as a double
        // wrapped in a Float.
        rowWalkData.set("distance", dbData.getDistance().floatValue());
        rowWalkData.set("duration", dbData.getDuration().longValue());
        rowWalkData.set("steps", dbData.getSteps().longValue());
        rowWalkData.set("time", dbData.getTime().getTime());
        return rowWalkData;
    }

    @Override
    public String getKiiPrimaryKey(WalkDataDay dbData) {
        // Days with the same formatted time share one object, so re-uploading a day overwrites it.
        return DateHelper.format(dbData.getTime(), DateHelper.DateFormatType.yyyyMMddHHmmss);
    }

    @Override
    public KiiResult syncDataToKii() {
        boolean success = true;
        try {
            // Uses the statistics cutoff, getSyncMinDateForStatics, rather than the detail cutoff
            // used by the hourly DAOs.
            List<WalkDataDay> dataList = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Sync.eq(false), WalkDataDayDao.Properties.Account.eq(this.getAccount().getId()), WalkDataDayDao.Properties.Time.ge(getSyncMinDateForStatics())).list();
            LogUtil.info("sync data to kii walk day data start:" + dataList.size());
            for (WalkDataDay data : dataList) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(data));
                    // The sync flag is set only after this save succeeds, so a day that fails to
                    // upload is retried on the next run.
                    convertDbObjectToKiiObject(data).saveAllFields(true);
                    data.setSync(true);
                    Common.WalkDataDayDB.update(data);
                } catch (Exception ex) {
                    success = false;
                    LogUtil.error(ex, "sync data kii");
                }
            }
            LogUtil.info("sync data to kii walk day data start");
        } catch (Exception ex) {
            success = false;
            LogUtil.error(ex, "sync data kii");
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }

    @Override
    public KiiResult syncDataFromKii() {
        boolean success = true;
        LogUtil.info("sync data from kii walk data day start");
        try {
            //load remote data starting from the minimum sync date
            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.greaterThanOrEqual("time", getSyncMinDateForStatics().getTime())));
            query.sortByAsc("time");
            List<WalkDataDay> dataList = findData(query, true);
            LogUtil.info("sync data record:" + dataList.size());
            for (WalkDataDay data : dataList) {
                try {
                    //search local data
                    WalkDataDay localData = Common.WalkDataDayDB.newInstance(data.getTime());
                    if (localData.getId() == null) {
                        Common.WalkDataDayDB.insertOrReplace(data);
                        LogUtil.debug("add record to local data:" + JsonHelper.toJSON(data));
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    // Records the failure and continues, so one bad day does not block the
                    // remaining ones.
                    success = false;
                }
            }
            LogUtil.info("sync data from kii walk data day success");
        } catch (Exception ex) {
            LogUtil.error(ex, "load data from walk data day");
            success = false;
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }
}
