/*
 * Holds app-wide static state that other screens read and write: DAO handles, the signed-in
 * account and cloud user, and alarm and display-setting lists. These start null and are
 * dereferenced without checks, so they must be assigned before the methods using them run. The
 * Date helpers share one Calendar and return fresh Date values. Login and logout record or remove
 * the current account id in private shared preferences named after the app, then refresh AppInfo.
 * Binding updates the current account in the local database, and unbinding also pushes the profile
 * to the cloud.
 */
package com.lanralio.freebee;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanralio.freebee.bluetooth.FreebeeMETAHelper;
import com.lanralio.freebee.bluetooth.IProductHelper;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.AppInfo;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.dao.DailyAlarmData;
import com.lanralio.freebee.dao.DailyAlarmDataDao;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.RunIntervalDataDao;
import com.lanralio.freebee.dao.ScheduleAlarmData;
import com.lanralio.freebee.dao.ScheduleAlarmDataDao;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepDataDayDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.dao.SwimDataBestDao;
import com.lanralio.freebee.dao.SwimDataDayDao;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimPeriodDao;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.SwimSegmentPeriodDao;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.lanralio.freebee.util.DisplaySetting.DisplaySettingCategoryList;
import com.lanralio.freebee.util.PhotoHelper;
import com.facebook.login.LoginManager;
import com.belmetor.getTogether.utility.DateHelper;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.social.connector.KiiSocialNetworkConnector;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

public class Common {

	public static final String MAIN_DB_NAME = "main-db";
	public static final String INTENT_EXTRA_SERVICE_STARTED = "bt-service_intent";
	public static final String INTENT_EXTRA_USER_ACCOUNT = "account_intent";
	public static final int DATA_PRESERVED_DAYS = 90;
	public static AccountDao AccountDB = null;
	public static KiiUser kiiUser = null;
	public static Account CurrentAccount = null;

	public static boolean NeedDownloadDataFromKII = false;

	public static boolean NeedCheckFirmwareVersionFromOnline = true;

	public static final int ScheduleAlarmGroupCount = 3;
	public static Map<Integer, ScheduleAlarmData> scheduleAlarmDataList;
	public static List<DailyAlarmData> dailyAlarmDataList;
	public static DisplaySettingCategoryList displaySettingCategories;
	public static Integer currentScheduleAlarmDataIndex = 1;

	public static WalkDataDao WalkDataDB = null;
	public static WalkDataDayDao WalkDataDayDB = null;
	public static SleepDataDao SleepDataDB = null;
	public static SleepIntervalDataDao SleepIntervalDB = null;
	public static SleepDataDayDao SleepDataDailyDB = null;
	public static RunIntervalDao RunIntervalDB=null;
	public static RunIntervalDataDao RunIntervalDataDB=null;
	public static RunDataDayDao RunDataDayDB=null;
	public static SwimPeriodDao SwimIntervalDB = null;
	public static SwimDataDayDao SwimDataDayDB = null;
	public static SwimSegmentPeriodDao SwimSegmentIntervaDB=null;
	public static DailyAlarmDataDao DailyAlarmDataDB = null;
	public static ScheduleAlarmDataDao ScheduleAlarmDataDB = null;

	public static SwimDataBestDao SwimDataBestDB = null;
	/**
	 * Shared by the Date helpers below; each call sets every field it relies on before reading,
	 * and getTime returns a new Date, so results don't alias one another.
	 */
	private static final Calendar mCalendar = new GregorianCalendar();

	public static class AccountTableDefault{
		public static final String UNIT_FEET = "feet";
		public static final String UNIT_METER = "meter";
		public static final String UNIT_KG = "kg";
		public static final String UNIT_LBS = "lbs";
		
