/*
 * Maps swim sessions between local database rows and cloud objects in the current user's
 * "SwimPeriod" bucket, and syncs them in both directions. convertDbObjectToKiiObject writes the
 * period's totals plus a JSON array of its segments, and convertKiiObjectToDbObject reads them
 * back; each returns null when anything in the conversion throws. syncDataToKii uploads this
 * account's unsynced periods from getSyncMinDateForDetail onward and marks each one synced only
 * after its save succeeds. syncDataFromKii downloads periods from the same date and inserts only
 * those with no local row for the same start and end time, followed by their segments. In both
 * sync methods a failing record sets the result to failure, but the remaining records are still
 * processed.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimPeriodDao;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.kii.model.KiiResult;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KiiSwimPeriodDao extends KiiDao<SwimPeriod> {
    /**
     * Binds the DAO to the account, the bucket name "SwimPeriod" and the user whose bucket
     * convertDbObjectToKiiObject opens.
     */
    public KiiSwimPeriodDao(KiiUser currentUser, Account account) {
        super(account, "SwimPeriod", currentUser);
    }

    @Override
    public SwimPeriod convertKiiObjectToDbObject(KiiObject kiiObject) {
        SwimPeriod result = null;
        try {
            // Period fields are read with a default of 0, so a missing value becomes 0 rather than
            // failing, and a missing startTime or endTime becomes the epoch.
            result = new SwimPeriod(getAccount().getId(),
                    null,
                    new Date(kiiObject.getLong("startTime", 0)),
                    new Date(kiiObject.getLong("endTime", 0)),
                    kiiObject.getLong("swiping", 0),
                    kiiObject.getLong("second", 0),
                    kiiObject.getLong("distance", 0),
                    kiiObject.getLong("calories", 0),
                    kiiObject.getLong("lap", 0),
                    true);
            //parse swim segments
            JSONArray segmentList = kiiObject.getJsonArray("swimSegmentPeriodList");
            // The list stays empty rather than null when the object has no segment array, so the
            // period always gets a non-null segment list.
            List<SwimSegmentPeriod> mealList = new ArrayList<>();
            if (segmentList != null) {
                for (int i = 0; i < segmentList.length(); i++) {
                    JSONObject jsonGroupMeal = segmentList.getJSONObject(i);
                    // Only a segment's startTime has a fallback (the period's startTime); every
                    // other segment field uses getLong, which throws JSONException when absent,
                    // and that discards the whole period through the catch below.
                    SwimSegmentPeriod swimSegmentPeriod = new SwimSegmentPeriod(getAccount().getId(),
                            null,
                            null,
                            new Date(jsonGroupMeal.optLong("startTime", kiiObject.getLong("startTime", 0))),
                            jsonGroupMeal.getLong("swiping"),
                            jsonGroupMeal.getLong("second"),
                            jsonGroupMeal.getLong("distance"),
                            jsonGroupMeal.getLong("calories"),
                            jsonGroupMeal.getLong("swimType"),
                            jsonGroupMeal.getLong("poolLength"),
                            jsonGroupMeal.getLong("lap"),
                            jsonGroupMeal.getLong("isContinue"),
                            true);
                    mealList.add(swimSegmentPeriod);
                }
            }
            result.setSwimSegmentPeriodList(mealList);
        } catch (Exception ex) {
            LogUtil.error(ex, "convert kii object error");
            // A period that was partly built before the error is dropped rather than returned with
            // missing segments.
            result = null;
        }
        return result;
    }

    @Override
    public KiiObject convertDbObjectToKiiObject(SwimPeriod dbData) {
        KiiObject rowWalkData = null;
        try {
            KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
            // The object id comes from getKiiPrimaryKey, so saving the same start and end again
            // addresses the same cloud object instead of creating another.
            rowWalkData = dataBucket.object(getKiiPrimaryKey(dbData));
            rowWalkData.set("startTime", dbData.getStartTime().getTime());
            rowWalkData.set("endTime", dbData.getEndTime().getTime());
            rowWalkData.set("swiping", dbData.getSwiping().longValue());
            rowWalkData.set("second", dbData.getSecond().longValue());
            rowWalkData.set("distance", dbData.getDistance().longValue());
            rowWalkData.set("calories", dbData.getCalories().longValue());
            rowWalkData.set("lap", dbData.getLap().longValue());
            //add swim segments to kii data
            if (dbData.getSwimSegmentPeriodList() != null) {
                JSONArray groupMealArray = new JSONArray();
                for (SwimSegmentPeriod swimSegmentPeriod : dbData.getSwimSegmentPeriodList()) {
                    JSONObject jsonObject = new JSONObject();
                    // A segment with a null start time throws here; the catch then returns null
                    // for the whole period.
                    jsonObject.put("startTime",swimSegmentPeriod.getStartTime().getTime());
                    jsonObject.put("swiping", swimSegmentPeriod.getSwiping());
                    jsonObject.put("second", swimSegmentPeriod.getSecond());
                    jsonObject.put("distance", swimSegmentPeriod.getDistance());
                    jsonObject.put("calories", swimSegmentPeriod.getCalories());
                    jsonObject.put("swimType", swimSegmentPeriod.getSwimType());
                    jsonObject.put("poolLength", swimSegmentPeriod.getPoolLength());
                    jsonObject.put("lap", swimSegmentPeriod.getLap());
                    jsonObject.put("isContinue", swimSegmentPeriod.getIsContinue());
                    groupMealArray.put(jsonObject);
                }
                rowWalkData.set("swimSegmentPeriodList", groupMealArray);
            }

        } catch (Exception ex) {
            LogUtil.error(ex, "convert to kii object error");
            rowWalkData = null;
        }
        return rowWalkData;
    }

    @Override
    public String getKiiPrimaryKey(SwimPeriod dbData) {
        // Builds the id as the start and end times, each formatted as yyyyMMddHHmmss, joined by
        // "_", giving a key shaped like YYYYMMDDhhmmss_YYYYMMDDhhmmss; two periods that differ
        // only below one second map to the same key.
        return DateHelper.format(dbData.getStartTime(), DateHelper.DateFormatType.yyyyMMddHHmmss)+"_"+ DateHelper.format(dbData.getEndTime(), DateHelper.DateFormatType.yyyyMMddHHmmss);
    }

    @Override
    public KiiResult syncDataToKii() {
        boolean success = true;
        try {
            // Selects rows not yet synced, owned by this account, and starting at or after the
            // detail sync cutoff.
            List<SwimPeriod> dataList = Common.SwimIntervalDB.queryBuilder().where(SwimPeriodDao.Properties.Sync.eq(false), SwimPeriodDao.Properties.Account.eq(this.getAccount().getId()), SwimPeriodDao.Properties.StartTime.ge(getSyncMinDateForDetail())).list();
            LogUtil.info("sync data to kii swim period start:" + dataList.size());
            for (SwimPeriod data : dataList) {
                try {
                    LogUtil.debug("sync data:" + JsonHelper.toJSON(data));
                    // If conversion returned null this call throws, the catch below records the
                    // failure, and the row stays unsynced so the next run retries it.
                    convertDbObjectToKiiObject(data).saveAllFields(true);
                    data.setSync(true);
                    Common.SwimIntervalDB.update(data);
                } catch (Exception ex) {
                    LogUtil.error(ex, "sync data kii");
                    success = false;
                }
            }
            LogUtil.info("sync data to kii swim period end");
        } catch (Exception ex) {
            LogUtil.error(ex, "sync data kii");
            success = false;
        }
        // A single failed record is enough to report processFail for the whole run.
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }

    @Override
    public KiiResult syncDataFromKii() {
        boolean success = true;
        LogUtil.info("sync data from kii swim interval start");
        try {
            //load remote data starting from the minimum sync date
            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.greaterThanOrEqual("startTime", getSyncMinDateForDetail().getTime())));
            query.sortByAsc("startTime");
            List<SwimPeriod> dataList = findData(query, true);
            LogUtil.info("sync record:" + dataList.size());
            for (SwimPeriod data : dataList) {
                try {
                    //search local data
                    SwimPeriod localData = Common.SwimIntervalDB.newInstance(data.getStartTime(), data.getEndTime());
                    if (localData.getId() == null) {
                        // The period is inserted before its segments because each segment's
                        // periodId is read from data.getId() after this insert.
                        Common.SwimIntervalDB.insertOrReplace(data);
                        //save segment
                        if (data.getSwimSegmentPeriodList() != null) {
                            for (SwimSegmentPeriod swimSegmentPeriod : data.getSwimSegmentPeriodList()) {
                                swimSegmentPeriod.setPeriodId(data.getId());
                                Common.SwimSegmentIntervaDB.insertOrReplace(swimSegmentPeriod);
                            }
                        }
                        LogUtil.debug("add record to local data:" + JsonHelper.toJSON(data));
                    }

                } catch (Exception ex) {
                    // The failure is recorded for the final result, and the loop continues with
                    // the next period.
                    success = false;
                    LogUtil.error(ex, "sync data kii");
                }
            }
            LogUtil.info("sync data from kii swim interval success");

        } catch (Exception ex) {
            success = false;
            LogUtil.error(ex, "load data from kii swim interval");
        }
        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }
}
