/*
 * Copies daily run totals between the local RunDataDay table and the current user's "RunDataDay"
 * bucket. Each server object is keyed by the record's timeDay, so one day maps to one object.
 * syncDataToKii uploads the account's unsynced rows from the last 360 days and marks them synced.
 * syncDataFromKii pulls the same window and inserts only days with no local row. A failure on one
 * record is logged and makes the final result a failure, but the remaining records are still
 * processed.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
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
 * RunDataDay data access object for kii 
 *
 */
public class KiiRunDataDayDao extends KiiDao<RunDataDay> {
	public KiiRunDataDayDao(KiiUser currentUser, Account account) {
		super(account, "RunDataDay", currentUser);
		
	}

	@Override
	public RunDataDay convertKiiObjectToDbObject(KiiObject rowData) {
		// Rows built from server data carry the current account id, a null id and the synced flag
		// true, so they are not uploaded again.
		RunDataDay syncRecord = new RunDataDay(getAccount().getId(),null,new Date(rowData.getLong("timeDay",0)),rowData.getLong("steps",0),rowData.getLong("durationSec",0),rowData.getLong("distanceMeter",0),rowData.getLong("burned"),true);
		return syncRecord;
	}

	@Override
	public KiiObject convertDbObjectToKiiObject(RunDataDay dbData) {
		KiiObject rowWalkData = null;

		KiiBucket dataBucket = getCurrentUser().bucket(getBucketName());
		// A fixed key per timeDay means that saving again targets the same server object.
		rowWalkData = dataBucket.object(getKiiPrimaryKey(dbData));
		rowWalkData.set("burned", dbData.getBurned());
		rowWalkData.set("distanceMeter", dbData.getDistanceMeter());
		rowWalkData.set("durationSec", dbData.getDurationSec());
		rowWalkData.set("steps", dbData.getSteps());
		// timeDay is stored as epoch milliseconds, which is what the numeric greaterThanOrEqual in
		// syncDataFromKii compares against.
		rowWalkData.set("timeDay", dbData.getTimeDay().getTime());

		return rowWalkData;
	}

	@Override
	public String getKiiPrimaryKey(RunDataDay dbData) {
		return DateHelper.format(dbData.getTimeDay(), DateHelper.DateFormatType.yyyyMMddHHmmss);
	}

	/* sync data changed in local DB to Kii server 
	 */
	@Override
	public KiiResult syncDataToKii() {
		boolean success = true;
		LogUtil.info("sync data to kii Run data day start");
		try{
			// Selects only unsynced rows of this account whose timeDay is no earlier than 360 days
			// before today's truncated date; older unsynced rows are left untouched.
			List<RunDataDay> dataList = Common.RunDataDayDB.queryBuilder()
				.where(RunDataDayDao.Properties.Sync.eq(false),RunDataDayDao.Properties.Account.eq(this.getAccount().getId())
						,RunDataDayDao.Properties.TimeDay.ge(this.getSyncMinDateForStatics())).list();
			for(RunDataDay data: dataList){
				try{
					LogUtil.debug("sync data:"+ JsonHelper.toJSON(data));
					KiiObject rowObject = convertDbObjectToKiiObject(data);
					rowObject.saveAllFields(true);
					// The flag is set only after saveAllFields returns, so a row whose save failed
					// stays unsynced and is tried again on the next call.
					data.setSync(true);
					Common.RunDataDayDB.update(data);
					
				}catch(Exception ex){
					LogUtil.error(ex, "sync data kii");
					success = false;
				}
			}
			LogUtil.info("sync data to kii Run data day success");
		}catch(Exception ex){
			LogUtil.error(ex,"sync data kii Run data day");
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
		LogUtil.info("sync data from kii Run data day start");
		try{
			// Uses the same 360-day window as syncDataToKii, in milliseconds; findData with
			// loadAll true follows every result page.
			KiiQuery query = new KiiQuery(KiiClause.and(
					KiiClause.greaterThanOrEqual("timeDay",getSyncMinDateForStatics().getTime())));
			query.sortByAsc("timeDay");
			
			List<RunDataDay> dataList = findData(query,true);
			LogUtil.info("sync record:"+dataList.size());
			for(RunDataDay data:dataList){
				try{
					RunDataDay localData = Common.RunDataDayDB.newInstance(data.getTimeDay());
					// A null id is taken to mean the day has no local row; days already held
					// locally are never overwritten by server data.
					if(localData.getId()==null){
						Common.RunDataDayDB.insertOrReplace(data);
						
						LogUtil.debug("add record to local data:"+JsonHelper.toJSON(data));
					}	
				}catch(Exception ex){
					LogUtil.error(ex, "sync data kii");
					success = false;
				}
			}
			LogUtil.info("sync data from kii Run data day success");
		}catch(Exception ex){
			LogUtil.error(ex,"load data from kii Run data day");
			success = false;
		}
		if(success){
			return KiiResult.processSuccess("", null);
		}
		return KiiResult.processFail("", KiiErrorType.Exception);
	}

}