		/**
		 * Defaults for a new account: male, right-handed, metres and kilograms, an eight-hour
		 * sleep goal, the Reflex product and reminders off.
		 */
		public static Account newInstance(){
			Account instance = new Account();
			instance.setIsMale(true);
			instance.setIsRightHandedness(true);
			instance.setLengthUnit(UNIT_METER);
			instance.setWeightUnit(UNIT_KG);
			int walkGoal = 8000;
			// Keeps the step goal at or above WALK_GOAL_MINIMUM: with 8000 against 3000 the check
			// picks 8000, while a default below 3000 would be raised to 3000.
			instance.setWalkGoal(Common.WALK_GOAL_MINIMUM<walkGoal?walkGoal:Common.WALK_GOAL_MINIMUM);
			instance.setSleepGoalHour(8);
			instance.setProductType(Products.Reflex);

			//reminder default value
			instance.setReminderType(Common.Reminders.NO.intValue());
			instance.setReminderDistance(20);
			instance.setReminderTime(35);
			instance.setSwimReminderType(Common.Reminders.NO.intValue());
			instance.setSwimReminderLap(5);
			instance.setSwimReminderDistance(100);
			instance.setSwimReminderTime(5);
			
			return instance;
		}
	}


	
	/**
	 * Midnight at the start of the date's day in the default time zone; e.g. 14:37:12.500 becomes
	 * 00:00:00.000 of the same day.
	 */
	public static Date truncateTime(Date date) {
		mCalendar.setTime(date);
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		return mCalendar.getTime();
	}
	/**
	 * Sets 23:59 and zeroes seconds and milliseconds, so the result is 23:59:00.000 of the same
	 * day.
	 */
	public static Date truncateTimeEndDay(final Date date) {
		mCalendar.setTime(date);
		mCalendar.set(Calendar.HOUR_OF_DAY, 23);
		mCalendar.set(Calendar.MINUTE, 59);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		return mCalendar.getTime();
	}
	/**
	 * Changes the passed object in place and returns nothing; callers read the result from their
	 * own instance.
	 */
	public static void truncateTime(MutableDateTime date) {
		date.setHourOfDay(0);
		date.setMinuteOfHour(0);
		date.setSecondOfDay(0);
		date.setMillisOfSecond(0);
	}
	/**
	 * Zeroes minutes, seconds and milliseconds but keeps the hour, giving the start of that hour:
	 * 14:37:12 becomes 14:00:00.
	 */
	public static Date truncateMinute(Date time){
		mCalendar.setTime(time);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		return mCalendar.getTime();
	}
	/**
	 * Midnight on the first day of the date's year.
	 */
	public static Date truncateTimeFirstDay4Year(Date date) {
		mCalendar.setTime(date);
		mCalendar.set(Calendar.DAY_OF_YEAR, 1);
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		return mCalendar.getTime();
	}
	/**
	 * The first day of the date's year, or six days before the date when those reach into the
	 * previous year, so that a week ending on the date is covered whole.
	 */
	public static Date truncateTimeFirstDay4YearOrWeek(Date date) {
		// Uses its own Calendar, not the shared one, and keeps the date's time of day. On the
		// third day of a year, six days back lands in the prior year, and that moment is returned
		// without truncation to midnight.
		Calendar weekStart = Calendar.getInstance();
		weekStart.setTime(date);
		weekStart.add(Calendar.DATE, -6);
		return weekStart.getTime().getYear() != date.getYear() ? weekStart.getTime() : truncateTimeFirstDay4Year(date);
	}


	/**
	 * Floor for the step goal used when building default accounts.
	 */
	public static final int WALK_GOAL_MINIMUM = 3000;

