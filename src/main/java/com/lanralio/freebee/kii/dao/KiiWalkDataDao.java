/*
 * Syncs hourly walking records with the user's "WalkDataHourDay" bucket, where each cloud object
 * holds one day of hours in a JSON "hours" array and is keyed by that day's time. Upload groups
 * unsynced local hours by day and merges in the already-synced hours of the same day, because each
 * save replaces the whole day object. The day is then saved, and only after that are the uploaded
 * hours marked synced. Download reads day objects from the detail cutoff and inserts each hour
 * that has no local row at its time. The conversions return null when any step throws.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.WalkDataHourDay;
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

/**
 * walk data dao
 * <p/>
 */
public class KiiWalkDataDao extends KiiDao<WalkDataHourDay> {

    /**
     * @param currentUser current user
     * @param account     account
     */
    public KiiWalkDataDao(KiiUser currentUser, Account account) {
        super(account, "WalkDataHourDay", currentUser);
    }

    @Override
    public WalkDataHourDay convertKiiObjectToDbObject(KiiObject kObject) {
        WalkDataHourDay result = null;
        try {
            List<WalkData> walkDataList = new ArrayList<>();
            // An absent or empty "hours" array yields a day with an empty list, not a null one.
            JSONArray hoursData = kObject.getJsonArray("hours");
            if (hoursData != null && hoursData.length() > 0) {
                for (int i = 0; i < hoursData.length(); i++) {
                    JSONObject kiiObject = hoursData.getJSONObject(i);
                    // Every hour field except isTemp is read with a throwing getter, so one
                    // malformed hour causes the whole day to be dropped by the catch below.
                    WalkData walkData = new WalkData(new Date(kiiObject.getLong("time")),
                            getAccount().getId(),
                            kiiObject.getLong("steps"),
                            kiiObject.getLong("burned"),
                            new Float(kiiObject.getDouble("distance")),
                            kiiObject.getLong("duration"),
                            kiiObject.get("isTemp") instanceof Boolean ? kiiObject.getBoolean("isTemp") : kiiObject.getInt("isTemp") == 1,
                            true,
                            null
                    );
                    walkDataList.add(walkData);
                }
            }

            // A missing day "time" falls back to 0, the epoch.
            result = new WalkDataHourDay(new Date(kObject.getLong("time", 0)), walkDataList);
        } catch (Exception ex) {
            LogUtil.error(ex, "convert kii object error");
            result = null;
        }
        return result;
    }

    @Override
    public KiiObject convertDbObjectToKiiObject(WalkDataHourDay dayWalkData) {
        KiiObject rowWalkData = null;
        try {
            KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
            // The day's formatted time is the object id, so re-uploading a day overwrites its
            // object.
            rowWalkData = dataBucket.object(getKiiPrimaryKey(dayWalkData));
            rowWalkData.set("time", dayWalkData.getTime().getTime());
            // A null hours list leaves the "hours" field unset.
            if (dayWalkData.getHours() != null) {
                JSONArray jsonArray = new JSONArray();
                for (WalkData dbData : dayWalkData.getHours()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isTemp", dbData.getIsTemp());
                    jsonObject.put("burned", dbData.getBurned());
                    jsonObject.put("distance", dbData.getDistance());
                    jsonObject.put("duration", dbData.getDuration());
                    jsonObject.put("steps", dbData.getSteps());
                    jsonObject.put("time", dbData.getTime().getTime());
                    jsonArray.put(jsonObject);
                }
                rowWalkData.set("hours", jsonArray);
            }

        } catch (Exception ex) {
            LogUtil.error(ex, "convert to kii object error");
            rowWalkData = null;
        }
        return rowWalkData;
    }

    @Override
    public String getKiiPrimaryKey(WalkDataHourDay dbData) {
        // One key per day time; because the upload groups hours under their day, every hour of a
        // day addresses the same cloud object.
        return DateHelper.format(dbData.getTime(), DateHelper.DateFormatType.yyyyMMddHHmmss);
    }

