/*
 * Keeps one personal-best time per distance and swim type in step between the local SwimDataBest
 * table and an application-scoped cloud bucket, and serves leaderboard reads from that bucket.
 * convertKiiObjectToDbObject and convertDbObjectToKiiObject translate between cloud objects and
 * UserSwimDataBest, and the cloud object travels inside the model so an update rewrites the same
 * object. syncDataToKii pushes unsynced local bests, and syncDataFromKii pulls the account's cloud
 * bests; both pair records on distance plus swim type and keep the smaller seconds value.
 * getBestRecord, getBestRecordForFacebook and getMyBestRecord return cloud lists sorted fastest
 * first, and getMyRecordRank ranks the local best against the cloud.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SwimDataBest;
import com.lanralio.freebee.dao.SwimDataBestDao;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.UserSwimDataBest;
import com.lanralio.freebee.user.KiiDataScope;
import com.lanralio.freebee.user.KiiErrorType;
import com.belmetor.getTogether.utility.JsonHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiBucket;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.query.KiiClause;
import com.brivelor.cloud.storage.query.KiiQuery;

import java.sql.Date;
import java.util.List;

public class KiiSwimDataBestDao extends KiiDao<UserSwimDataBest> {

    public KiiSwimDataBestDao(KiiUser kiiUser, Account account) {
        super(account, "SwimDataBest", kiiUser);
        // Records live in a bucket shared by all users, which convertDbObjectToKiiObject reaches
        // through Kii.bucket, so leaderboard queries can see other users' bests.
        setDataScope(KiiDataScope.Application);
    }

    @Override
    public UserSwimDataBest convertKiiObjectToDbObject(KiiObject kiiObject) {
        // Missing numeric fields become 0 and a missing gender becomes false, while photo,
        // country, timeDay and facebookId become null when absent; timeDay is stored as epoch
        // milliseconds and rebuilt as a java.sql.Date.
        return new UserSwimDataBest(
                kiiObject.getString("email"),
                kiiObject.getString("name"),
                kiiObject.getLong("distance", 0),
                kiiObject.getLong("swimType", 0),
                kiiObject.getLong("second", 0),
                kiiObject.getBoolean("gender", false),
                kiiObject.has("photo") ? kiiObject.getString("photo") : null,
                kiiObject,
                kiiObject.has("country") ? kiiObject.getString("country") : null,
                kiiObject.has("timeDay") ? new Date(kiiObject.getLong("timeDay", 0)) : null,
                kiiObject.has("facebookId") ? kiiObject.getString("facebookId") : null
        );
    }

    @Override
    public KiiObject convertDbObjectToKiiObject(UserSwimDataBest dbData) {
        KiiBucket dataBucket = Kii.bucket(getBucketName());
        // A model read from the cloud carries its own object, so it is updated in place; a model
        // built with a null object gets a fresh object, and so a new cloud record.
        KiiObject rowWalkData = (dbData.getKiiObject() != null ? dbData.getKiiObject() : dataBucket.object());

        rowWalkData.set("email", dbData.getEmail());
        rowWalkData.set("name", dbData.getUserName());
        rowWalkData.set("gender", dbData.isMale());
        // The distance, swimType and second values must be non-null, because longValue() is called
        // on each of them.
        rowWalkData.set("distance", dbData.getDistance().longValue());
        rowWalkData.set("swimType", dbData.getSwimType().longValue());
        rowWalkData.set("second", dbData.getSecond().longValue());
        rowWalkData.set("photo", dbData.getKiiUserPhoto());
        rowWalkData.set("country", dbData.getCountry());
        // timeDay and facebookId are written only when present, so a null in the model leaves any
        // value already on a reused object as it was.
        if (dbData.getTimeDay() != null) {
            rowWalkData.set("timeDay", dbData.getTimeDay().getTime());
        }

        if (dbData.getFacebookId() != null) {
            rowWalkData.set("facebookId", dbData.getFacebookId());
        }

        return rowWalkData;
    }

    @Override
    public String getKiiPrimaryKey(UserSwimDataBest dbData) {
        // No key is supplied; new best records get their object from dataBucket.object() in
        // convertDbObjectToKiiObject rather than a derived id.
        return null;
    }

    @Override
    public KiiResult syncDataToKii() {
        boolean success = true;
        try {
            LogUtil.info("sync data to kii swim data best start");
            // Only rows of this account that are still flagged unsynced are pushed; a row whose
            // upload fails keeps the flag and is retried on a later run.
            List<SwimDataBest> dataList = Common.SwimDataBestDB.queryBuilder().where(
                    SwimDataBestDao.Properties.Sync.eq(false), SwimDataBestDao.Properties.Account.eq(getAccount().getId()))
                    .list();
            LogUtil.info("sync record:" + dataList.size());

            if (dataList.size() > 0) {
                // The cloud records of this account are fetched once, by email and gender, and
                // each local row is then matched against them in memory.
                KiiQuery query = new KiiQuery(KiiClause.and(
                        KiiClause.equals("email", getAccount().getEmail()),
                        KiiClause.equals("gender", getAccount().getIsMale()))
                );

                List<UserSwimDataBest> kiiDataList = findData(query, true);
                for(SwimDataBest data : dataList) {
                    try {
                        UserSwimDataBest kiiData = null;
                        for(UserSwimDataBest kiiUserBest : kiiDataList) {
                            // A local best pairs with a cloud best only when both distance and
                            // swimType are equal; at most one match is used.
                            if (data.getDistance().equals(kiiUserBest.getDistance()) &&
                                    data.getSwimType().equals(kiiUserBest.getSwimType())) {
                                kiiData = kiiUserBest;
                                break;
                            }
                        }

                        LogUtil.debug("sync data:" + JsonHelper.toJSON(data));

                        // No cloud record exists for this distance and type, so a new one is
                        // created from the account's profile, with a null photo sent as an empty
                        // string.
                        if (kiiData == null) {
                            UserSwimDataBest convertData = new UserSwimDataBest(
                                    getAccount().getEmail(),
                                    getAccount().getName(),
                                    data.getDistance(),
                                    data.getSwimType(),
                                    data.getSecond(),
                                    getAccount().getIsMale(),
                                    getAccount().getKiiUserPhoto() == null ? "" : getAccount().getKiiUserPhoto(),
                                    null,
                                    getAccount().getCountry(),
                                    data.getTimeDay(),
                                    getAccount().getFacebookKey()
                            );
                            KiiObject kiiObject = convertDbObjectToKiiObject(convertData);
                            kiiObject.saveAllFields(true);

                            data.setSync(true);
                            Common.SwimDataBestDB.update(data);
                        } else if (kiiData.getSecond() < data.getSecond()) {
                            data.setSync(true);
                            Common.SwimDataBestDB.update(data);
                        } else {
                            UserSwimDataBest convertData = new UserSwimDataBest(
                                    getAccount().getEmail(),
                                    getAccount().getName(),
                                    data.getDistance(),
                                    data.getSwimType(),
                                    data.getSecond(),
                                    getAccount().getIsMale(),
                                    getAccount().getKiiUserPhoto() == null ? "" : getAccount().getKiiUserPhoto(),
                                    kiiData.getKiiObject(),
                                    getAccount().getCountry(),
                                    data.getTimeDay(),
                                    getAccount().getFacebookKey()
                            );
                            KiiObject kiiObject = convertDbObjectToKiiObject(convertData);
                            kiiObject.saveAllFields(true);

                            data.setSync(true);
                            Common.SwimDataBestDB.update(data);
                        }
                    } catch (Exception ex) {
                        // A failure on one row is logged and makes the whole result a failure, but
                        // the remaining rows are still processed.
                        LogUtil.error(ex, "sync data kii");
                        success = false;
                    }
                }
            }

            LogUtil.info("sync data to kii swim data best success");
        } catch (Exception ex) {
            LogUtil.error(ex, "sync data kii swim data best");
            success = false;
        }

        return success ? KiiResult.processSuccess("", null) : KiiResult.processFail("", KiiErrorType.Exception);
    }

    @Override
    public KiiResult syncDataFromKii() {
        LogUtil.info("sync data from kii swim data best start");
        boolean success = true;

        try {
            // All local bests of this account are loaded once and used as the match set for every
            // cloud record.
            List<SwimDataBest> dataList = Common.SwimDataBestDB.queryBuilder().where(SwimDataBestDao.Properties.Account.eq(getAccount().getId()))
                    .list();
            // Unlike the push, this query filters on email only, so cloud records of either gender
            // stored under the email are merged.
            KiiQuery query = new KiiQuery(KiiClause.and(KiiClause.equals("email", getAccount().getEmail())));

            List<UserSwimDataBest> dataResult = findData(query, true);
            for(UserSwimDataBest data : dataResult) {
                try {
                    SwimDataBest dbData = null;
                    for(SwimDataBest dbUserBest : dataList) {
                        if (data.getDistance().equals(dbUserBest.getDistance()) &&
                                data.getSwimType().equals(dbUserBest.getSwimType())) {
                            dbData = dbUserBest;
                            break;
                        }
                    }
                    // A cloud best with no local counterpart is inserted already flagged synced,
                    // so the next push does not send it back.
                    if (dbData == null) {
                        dbData = new SwimDataBest(getAccount().getId().longValue(), null, data.getDistance(), data.getSwimType(), data.getSecond(),
                                true, data.getTimeDay());
                        Common.SwimDataBestDB.insertOrReplaceInTx(dbData);
                        LogUtil.debug("add record to local data:" + JsonHelper.toJSON(dbData));
                    }

                    else if (data.getSecond() < dbData.getSecond()) {
                        dbData.setSecond(data.getSecond());
                        dbData.setTimeDay(data.getTimeDay());
                        Common.SwimDataBestDB.insertOrReplace(dbData);
                        LogUtil.debug("update record to local data:" + JsonHelper.toJSON(dbData));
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

    public List<UserSwimDataBest> getBestRecord(Long distance, Long swimType, boolean gender, String[] userArray) {
        List<UserSwimDataBest> userSwimDataBestList = null;

        try {
            // The query returns the six fastest records for this distance and swim type across the
            // shared bucket, sorted by ascending seconds.
            KiiClause clause = KiiClause.and(
                    KiiClause.equals("distance", distance),
                    KiiClause.equals("swimType", swimType)
            );

            // A non-null userArray narrows the list to those emails, and a null one leaves it open
            // to every user.
            if (userArray != null) {
                clause = KiiClause.and(clause, KiiClause.inWithStringValue("email", userArray));
            }

            KiiQuery query = new KiiQuery(clause);
            query.setLimit(6);
            query.sortByAsc("second");

            // Callers must handle null, which is returned when no record is found or on any other
            // error.
            userSwimDataBestList = findData(query, false);
        } catch (NotFoundException ex) {
            // no records yet: result stays null
        } catch (Exception ex) {
            LogUtil.error(ex, "get best record");
        }

        return userSwimDataBestList;
    }

    public List<UserSwimDataBest> getBestRecordForFacebook(Long distance, Long swimType, boolean gender, String[] userArray) {
        List<UserSwimDataBest> userSwimDataBestList = null;

        try {
            KiiClause clause = KiiClause.and(
                    KiiClause.equals("distance", distance),
                    KiiClause.equals("swimType", swimType)
            );

            if (userArray != null) {
                // Same as getBestRecord except that userArray is matched against stored facebookId
                // values instead of emails.
                clause = KiiClause.and(clause, KiiClause.inWithStringValue("facebookId", userArray));
            }

            KiiQuery query = new KiiQuery(clause);
            query.setLimit(6);
            query.sortByAsc("second");

            userSwimDataBestList = findData(query, false);
        } catch (NotFoundException ex) {
            // no records yet: result stays null
        } catch (Exception ex) {
            LogUtil.error(ex, "get best record");
        }

        return userSwimDataBestList;
    }

    public List<UserSwimDataBest> getMyBestRecord() {
        List<UserSwimDataBest> userSwimDataBestList = null;

        try {
            // Returns up to 200 of this account's cloud bests across all distances and types,
            // fastest first, or null on error or when none are found.
            KiiQuery query = new KiiQuery(KiiClause.and(
                    KiiClause.equals("email", getAccount().getEmail())
            ));

            query.setLimit(200);
            query.sortByAsc("second");

            userSwimDataBestList = findData(query, false);
        } catch (NotFoundException ex) {
            // no records yet: result stays null
        } catch (Exception ex) {
            LogUtil.error(ex, "get best record");
        }

        return userSwimDataBestList;
    }

    public UserSwimDataBest getMyRecordRank(Long distance, Long swimType, boolean gender) {
        UserSwimDataBest userSwimDataBest = null;

        try {
            // The rank starts from the local best for this distance and type; with no local row
            // the method returns null without querying the cloud.
            SwimDataBest data = Common.SwimDataBestDB.queryBuilder().where(
                    SwimDataBestDao.Properties.Account.eq(getAccount().getId()),
                    SwimDataBestDao.Properties.Distance.eq(distance),
                    SwimDataBestDao.Properties.SwimType.eq(swimType))
                    .limit(1)
                    .unique();

            if (data == null) {
                return null;
            }

            userSwimDataBest = new UserSwimDataBest(
                    getAccount().getEmail(),
                    getAccount().getName(),
                    distance,
                    swimType,
                    data.getSecond(),
                    getAccount().getIsMale(),
                    getAccount().getKiiUserPhoto(),
                    null,
                    getAccount().getCountry(),
                    data.getTimeDay(),
                    getAccount().getFacebookKey()
            );
            // Only records strictly faster than the local time are counted, so equal times share a
            // rank. For example, three records under 100 seconds give a local 100 rank 4.
            KiiQuery query = new KiiQuery(KiiClause.and(
                    KiiClause.equals("distance", distance),
                    KiiClause.equals("swimType", swimType),
                    KiiClause.lessThan("second", data.getSecond())
            ));

            query.setLimit(1);
            query.sortByAsc("second");

            // rank = number of faster records + 1
            int rank = Kii.bucket(getBucketName()).count(query) + 1;

            userSwimDataBest.setIsUserSelf(true);
            userSwimDataBest.setRank(rank);
        } catch (NotFoundException ex) {
            userSwimDataBest.setIsUserSelf(true);
            userSwimDataBest.setRank(1);
        } catch (Exception e) {
            LogUtil.error(e, "get best record");
            return null;
        }

        return userSwimDataBest;
    }
}