	/**
	 * Message codes for events handled on the main thread; every value here is negative.
	 */
	public static class EventMsgId {
		public static class MainThread {
			public static final int GLOBAL_REFRESH_COMPLETE = -0x000A;
			public static final int CHANGE_NAME = -0x0024;
			public static final int START_LOCATOR = -0x000E;
			public static final int END_BT_LINK = -0x0012;
			public static final int BT_DATA_TRANSFERRING = -0x5000;
			public static final int BT_DATA_VALIDATE_FAIL = -0xA000;
			public static final int STOP_LOCATOR = -0x001C;
			public static final int DFU_UPDATE_REQUIRE = -0x2800;
			public static final int DFU_SERVICE_FOUND = -0x1400;
			public static final int START_LOCATOR_NOW = -0x0038;
			public static final int TIME_BAR_WALK_REFRESH_COMPLETE = -0x0004;
			public static final int TIME_BAR_WALK_REFRESH_START = -0x0002;
			public static final int TIME_BAR_SLEEP_REFRESH_COMPLETE = -0x000C;
			public static final int TIME_BAR_SLEEP_REFRESH_START = -0x0006;
			public static final int KII_END = -0x0014;
			public static final int LOGIN_REQUIRED = -0x001A;
			public static final int EVENT_SET_COMPLETE = -0x0014;
			public static final int EVENT_GET_COMPLETE = -0x00A0;
			public static final int EVENT_CANCEL_COMPLETE = -0x0028;
			public static final int EVENT_SHARE = -0x0A00;
			public static final int EVENT_SET_FAIL = -0x0050;
			public static final int COMMUNICATE_ERROR = -0x0500;
			public static final int OPEN_MENU = -0x0048;
			public static final int ADD_ALARM = -0x0090;
			public static final int GLOBAL_REFRESH_GOAL = -0x140;
			public static final int EVENT_SHOW_DATE_CHANGE = -0x120;
			public static final int REFRESH_SWIM_LEADERSHIP_DATA = -0x0016;
			public static final int RESELECT_SWIM_LEADERSHIP_PARAM = -0x0018;
			public static final int SET_PAGE_TITLE = -0x240;
			public static final int GLOBAL_CHANGE_BATTERY = -0x280;	
		}
	}

	public static class SharedPrefKeys {
		public static final String CURRENT_ACCOUNT_ID = "currentAccountId";
		public static final String IS_A07_A09 = "is-a07-a09";
	}

	public enum Reminders {
		DISTANCE(0x01), TIME(0x02), NO(0x03);

		private int value;

		private Reminders(int val) {
			value = val;
		}

		public int intValue() {
			return value;
		}
	}
	/**
	 * Numbered differently from Reminders: NO is 0 here but 3 there, so stored ints from the two
	 * enums are not interchangeable.
	 */
	public enum SwimReminders {
		NO(0x00), LAP(0x01), DISTANCE(0x02), TIME(0x03);

		private int value;

		private SwimReminders(int val) {
			value = val;
		}

		public int intValue() {
			return value;
		}
	}

	public enum DisplaySettingType {
		STEP(0x01), RUN(0x02), SWIM(0x03);

		private int value;

		private DisplaySettingType(int val) {
			value = val;
		}

		public int intValue() {
			return value;
		}
	}

	public enum PhotoType {
		Profile(0x01), Event(0x02), Sigup(0x03);
		private int value;

		private PhotoType(int val) {
			value = val;
		}

		public int intValue() {
			return value;
		}
	}

	/**
	 * False when nobody is signed in to the cloud service; otherwise reports whether the current
	 * user is linked to Facebook.
	 */
	public static boolean isLinkFacebook() {
		return (null == KiiUser.getCurrentUser() ? false : KiiUser.getCurrentUser().isLinkedWithSocialProvider(KiiSocialNetworkConnector.Provider.FACEBOOK));
	}

	/**
	 * Signs out of the cloud user only when kiiUser is set, then signs out of Facebook and deletes
	 * stored photos. commit writes synchronously, so the account id is gone before AppInfo is
	 * refreshed.
	 */
	public static void logOut() {
		if(kiiUser!=null)
			KiiUser.logOut();
		LoginManager.getInstance().logOut();
		PhotoHelper.clearPhotoDirectory();
		SharedPreferences settings = MainApplicationBase.getContext().getSharedPreferences(MainApplicationBase.getContext().getString(R.string.app_name), Context.MODE_PRIVATE);
		settings.edit().remove(SharedPrefKeys.CURRENT_ACCOUNT_ID).commit();
		AppInfo.refreshInstance();
	}

	/**
	 * Saves the account id with apply, which writes asynchronously, then makes the account current
	 * and refreshes AppInfo; the account must be non-null.
	 */
	public static void login(Account account) {
		SharedPreferences settings = MainApplicationBase.getContext().getSharedPreferences(MainApplicationBase.getContext().getString(R.string.app_name), Context.MODE_PRIVATE);
	    settings.edit().putLong(SharedPrefKeys.CURRENT_ACCOUNT_ID, account.getId()).apply();
	    CurrentAccount = account;
	    AppInfo.refreshInstance();
	}
	
