/*
 * Mirrors per-day swim totals between the local SwimDataDay table and the current user's own cloud
 * bucket, with one cloud object per day whose id is the day's timestamp formatted as
 * yyyyMMddHHmmss. Both directions start at getSyncMinDateForStatics. The push writes unsynced
 * local rows and flags them synced. The pull inserts cloud days only where no local row exists, so
 * local rows are never overwritten from the cloud.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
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

public class KiiSwimDataDayDao extends KiiDao<SwimDataDay> {

    public KiiSwimDataDayDao(KiiUser kiiUser, Account account) {
        super(account, "SwimDataDay", kiiUser);
    }

    @Override
    public SwimDataDay convertKiiObjectToDbObject(KiiObject kiiObject) {
        // The account id comes from the current account rather than the cloud object, and the row
        // is marked synced so a pulled day is not pushed again; a missing timeDay becomes epoch 0.
        return new SwimDataDay(
            getAccount().getId(),
            null,
            new Date(kiiObject.getLong("timeDay", 0)),
            kiiObject.getLong("swiping", 0),
            kiiObject.getLong("second", 0),
            kiiObject.getLong("distance", 0),
            kiiObject.getLong("calories", 0),
            kiiObject.getLong("lap"),
            kiiObject.getLong("inWaterTime"),
            true
        );
    }

    @Override
    public KiiObject convertDbObjectToKiiObject(SwimDataDay dbData) {
        // Addressing the object by getKiiPrimaryKey makes each day map to a fixed cloud id, so
        // pushing a day again overwrites that object instead of adding a duplicate.
        KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
        KiiObject rowWalkData = dataBucket.object(getKiiPrimaryKey(dbData));

        // Every field, timeDay included, must be non-null, because each getter's result is
        // dereferenced.
        rowWalkData.set("timeDay", dbData.getTimeDay().getTime());
        rowWalkData.set("swiping", dbData.getSwiping().longValue());
        rowWalkData.set("second", dbData.getSecond().longValue());
        rowWalkData.set("distance", dbData.getDistance().longValue());
        rowWalkData.set("calories", dbData.getCalories().longValue());
        rowWalkData.set("lap", dbData.getLap().longValue());
        rowWalkData.set("inWaterTime", dbData.getInWaterTime().longValue());

        return rowWalkData;
    }

    @Override
    public String getKiiPrimaryKey(SwimDataDay dbData) {
        // The key has one-second resolution: two local rows whose timeDay values differ only in
        // milliseconds produce the same key and share one cloud object.
        return DateHelper.format(dbData.getTimeDay(), DateHelper.DateFormatType.yyyyMMddHHmmss);
    }

    @Override
    public KiiResult syncDataToKii() {
        boolean success = true;
        try {
            LogUtil.info("sync data to kii swim data day start");
            // Only unsynced rows of this account dated on or after the sync start date are pushed;
            // older unsynced rows stay unsent.
            List<SwimDataDay> dataList = Common.SwimDataDayDB.queryBuilder().where(
                    SwimDataDayDao.Properties.Sync.eq(false),
                    SwimDataDayDao.Properties.Account.eq(getAccount().getId()),
                    SwimDataDayDao.Properties.TimeDay.ge(getSyncMinDateForStatics()))
                    .list();
            LogUtil.info("sync record:" + dataList.size());
            for(SwimDataDay data : dataList) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(data));
                    // The row is flagged synced only after the save returns, so a failed upload
                    // leaves it pending for the next run.
                    convertDbObjectToKiiObject(data).saveAllFields(true);
                    data.setSync(true);
                    Common.SwimDataDayDB.update(data);
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }

            LogUtil.info("sync data to kii swim data day success");
        } catch (Exception ex) {
            LogUtil.error(ex, "sync data kii");
            success = false;
        }

        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }

    @Override
    public KiiResult syncDataFromKii() {
        boolean success = true;
        LogUtil.info("sync data from kii swim data day start");

        try {
            // The query is sent with findData(query, true) against the per-user bucket, and it
            // returns days from the sync start date onward, in ascending time order.
            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.greaterThanOrEqual("timeDay", getSyncMinDateForStatics().getTime())));
            query.sortByAsc("timeDay");
            List<SwimDataDay> dataList = findData(query, true);

            for(SwimDataDay data : dataList) {
                try {
                    // A cloud day is added only when newInstance for its timeDay yields a row
                    // without an id, which the code treats as no local row for that time yet;
                    // existing local days keep their values.
                    if (Common.SwimDataDayDB.newInstance(data.getTimeDay()).getId() == null) {
                        Common.SwimDataDayDB.insertOrReplace(data);
                        LogUtil.debug("add record to local data:" + JsonHelper.toJSON(data));
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }

            }

            LogUtil.info("sync data from kii swim data day success");
        } catch (Exception ex) {
            LogUtil.error(ex, "load data from swim sleep data day");
            success = false;
        }

        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }
}
