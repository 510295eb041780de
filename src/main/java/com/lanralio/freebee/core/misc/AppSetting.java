/*
 * Loads the app's settings from config.properties each time an instance is built and exposes them
 * as public fields with matching getters and setters. Each key read in the constructor is given a
 * coded fallback value. The constructor also reinitializes the shared SwimDistanceDataSource from
 * the swimStaticsDistance key, so every new instance resets that data source. The user account is
 * not read from the file; getUserInfo and restoreDatabaseInfo take it from Common.CurrentAccount.
 */
package com.lanralio.freebee.core.misc;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.misc.Enums.AppType;
import com.lanralio.freebee.core.misc.Enums.PlusType;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.util.SwimDistanceDataSource;
import com.belmetor.getTogether.utility.PropertiesHelper;

public class AppSetting {
	/**
	 * Field initializers run before the constructor body, which overwrites most of these fields
	 * from config.properties. plusType and isHeartRateExchangingData are never loaded from the
	 * file and keep their initial values.
	 */
	public int chartShowDateCount = 7;
	public PlusType plusType = PlusType.PLUS_NONE;
	public int chartIntervalLength = 8;
	public int chartIntervalLength4Sleep = 5;
	public String databaseName = "database";
	public int databaseVersion = 1;
	public boolean isHeartRateExchangingData;
	public String useDefaultFont;
	public String contactEmail;
	public String contactEmailSampleSubject;
	public String contactEmailSampleBody;
	public String contactWebsite;
	public boolean showEnableBleDebugOption;
	public String dfuLocalFirmwareVersion;
	public boolean dfuUseLocalFirmware;
	public boolean isDebug;
	public boolean enableLog;
	public boolean enableMutilLanguage;
	public String logServiceUrl;
	public boolean sendEmailWhenError;
	/**
	 * Evaluated at construction, but the constructor always replaces it with the
	 * databasePackageName property, whose fallback is an empty string rather than the package
	 * name.
	 */
	public String databasePackageName = MainApplicationBase.getContext().getPackageName();
	public AppType appType;
	public boolean enableHeartRateService;
	public boolean enablePhoneService;
	public int stepTimeGoal;
	public int runTimeGoal;
	public int swimTimeGoal;
	public int sleepTimeGoal;
	public int reloadDataBeforeTodayDayNum;
	public String appKeyForKII;
	public String appIdForKII;
	public int swimStaticsBaseDistance;
	public String firmwareDevicePrefix;
	public String firmwarePrefix;
	public String dfuBroadcastNew;
	public String dfuBroadcastOld;
	public boolean enableBleLog;
	public String availProducts;
	
	/**
	 * Mirror of Common.CurrentAccount, refreshed by getUserInfo and restoreDatabaseInfo.
	 */
	private Account userInfo;
	
	public boolean enableBleDebug;
	public Account getUserInfo() {
		// Overwrites the stored account with Common.CurrentAccount on every call, so a value
		// passed to setUserInfo lasts only until the next get. AppConfig.restoreAppSetting uses a
		// null result here to decide to rebuild the settings.
		userInfo = Common.CurrentAccount;
		return userInfo;
	}

	public void setUserInfo(Account userInfo) {
		this.userInfo = userInfo;
	}
	
	public int getChartShowDateCount() {
		return chartShowDateCount;
	}
	
	public void setChartShowDateCount(int chartShowDateCount) {
		this.chartShowDateCount = chartShowDateCount;
	}
	
	public PlusType getPlusType() {
		return plusType;
	}
	
	public void setPlusType(PlusType plusType) {
		this.plusType = plusType;
	}
	
	public int getChartIntervalLength() {
		return chartIntervalLength;
	}
	
	public void setChartIntervalLength(int chartIntervalLength) {
		this.chartIntervalLength = chartIntervalLength;
	}
	
	public int getChartIntervalLength4Sleep() {
		return chartIntervalLength4Sleep;
	}
	