    @Override
    public KiiResult syncDataToKii() {
        boolean success = true;
        try {
            List<WalkData> dataList = Common.WalkDataDB.queryBuilder().where(WalkDataDao.Properties.Sync.eq(false), WalkDataDao.Properties.Account.eq(this.getAccount().getId()), WalkDataDao.Properties.Time.ge(getSyncMinDateForDetail())).orderAsc().list();
            Map<Date, List<WalkData>> dateWalHourList = new HashMap<>();
            LogUtil.info("sync data to kii walk data start:" + dataList.size() + " record wait to upload");
            //group hourly records by day; an hour's record is counted to the day of the hour before it
            if (dataList.size() > 0) {
                for (WalkData walkData : dataList) {
                    // Shifting back one hour before truncating means an hour stamped exactly at
                    // the day boundary joins the previous day, while the following hour starts the
                    // new day.
                    Date currentDay = Common.truncateTime(DateHelper.add(walkData.getTime(), DateHelper.DayUnit.Hour, -1));
                    if (dateWalHourList.containsKey(currentDay)) {
                        List<WalkData> dayHours = dateWalHourList.get(currentDay);
                        dayHours.add(walkData);
                    } else {
                        List<WalkData> dayHours = new ArrayList<>();
                        dayHours.add(walkData);
                        dateWalHourList.put(currentDay, dayHours);
                    }

                }
            }
            // Each day is saved in its own try, so one failed day leaves other days' uploads and
            // sync flags intact.
            for (Date date : dateWalHourList.keySet()) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(dateWalHourList.get(date)));
                    // The remote object holds the whole day, so hours synced earlier are included too.
                    List<WalkData> dayHours = new ArrayList<>(dateWalHourList.get(date));
                    // Hours belonging to a day lie just after its start through exactly one day
                    // later; e.g. the hour stamped at the next midnight shifts back to 23:00 of
                    // this day, so the query must reach past 24 hours. The 26-hour window covers
                    // this, and the filter below discards rows that the shift puts in another day.
                    List<WalkData> syncedList = Common.WalkDataDB.queryBuilder().where(WalkDataDao.Properties.Sync.eq(true), WalkDataDao.Properties.Account.eq(this.getAccount().getId()), WalkDataDao.Properties.Time.ge(date), WalkDataDao.Properties.Time.lt(DateHelper.add(date, DateHelper.DayUnit.Hour, 26))).list();
                    for (WalkData syncedData : syncedList) {
                        if (Common.truncateTime(DateHelper.add(syncedData.getTime(), DateHelper.DayUnit.Hour, -1)).equals(date)) {
                            dayHours.add(syncedData);
                        }
                    }
                    WalkDataHourDay dataHourDay = new WalkDataHourDay(date, dayHours);
                    // If conversion returned null this throws, and the day's hours stay unsynced
                    // for the next run.
                    convertDbObjectToKiiObject(dataHourDay).saveAllFields(true);

                    // Only the newly uploaded hours are updated; the merged ones were already
                    // marked synced.
                    for (WalkData walkData : dateWalHourList.get(date)) {
                        walkData.setSync(true);
                        Common.WalkDataDB.update(walkData);
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }
            LogUtil.info("sync data to kii walk data success");

        } catch (Exception ex) {
            LogUtil.error(ex, "sync data kii");
            success = false;
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }

    @Override
    public KiiResult syncDataFromKii() {
        boolean success = true;
        LogUtil.info("sync data from kii walk data start");
        try {
            //load remote data starting from the minimum sync date
            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.greaterThanOrEqual("time", getSyncMinDateForDetail().getTime())));
            query.sortByAsc("time");
            List<WalkDataHourDay> dataList = findData(query, true);
            LogUtil.info("sync data record:" + dataList.size());
            for (WalkDataHourDay data : dataList) {
                try {
                    //search local data
                    for (WalkData walkData : data.getHours()) {
                        // Hours whose lookup has a null id are inserted; hours already stored
                        // locally are left unchanged.
                        WalkData localData = Common.WalkDataDB.newInstance(walkData.getTime());
                        if (localData.getId() == null) {
                            Common.WalkDataDB.insertOrReplace(walkData);
                            LogUtil.debug("add record to local data:" + JsonHelper.toJSON(walkData));
                        }
                    }
                } catch (Exception ex) {
                    // Hours of this day inserted before the failure remain inserted; the loop
                    // moves on to the next day.
                    success = false;
                    LogUtil.error(ex, "sync data kii");
                }
            }
            LogUtil.info("sync data from kii walk data success");
        } catch (Exception ex) {
            success = false;
            LogUtil.error(ex, "load data from walk data");
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }
}
