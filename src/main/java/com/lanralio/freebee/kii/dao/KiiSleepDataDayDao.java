/*
 * Copies per-day sleep totals between the local SleepDataDailyDB table and the cloud bucket
 * "SleepDataDay", with one cloud object per day keyed by the formatted timeDay. Uploads send each
 * unsynced row of the account from getSyncMinDateForStatics() on, then flag it synced. Downloads
 * query objects by "timeDay" and insert only the days that newInstance returns without an id. Each
 * direction logs per-row failures, continues, and reports the overall outcome as a KiiResult.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepDataDayDao;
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

public class KiiSleepDataDayDao extends KiiDao<SleepDataDay> {
    public KiiSleepDataDayDao(KiiUser user, Account account) {
        super(account, "SleepDataDay", user);
    }


    /**
     * Fields absent from the cloud object default to 0, so a missing "timeDay" becomes the epoch.
     * The row is stamped with the current account's id.
     */
    @Override
    public SleepDataDay convertKiiObjectToDbObject(KiiObject kiiObject) {
        SleepDataDay data = new SleepDataDay(getAccount().getId().longValue(),
                new Date(kiiObject.getLong("timeDay", 0)),
                kiiObject.getLong("sleepTimeSec", 0),
                kiiObject.getLong("awakenedTimeSec", 0),
                kiiObject.getLong("awakenedCount", 0),
                true,
                null);
        return data;
    }

    /**
     * No exception is caught here. A null total or timeDay makes longValue() or getTime() throw.
     * syncDataToKii's per-row catch turns that into a failed row, which stays unsynced.
     */
    @Override
    public KiiObject convertDbObjectToKiiObject(SleepDataDay dbData) {
        KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
        KiiObject rowWalkData = dataBucket.object(getKiiPrimaryKey(dbData));

        rowWalkData.set("timeDay", dbData.getTimeDay().getTime());
        rowWalkData.set("sleepTimeSec", dbData.getSleepTimeSec().longValue());
        rowWalkData.set("awakenedTimeSec", dbData.getAwakenedTimeSec().longValue());
        rowWalkData.set("awakenedCount", dbData.getAwakenedCount().longValue());
        return rowWalkData;
    }

    /**
     * The yyyyMMddHHmmss key makes re-uploads of the same day address the same cloud object.
     */
    @Override
    public String getKiiPrimaryKey(SleepDataDay dbData) {
        return DateHelper.format(dbData.getTimeDay(), DateHelper.DateFormatType.yyyyMMddHHmmss);
    }

    @Override
    public KiiResult syncDataToKii() {
        boolean success = false;
        try {
            success = true;
            LogUtil.info("sync data to kii sleep data day start");
            // Uses the statics cutoff, the same one syncDataFromKii queries with, rather than the
            // detail cutoff used by the hourly and interval data.
            List<SleepDataDay> dataList = Common.SleepDataDailyDB.queryBuilder().where(SleepDataDayDao.Properties.Sync.eq(false), SleepDataDayDao.Properties.Account.eq(getAccount().getId()), SleepDataDayDao.Properties.TimeDay.ge(getSyncMinDateForStatics())).list();
            for (SleepDataDay data : dataList) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(data));
                    KiiObject rowWalkData = convertDbObjectToKiiObject(data);
                    // The sync flag is set only after the save returns, so a row whose save throws
                    // is retried on the next run.
                    rowWalkData.saveAllFields(true);
                    data.setSync(true);
                    Common.SleepDataDailyDB.update(data);
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }
            LogUtil.info("sync data to kii sleep data day success");
        } catch (Exception ex) {
            LogUtil.error(ex, "sync data kii");
            success = false;
        }

        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }

    @Override
    public KiiResult syncDataFromKii() {
        boolean success = true;
        LogUtil.info("sync data from kii sleep data day start");
        try {

            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.greaterThanOrEqual("timeDay", getSyncMinDateForStatics().getTime())));
            query.sortByAsc("timeDay");

            List<SleepDataDay> dataList = this.findData(query, true);
            LogUtil.info("sync record:" + dataList.size());
            // A row that throws is logged and counted as a failure, and the loop moves on to the
            // next day.
            for (SleepDataDay data : dataList) {
                try {
                    // Only days for which newInstance returns an object without an id are
                    // inserted. Days for which it returns an id are skipped.
                    if (Common.SleepDataDailyDB.newInstance(data.getTimeDay()).getId() == null) {
                        Common.SleepDataDailyDB.insertOrReplace(data);
                        LogUtil.debug("add record to local data:" + JsonHelper.toJSON(data));
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }
            LogUtil.info("sync data from kii sleep data day success");
        } catch (Exception ex) {
            LogUtil.error(ex, "load data from kii sleep data day");
            success = false;
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }
}