	/**
	 * Requires CurrentAccount and AccountDB to be set; the UUID is written to the local account
	 * row only.
	 */
	public static void bindDevice(String deviceUUID){
		CurrentAccount.setProductUUid(deviceUUID);
		AccountDB.update(CurrentAccount);
	}
	/**
	 * Clears the UUID and last upload date and sets the install time back to the default look-back
	 * date. The local row is updated first, then the profile is sent to the cloud asynchronously
	 * and only the outcome is logged.
	 */
	public static void unBindDevice(){
		CurrentAccount.setProductUUid(null);
		CurrentAccount.setInstallTime(getDefaultInstallTime());
		CurrentAccount.setLastUploadDate(null);
		AccountDB.update(CurrentAccount);
		new ProfileManager().UpdateUserProfile(Common.CurrentAccount, new KiiTaskHandler() {
			@Override
			public void onResult(KiiResult response) {
				LogUtil.info("Sync clear bind device to kii:" + (response.isSuccess()?"成功":"失败"));
			}
		});
	}
	public static String getBindedWatchUuid(){
		return Common.AccountDB!=null?Common.CurrentAccount.getProductUUid():null;
	}
	/**
	 * Midnight reloadDataBeforeTodayDayNum days before today; with a setting of 7, a call at any
	 * hour gives midnight seven days earlier.
	 */
	public static Date getDefaultInstallTime(){
		return Common.truncateTime(DateHelper.addDays(new Date(), AppConfig.getInstance().getSettings().reloadDataBeforeTodayDayNum*-1));
	}
	/**
	 * The settings-based constants below are read from AppConfig when this class is first loaded,
	 * so those settings must exist by then, and later changes are not seen.
	 */
	public static class Products{
		public final static String META = "meta";
		
		public final static String Scope = "scope";
		public final static String POLLUX = "pollux";
		public final static String Reflex = "reflex";
		public final static String GAMMA = "gamma";
		
		public final static String Demo = "demo";
		
		public final static String Reflex_DFU_NEW = AppConfig.getInstance().getSettings().dfuBroadcastNew;
		public final static String Reflex_DFU_OLD = AppConfig.getInstance().getSettings().dfuBroadcastOld;
		
		public final static String AvailProducts = AppConfig.getInstance().getSettings().availProducts;
		/**
		 * Splits a comma-separated setting into prefixes; e.g. "A,B" gives two entries.
		 */
		public final static String[] DEVICE_PREFIX = AppConfig.getInstance().getSettings().firmwareDevicePrefix.split(",");
		public final static IProductHelper META_HELPER = new FreebeeMETAHelper();
		/**
		 * Both product types share one helper instance.
		 */
		public final static IProductHelper GAMMA_HELPER = META_HELPER;
	}


	/**
	 * Deletes records that reach into the future. The cutoff is one hour from now, cut to the
	 * start of its hour: at 10:20 the cutoff is 11:00, and records ending at or after 11:00 are
	 * removed.
	 */
	public static void fixData(){
		try{

			Date invalidDate = truncateMinute(DateTime.now().plusHours(1).toDate());
			List<SleepIntervalData> sleeps = SleepIntervalDB.queryBuilder().where(SleepIntervalDataDao.Properties.EndTime.ge(invalidDate)).list();
			SleepIntervalDB.deleteInTx(sleeps);
			List<RunInterval> runs = RunIntervalDB.queryBuilder().where(RunIntervalDao.Properties.EndTime.ge(invalidDate)).list();
			RunIntervalDB.deleteInTx(runs);
			List<SwimPeriod> swims = SwimIntervalDB.queryBuilder().where(SwimPeriodDao.Properties.EndTime.ge(invalidDate)).list();
			SwimIntervalDB.deleteInTx(swims);
			// Swim segments are filtered by start time, while the other three tables use end time.
			List<SwimSegmentPeriod> swimDatas = SwimSegmentIntervaDB.queryBuilder().where(SwimSegmentPeriodDao.Properties.StartTime.ge(invalidDate)).list();
			SwimSegmentIntervaDB.deleteInTx(swimDatas);
		}catch(Exception ex){
			LogUtil.error(ex);
		}
	}


}
