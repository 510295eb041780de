/*
 * Mirrors a user's hourly sleep rows between the local SleepDataDB table and the cloud bucket
 * "SleepDataHourDay", where each cloud object holds one day's hours as a JSON array under "hours".
 * The upload path first groups unsynced local rows by day. For each such day it re-reads all local
 * rows of that day, packs them through convertDbObjectToKiiObject and saves the object, then flags
 * only the rows that were pending. The download path queries day objects by "time" and unpacks
 * them through convertKiiObjectToDbObject. It inserts only the hours that newInstance returns
 * without an id. Both paths report through KiiResult rather than throwing.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.SleepDataHourDay;
import com.lanralio.freebee.user.KiiErrorType;
import com.belmetor.getTogether.utility.DateHelper;
import com.belmetor.getTogether.utility.JsonHelper;
import com.brivelor.cloud.storage.KiiBucket;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.query.KiiClause;
import com.brivelor.cloud.storage.query.KiiQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KiiSleepDataDao extends KiiDao<SleepDataHourDay> {

    public KiiSleepDataDao(KiiUser user, Account account) {
        super(account, "SleepDataHourDay", user);
    }

    /**
     * Builds one SleepData per element of the "hours" array and stamps each with the current
     * account's id. A missing or empty array yields a day with an empty list, and a missing "time"
     * gives the epoch. Any exception, such as an element lacking "timeHour", is logged and null is
     * returned instead of a partial day.
     */
    @Override
    public SleepDataHourDay convertKiiObjectToDbObject(KiiObject kObject) {
        SleepDataHourDay data = null;
        try {
            List<SleepData> sleepDataList = new ArrayList<SleepData>();
            JSONArray hoursData = kObject.getJsonArray("hours");
            if (hoursData != null && hoursData.length() > 0) {
                for (int i = 0; i < hoursData.length(); i++) {

                    JSONObject kiiObject = hoursData.getJSONObject(i);

                    // Timestamps are epoch milliseconds, matching what convertDbObjectToKiiObject
                    // writes with getTime().
                    SleepData sleepData = new SleepData(getAccount().getId().longValue(), new Date(kiiObject.getLong("timeHour")),
                            kiiObject.getLong("awakenedTimeSec"),
                            kiiObject.getLong("awakenedCount"),
                            kiiObject.getInt("awakenedStatics"),
                            true,
                            null);
                    sleepDataList.add(sleepData);
                }
            }

            data = new SleepDataHourDay(new Date(kObject.getLong("time", 0)), sleepDataList);
        } catch (Exception ex) {
            LogUtil.error(ex, "convert kii object error");
        }
        return data;
    }

    /**
     * If the bucket or object lookup throws, null is returned. A later failure returns the object
     * with only the fields set so far. In syncDataToKii, a null result makes the save throw, and
     * the per-day catch records the failure.
     */
    @Override
    public KiiObject convertDbObjectToKiiObject(SleepDataHourDay dayWalkData) {
        KiiObject kkiObject = null;
        try {
            KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
            // The object id comes from getKiiPrimaryKey, so every upload for the same day
            // addresses the same cloud object.
            kkiObject = dataBucket.object(getKiiPrimaryKey(dayWalkData));

            kkiObject.set("time", dayWalkData.getTime().getTime());
            // When getHours() is null the "hours" field is not set, and convertKiiObjectToDbObject
            // then reads the day back with an empty list.
            if (dayWalkData.getHours() != null) {
                JSONArray jsonArray = new JSONArray();
                for (SleepData dbData : dayWalkData.getHours()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("timeHour", dbData.getTimeHour().getTime());
                    jsonObject.put("awakenedTimeSec", dbData.getAwakenedTimeSec());
                    jsonObject.put("awakenedCount", dbData.getAwakenedCount());
                    jsonObject.put("awakenedStatics", dbData.getAwakenedStatics());
                    jsonArray.put(jsonObject);
                }
                kkiObject.set("hours", jsonArray);

            }
        } catch (Exception ex) {
            LogUtil.error(ex, "convert to kii object error");
        }
        return kkiObject;
    }

    /**
     * Formats the day's time with the yyyyMMddHHmmss pattern. syncDataToKii passes the truncated
     * day key, which gives one object per day.
     */
    @Override
    public String getKiiPrimaryKey(SleepDataHourDay dbData) {
        return DateHelper.format(dbData.getTime(), DateHelper.DateFormatType.yyyyMMddHHmmss);
    }

    /**
     * Keeps processing the remaining days after a day fails, but the result is then a failure.
     * Rows of a failed day stay unsynced and are picked up again on the next run.
     */
    @Override
    public KiiResult syncDataToKii() {
        boolean success = false;
        try {
            success = true;
            LogUtil.info("sync data to kii sleep data  start");
            // Only unsynced rows of this account, no older than getSyncMinDateForDetail(), decide
            // which days get uploaded.
            List<SleepData> dataList = Common.SleepDataDB.queryBuilder().where(SleepDataDao.Properties.Sync.eq(false), SleepDataDao.Properties.Account.eq(getAccount().getId()), SleepDataDao.Properties.TimeHour.ge(getSyncMinDateForDetail())).list();
            LogUtil.info("sync record:" + dataList.size());

            // Keyed by Common.truncateTime of each hour. HashMap gives no ordering, so days are
            // uploaded in no particular order.
            Map<Date, List<SleepData>> dateWalHourList = new HashMap<Date, List<SleepData>>();

            if (dataList.size() > 0) {

                for (SleepData sleepData : dataList) {
                    Date currentDay = Common.truncateTime(sleepData.getTimeHour());

                    if (dateWalHourList.containsKey(currentDay)) {
                        List<SleepData> dayHours = dateWalHourList.get(currentDay);
                        dayHours.add(sleepData);
                    } else {
                        List<SleepData> dayHours = new ArrayList<SleepData>();
                        dayHours.add(sleepData);
                        dateWalHourList.put(currentDay, dayHours);
                    }
                }
            }
            for (Date date : dateWalHourList.keySet()) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(dateWalHourList.get(date)));
                    // The cloud object holds the whole day, so every local hour of that day is sent.
                    List<SleepData> dayHours = new ArrayList<SleepData>();
                    // This re-query ignores the sync flag, so hours sent in earlier runs that are
                    // still stored locally go into the day object again. The window spans 26 hours
                    // from the day key, and the equality check below drops rows that truncate to
                    // another day. For example, a row 25 hours after the key is fetched and then
                    // discarded.
                    for (SleepData dayRow : Common.SleepDataDB.queryBuilder().where(SleepDataDao.Properties.Account.eq(getAccount().getId()), SleepDataDao.Properties.TimeHour.ge(date), SleepDataDao.Properties.TimeHour.lt(DateHelper.add(date, DateHelper.DayUnit.Hour, 26))).list()) {
                        if (date.equals(Common.truncateTime(dayRow.getTimeHour()))) {
                            dayHours.add(dayRow);
                        }
                    }
                    SleepDataHourDay dataHourDay = new SleepDataHourDay(date, dayHours);
                    KiiObject rowWalkData = this.convertDbObjectToKiiObject(dataHourDay);
                    // The save happens before any sync flag is set, so a failed save leaves the
                    // day's pending rows for a retry.
                    rowWalkData.saveAllFields(true);

                    // Only the rows from the initial unsynced query are flagged and updated. The
                    // other hours of the day were not in the pending list.
                    for (SleepData sleepData : dateWalHourList.get(date)) {
                        sleepData.setSync(true);
                        Common.SleepDataDB.update(sleepData);
                    }
                } catch (Exception ex) {
                    success = false;
                    LogUtil.error(ex, "sync data kii");
                }
            }

            LogUtil.info("sync data to kii sleep data success");
        } catch (Exception ex) {
            success = false;
            LogUtil.error(ex, "sync data kii");
        }

        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }

    @Override
    public KiiResult syncDataFromKii() {
        boolean success = true;
        LogUtil.info("sync data from kii sleep data start");
        try {

            // Pulls day objects whose "time" is at or after getSyncMinDateForDetail(), oldest
            // first.
            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.greaterThanOrEqual("time", getSyncMinDateForDetail().getTime())));
            query.sortByAsc("time");

            List<SleepDataHourDay> dataList = this.findData(query, true);
            LogUtil.debug("sync record:" + dataList.size());
            for (SleepDataHourDay data : dataList) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(data));
                    for (SleepData walkData : data.getHours()) {
                        // An hour is written only when newInstance for its timeHour returns an
                        // object without an id. Hours for which it returns an id are skipped.
                        if (Common.SleepDataDB.newInstance(walkData.getTimeHour()).getId() == null) {
                            Common.SleepDataDB.insertOrReplace(walkData);
                            LogUtil.debug("add record to local data:" + JsonHelper.toJSON(walkData));
                        }
                    }

                } catch (Exception ex) {
                    // A failing day sets the failure flag, and the loop continues with the next
                    // day.
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }
            LogUtil.info("sync data from kii sleep data success");
        } catch (Exception ex) {
            LogUtil.error(ex, "load data from kii sleep data");
            success = false;
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }
}
