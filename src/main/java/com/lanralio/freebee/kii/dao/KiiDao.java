package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiDataScope;
import com.belmetor.getTogether.utility.DateHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;
import com.brivelor.cloud.storage.query.KiiQuery;
import com.brivelor.cloud.storage.query.KiiQueryResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Kii Storage abstract class
 * 
 * @param <T> local data type
 */
public abstract class KiiDao<T> {
	/**
	 * the acount associate with data
	 */
	private Account account;
	/**
	 * bucket name
	 */
	private String bucketName = "";
	/**
	 * the logined kii user
	 */
	private KiiUser currentUser;
	/**
	 * data scope
	 */
	private KiiDataScope dataScope = KiiDataScope.User;
	/**
	 * min date for sync data from kii
	 */
	private Date minDateFromKii;

	/**
	 * 
	 * @param account account object
	 * @param bucketName bucket name
	 * @param currentUser current logined user
	 */
	public KiiDao(Account account, String bucketName, KiiUser currentUser) {
		this.account = account;
		this.bucketName = bucketName;
		this.currentUser = currentUser;
	}

	/**
	 * convert PO to KiiObject
	 * 
	 * @param dataObject
	 * @return KiiObject
	 */
	public abstract KiiObject convertDbObjectToKiiObject(T dataObject);

	/**
	 * convert KiiObject to PO
	 * @param rowData
	 * @return PO object
	 */
	public abstract T convertKiiObjectToDbObject(KiiObject rowData);

	/**
	 * get primary key for KiiObject
	 * @param data PO object
	 * @return
	 */
	public abstract String getKiiPrimaryKey(T data);

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * 
	 * @return bucket name
	 */
	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/**
	 * 
	 * @return current user object
	 */
	public KiiUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(KiiUser currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * 
	 * @return KiiDataScope
	 */
	public KiiDataScope getDataScope() {
		return dataScope;
	}

	public void setDataScope(KiiDataScope dataScope) {
		this.dataScope = dataScope;
	}

	/**
	 * kii save object
	 * @param dbData data to be save to kii 
	 * @return KiiObject
	 * @throws IOException
	 * @throws BadRequestException
	 * @throws ConflictException
	 * @throws ForbiddenException
	 * @throws NotFoundException
	 * @throws UnauthorizedException
	 * @throws UndefinedException
	 */
	public KiiObject saveObject(T dbData)
			throws IOException, BadRequestException, ConflictException,
			ForbiddenException, NotFoundException, UnauthorizedException,
			UndefinedException{
		currentUser.bucket(bucketName);
		KiiObject rowObject = convertDbObjectToKiiObject(dbData);
		rowObject.saveAllFields(true);
		
		return rowObject;
		
	}
	/**
	 * removing records from kii is not implemented; does nothing
	 * 
	 * @param dbData
	 *            object to be delete
	 */
	public void removeObject(T dbData) {
	}

	/**
	 * get data from kii server by query
	 * 
	 * @param query
	 *            KiiQuery query condition
	 * @param loadAll
	 *            indicate weather load all record or just first page
	 * @return list of record
	 * @throws IOException
	 * @throws BadRequestException
	 * @throws UnauthorizedException
	 * @throws ForbiddenException
	 * @throws ConflictException
	 * @throws NotFoundException
	 * @throws UndefinedException
	 */
	public List<T> findData(KiiQuery query, boolean loadAll)
			throws IOException, BadRequestException, UnauthorizedException,
			ForbiddenException, ConflictException, NotFoundException,
			UndefinedException {
		KiiQueryResult<KiiObject> result = null;
		if (dataScope.equals(KiiDataScope.User)) {
			result = Kii.user().bucket(bucketName).query(query);
		} else if (dataScope.equals(KiiDataScope.Group)) {

		} else if (dataScope.equals(KiiDataScope.Application)) {
			result = Kii.bucket(bucketName).query(query);
		}

		List<KiiObject> objLists = result.getResult();
		List<T> dbDataList = new ArrayList<T>();
		if (objLists != null) {
			for (KiiObject object : objLists) {
				T dbData = convertKiiObjectToDbObject(object);
				dbDataList.add(dbData);
			}
		}

		if (loadAll) {
			while (result.hasNext()) {
				result = result.getNextQueryResult();
				objLists = result.getResult();
				if (objLists != null) {
					for (KiiObject object : objLists) {
						T dbData = convertKiiObjectToDbObject(object);
						dbDataList.add(dbData);
					}
				}
			}
		}
		return dbDataList;
	}

	/**
	 * sync data to kii
	 * 
	 * @return Kii Result
	 */
	public abstract KiiResult syncDataToKii();

	/**
	 * sync data from kii
	 * 
	 * @return KiiResult
	 */
	public abstract KiiResult syncDataFromKii();

	/**
	 * min acceptable date for statics data
	 * @return min acceptable date
	 */
	public Date getSyncMinDateForStatics() {
		return DateHelper.add(Common.truncateTime(new Date()),
				DateHelper.DayUnit.Day, -360);
	}

	/**
	 * min acceptable date for detail data
	 * @return min acceptable date
	 */	
	public Date getSyncMinDateForDetail() {
		return DateHelper.add(Common.truncateTime(new Date()),
				DateHelper.DayUnit.Day, -60);
	}
}
