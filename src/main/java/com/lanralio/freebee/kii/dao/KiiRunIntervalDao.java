/*
 * Copies run intervals, each with one nested RunIntervalData of totals, between the local tables
 * and the current user's "RunInterval" bucket. A server object is keyed by the interval's start
 * and end times and holds the totals as a nested JSON object. syncDataToKii uploads the account's
 * unsynced intervals that started within the last 60 days and marks them synced. syncDataFromKii
 * reads the same window and, for intervals missing locally, inserts the data row and the interval
 * and links them to each other. A failure on one record is logged and makes the final result a
 * failure, but the loop keeps going.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.RunIntervalData;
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

import org.json.JSONObject;

/**
 * RunInterval data access object for kii 
 *
 */
public class KiiRunIntervalDao extends KiiDao<RunInterval> {
	public KiiRunIntervalDao(KiiUser currentUser, Account account) {
		super(account, "RunInterval", currentUser);
		
	}

	@Override
	public RunInterval convertKiiObjectToDbObject(KiiObject rowData) {
		RunInterval syncRecord = null;
		try{
			// Any missing field or JSON error ends the whole conversion with a logged error and a
			// null result.
			syncRecord = new RunInterval(getAccount().getId(),null,new Date(rowData.getLong("startTime",0)),new Date(rowData.getLong("endTime",0)),true,null);
			JSONObject jsonObject = rowData.getJSONObject("runIntervalData");
			// The totals row starts with a null id and no parent; syncDataFromKii links it to its
			// interval after both are inserted.
			RunIntervalData runIntervalData = new RunIntervalData(getAccount().getId(),null,null,jsonObject.getLong("steps"),jsonObject.getLong("durationSec"),jsonObject.getLong("distanceMeter"),jsonObject.getLong("burned"),true);
			syncRecord.setRunIntervalData(runIntervalData);	
		}catch(Exception ex){
			LogUtil.error(ex, "convert kii object error");
			return null;
		}
		return syncRecord;
	}

	@Override
	public KiiObject convertDbObjectToKiiObject(RunInterval dbData) {
		KiiObject rowWalkData = null;
		
		
		// On failure null is returned; in syncDataToKii, calling saveAllFields on that null throws
		// inside the per-row try, so the row stays unsynced.
		try{
			KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
			rowWalkData = dataBucket.object(getKiiPrimaryKey(dbData));
			rowWalkData.set("startTime", dbData.getStartTime().getTime());
			rowWalkData.set("endTime", dbData.getEndTime().getTime());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("steps", dbData.getRunIntervalData().getSteps());
			jsonObject.put("durationSec", dbData.getRunIntervalData().getDurationSec());
			jsonObject.put("distanceMeter", dbData.getRunIntervalData().getDistanceMeter());
			jsonObject.put("burned", dbData.getRunIntervalData().getBurned());
			rowWalkData.set("runIntervalData",jsonObject);
		}catch(Exception ex){
			LogUtil.error(ex, "convert to kii object error");
			return null;
		}
		return rowWalkData;
	}

	@Override
	public String getKiiPrimaryKey(RunInterval dbData) {
		// Joins two 14-digit stamps with an underscore, so two intervals share a key only when
		// both start and end match to the second.
		return DateHelper.format(dbData.getStartTime(), DateHelper.DateFormatType.yyyyMMddHHmmss)+"_"+DateHelper.format(dbData.getEndTime(), DateHelper.DateFormatType.yyyyMMddHHmmss);
	}

	/* sync data changed in local DB to Kii server 
	 */
	@Override
	public KiiResult syncDataToKii() {
		boolean success = true;
		try{
			LogUtil.info("sync data to kii run interval start");
			// Uses the 60-day detail window on startTime instead of the 360-day window used for
			// daily totals.
			List<RunInterval> dataList = Common.RunIntervalDB.queryBuilder()
				.where(RunIntervalDao.Properties.Sync.eq(false),RunIntervalDao.Properties.Account.eq(this.getAccount().getId())
						,RunIntervalDao.Properties.StartTime.ge(this.getSyncMinDateForDetail())).list();
			for(RunInterval data: dataList){
				try{
					LogUtil.debug("sync data:"+ JsonHelper.toJSON(data));
					KiiObject rowObject = convertDbObjectToKiiObject(data);
					rowObject.saveAllFields(true);
					data.setSync(true);
					Common.RunIntervalDB.update(data);
				}catch(Exception ex){
					LogUtil.error(ex, "sync data kii");
					success = false;
				}
			}
			LogUtil.info("sync data to kii run interval success");
		}catch(Exception ex){
			LogUtil.error(ex,"sync data kii");
			success = false;
		}
		if(success){
			return KiiResult.processSuccess("", null);
		}
		return KiiResult.processFail("", KiiErrorType.Exception);
	}

	/* sync data changed in kii to local
	 */
	@Override
	public KiiResult syncDataFromKii() {
		boolean success = true;
		LogUtil.info("sync data from kii run interval start");
		try{
			KiiQuery query = new KiiQuery(KiiClause.and(
					KiiClause.greaterThanOrEqual("startTime",getSyncMinDateForDetail().getTime())));
			query.sortByAsc("startTime");
			
			// A null entry from a failed conversion throws at getStartTime inside the per-row try
			// and marks the result failed.
			List<RunInterval> dataList = findData(query,true);
			LogUtil.info("sync record:"+dataList.size());
			for(RunInterval data:dataList){
				try{
					
					RunInterval localData = Common.RunIntervalDB.newInstance(data.getStartTime(),data.getEndTime());
					// An interval is skipped when a local row already exists for the same start
					// and end, or when it has no nested data.
					if(localData.getId()==null&&data.getRunIntervalData()!=null){
						RunIntervalData runIntervalData = data.getRunIntervalData();
						// The data row is inserted first, then the interval; after that the back
						// link to the interval is set and the data row is updated to store it.
						Common.RunIntervalDataDB.insert(runIntervalData);
						data.setRunIntervalData(runIntervalData);
						Common.RunIntervalDB.insert(data);
						runIntervalData.setRunInterval(data);
						Common.RunIntervalDataDB.update(data.getRunIntervalData());
						
						LogUtil.debug("add record to local data:"+JsonHelper.toJSON(data));
					}
				}catch(Exception ex){
					success = false;
					LogUtil.error(ex, "sync data kii");
				}
			}
			LogUtil.info("sync data from kii run interval success");
		}catch(Exception ex){
			success = false;
			LogUtil.error(ex,"load data from kii run interval");
		}
		if(success){
			return KiiResult.processSuccess("", null);
		}
		return KiiResult.processFail("", KiiErrorType.Exception);
	}

}