	public void setChartIntervalLength4Sleep(int chartIntervalLength4Sleep) {
		this.chartIntervalLength4Sleep = chartIntervalLength4Sleep;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public void setDatabaseVersion(int databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	public String getUseDefaultFont() {
		return useDefaultFont;
	}

	public void setUseDefaultFont(String useDefaultFont) {
		this.useDefaultFont = useDefaultFont;
	}
	
	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	
	public String getContactEmailSampleSubject() {
		return contactEmailSampleSubject;
	}

	public void setContactEmailSampleSubject(String contactEmailSampleSubject) {
		this.contactEmailSampleSubject = contactEmailSampleSubject;
	}

	public String getContactEmailSampleBody() {
		return contactEmailSampleBody;
	}

	public void setContactEmailSampleBody(String contactEmailSampleBody) {
		this.contactEmailSampleBody = contactEmailSampleBody;
	}
	
	public String getContactWebsite() {
		return contactWebsite;
	}

	public void setContactWebsite(String contactWebsite) {
		this.contactWebsite = contactWebsite;
	}

	public boolean isEnableBleDebug() {
		return enableBleDebug;
	}
	
	public void setEnableBleDebug(boolean enableBleDebug) {
		this.enableBleDebug = enableBleDebug;
	}

	public boolean isShowEnableBleDebugOption() {
		return showEnableBleDebugOption;
	}

	public void setShowEnableBleDebugOption(boolean showEnableBleDebugOption) {
		this.showEnableBleDebugOption = showEnableBleDebugOption;
	}
	
	public boolean isDebug() {
		return isDebug;
	}
	
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	public boolean isEnableLog() {
		return enableLog;
	}

	public void setEnableLog(boolean enableLog) {
		this.enableLog = enableLog;
	}
	
	public boolean isEnableMutilLanguage() {
		return enableMutilLanguage;
	}

	public void setEnableMutilLanguage(boolean enableMutilLanguage) {
		this.enableMutilLanguage = enableMutilLanguage;
	}

	public boolean isSendEmailWhenError() {
		return sendEmailWhenError;
	}

	public void setSendEmailWhenError(boolean sendEmailWhenError) {
		this.sendEmailWhenError = sendEmailWhenError;
	}
	
	public String getLogServiceUrl() {
		return logServiceUrl;
	}

	public void setLogServiceUrl(String logServiceUrl) {
		this.logServiceUrl = logServiceUrl;
	}
	
	public String getDatabasePackageName() {
		return databasePackageName;
	}
	
	public void setDatabasePackageName(String databasePackageName) {
		this.databasePackageName = databasePackageName;
	}

	public AppType getAppType() {
		return appType;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public boolean isEnableHeartRateService() {
		return enableHeartRateService;
	}

	public void setEnableHeartRateService(boolean enableHeartRateService) {
		this.enableHeartRateService = enableHeartRateService;
	}

	public boolean isEnablePhoneService() {
		return enablePhoneService;
	}

	public void setEnablePhoneService(boolean enablePhoneService) {
		this.enablePhoneService = enablePhoneService;
	}

	public int getStepTimeGoal() {
		return stepTimeGoal;
	}

	public void setStepTimeGoal(int stepTimeGoal) {
		this.stepTimeGoal = stepTimeGoal;
	}

	public int getRunTimeGoal() {
		return runTimeGoal;
	}

	public void setRunTimeGoal(int runTimeGoal) {
		this.runTimeGoal = runTimeGoal;
	}

	public int getSwimTimeGoal() {
		return swimTimeGoal;
	}

	public void setSwimTimeGoal(int swimTimeGoal) {
		this.swimTimeGoal = swimTimeGoal;
	}

	public int getSleepTimeGoal() {
		return sleepTimeGoal;
	}

	public void setSleepTimeGoal(int sleepTimeGoal) {
		this.sleepTimeGoal = sleepTimeGoal;
	}

	public String getAppIdForKII() {
		return appIdForKII;
	}

	public void setAppIdForKII(String appIdForKII) {
		this.appIdForKII = appIdForKII;
	}

	public String getAppKeyForKII() {
		return appKeyForKII;
	}

	public void setAppKeyForKII(String appKeyForKII) {
		this.appKeyForKII = appKeyForKII;
	}

	public int getSwimStaticsBaseDistance() {
		return swimStaticsBaseDistance;
	}

	public void setSwimStaticsBaseDistance(int swimStaticsBaseDistance) {
		this.swimStaticsBaseDistance = swimStaticsBaseDistance;
	}

	public boolean isEnableBleLog() {
		return enableBleLog;
	}

	public void setEnableBleLog(boolean enableBleLog) {
		this.enableBleLog = enableBleLog;
	}
	
	public String getAvailProducts() {
		return availProducts;
	}

	public void setAvailProducts(String availProducts) {
		this.availProducts = availProducts;
	}
	
	public AppSetting() {
		// Reads config.properties with the application context; the second argument of each
		// property call is the fallback passed to PropertiesHelper.
		PropertiesHelper ph = new PropertiesHelper("config.properties", MainApplicationBase.getContext());
		this.chartShowDateCount = ph.getIntProperty("chartShowDateCount", 7);
		this.chartIntervalLength = ph.getIntProperty("chartIntervalLength", 8);
		this.chartIntervalLength4Sleep = ph.getIntProperty("chartIntervalLength4Sleep", 5);
		// databaseName and databaseVersion fall back to the same values as their field
		// initializers.
		this.databaseName = ph.getStringProperty("databaseName", "database");
		this.databaseVersion = ph.getIntProperty("databaseVersion", 1);
		// useDefaultFont falls back to null, while the contact strings that follow fall back to
		// empty strings.
		this.useDefaultFont = ph.getStringProperty("useDefaultFont", null);
		this.contactEmail = ph.getStringProperty("contactEmail", "");
		this.contactEmailSampleBody = ph.getStringProperty("contactEmailSampleBody", "");
		this.contactEmailSampleSubject = ph.getStringProperty("contactEmailSampleSubject", "");
		this.contactWebsite = ph.getStringProperty("contactWebsite", "");
		this.enableBleDebug = ph.getBoolProperty("enableBleDebug", false);
		this.showEnableBleDebugOption = ph.getBoolProperty("showEnableBleDebugOption", false);
		// These two keys are spelled with underscores, unlike their field names, so
		// config.properties must use that spelling. AppConfig.initCurrentFirmwareVersion uses both
		// values when no firmware version is stored, and because dfuUseLocalFirmware falls back to
		// true, a configured version string alone is enough to build a local entry.
		this.dfuLocalFirmwareVersion = ph.getStringProperty("dfu_local_firmware_version", "");
		this.dfuUseLocalFirmware = ph.getBoolProperty("dfu_use_local_firmware", true);
		this.isDebug = ph.getBoolProperty("isDebug", false);
		this.enableLog = ph.getBoolProperty("enableLog", false);
		this.enableMutilLanguage = ph.getBoolProperty("enableMutilLanguage", false);
		this.logServiceUrl = ph.getStringProperty("logServiceUrl", "");
		this.sendEmailWhenError = ph.getBoolProperty("sendEmailWhenError", false);
		this.databasePackageName = ph.getStringProperty("databasePackageName", "");
		// The integer key goes through AppType.valueOf, which returns Xfit for every code except 0
		// and 1; the fallback here is Xfit's own code, 2.
		this.appType = AppType.valueOf(ph.getIntProperty("appType", AppType.Xfit.getValue()));
		this.enableHeartRateService = ph.getBoolProperty("enableHeartRateService", false);
		this.enablePhoneService = ph.getBoolProperty("enablePhoneService", false);
		this.stepTimeGoal = ph.getIntProperty("stepTimeGoal", 60);
		this.runTimeGoal = ph.getIntProperty("runTimeGoal", 40);
		this.swimTimeGoal = ph.getIntProperty("swimTimeGoal", 40);
		this.sleepTimeGoal = ph.getIntProperty("sleepTimeGoal", 480);
		this.reloadDataBeforeTodayDayNum = ph.getIntProperty("reloadDataBeforeTodayDayNum", 0);
		this.appKeyForKII = ph.getStringProperty("appKeyForKII", "");
		this.appIdForKII = ph.getStringProperty("appIdForKII", "");
		this.swimStaticsBaseDistance = ph.getIntProperty("swimStaticsBaseDistance", 0);
		// Reinitializes the shared singleton every time an AppSetting is built; the raw
		// swimStaticsDistance string is handed to initBySetting, with null as its fallback.
		SwimDistanceDataSource swimDis = SwimDistanceDataSource.getInstance();
		swimDis.initBySetting(ph.getStringProperty("swimStaticsDistance", null));
		this.firmwareDevicePrefix = ph.getStringProperty("firmwareDevicePrefix", "");
		this.firmwarePrefix = ph.getStringProperty("firmwarePrefix", "");
		this.dfuBroadcastNew = ph.getStringProperty("dfuBroadcastNew", "");
		this.dfuBroadcastOld = ph.getStringProperty("dfuBroadcastOld", "");
		this.enableBleLog = ph.getBoolProperty("enableBleLog", false);
		this.availProducts = ph.getStringProperty("availProducts", "");
	}

	public void initTargetData() {
	}

	public void saveSetting() {
	}

	public void restoreDatabaseInfo() {
		// Takes the same account that getUserInfo would return; it is called through
		// AppConfig.restoreAppConfigAfterDatabaseInited.
		userInfo = Common.CurrentAccount;
	}

	public void saveUserInfo() {
	}
}
