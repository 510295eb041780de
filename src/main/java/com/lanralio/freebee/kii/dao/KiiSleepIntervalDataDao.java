/*
 * Copies sleep intervals between the local SleepIntervalDB table and the cloud bucket
 * "SleepIntervalData", with one cloud object per interval keyed by its start and end times.
 * Uploads take each unsynced row of the account that starts at or after getSyncMinDateForDetail(),
 * save it, and then flag it synced. Downloads query by "startTime" in ascending order. They insert
 * only the intervals that newInstance, given start and end, returns without an id. Single-row
 * failures are logged and skipped, and the overall outcome is returned as a KiiResult.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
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

public class KiiSleepIntervalDataDao extends KiiDao<SleepIntervalData> {
    public KiiSleepIntervalDataDao(KiiUser user, Account account) {
        super(account, "SleepIntervalData", user);

    }


    /**
     * Each missing time field becomes the epoch and a missing "sleepTimeSec" becomes 0. The row
     * carries the current account's id.
     */
    @Override
    public SleepIntervalData convertKiiObjectToDbObject(KiiObject kiiObject) {
        SleepIntervalData  data= new SleepIntervalData(getAccount().getId().longValue(),
                new Date(kiiObject.getLong("startTime", 0)),
                new Date(kiiObject.getLong("endTime", 0)),
                kiiObject.getLong("sleepTimeSec", 0),
                new Date(kiiObject.getLong("startAwakenedHour", 0)),
                new Date(kiiObject.getLong("endAwakenedHour", 0)),
                   true,
                null);

        return data;

    }

    /**
     * Times are stored as epoch milliseconds. A null field throws here with nothing caught, and
     * the calling loop counts that row as failed.
     */
    @Override
    public KiiObject convertDbObjectToKiiObject(SleepIntervalData dbData) {
        KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
        KiiObject rowWalkData = dataBucket.object(getKiiPrimaryKey(dbData));

        rowWalkData.set("startTime", dbData.getStartTime().getTime());
        rowWalkData.set("endTime", dbData.getEndTime().getTime());
        rowWalkData.set("sleepTimeSec", dbData.getSleepTimeSec().longValue());
        rowWalkData.set("startAwakenedHour", dbData.getStartAwakenedHour().getTime());
        rowWalkData.set("endAwakenedHour", dbData.getEndAwakenedHour().getTime());
        return rowWalkData;
    }


    /**
     * Joining both formatted times with "_" gives intervals that share a start but differ in end
     * separate objects. Re-uploading the same interval reuses its object.
     */
    @Override
    public String getKiiPrimaryKey(SleepIntervalData dbData) {
        return DateHelper.format(dbData.getStartTime(), DateHelper.DateFormatType.yyyyMMddHHmmss) + "_" + DateHelper.format(dbData.getEndTime(), DateHelper.DateFormatType.yyyyMMddHHmmss);
    }


    @Override
    public KiiResult syncDataToKii() {
        boolean success = false;
        try {
            success = true;
            // Rows are selected by start time, so an interval that began before the cutoff is not
            // uploaded even if it ended after it.
            List<SleepIntervalData> dataList = Common.SleepIntervalDB.queryBuilder().where(SleepIntervalDataDao.Properties.Sync.eq(false), SleepIntervalDataDao.Properties.Account.eq(getAccount().getId()), SleepIntervalDataDao.Properties.StartTime.ge(getSyncMinDateForDetail())).list();
            for (SleepIntervalData data : dataList) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(data));
                    KiiObject rowWalkData = convertDbObjectToKiiObject(data);
                    // The flag is set only after the save, so a failed save leaves the row pending
                    // for the next run.
                    rowWalkData.saveAllFields(true);
                    data.setSync(true);
                    Common.SleepIntervalDB.update(data);
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }
        } catch (Exception ex) {
            LogUtil.error(ex, "sync data kii");
            success = false;
        }

        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }


    @Override
    public KiiResult syncDataFromKii() {
        boolean success = true;
        LogUtil.info("sync data from kii sleep interval start");
        try {

            // Uses the same detail cutoff and the same start-time field as the upload query, so
            // both directions cover the same range of intervals.
            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.greaterThanOrEqual("startTime", getSyncMinDateForDetail().getTime())));
            query.sortByAsc("startTime");

            List<SleepIntervalData> dataList = this.findData(query, true);
            LogUtil.debug("sync record:" + dataList.size());
            for (SleepIntervalData data : dataList) {
                try {
                    // The lookup passes both start and end, matching the two parts of the cloud
                    // key. Intervals for which newInstance returns an id are skipped.
                    if (Common.SleepIntervalDB.newInstance(data.getStartTime(), data.getEndTime()).getId() == null) {
                        Common.SleepIntervalDB.insertOrReplace(data);
                        LogUtil.debug("add record to local data:" + JsonHelper.toJSON(data));
                    }
                } catch (Exception ex) {
                    // A failing interval marks the whole run as failed, but the remaining
                    // intervals are still processed.
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }
            LogUtil.info("sync data from kii sleep interval success");
        } catch (Exception ex) {
            LogUtil.error(ex, "load data from kii sleep interval");
            success = false;
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }
}
