/*
 * Reads firmware records from the application-scoped "firmware" bucket and downloads the file
 * attached to a chosen record. Each FirmwareVersion keeps the KiiObject it was built from, and
 * downloadFirmware depends on that object to create its resumable downloader. getLatestFirmware
 * supplies the record, and downloadFirmware returns a KiiResult in place of throwing. The sync
 * methods do no work and report success.
 */
package com.lanralio.freebee.kii.dao;

import android.util.Log;

import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.kii.model.FirmwareVersion;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiDataScope;
import com.lanralio.freebee.user.KiiErrorType;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.query.KiiQuery;
import com.brivelor.cloud.storage.resumabletransfer.AlreadyStartedException;
import com.brivelor.cloud.storage.resumabletransfer.InvalidHolderException;
import com.brivelor.cloud.storage.resumabletransfer.KiiDownloader;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransfer;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransferCallback;
import com.brivelor.cloud.storage.resumabletransfer.StateStoreAccessException;
import com.brivelor.cloud.storage.resumabletransfer.SuspendedException;
import com.brivelor.cloud.storage.resumabletransfer.TerminatedException;

import java.io.File;
import java.util.List;

public class KiiFirmwareDao extends KiiDao<FirmwareVersion> {

	public KiiFirmwareDao(KiiUser currentUser, Account account) {
		super(account, "firmware", currentUser);
		// Application scope makes the base findData query Kii.bucket instead of the user's bucket,
		// so every user sees the same firmware records.
		this.setDataScope(KiiDataScope.Application);
	}

	@Override
	public KiiObject convertDbObjectToKiiObject(FirmwareVersion dbData) {
		return null;
	}

	@Override
	public FirmwareVersion convertKiiObjectToDbObject(KiiObject rowData) {
		// The raw KiiObject is stored inside the FirmwareVersion so that downloadFirmware can
		// later call downloader on it.
		return new FirmwareVersion(rowData.getString("versionName"),
				rowData.getString("versionCode"), rowData.getString("remark"),
				rowData);
	}

	@Override
	public String getKiiPrimaryKey(FirmwareVersion data) {

		return null;
	}

	@Override
	public KiiResult syncDataToKii() {
		// No data is moved in either direction; both sync methods return success with an empty
		// message.
		return KiiResult.processSuccess("", null);
	}

	@Override
	public KiiResult syncDataFromKii() {
		return KiiResult.processSuccess("", null);
	}

	/**
	 * get latest Firmware version
	 * 
	 * @return
	 */
	public FirmwareVersion getLatestFirmware() {

		// A NotFoundException is dropped silently and any other exception is logged; both end at
		// the null return below, so a caller gets null both for no firmware and for a failure.
		try {
			KiiQuery query = new KiiQuery();
			// Sorting descending with a limit of 1 puts the highest versionCode first, so findData
			// only needs the first page (loadAll false).
			query.sortByDesc("versionCode");
			query.setLimit(1);
			List<FirmwareVersion> kiiDataList = findData(query, false);
			return kiiDataList != null && kiiDataList.size() > 0 ? kiiDataList
					.get(0) : null;
		} catch (NotFoundException nfex) {
			// do nothing
		} catch (Exception ex) {
			LogUtil.error(ex, "get firmware");
		}
		return null;
	}

	/**
	 * Downloads the firmware file into filePath and returns success carrying the version name, or
	 * a failure whose message includes the version name; exceptions are turned into failure
	 * results.
	 */
	public KiiResult downloadFirmware(FirmwareVersion firmwareVersion,
			File filePath) {
		String versionName = firmwareVersion.getVersionName();
		try {
			LogUtil.info("download firmware:" + versionName);
			KiiDownloader downloader = null;
			try {
				downloader = firmwareVersion.getKiiObject().downloader(
						MainApplicationBase.getContext(), filePath);
			} catch (InvalidHolderException e) {
				return KiiResult.processFail(
						versionName + " " + e.getMessage(),
						KiiErrorType.Exception);
			}

			// The loop runs again only after a suspended transfer has found a pending download
			// entry to resume; completion or any other transfer exception leaves it.
			boolean inComplete = true;
			while (inComplete) {
				try {
					downloader
							.transfer(new KiiRTransferCallback() {

								@Override
								public void onProgress(
										KiiRTransfer operator,
										long completedInBytes,
										long totalSizeinBytes) {
									// Example: 512 of 2048 bytes gives 25.0, logged as "25.0"; a
									// total of 0 gives NaN or Infinity from float division rather
									// than an exception.
									float percentage = ((float) completedInBytes / totalSizeinBytes) * 100;
									Log.i("Firmware",
											"firmware file:"
													+ String.format("%.1f",
															percentage));

								}
							});
					inComplete = false;
				} catch (AlreadyStartedException e) {
					return KiiResult.processFail("download firmware:"
							+ versionName + " fail:" + e.getMessage(),
							KiiErrorType.Exception);
				} catch (SuspendedException e) {
					Log.i("Firware", "firmware suspend:" + e.getMessage());
					// After a suspension, the bucket's transfer manager is asked for pending
					// download entries, and the first entry becomes the downloader for the next
					// pass.
					List<KiiDownloader> downloaders = Kii
							.bucket(getBucketName())
							.getTransferManager()
							.listDownloadEntries(
									MainApplicationBase.getContext());

					if (downloaders != null && downloaders.size() > 0) {
						downloader = downloaders.get(0);
					} else {
						downloader = null;
					}

					if (downloader == null) {
						return KiiResult.processFail("download firmware:"
								+ versionName + " fail,can't complete",
								KiiErrorType.Exception);
					} else {
						inComplete = true;
					}

				} catch (TerminatedException e) {
					return KiiResult.processFail("download firmware:"
							+ versionName + " fail:" + e.getMessage(),
							KiiErrorType.Exception);
				} catch (StateStoreAccessException e) {
					return KiiResult.processFail("download firmware:"
							+ versionName + " fail:" + e.getMessage(),
							KiiErrorType.Exception);
				}
			}
			LogUtil.info("download firmware:" + versionName + " finish");
			return KiiResult.processSuccess(versionName, null);
		} catch (Exception ex) {
			Log.e("Firmware", "download firmware:" + versionName + " fail", ex);
			return KiiResult.processFail("download firmware:" + versionName
					+ " fail:" + ex.getMessage(), KiiErrorType.Exception);
		}
	}
}
