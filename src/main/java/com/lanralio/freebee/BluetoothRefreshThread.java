/*
 * Runs one Bluetooth exchange with the band on its own looper thread. prepareBTSession opens a
 * session whose replies arrive in mHandlerCallback, and each reply sends the next request, so a
 * sync is a chain of request and reply steps rather than a loop. A full refresh goes through basic
 * data, today's walk, hourly walk history, sleep intervals and their awake hours, runs, swim
 * periods and swim segments, writes rows through the Common DAOs and rebuilds day totals. The
 * other link types send or read one setting. Each procedure submits a watchdog to mKillerExecutor
 * that waits on a latch, posts a result Message on EventBus through the UI handler, ends the
 * service and quits the looper.
 */
package com.lanralio.freebee;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.FreebeeMETAHelper;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.bluetooth.IProductHelper;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.dao.DailyAlarmData;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.RunIntervalData;
import com.lanralio.freebee.dao.ScheduleAlarmData;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepDataDayDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.dao.SwimDataBest;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimPeriodDao;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.SwimSegmentPeriodDao;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.lanralio.freebee.util.SwimDistanceDataSource;
import com.belmetor.getTogether.utility.DateHelper;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Interval;
import org.joda.time.MutableDateTime;
import org.joda.time.MutableInterval;
import org.joda.time.Seconds;

/**
 * The thread must be started before anything happens: the session is only prepared once the looper
 * exists, and every later step runs on that looper through mHandlerThis. The only work done off
 * the looper is the watchdog tasks on mKillerExecutor, the Timer tasks and the Runnables posted to
 * mUIHandler. Because mIsRefreshing is static, one instance's teardown clears the flag for the
 * whole class.
 */
public class BluetoothRefreshThread extends HandlerThread {
    private static final String TAG = BluetoothRefreshThread.class.getName();

    /**
     * Starts as the stub passed to the constructor and is replaced in prepareBTSession by the
     * session that newSession returns for a Messenger on this thread's handler. Every request to
     * the band goes through this field, and every watchdog calls finishService on it when it is
     * done.
     */
    private IBluetoothSession mBTRefreshSession = null;
    /**
     * Set only in onLooperPrepared. The constructor checks it so that it can prepare the session
     * at once if the looper happens to exist already.
     */
    private boolean mLooperReady = false;
    /**
     * Handler bound to this thread's looper. It is created in prepareBTSession with
     * mHandlerCallback, so band replies and the posted procedure Runnables all run one at a time
     * on this thread. That is why the plain ArrayList and Date fields can be shared between reply
     * cases without locks.
     */
    private Handler mHandlerThis;
    /**
     * One-count latch that the full-refresh watchdog waits on for up to 600 s. Only the swim
     * completion checks release it. Reaching zero with no stored error is the only path that
     * reports a successful refresh.
     */
    private final CountDownLatch mComponentCounter = new CountDownLatch(1);
    /**
     * One-count latch shared by the non-refresh procedures. Many reply cases count it down, and
     * the first call releases the waiting watchdog; later calls change nothing because the count
     * stays at zero.
     */
    private final CountDownLatch mSetEventCounter = new CountDownLatch(1);
    /**
     * Two-count latch for the cancel-event flow. It needs two replies, the -36 reply and the 78
     * reply that follows the getEvent request that -36 sends, before its watchdog reports success
     * instead of a timeout.
     */
    private final CountDownLatch mCancelEventCounter = new CountDownLatch(2);
    /**
     * Created fresh before each sleep pass starts. mSleepIntervalInsertRunnable or the end of the
     * case 76 chain counts it down, and mSleepAwakenedInsertRunnable waits on it, so interval rows
     * reach the database before the awake rows and the day totals that read them.
     */
    private CountDownLatch mSleepIntervalDoneQuery;
    /**
     * Set to the number of hourly requests planned. Every case 192 reply, full or short,
     * decrements it once, and the reply that brings it to zero or below ends the hourly pass.
     */
    private final AtomicInteger mWalkHourlyCounter = new AtomicInteger();
    /**
     * Keyed by interval start Date and sleep seconds. It records intervals already accepted in
     * this pass so that a record the band repeats is not queued twice. It is cleared when the
     * interval chain stops.
     */
    private final Table<Date, Integer, Boolean> mSleepIntervalTable = HashBasedTable.create();
    private final ExecutorService mDataInsertExecutor = Executors.newSingleThreadExecutor();
    /**
     * A single thread, so watchdogs run one after another in submit order. Their blocking latch
     * waits never hold up the looper that must keep handling the replies that release those
     * latches.
     */
    private final ExecutorService mKillerExecutor = Executors.newSingleThreadExecutor();

    /**
     * Hourly walk rows from case 192 reach the database only when mWalkHourlyInsertRunnable writes
     * them in one transaction.
     */
    private final ConcurrentLinkedQueue<WalkData> mWalkHourlyInsertList = new ConcurrentLinkedQueue<>();
    /**
     * Daily walk rows queued by case 208, and again by mWalkHourlyInsertRunnable when it rebuilds
     * day totals. mWalkDailyInsertRunnable writes the queue and empties it.
     */
    private final ConcurrentLinkedQueue<WalkDataDay> mWalkDailyInsertList = new ConcurrentLinkedQueue<>();
    /**
     * Filled by case 208 with one day row per daily reply. It is emptied in
     * mWalkDailyInsertRunnable.
     */
    private final ConcurrentLinkedQueue<SleepDataDay> msleepDailyInsertList = new ConcurrentLinkedQueue<>();
    /**
     * Awake-hour rows from case 194. They are written only after mSleepIntervalDoneQuery is
     * released.
     */
    private final ConcurrentLinkedQueue<SleepData> mSleepAwakenedInsertList = new ConcurrentLinkedQueue<>();
    /**
     * Sleep intervals accepted by case 76. mSleepIntervalInsertRunnable writes them in one
     * transaction and then empties the queue.
     */
    private final ConcurrentLinkedQueue<SleepIntervalData> mSleepIntervalInsertList = new ConcurrentLinkedQueue<>();

    /**
     * Each entry pairs the run index byte from a case 81 reply with a RunInterval that is not yet
     * saved. Case 82 finds the entry by that index, removes it and saves the interval together
     * with its data row.
     */
    private final ConcurrentLinkedQueue<Map.Entry<Integer, RunInterval>> mRunIntervalPendingList = new ConcurrentLinkedQueue<>();
    /**
     * Set when the backward scan of run indices stops. runIntervalCompleteTest moves on to swim
     * only when this flag and the data flag are both true.
     */
    private final AtomicBoolean mRunIntervalComplete = new AtomicBoolean(false);
    /**
     * Starts true. A case 82 reply clears it while it stores a record and sets it again once
     * runDate is empty.
     */
    private final AtomicBoolean mRunIntervalDataComplete = new AtomicBoolean(true);

    /**
     * Case 85 does not remove entries from this queue. Case 87 can therefore still find the saved
     * period and its id when linking segments, and swimIntervalCompleteTest reads segments only
     * when the queue is not empty.
     */
    private final ConcurrentLinkedQueue<Map.Entry<Integer, SwimPeriod>> mSwimIntervalPendingList = new ConcurrentLinkedQueue<>();
    /**
     * Set when the backward scan of swim period indices stops. swimIntervalCompleteTest checks it
     * together with the data flag.
     */
    private final AtomicBoolean mSwimIntervalComplete = new AtomicBoolean(false);
    private final AtomicBoolean mSwimIntervalDataComplete = new AtomicBoolean(true);

    /**
     * Segments waiting for their data reply, keyed by the segment index byte from case 87. Case 88
     * looks them up by that key.
     */
    private final ConcurrentLinkedQueue<Map.Entry<Integer, SwimSegmentPeriod>> mSwimSegmentIntervalPendingList = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean mSwimSegmentIntervalComplete = new AtomicBoolean(false);
    private final AtomicBoolean mSwimSegmentIntervalDataComplete = new AtomicBoolean(true);

    private static final int OVERALL_REFRESH_TIMEOUT = 600;
    private static final int EXCHANE_DATA_TIMEOUT = 30;
    private static final int Locator_TIMEOUT = 10;
    /**
     * Static, so every instance shares it, and callers read it through isRefreshing().
     * prepareBTSession sets it, and the teardown of any watchdog or of the -18 abort clears it.
     */
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);
    /**
     * Daemon Timer that limits how long the firmware-version and DFU-mode requests wait. It is
     * cancelled when their reply arrives, and it is replaced whenever a new request of that kind
     * starts.
     */
    private Timer mOptTimer;
    /**
     * Last failure Message, reset to null when prepareBTSession starts a session. Several
     * watchdogs treat a non-null value as failure even when their latch reached zero. The refresh
     * and sync watchdogs post it, or copy its arg1, to the UI.
     */
    private Message bleConnectErrorMsg;

    /**
     * First hour to ask the band for. prepareBTSession sets it to the hour after the newest
     * non-temporary hourly row, and never later than midnight of yesterday.
     */
    private Date mWalkHourlyDBLastTime;
    /**
     * First day for the daily read: the day after the newest non-temporary daily row, or the
     * account's install time when there is none.
     */
    private Date mWalkDailyDBLastTime;
    /**
     * Lower limit for history records: the install day, but never earlier than 30 days ago. Sleep,
     * run and swim intervals that end before it stop their scan.
     */
    private Date mMinSyncPeriodTime;
    /***
     * 最后刷新时间
     */
    private MutableDateTime lastDatetime;

    /** 按日统计最后刷新时间 */
    private MutableDateTime walkDailyLastDatetime;
    /** 按日统计时间间隔 */
    private int walkDailyIntervalDays;
    /**
     * Days whose sleep totals must be rebuilt. Each entry is the truncated end date of an accepted
     * interval, added once.
     */
    private ArrayList<Date> sleepDailyStaticsDates;
    /**
     * Days whose swim totals must be rebuilt, filled by case 84. It is reset only when case 83
     * reports a valid index.
     */
    private ArrayList<Date> swimDailyStaticsDates;
    /**
     * Days whose run totals must be rebuilt. It is initialised here because
     * runIntervalCompleteTest can read it before case 80 replaces it.
     */
    private ArrayList<Date> runDailyStaticsDates = new ArrayList<>();


    /**
     * Run indices waiting for a data request. They are appended in scan order and taken from the
     * front, one request per reply.
     */
    private ArrayList<Integer> runDate;
    /**
     * Hour marks whose awake data is still to be requested. Case 76 fills it, it is sorted
     * ascending and it is drained from the front by case 194.
     */
    private ArrayList<Date> sleepDate;
    /***
     * 计步时间间隔
     */
    private int intervalHours;
    /**
     * Swim period indices waiting for a data request. runIntervalCompleteTest creates it before
     * asking for the swim index.
     */
    private ArrayList<Integer> swimPeriodDataIndexList;
    /**
     * Segment indices waiting for a data request. swimIntervalCompleteTest creates it before
     * asking for the segment index.
     */
    private ArrayList<Integer> swimSegmentPeriodDataIndexList;
    /**
     * How many hourly requests have been sent in the current pass; it is compared with
     * intervalHours before each new request.
     */
    private int walkIndex = 0;
    /**
     * Chosen by the caller. Case -4 uses it to pick which procedure runs once the link is up, and
     * the watchdogs use it to skip the -14 message for the two locator links.
     */
    private BluetoothMainService.BleLinkType LINK_TYPE = BluetoothMainService.BleLinkType.RefreshMainboard;
    public int REFRESH_TYPE = 0;
    public int SET_EVENT_TYPE = 1;
    /**
     * True only between sending the DFU-mode request and its reply, a -16 message or the 10 s
     * timer. Only case -16 reads it.
     */
    private boolean setDFUMode=false;
    // Midnight of January 1st of the current year
    DateTime invalidTime = DateTime.now().withMonthOfYear(1).withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    /**
     * Number of daily requests sent in the current daily pass.
     */
    private int walkDailyIndex = 0;
    /**
     * Counts down the daily replies still expected; case 208 ends the daily pass when it reaches
     * zero.
     */
    private final AtomicInteger mWalkDailyCounter = new AtomicInteger();
    private Context mContext;
    private Handler mUIHandler;

    /**
     * Dispatches each band reply on this thread by msg.what. Most cases parse the byte[] in
     * msg.obj, in which the reply data starts at index 1, and then either send the next request or
     * count down a latch. msg.arg1 equal to 1 marks a reply that passed validation, and many cases
     * stop their chain or record a validation error when it is not.
     */
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Bundle may carry a "payload" long. The history cases use it as the time of the
            // record the reply belongs to.
            Bundle msgPayload = msg.getData();
            boolean isValidateSuccess = (msg.arg1 == 1);
            switch (msg.what) {
                case -131072: //蓝牙开启
                    // Relays the event to the UI thread as a -20480 Message; nothing else on this
                    // thread changes.
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Message bleUpdatesg=Message.obtain();
                            bleUpdatesg.what=-20480;
                            EventBus.getDefault().post(bleUpdatesg);
                        }
                    });
                    break;
                // Stores a -1280 Message carrying the error type in arg1 and the session's arg2.
                // Because the watchdogs check bleConnectErrorMsg, a later timeout posts this
                // stored error instead of a generic one.
                case -8192: {
                    LogUtil.info("communicate error");
                    final int errortType = msg.arg1;
                    bleConnectErrorMsg = Message.obtain();
                    bleConnectErrorMsg.what = -1280;
                    bleConnectErrorMsg.arg1 = errortType;
                    bleConnectErrorMsg.arg2 = msg.arg2;

                    if (errortType == BluetoothMainService.BleErrorType.SetNotifyError.getValue()
                            ||   errortType == BluetoothMainService.BleErrorType.InvalidBleStatus.getValue()) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(bleConnectErrorMsg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(bleConnectErrorMsg);
                            }
                        });
                    }
                    break;
                }
                // The replacement -5120 Message is built on the UI thread and also becomes
                // bleConnectErrorMsg, so a watchdog that checks afterwards sees an error.
                case -2048:
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            bleConnectErrorMsg = Message.obtain();
                            bleConnectErrorMsg.what = -5120;
                            EventBus.getDefault().post(bleConnectErrorMsg);
                        }
                    });
                    break;
                // Acts only while a DFU-mode request is outstanding. Cancelling mOptTimer first
                // stops setDFUTimerTask from starting the DFU hand-off a second time.
                case -16:
                    if (setDFUMode) {
                        setDFUMode = false;
                        if (mOptTimer != null) {
                            mOptTimer.cancel();
                            mOptTimer = null;
                        }
                        goToDFUProcess();
                    }
                    break;
                // Reached once the link is ready. It posts the procedure that matches LINK_TYPE.
                // Every link type without its own branch falls through to mBTSetSyncProcedures,
                // which chooses the request itself.
                case -4:
                    if (LINK_TYPE == BluetoothMainService.BleLinkType.RefreshMainboard) {
                        setDFUMode = false;
                        // 如果是舟游支持蓝牙版本检测，那么将先执行版本校验
                        if (("reflex".equals(Common.CurrentAccount.getProductType()) || "scope".equals(Common.CurrentAccount.getProductType()))
                                && AppConfig.getInstance().isNeedTestFirmwareVersion()) {
                            AppConfig.getInstance().setNeedTestFirmwareVersion(false);
                            mHandlerThis.post(mBTCheckFirmwareProcedures);
                        } else {
                            mHandlerThis.post(mBTRefreshProcedures);
                        }

                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetEvent) {
                        mHandlerThis.post(mBTSetEventProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.CancelEvent) {
                        mHandlerThis.post(mBTCancelEventProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetEvent) {
                        mHandlerThis.post(mBTGetEventProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.LocatorSet) {
                        mHandlerThis.post(mBTLocatorProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.LocatorCancel) {
                        mHandlerThis.post(mBTLocatorCancelProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetBasicData) {
                        mHandlerThis.post(mBTSetBasicDataProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetWalkGoal) {
                        mHandlerThis.post(mBTSetWalkGoalProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetReminder) {
                        mHandlerThis.post(mBTSetSyncProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetSwimReminder) {
                        mHandlerThis.post(mBTSetSyncProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetPoolLength) {
                        mHandlerThis.post(mBTSetSyncProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetDisplaySetting) {
                        mHandlerThis.post(mBTSetSyncProcedures);
                    } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetDisplaySetting) {
                        mHandlerThis.post(mBTSetSyncProcedures);
                    } else {
                        mHandlerThis.post(mBTSetSyncProcedures);
                    }

                    break;
                case 66: {
                    // The battery percentage is the single byte at index 2 of the reply.
                    byte[] batteryData = (byte[]) msg.obj;
                    int battery_value = IProductHelper.bytesToInt(batteryData[2]);
                    Log.d(TAG, String.format("获得手环电量信息百分比: %d", battery_value));
                    // 更新电量极限
                    if (battery_value < 0) {
                        battery_value = 0;
                    } else if (battery_value > 100) {
                        battery_value = 100;
                    }

                    // commit() writes the preference synchronously, so the -640 event that follows
                    // can read the new value.
                    mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).
                            edit().putInt("BATTERY_VALUE", battery_value).commit();

                    Message msg0 = Message.obtain();
                    msg0.what = -640;
                    EventBus.getDefault().post(msg0);

                    // A SetBasicData link hands over to mBTSetBasicDataProcedures. Any other link
                    // sends the basic data from here, so the battery reply is always followed by
                    // the setBasicData step.
                    if (LINK_TYPE == BluetoothMainService.BleLinkType.SetBasicData) {
                        mHandlerThis.postDelayed(mBTSetBasicDataProcedures, 0);
                    } else {
                        // 查询最新的基础信息
                        Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                        // Wire encoding: hour type true→1, right-handed→2 and left→1, weight unit
                        // "kg"→0 and anything else→1; age comes from the birthday measured against
                        // today.
                        int timeMode = mNewAccount.getHourType() ? 1 : 0;
                        int height = mNewAccount.getHeight();
                        int weight = mNewAccount.getWeight();
                        int handedness = mNewAccount.getIsRightHandedness() ? 2 : 1;
                        int weightUnit = "kg".equals(mNewAccount.getWeightUnit()) ? 0 : 1;
                        int age = DateHelper.getAge(mNewAccount.getBirthday(), new Date());
                        mBTRefreshSession.setBasicData(timeMode, height, weight, handedness, weightUnit, age);

                    }
                    break;
                }
                // Daily alarm reply. A failed validation only records the error. Either way the
                // latch is counted down, so the waiting watchdog finishes.
                case 73: {
                    if (!isValidateSuccess) {
                        setBleValidateError();
                    } else {
                        byte[] dailyAlarmBytes = (byte[]) msg.obj;
                        // Byte 1 holds the settings bits, and bytes 2 and 3 hold the hour and
                        // minute.
                        int setting_value = IProductHelper.bytesToInt(dailyAlarmBytes[1]);
                        int hour_value = IProductHelper.bytesToInt(dailyAlarmBytes[2]);
                        int min_value = IProductHelper.bytesToInt(dailyAlarmBytes[3]);
                        if (Common.dailyAlarmDataList == null) {
                            Common.dailyAlarmDataList = new ArrayList<>(1);
                        }
                        DailyAlarmData dailyAlarmData = Common.DailyAlarmDataDB.getDailyAlarm(Common.CurrentAccount.getId());
                        // bit 0: repeat, other bits: alarm week days
                        boolean isRepeat = (setting_value & 1) == 1;
                        // For example 0x03 gives repeat true (bit 0) and enabled true (bit 1). A
                        // value of 0x01 gives repeat true but enabled false, because only bits 1–7
                        // count.
                        boolean isEnable = (setting_value & 0xfe) > 0;
                        // Seconds since midnight: 07:30 gives 7*3600 + 30*60 = 27000.
                        int time = hour_value * 3600 + min_value * 60;
                        // Creates the account's row when none exists. For an existing row the
                        // stored time is replaced only while the alarm is enabled, so disabling it
                        // keeps the last time.
                        if (dailyAlarmData == null) {
                            dailyAlarmData = new DailyAlarmData(null, Common.CurrentAccount.getId().longValue(), time,
                                    isRepeat, setting_value, isEnable);
                        } else {
                            dailyAlarmData.setIsRepeat(isRepeat);
                            dailyAlarmData.setEnable(isEnable);
                            dailyAlarmData.setWeekDaily(setting_value);
                            if (isEnable) {
                                dailyAlarmData.setTime(time);
                            }
                        }
                        // Writes the row and makes it the only entry of Common.dailyAlarmDataList.
                        // SetDailyAlarm later reads entry 0 of that list.
                        Common.DailyAlarmDataDB.insertOrReplace(dailyAlarmData);
                        Common.dailyAlarmDataList.clear();
                        Common.dailyAlarmDataList.add(dailyAlarmData);
                    }
                    mSetEventCounter.countDown();
                    break;
                }
                // Answers this reply by asking for the battery level, the next step of the chain.
                case 160:
                    mBTRefreshSession.getBattery();
                    break;
                // Reply for today's running totals. It is stored as a temporary hourly row and a
                // temporary day row, and then the hourly history read starts.
                case 176: {
                    if (msgPayload != null) {
                        msgPayload.getLong("payload", -1);
                    }

                    byte[] todayData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_NOW_WALK_AND_SLEEP_DATA data length: " + todayData.length);

                    WalkData hourlyWalk = new WalkData();
                    int sleepTimeSecond = 0;
                    // Bytes 1–10 hold five two-byte fields: steps, walk time, calories, distance
                    // and sleep seconds. A reply shorter than 11 bytes gives a zero row instead.
                    if (todayData.length >= 11) {

                        int steps = IProductHelper.bytesToInt(todayData[1], todayData[2]);
                        int walkTime = IProductHelper.bytesToInt(todayData[3], todayData[4]);
                        int burned = IProductHelper.bytesToInt(todayData[5], todayData[6]);
                        int distance = IProductHelper.bytesToInt(todayData[7], todayData[8]);
                        sleepTimeSecond = IProductHelper.bytesToInt(todayData[9], todayData[10]);

                        // 设置数据无效
                        if (walkTime == 0xffff) {
                            // Each field equal to 0xffff is stored as 0.
                            walkTime = 0;
                        }
                        if (burned == 0xffff) {
                            burned = 0;
                        }
                        if (distance == 0xffff) {
                            distance = 0;
                        }
                        if (sleepTimeSecond == 0xffff) {
                            sleepTimeSecond = 0;
                        }

                        hourlyWalk.setAccount(Common.CurrentAccount.getId());
                        hourlyWalk.setSteps((long) steps);
                        hourlyWalk.setBurned((long) burned);
                        hourlyWalk.setDuration((long) walkTime);
                        // Distance arrives in metres and is stored in kilometres, so 2350 becomes
                        // 2.35.
                        hourlyWalk.setDistance((float) distance / 1000);
                        // The row's time is one hour after now, passed through
                        // Common.truncateMinute. The stamp matches the hour that
                        // mWalkHourlyInsertRunnable shifts back by one hour when it builds day
                        // rows.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.HOUR, 1);
                        hourlyWalk.setTime(Common.truncateMinute(calendar.getTime()));
                    }
                    else{
                        hourlyWalk.setAccount(Common.CurrentAccount.getId());
                        hourlyWalk.setSteps(0L);
                        hourlyWalk.setBurned( 0L);
                        hourlyWalk.setDuration( 0L);
                        hourlyWalk.setDistance( (float) 0L);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.HOUR, 1);
                        hourlyWalk.setTime(Common.truncateMinute(calendar.getTime()));
                    }


                    // Copies the id of an existing row for that hour, so insertOrReplace
                    // overwrites it instead of adding a second row.
                    WalkData existedData = Common.WalkDataDB.newInstance(hourlyWalk.getTime());
                    if (existedData != null) {
                        hourlyWalk.setId(existedData.getId());
                    }
                    // prepareBTSession searches only rows with IsTemp 0, so this temporary row
                    // never moves the start of the next hourly read and is replaced by history
                    // later.
                    hourlyWalk.setIsTemp(true);
                    hourlyWalk.setSync(false);

                    Log.d(TAG, "Steps: " + hourlyWalk.getSteps() + " Burned: " + hourlyWalk.getBurned() + " Duration: " + hourlyWalk.getDuration()
                            + " Distance: " + hourlyWalk.getDistance() + " Sleep time:" + sleepTimeSecond + "s"
                            + " Time: " + hourlyWalk.getTime());

                    // Today's day row is built from the same values, stamped with today's
                    // truncated date and marked temporary.
                    WalkDataDay dailyWalk = new WalkDataDay(hourlyWalk.getAccount(), Common.truncateTime(new Date()),
                            hourlyWalk.getSteps(), hourlyWalk.getBurned(),
                            hourlyWalk.getDistance(), hourlyWalk.getDuration(),
                            true, false, null);
                    WalkDataDay existDailyWalk = Common.WalkDataDayDB.newInstance(dailyWalk.getTime());
                    if (existDailyWalk != null) {
                        dailyWalk.setId(existDailyWalk.getId());
                    }
                    dailyWalk.setSync(false);

                    // Both rows are written directly on this thread. Only after that is the hourly
                    // history pass posted.
                    Common.WalkDataDB.insertOrReplace(hourlyWalk);

                    Common.WalkDataDayDB.insertOrReplace(dailyWalk);
                    mHandlerThis.postDelayed(mRefreshWalkHourlyRunnable, 0);

                    break;
                }
                // One hour of walk history. The record time comes from the Bundle payload, or from
                // now when no payload is present.
                case 192: {
                    Long recTime = -1L;
                    if (msgPayload != null) {
                        recTime = msgPayload.getLong("payload", -1);
                    }

                    byte[] hourlyData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_HOURLY_HISTORY_WALK_AND_SLEEP_DATA_C0 data length: " + hourlyData.length);

                    // Needs at least 10 bytes for steps, walk time, calories and distance in bytes
                    // 1–8. A shorter reply is stored as a zero row for the same hour.
                    if (hourlyData.length >= 10) {

                        int steps = IProductHelper.bytesToInt(hourlyData[1], hourlyData[2]);
                        int walkTime = IProductHelper.bytesToInt(hourlyData[3], hourlyData[4]);
                        int burned = IProductHelper.bytesToInt(hourlyData[5], hourlyData[6]);
                        int distance = IProductHelper.bytesToInt(hourlyData[7], hourlyData[8]);
                        IProductHelper.bytesToInt(hourlyData[8], hourlyData[9]);
                        Date dataTime = null;
                        if (recTime > 0) {
                            dataTime = new Date(recTime);
                        } else {
                            dataTime = Common.truncateMinute(new Date());
                        }

                        // 设置数据无效
                        if (steps == 0xffff) {
                            steps = 0;
                        }
                        if (walkTime == 0xffff) {
                            walkTime = 0;
                        }
                        if (burned == 0xffff) {
                            burned = 0;
                        }
                        if (distance == 0xffff) {
                            distance = 0;
                        }

                        // Common.WalkDataDB.newInstance gives the object for that time, and the
                        // fields below are then set on it.
                        WalkData hourlyWalk = Common.WalkDataDB.newInstance(dataTime);
                        hourlyWalk.setAccount(Common.CurrentAccount.getId());
                        hourlyWalk.setSteps((long) steps);
                        hourlyWalk.setBurned((long) burned);
                        hourlyWalk.setDuration((long) walkTime);
                        hourlyWalk.setDistance((float) distance / 1000);
                        hourlyWalk.setTime(dataTime);

                        Log.d(TAG, "Steps: " + hourlyWalk.getSteps() + " Burned: "
                                + hourlyWalk.getBurned() + " Duration: " + hourlyWalk.getDuration()
                                + " Distance: " + hourlyWalk.getDistance() + " Time: " + hourlyWalk.getTime());

                        // The history row is marked non-temporary. prepareBTSession therefore uses
                        // rows like this one to decide where the next sync starts.
                        hourlyWalk.setIsTemp(false);
                        mWalkHourlyInsertList.add(hourlyWalk);
                        // Each reply decrements the counter once. With intervalHours 39 the 39th
                        // reply reaches zero, queues the batch write and starts the sleep pass
                        // with a new latch. Posting the write before the sleep index request makes
                        // the hourly rows land first.
                        if (mWalkHourlyCounter.decrementAndGet() <= 0) {
                            mHandlerThis.post(mWalkHourlyInsertRunnable);
                            mSleepIntervalDoneQuery = new CountDownLatch(1);
                            mHandlerThis.postDelayed(mGetSleepIntervalIndexRunnable, 0);
                        } else if (walkIndex < intervalHours) {
                            mBTRefreshSession.getWalkDataHourly(Common.truncateMinute(lastDatetime.toDate()));
                            lastDatetime.addHours(1);
                            walkIndex++;
                        }

                    } else {
                        Date dataTime = null;
                        if (recTime > 0) {
                            dataTime = new Date(recTime);
                        } else {
                            dataTime = Common.truncateMinute(new Date());
                        }
                        WalkData hourlyWalk = Common.WalkDataDB.newInstance(dataTime);
                        hourlyWalk.setAccount(Common.CurrentAccount.getId());
                        hourlyWalk.setSteps(0L);
                        hourlyWalk.setBurned(0L);
                        hourlyWalk.setDuration(0L);
                        hourlyWalk.setDistance(0f);
                        hourlyWalk.setTime(dataTime);

                        Log.d(TAG, "Steps: " + hourlyWalk.getSteps() + " Burned: "
                                + hourlyWalk.getBurned() + " Duration: " + hourlyWalk.getDuration()
                                + " Distance: " + hourlyWalk.getDistance() + " Time: " + hourlyWalk.getTime());

                        mWalkHourlyInsertList.add(hourlyWalk);
                        if (mWalkHourlyCounter.decrementAndGet() <= 0) {
                            mHandlerThis.post(mWalkHourlyInsertRunnable);
                            mSleepIntervalDoneQuery = new CountDownLatch(1);
                            mHandlerThis.postDelayed(mGetSleepIntervalIndexRunnable, 0);
                        } else if (walkIndex < intervalHours) {
                            mBTRefreshSession.getWalkDataHourly(Common.truncateMinute(lastDatetime.toDate()));
                            lastDatetime.addHours(1);
                            walkIndex++;
                        }
                    }
                    break;
                }
                // One day of walk and sleep history. Only replies of at least 11 bytes are queued,
                // but every reply decrements the daily counter.
                case 208: {
                    Long receivedTime = -1L;
                    if (msgPayload != null) {
                        receivedTime = msgPayload.getLong("payload", -1);
                    }

                    byte[] dailyData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_DAILY_HISTORY_WALK_AND_SLEEP_DATA_D0 data length: " + dailyData.length);

                    if (dailyData.length >= 11) {
                        int steps = IProductHelper.bytesToInt(dailyData[1], dailyData[2]);
                        int walkTime = IProductHelper.bytesToInt(dailyData[3], dailyData[4]);
                        int burned = IProductHelper.bytesToInt(dailyData[5], dailyData[6]);
                        int distance = IProductHelper.bytesToInt(dailyData[7], dailyData[8]);
                        int sleepTime = IProductHelper.bytesToInt(dailyData[9], dailyData[10]);
                        // 设置数据无效
                        if (steps == 0xffff) {
                            steps = 0;
                        }
                        if (walkTime == 0xffff) {
                            walkTime = 0;
                        }
                        if (burned == 0xffff) {
                            burned = 0;
                        }
                        if (distance == 0xffff) {
                            distance = 0;
                        }

                        if (sleepTime == 0xffff) {
                            sleepTime = 0;
                        }

                        // The row's time is the payload time when it is positive, otherwise now.
                        WalkDataDay dailyWalk = Common.WalkDataDayDB.newInstance(receivedTime > 0 ? new Date(receivedTime) : new Date());
                        dailyWalk.setAccount(Common.CurrentAccount.getId());
                        dailyWalk.setSteps((long) steps);
                        dailyWalk.setBurned((long) burned);
                        dailyWalk.setDuration((long) walkTime);
                        dailyWalk.setDistance((float) distance / 1000);
                        dailyWalk.setTime(receivedTime > 0 ? new Date(receivedTime) : new Date());
                        dailyWalk.setIsTemp(false);

                        Log.d(TAG, "Steps: " + dailyWalk.getSteps() + " Burned: "
                                + dailyWalk.getBurned() + " Duration: " + dailyWalk.getDuration()
                                + " Distance: " + dailyWalk.getDistance() + " Sleep time:" + sleepTime + "s"
                                + " Time: " + dailyWalk.getTime());

                        mWalkDailyInsertList.add(dailyWalk);


                        // Queues a day sleep row holding the total sleep seconds, with awake count
                        // and awake time set to zero.
                        SleepDataDay dailySleep = new SleepDataDay();
                        dailySleep.setAccount(Common.CurrentAccount.getId());
                        dailySleep.setSleepTimeSec((long) sleepTime);

                        dailySleep.setTimeDay(Common.truncateTime(receivedTime > 0 ? new Date(receivedTime) : new Date()));
                        dailySleep.setAwakenedCount(0L);
                        dailySleep.setAwakenedTimeSec(0L);

                        msleepDailyInsertList.add(dailySleep);

                    }
                    // When the last expected daily reply arrives, the day rows are written and the
                    // hourly pass starts. Otherwise the next day is requested and
                    // walkDailyLastDatetime moves forward one day.
                    if (mWalkDailyCounter.decrementAndGet() <= 0) {
                        mHandlerThis.post(mWalkDailyInsertRunnable);
                        mHandlerThis.postDelayed(mRefreshWalkHourlyRunnable, 0);
                    } else if (walkDailyIndex < walkDailyIntervalDays) {
                        mBTRefreshSession.getWalkDataDaily(Common.truncateTime(walkDailyLastDatetime.toDate()));
                        walkDailyLastDatetime.addDays(1);
                        walkDailyIndex++;
                    }

                    break;
                }
                // Awake data for one hour mark taken from sleepDate. The reply is stored, and then
                // either the next hour is requested or the sleep pass ends.
                case 194: {
                    Long receivedTime = -1L;
                    if (msgPayload != null) {
                        receivedTime = msgPayload.getLong("payload", -1);
                    }
                    byte[] hourlySleepData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_HOURLY_SLEEP_HISTORY_DATA data length: " + hourlySleepData.length);
                    Date hour;
                    // The row's hour comes from one millisecond before the payload time, passed
                    // through Common.truncateMinute. When no payload is present, now is used.
                    if (receivedTime - 1 < 0) {
                        hour = Common.truncateMinute(new Date());
                    } else {
                        hour = Common.truncateMinute(new Date(receivedTime - 1));
                    }
                    SleepData hourlySleep = Common.SleepDataDB.newInstance(hour);
                    int awakenedCount = 0,
                            awakenedTimeSecond = 0,
                            awakenedStatics = 0;
                    // A 7-byte reply carries awake count, awake seconds and an awake statistics
                    // field. A 5-byte reply has only the first two, and any other length stores
                    // zeros.
                    if (hourlySleepData.length == 7) {
                        awakenedCount = IProductHelper.bytesToInt(hourlySleepData[1], hourlySleepData[2]);
                        awakenedTimeSecond = IProductHelper.bytesToInt(hourlySleepData[3], hourlySleepData[4]);
                        awakenedStatics = IProductHelper.bytesToInt(hourlySleepData[5], hourlySleepData[6]);
                    }
                    else  if(hourlySleepData.length == 5) {
                        awakenedCount = IProductHelper.bytesToInt(hourlySleepData[1], hourlySleepData[2]);
                        awakenedTimeSecond = IProductHelper.bytesToInt(hourlySleepData[3], hourlySleepData[4]);
                        awakenedStatics=0;
                    }
                    else{
                        awakenedCount = 0;
                        awakenedTimeSecond = 0;
                        awakenedStatics = 0;
                    }

                    // 设置数据无效
                    if (awakenedCount == 0xffff) {
                        awakenedCount = 0;
                    }
                    if (awakenedTimeSecond == 0xffff) {
                        awakenedTimeSecond = 0;
                    }
                    if (awakenedStatics == 0xffff) {
                        awakenedStatics = 0;
                    }
                    Log.d(TAG, "BT_CMD_GET_HOURLY_SLEEP_HISTORY_DATA data,awakened count:" + awakenedCount + ",awakened time:" + awakenedTimeSecond + ",awakened statics:" + awakenedStatics);

                    hourlySleep.setAccount(Common.CurrentAccount.getId());
                    hourlySleep.setAwakenedCount((long) awakenedCount);
                    hourlySleep.setAwakenedTimeSec((long) awakenedTimeSecond);
                    hourlySleep.setTimeHour(hour);
                    hourlySleep.setAwakenedStatics(awakenedStatics);
                    mSleepAwakenedInsertList.add(hourlySleep);

                    // When no hours are left, the interval write is posted before the awake write.
                    // The awake write then finds its latch already released instead of blocking
                    // this thread for up to 30 s. The run scan is posted after both writes.
                    if (sleepDate == null || sleepDate.size()==0) {
                        mHandlerThis.post(mSleepIntervalInsertRunnable);
                        if(mSleepAwakenedInsertList.size()>0){
                            mHandlerThis.post(mSleepAwakenedInsertRunnable);

                        }
                        runDate = new ArrayList<>();
                        mHandlerThis.post(new Runnable() {
                            @Override
                            public void run() {
                                mBTRefreshSession.getRunIndex();
                            }
                        });
                    } else {
                        // Sends the next hour in ascending order, because case 76 sorted the list
                        // before it started draining it.
                        mBTRefreshSession.getSleepAwakenedData(sleepDate.remove(0));
                    }
                    break;
                }
                // Reply with the newest sleep interval index. A valid reply resets the per-pass
                // lists and starts the backward scan. Otherwise the sleep part is skipped and the
                // run scan starts.
                case 75: {
                    byte[] indexData = (byte[]) msg.obj;
                    if (isValidateSuccess && indexData.length >= 2) {
                        sleepDailyStaticsDates = new ArrayList<>();
                        final int latestIndex = IProductHelper.bytesToInt(indexData[1]);
                        Log.d(TAG, "BT_CMD_GET_SLEEP_LATEST_INTERVAL_INDEX data index: " + (latestIndex - 1));
                        sleepDate = new ArrayList<>();
                        mHandlerThis.post(new Runnable() {
                            @Override
                            public void run() {
                                // The band numbers records with one byte, and the scan asks for
                                // index - 1, wrapping to 0xff: a latest index of 5 asks for 4, and
                                // 0 asks for 255.
                                mBTRefreshSession.getSleepIntervalTime(latestIndex - 1 < 0 ? 0xff : latestIndex - 1);
                            }
                        });
                    } else {
                        Log.d(TAG, "BT_CMD_GET_SLEEP_LATEST_INTERVAL_INDEX data invalid,ignore");
                        runDate = new ArrayList<>();
                        mHandlerThis.post(new Runnable() {
                            @Override
                            public void run() {
                                mBTRefreshSession.getRunIndex();
                            }
                        });
                    }
                    break;
                }
                // One sleep interval record. Rejecting it (ignoreSleepInterval) stops the backward
                // scan. Skipping it (ignoreSleepData) only leaves it out while the scan goes on to
                // the next lower index.
                case 76: {
                    byte[] sleepIntervalData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SLEEP_INTERVAL_DATA data length: " + sleepIntervalData.length);
                    boolean ignoreSleepInterval = !isValidateSuccess;

                    // Needs 12 bytes: start month, day, hour and minute in bytes 2–5, end in bytes
                    // 6–9, and sleep seconds in bytes 10–11. A shorter or unvalidated reply stops
                    // the scan.
                    if (!ignoreSleepInterval && sleepIntervalData.length >= 12) {
                        DateTime startTime = DateTime.now();
                        DateTime endTime = DateTime.now();
                        final int latestIndex = IProductHelper.bytesToInt(sleepIntervalData[1]);
                        // The fields are applied to the current date and time. A month or day out
                        // of range makes Joda throw IllegalArgumentException, which stops the scan
                        // instead of failing the sync.
                        try {
                            startTime = startTime.withMonthOfYear(IProductHelper.bytesToInt(sleepIntervalData[2]))
                                    .withDayOfMonth(IProductHelper.bytesToInt(sleepIntervalData[3]))
                                    .withHourOfDay(IProductHelper.bytesToInt(sleepIntervalData[4]))
                                    .withMinuteOfHour(IProductHelper.bytesToInt(sleepIntervalData[5]))
                                    .withSecondOfMinute(0)
                                    .withMillisOfSecond(0);

                        } catch (IllegalArgumentException e) {
                            ignoreSleepInterval = true;
                            ExchangeLogHelper.e(TAG, "BT_CMD_GET_SLEEP_INTERVAL_DATA data error:" + e.getLocalizedMessage());
                            LogUtil.error(e, "BT_CMD_GET_SLEEP_INTERVAL_DATA  data error");
                        }
                        if (!ignoreSleepInterval) {
                            Seconds sleepTimes = Seconds.seconds(IProductHelper.bytesToInt(sleepIntervalData[10], sleepIntervalData[11]));
                            endTime = endTime.withMonthOfYear(IProductHelper.bytesToInt(sleepIntervalData[6]))
                                    .withDayOfMonth(IProductHelper.bytesToInt(sleepIntervalData[7]))
                                    .withHourOfDay(IProductHelper.bytesToInt(sleepIntervalData[8]))
                                    .withMinuteOfHour(IProductHelper.bytesToInt(sleepIntervalData[9]))
                                    .withSecondOfMinute(0)
                                    .withMillisOfSecond(0);
                            // The record carries no year, so a month later than the current one is
                            // moved back one year. A December record read in March therefore
                            // belongs to last December.
                            startTime = fixTimeForYearOver(startTime);
                            endTime = fixTimeForYearOver(endTime);
                            ExchangeLogHelper.i(TAG, "BT_CMD_GET_SLEEP_INTERVAL_DATA,index: " + latestIndex + ",start time: " + startTime.toString() + " end time:" + endTime.toString());

                            // skipped records still continue with the next index
                            boolean ignoreSleepData = false;
                            // 数据测试异常
                            if (isInvalidDate(startTime) ||
                                    endTime.getMillis() < Common.CurrentAccount.getInstallTime().getTime()
                                    || endTime.getMillis() < mMinSyncPeriodTime.getTime()) {
                                ignoreSleepInterval = true;
                                if (startTime.getMillis() == invalidTime.getMillis()) {
                                    ExchangeLogHelper.i(TAG, "SLEEP INTERVAL DATA is invalid date,break");
                                } else {
                                    ExchangeLogHelper.i(TAG, "SLEEP INTERVAL DATA eralier than app sync time:" + DateHelper.formatTime(mMinSyncPeriodTime) + ",break");
                                }

                            } else if (sleepTimes.getSeconds() > 18 * 3600 || DateHelper.getTimeDifference(startTime.toDate(), endTime.toDate()) > 18 * 3600 * 1000L) {
                                //跳过本次读取
                                ignoreSleepData = true;
                                ExchangeLogHelper.i(TAG, "SLEEP INTERVAL DATA is invalid,long than 18 hour,ignore.Time:" + sleepTimes.getSeconds());
                            } else {

                                //检测手表系统时间是否被重置,如果重置了,则忽略所有读取数据.

                                LazyList<SleepIntervalData> mWalkDataList = Common.SleepIntervalDB.queryBuilder().where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                        SleepIntervalDataDao.Properties.EndTime.le(Common.truncateMinute(DateTime.now().plusHours(1).toDate())))
                                        .orderDesc(SleepIntervalDataDao.Properties.EndTime).

                                                limit(1).

                                                listLazy();
                                if (mWalkDataList != null && mWalkDataList.size() > 0) {

                                    Date mDateLowerBound = mWalkDataList.get(0).getStartTime();
                                    DateTime lowerBoundDate = new DateTime(mDateLowerBound);
                                    if (!startTime.isAfter(lowerBoundDate) ||
                                            !endTime.isAfter(lowerBoundDate)) {
                                        ignoreSleepInterval = true;
                                        ExchangeLogHelper.i(TAG, "SLEEP INTERVAL DATA is invalid,earlier than " + lowerBoundDate);
                                    }
                                }

                                // A record with the same start and end already in the database, or
                                // the same start and seconds already accepted in this pass, is
                                // skipped without stopping the scan.
                                boolean isExistData = false;
                                if (!ignoreSleepInterval) {
                                    // 数据库中已经存在该时间的记录 开始时间和结束时间相同
                                    if (Common.SleepIntervalDB.queryBuilder().where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                            SleepIntervalDataDao.Properties.StartTime.eq(startTime.toDate()),
                                            SleepIntervalDataDao.Properties.EndTime.eq(endTime.toDate())).
                                            count() > 0) {
                                        isExistData = true;
                                    }
                                    if (!isExistData) {
                                        boolean contains = mSleepIntervalTable.contains(startTime.toDate(), sleepTimes.getSeconds());
                                        if (contains) {
                                            isExistData = true;
                                        }
                                    }
                                    if (isExistData) {
                                        ExchangeLogHelper.i(TAG, "SLEEP INTERVAL DATA is already existed");
                                        ignoreSleepData = true;
                                    }
                                }
                            }
                            if (!ignoreSleepInterval) {
                                if (!ignoreSleepData && !mSleepIntervalTable.contains(startTime.toDate(), sleepTimes.getSeconds())) {
                                    // Collects each affected day once, keyed by the truncated end
                                    // date, so that mSleepAwakenedInsertRunnable rebuilds that
                                    // day's totals.
                                    if (!sleepDailyStaticsDates.contains(Common.truncateTime(endTime.toDate()))) {
                                        sleepDailyStaticsDates.add(Common.truncateTime(endTime.toDate()));
                                    }
                                    SleepIntervalData intervalData = new SleepIntervalData();
                                    intervalData.setAccount(Common.CurrentAccount.getId());
                                    intervalData.setStartTime(startTime.toDate());
                                    intervalData.setEndTime(endTime.toDate());
                                    intervalData.setSleepTimeSec((long) sleepTimes.getSeconds());
                                    // Records the key before queuing the row, so a repeat of the
                                    // same record later in this pass is treated as already
                                    // present.
                                    mSleepIntervalTable.put(startTime.toDate(), sleepTimes.getSeconds(), true);

                                    Interval interval;
                                    // An end that is not after the start gives a zero-length
                                    // interval instead of letting the Interval constructor throw.
                                    if (endTime.isAfter(startTime)) {
                                        interval = new Interval(startTime, endTime);
                                    } else {
                                        interval = new Interval(startTime, startTime);
                                    }

                                    //generate the latest hour overlap interval
                                    MutableInterval intervalHour = new MutableInterval(startTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0), Hours.ONE);

                                    intervalData.setStartAwakenedHour(interval.getStart().toDate());
                                    intervalData.setEndAwakenedHour(interval.getEnd().toDate());

                                    // Adds the end of each overlapping hour as a mark. For
                                    // 23:20–01:10, the windows 23:00, 00:00 and 01:00 overlap,
                                    // giving marks 00:00, 01:00 and 02:00; the 02:00 window does
                                    // not overlap, so the loop stops.
                                    while (interval.overlap(intervalHour) != null) {

                                        Date sleepHour = Common.truncateMinute(intervalHour.getStart().plusHours(1).toDate());
                                        if (!sleepDate.contains(sleepHour)) {

                                            sleepDate.add(sleepHour);

                                        }
                                        intervalHour.setStart(intervalHour.getStart().plusHours(1));
                                        intervalHour.setPeriodAfterStart(Hours.ONE);
                                    }

                                    // Queues the row and asks for the next lower index, posted so
                                    // that this reply finishes first.
                                    mSleepIntervalInsertList.add(intervalData);
                                    mHandlerThis.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBTRefreshSession.getSleepIntervalTime(latestIndex - 1 < 0 ? 0xff : latestIndex - 1);
                                        }
                                    });
                                } else {
                                    // A skipped record still moves the scan on to the next lower
                                    // index.
                                    mHandlerThis.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBTRefreshSession.getSleepIntervalTime(latestIndex - 1 < 0 ? 0xff : latestIndex - 1);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        ignoreSleepInterval = true;
                    }
                    // Once the scan stops, the hour marks are put in time order and their awake
                    // data is requested. When there are none, the latch is released here, the
                    // interval rows are written and the run scan starts.
                    if (ignoreSleepInterval) {
                        mSleepIntervalTable.clear();
                        Collections.sort(sleepDate, new DateSortAscComparator());

                        if (sleepDate.size() != 0) {
                            mBTRefreshSession.getSleepAwakenedData(sleepDate.remove(0));
                        } else {
                            mSleepIntervalDoneQuery.countDown();
                            mHandlerThis.post(mSleepIntervalInsertRunnable);
                            runDate = new ArrayList<>();
                            mHandlerThis.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBTRefreshSession.getRunIndex();
                                }
                            });
                        }
                    }


                    break;
                }
                // Reply with the newest run index. A valid reply starts the backward scan.
                // Otherwise both run flags are set, so runIntervalCompleteTest goes straight on to
                // swim.
                case 80: {
                    byte[] runData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_RUN_INDEX data length: " + runData.length);
                    if (isValidateSuccess && runData.length >= 2) {

                        // Reset per pass so that day totals are rebuilt only for days touched in
                        // this pass.
                        runDailyStaticsDates = new ArrayList<>();

                        final int runIndex = IProductHelper.bytesToInt(runData[1]);
                        mHandlerThis.post(new Runnable() {
                            @Override
                            public void run() {
                                mBTRefreshSession.getRunInterval(runIndex - 1 < 0 ? 0xff : runIndex - 1);
                            }
                        });
                    } else {
                        mRunIntervalComplete.set(true);
                        mRunIntervalDataComplete.set(true);
                        runIntervalCompleteTest();
                    }
                    break;
                }
                // One run interval record. It follows the sleep scan: rejecting stops the scan and
                // starts requesting data for the queued indices, while a record already stored
                // only skips queuing.
                case 81: {
                    byte[] runIntervalData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_RUN_INTERVAL data length: " + runIntervalData.length);
                    boolean ignoreRunInterval = false;
                    // already stored intervals are skipped but reading goes on
                    boolean ignoreRunData = false;

                    if (isValidateSuccess) {
                        if (runIntervalData.length >= 10) {
                            // The record's own index is byte 1. The next request is for that index
                            // minus one, wrapping to 0xff as in the sleep scan.
                            int runInterval = IProductHelper.bytesToInt(runIntervalData[1]);
                            int runIntervalIndex = runInterval - 1;
                            DateTime startTime = null;
                            DateTime endTime = null;
                            try {
                                // Start and end each take month, day, hour and minute from four
                                // bytes (2–5 and 6–9), with seconds fixed to zero.
                                startTime = DateTime.now().withMonthOfYear(IProductHelper.bytesToInt(runIntervalData[2]))
                                        .withDayOfMonth(IProductHelper.bytesToInt(runIntervalData[3]))
                                        .withHourOfDay(IProductHelper.bytesToInt(runIntervalData[4]))
                                        .withMinuteOfHour(IProductHelper.bytesToInt(runIntervalData[5]))
                                        .withSecondOfMinute(0).withMillisOfSecond(0);
                                endTime = DateTime.now().withMonthOfYear(IProductHelper.bytesToInt(runIntervalData[6]))
                                        .withDayOfMonth(IProductHelper.bytesToInt(runIntervalData[7]))
                                        .withHourOfDay(IProductHelper.bytesToInt(runIntervalData[8]))
                                        .withMinuteOfHour(IProductHelper.bytesToInt(runIntervalData[9]))
                                        .withSecondOfMinute(0).withMillisOfSecond(0);

                                startTime = fixTimeForYearOver(startTime);
                                endTime = fixTimeForYearOver(endTime);
                                Log.d(TAG, "BT_CMD_GET_RUN_INTERVAL: start time:" + startTime + ",end time:" + endTime);
                                // 数据测试异常

                                if (startTime.getMillis() == invalidTime.getMillis() ||
                                        endTime.getMillis() < Common.CurrentAccount.getInstallTime().getTime()
                                        || endTime.getMillis() < mMinSyncPeriodTime.getTime()) {
                                    ignoreRunInterval = true;
                                    if (startTime.getMillis() == invalidTime.getMillis()) {
                                        ExchangeLogHelper.i(TAG, "RUN INTERVAL DATA is invalid date,break");
                                    } else {
                                        ExchangeLogHelper.i(TAG, "RUN INTERVAL DATA eralier than app sync time:" + DateHelper.formatTime(mMinSyncPeriodTime) + ",break");
                                    }

                                } else {
                                    // The lower bound is the start of the newest stored run whose
                                    // start is at most one hour ahead. A record whose start or end
                                    // is not after it stops the scan.
                                    LazyList<RunInterval> mRunLatestInterval = Common.RunIntervalDB.queryBuilder().where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                            RunIntervalDao.Properties.StartTime.le(Common.truncateMinute(DateTime.now().plusHours(1).toDate()))).
                                            orderDesc(RunIntervalDao.Properties.StartTime).limit(1).
                                            listLazy();
                                    if (mRunLatestInterval != null && mRunLatestInterval.size() > 0) {

                                        Date mDateLowerBound = mRunLatestInterval.get(0).getStartTime();
                                        DateTime lowerBoundDate = new DateTime(mDateLowerBound);
                                        if (!startTime.isAfter(lowerBoundDate) ||
                                                !endTime.isAfter(lowerBoundDate)) {
                                            ignoreRunInterval = true;
                                        }
                                    }
                                    if (!ignoreRunInterval) {
                                        // 数据库中已经存在该时间的记录 开始时间和结束时间相同
                                        ignoreRunData = Common.RunIntervalDB.queryBuilder().where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                                RunIntervalDao.Properties.StartTime.eq(startTime.toDate()),
                                                RunIntervalDao.Properties.EndTime.eq(endTime.toDate())).
                                                count() > 0;
                                    }
                                }


                            } catch (IllegalArgumentException e) {
                                ignoreRunInterval = true;
                            }
                            // Ends the index scan. The first queued index gets its data request,
                            // and if none were queued the run part completes at once. The break
                            // skips the next-index request below.
                            if (ignoreRunInterval) {
                                mRunIntervalComplete.set(true);
                                if (runDate.size() != 0) {
                                    mBTRefreshSession.getRunIntervalData(runDate.remove(0));
                                } else {
                                    mRunIntervalDataComplete.set(true);
                                    runIntervalCompleteTest();
                                }
                                break;
                            }
                            // Queues the unsaved interval under its index, adds the index to
                            // runDate and marks its end day for rebuilding.
                            if (!ignoreRunData) {
                                if (!runDailyStaticsDates.contains(Common.truncateTime(endTime.toDate()))) {
                                    runDailyStaticsDates.add(Common.truncateTime(endTime.toDate()));
                                }
                                RunInterval interval = new RunInterval();
                                interval.setSync(false);
                                interval.setAccount(Common.CurrentAccount.getId());
                                interval.setStartTime(startTime.toDate());
                                interval.setEndTime(endTime.toDate());
                                mRunIntervalPendingList.add(new AbstractMap.SimpleImmutableEntry<Integer, RunInterval>(runInterval, interval));
                                runDate.add(runInterval);
                            }
                            final int nextIndex = runIntervalIndex < 0 ? 0xff : runIntervalIndex;
                            mBTRefreshSession.getRunInterval(nextIndex);
                        } else {
                            mRunIntervalComplete.set(true);
                            if (runDate.size() != 0) {
                                mBTRefreshSession.getRunIntervalData(runDate.remove(0));
                            } else {
                                mRunIntervalDataComplete.set(true);
                                runIntervalCompleteTest();
                            }
                        }
                    } else {
                        mRunIntervalComplete.set(true);
                        if (runDate.size() != 0) {
                            mBTRefreshSession.getRunIntervalData(runDate.remove(0));
                        } else {
                            mRunIntervalDataComplete.set(true);
                            runIntervalCompleteTest();
                        }
                    }
                    break;
                }
                // Data for one queued run. The matching pending interval and this data row are
                // saved linked to each other, and then the next queued index is requested.
                case 82: {
                    byte[] runIntervalDataData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_RUN_INTERVAL_DATA data length: " + runIntervalDataData.length);
                    if (isValidateSuccess) {
                        if (runIntervalDataData.length >= 10) {
                            // Cleared while this record is stored. It is set again only when
                            // runDate is empty, which marks the run data phase as done.
                            mRunIntervalDataComplete.set(false);
                            int runInterval = IProductHelper.bytesToInt(runIntervalDataData[1]);
                            Log.d(TAG, "Interval data: " + runInterval);

                            RunIntervalData intervalData = new RunIntervalData();
                            intervalData.setSync(false);
                            intervalData.setAccount(Common.CurrentAccount.getId());
                            intervalData.setSteps((long) IProductHelper.bytesToInt(runIntervalDataData[2], runIntervalDataData[3]));
                            intervalData.setDurationSec((long) IProductHelper.bytesToInt(runIntervalDataData[4], runIntervalDataData[5]));
                            intervalData.setDistanceMeter((long) IProductHelper.bytesToInt(runIntervalDataData[6], runIntervalDataData[7]));
                            intervalData.setBurned((long) IProductHelper.bytesToInt(runIntervalDataData[8], runIntervalDataData[9]));

                            // Each field equal to 0xFFFF is stored as 0.
                            if (intervalData.getSteps() == 0xFFFF) {
                                intervalData.setSteps(0l);
                            }
                            if (intervalData.getDurationSec() == 0xFFFF) {
                                intervalData.setDurationSec(0l);
                            }
                            if (intervalData.getDistanceMeter() == 0xFFFF) {
                                intervalData.setDistanceMeter(0l);
                            }
                            if (intervalData.getBurned() == 0xFFFF) {
                                intervalData.setBurned(0l);
                            }

                            Log.d(TAG, "Got run interval data:step:" + intervalData.getSteps() + ",duration:" + intervalData.getDurationSec() + "s,distance:" + intervalData.getDistanceMeter() + "m");
                            RunInterval intervalEntity = null;
                            // Finds the pending interval with the same index. The Integer key
                            // unboxes for == with an int, so values are compared, and the entry is
                            // removed so that it cannot match again.
                            for (Map.Entry<Integer, RunInterval> intervalPair : mRunIntervalPendingList) {
                                Log.d(TAG, "Pending list index: " + String.valueOf(intervalPair.getKey()));
                                if (intervalPair.getKey() == runInterval) {
                                    intervalEntity = intervalPair.getValue();
                                    mRunIntervalPendingList.remove(intervalPair);
                                    break;
                                }
                            }

                            // The data row is inserted first so that it has a key. The interval
                            // then links to it and is inserted, and the data row is updated to
                            // point back, so each side holds the other's key.
                            Common.RunIntervalDataDB.insert(intervalData);
                            if (intervalEntity != null) {
                                intervalEntity.setRunIntervalData(intervalData);
                                Common.RunIntervalDB.insert(intervalEntity);
                                intervalData.setRunInterval(intervalEntity);
                                Common.RunIntervalDataDB.update(intervalData);
                            }
                        }
                    }
                    // Requests the next queued index. When none remain, the run part is tested for
                    // completion, which starts the swim scan.
                    if (runDate.size() != 0) {
                        mBTRefreshSession.getRunIntervalData(runDate.remove(0));
                    } else {
                        mRunIntervalDataComplete.set(true);
                        runIntervalCompleteTest();
                    }
                    break;
                }
                // Reply with the newest swim period index. A valid reply resets the swim day list
                // and starts the backward scan. Otherwise both swim flags are set and the
                // completion check runs.
                case 83: {
                    byte[] swimData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SWIM_INDEX data length: " + swimData.length);
                    if (isValidateSuccess && swimData.length >= 2) {
                        swimDailyStaticsDates = new ArrayList<>();
                        final int latestIndex = IProductHelper.bytesToInt(swimData[1]);
                        mHandlerThis.post(new Runnable() {
                            @Override
                            public void run() {
                                mBTRefreshSession.getSwimInterval(latestIndex - 1 < 0 ? 0xff : latestIndex - 1);
                            }
                        });
                    } else {
                        mSwimIntervalComplete.set(true);
                        mSwimIntervalDataComplete.set(true);
                        swimIntervalCompleteTest();
                    }
                    break;
                }
                // One swim period. It follows the run scan, but the times carry seconds and need
                // 12 bytes.
                case 84: {
                    byte[] swimIntervalData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SWIM_INTERVAL data length: " + swimIntervalData.length);
                    boolean ignoreSwimInterval = false;
                    // already stored intervals are skipped but reading goes on
                    boolean ignoreSwimData = false;

                    if (isValidateSuccess) {
                        if (swimIntervalData.length >= 12) {
                            int swimInterval = IProductHelper.bytesToInt(swimIntervalData[1]);
                            int swimIntervalIndex = swimInterval - 1;
                            DateTime startTime = null;
                            DateTime endTime = null;
                            try {
                                // The seconds bytes (6 and 11) are passed as raw signed bytes,
                                // without IProductHelper.bytesToInt.
                                startTime = DateTime.now().withMonthOfYear(IProductHelper.bytesToInt(swimIntervalData[2]))
                                        .withDayOfMonth(IProductHelper.bytesToInt(swimIntervalData[3]))
                                        .withHourOfDay(IProductHelper.bytesToInt(swimIntervalData[4]))
                                        .withMinuteOfHour(IProductHelper.bytesToInt(swimIntervalData[5]))
                                        .withSecondOfMinute(swimIntervalData[6]).withMillisOfSecond(0);
                                endTime = DateTime.now().withMonthOfYear(IProductHelper.bytesToInt(swimIntervalData[7]))
                                        .withDayOfMonth(IProductHelper.bytesToInt(swimIntervalData[8]))
                                        .withHourOfDay(IProductHelper.bytesToInt(swimIntervalData[9]))
                                        .withMinuteOfHour(IProductHelper.bytesToInt(swimIntervalData[10]))
                                        .withSecondOfMinute(swimIntervalData[11]).withMillisOfSecond(0);

                                startTime = fixTimeForYearOver(startTime);
                                endTime = fixTimeForYearOver(endTime);
                                Log.d(TAG, "BT_CMD_GET_SWIM_INTERVAL: start time:" + startTime + ",end time:" + endTime);
                                // 数据测试异常

                                if (startTime.getMillis() == invalidTime.getMillis() ||
                                        endTime.getMillis() < Common.CurrentAccount.getInstallTime().getTime()
                                        || endTime.getMillis() < mMinSyncPeriodTime.getTime()) {
                                    ignoreSwimInterval = true;
                                    if (startTime.getMillis() == invalidTime.getMillis()) {
                                        ExchangeLogHelper.i(TAG, "SWIM INTERVAL DATA is invalid date,break");
                                    } else {
                                        ExchangeLogHelper.i(TAG, "SWIM INTERVAL DATA eralier than app sync time:" + DateHelper.formatTime(mMinSyncPeriodTime) + ",break");
                                    }

                                } else {
                                    // Unlike runs, the lower bound here is the end time of the
                                    // newest stored period whose end is at most one hour ahead.
                                    LazyList<SwimPeriod> mSwimLatestInterval = Common.SwimIntervalDB.queryBuilder().where(SwimPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                            SwimPeriodDao.Properties.EndTime.le(Common.truncateMinute(DateTime.now().plusHours(1).toDate()))).
                                            orderDesc(SwimPeriodDao.Properties.EndTime).limit(1).
                                            listLazy();
                                    if (mSwimLatestInterval != null && mSwimLatestInterval.size() > 0) {
                                        Date mDateLowerBound = mSwimLatestInterval.get(0).getEndTime();
                                        DateTime lowerBoundDate = new DateTime(mDateLowerBound);
                                        if (!startTime.isAfter(lowerBoundDate) ||
                                                !endTime.isAfter(lowerBoundDate)) {
                                            ignoreSwimInterval = true;
                                        }
                                    }
                                    if (!ignoreSwimInterval) {
                                        // 数据库中已经存在该时间的记录 开始时间和结束时间相同
                                        ignoreSwimData = Common.SwimIntervalDB.queryBuilder().where(SwimPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                                SwimPeriodDao.Properties.StartTime.eq(startTime.toDate()),
                                                SwimPeriodDao.Properties.EndTime.eq(endTime.toDate())).
                                                count() > 0;
                                    }
                                }


                            } catch (IllegalArgumentException e) {
                                ignoreSwimInterval = true;
                            }
                            // Ends the period scan and starts requesting data for the queued
                            // indices, or runs the completion check when none were queued.
                            if (ignoreSwimInterval) {
                                mSwimIntervalComplete.set(true);
                                if (swimPeriodDataIndexList.size() != 0) {
                                    mBTRefreshSession.getSwimIntervalData(swimPeriodDataIndexList.remove(0));
                                } else {
                                    mSwimIntervalDataComplete.set(true);
                                    swimIntervalCompleteTest();
                                }
                                break;
                            }
                            // Queues the unsaved period under its index. That entry stays in
                            // mSwimIntervalPendingList after its data is saved, because segments
                            // look it up later.
                            if (!ignoreSwimData) {
                                if (!swimDailyStaticsDates.contains(Common.truncateTime(endTime.toDate()))) {
                                    swimDailyStaticsDates.add(Common.truncateTime(endTime.toDate()));
                                }
                                SwimPeriod interval = new SwimPeriod();
                                interval.setSync(false);
                                interval.setAccount(Common.CurrentAccount.getId());
                                interval.setStartTime(startTime.toDate());
                                interval.setEndTime(endTime.toDate());
                                mSwimIntervalPendingList.add(new AbstractMap.SimpleImmutableEntry<Integer, SwimPeriod>(swimInterval, interval));
                                swimPeriodDataIndexList.add(swimInterval);
                            }
                            final int nextIndex = swimIntervalIndex < 0 ? 0xff : swimIntervalIndex;
                            mBTRefreshSession.getSwimInterval(nextIndex);
                        } else {
                            mSwimIntervalComplete.set(true);
                            if (swimPeriodDataIndexList.size() != 0) {
                                mBTRefreshSession.getSwimIntervalData(swimPeriodDataIndexList.remove(0));
                            } else {
                                mSwimIntervalDataComplete.set(true);
                                swimIntervalCompleteTest();
                            }
                        }
                    } else {
                        mSwimIntervalComplete.set(true);
                        if (swimPeriodDataIndexList.size() != 0) {
                            mBTRefreshSession.getSwimIntervalData(swimPeriodDataIndexList.remove(0));
                        } else {
                            mSwimIntervalDataComplete.set(true);
                            swimIntervalCompleteTest();
                        }
                    }
                    break;
                }
                // Data for one swim period, needing 11 bytes: lap in byte 2, then stroke count,
                // seconds, distance and calories as two-byte fields.
                case 85: {
                    byte[] swimIntervalDataData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SWIM_INTERVAL_DATA data length: " + swimIntervalDataData.length);
                    if (isValidateSuccess) {
                        if (swimIntervalDataData.length >= 11) {
                            mSwimIntervalDataComplete.set(false);
                            int swimInterval = IProductHelper.bytesToInt(swimIntervalDataData[1]);
                            Log.d(TAG, "Swim event Interval data: " + swimInterval);
                            SwimPeriod intervalData = null;
                            // Finds the period with the same index but leaves it in the queue.
                            // Case 87 needs the saved period, and swimIntervalCompleteTest uses
                            // the queue size.
                            for (Map.Entry<Integer, SwimPeriod> intervalPair : mSwimIntervalPendingList) {
                                Log.d(TAG, "Pending swim event list index: " + String.valueOf(intervalPair.getKey()));
                                if (intervalPair.getKey() == swimInterval) {
                                    intervalData = intervalPair.getValue();
                                    break;
                                }
                            }
                            intervalData.setAccount(Common.CurrentAccount.getId());
                            intervalData.setLap((long) IProductHelper.bytesToInt(swimIntervalDataData[2]));
                            intervalData.setSwiping((long) IProductHelper.bytesToInt(swimIntervalDataData[3], swimIntervalDataData[4]));
                            intervalData.setSecond((long) IProductHelper.bytesToInt(swimIntervalDataData[5], swimIntervalDataData[6]));
                            intervalData.setDistance((long) IProductHelper.bytesToInt(swimIntervalDataData[7], swimIntervalDataData[8]));
                            intervalData.setCalories((long) IProductHelper.bytesToInt(swimIntervalDataData[9], swimIntervalDataData[10]));


                            // Each field equal to 0xFFFF is stored as 0.
                            if (intervalData.getLap() == 0xFFFF) {
                                intervalData.setLap(0l);
                            }
                            if (intervalData.getSwiping() == 0xFFFF) {
                                intervalData.setSwiping(0l);
                            }
                            if (intervalData.getSecond() == 0xFFFF) {
                                intervalData.setSecond(0l);
                            }
                            if (intervalData.getDistance() == 0xFFFF) {
                                intervalData.setDistance(0l);
                            }
                            if (intervalData.getCalories() == 0xFFFF) {
                                intervalData.setCalories(0l);
                            }

                            Log.d(TAG, "Got swim interval data:time:" + DateHelper.formatTime(intervalData.getStartTime()) + "-" + DateHelper.formatTime(intervalData.getEndTime()) + "lap:" + intervalData.getLap() + ",duration:" + intervalData.getSecond() + "s,distance:" + intervalData.getDistance() + "m,calories:" + intervalData.getCalories() + ",swiping:" + intervalData.getSwiping());
                            // Saves the period and keeps the returned key on the object. Case 87
                            // links a segment only to a period whose id is set.
                            intervalData.setId(Common.SwimIntervalDB.insertOrReplace(intervalData));
                        }
                    }
                    // Requests the next queued index, or runs the swim completion check when none
                    // remain.
                    if (swimPeriodDataIndexList.size() != 0) {
                        mBTRefreshSession.getSwimIntervalData(swimPeriodDataIndexList.remove(0));
                    } else {
                        mSwimIntervalDataComplete.set(true);
                        swimIntervalCompleteTest();
                    }
                    break;
                }
                // Reply with the newest swim segment index. A valid reply starts the backward
                // segment scan. Otherwise both segment flags are set and the segment completion
                // check runs.
                case 86: {
                    byte[] swimSegmentData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SWIM_SEGMENT_INDEX data length: " + swimSegmentData.length);
                    if (isValidateSuccess && swimSegmentData.length >= 2) {
                        final int latestIndex = IProductHelper.bytesToInt(swimSegmentData[1]);
                        mHandlerThis.post(new Runnable() {
                            @Override
                            public void run() {
                                mBTRefreshSession.getSwimSegmentInterval(latestIndex - 1 < 0 ? 0xff : latestIndex - 1);
                            }
                        });
                    } else {
                        mSwimSegmentIntervalComplete.set(true);
                        mSwimSegmentIntervalDataComplete.set(true);
                        swimSegmentIntervalCompleteTest();
                    }
                    break;
                }
                // One swim segment. Byte 1 is the segment index and byte 2 the index of the swim
                // period it belongs to. Start time, lap, continue flag, pool length and swim type
                // follow.
                case 87: {
                    byte[] swimSegmentIntervalData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SWIM_SEGMENT_INTERVAL data length: " + swimSegmentIntervalData.length);

                    boolean ignoreSwimSegmentInterval = false;
                    // already stored segments are skipped but reading goes on
                    boolean ignoreSwimSegmentData = false;
                    if (isValidateSuccess) {
                        if (swimSegmentIntervalData.length >= 12) {
                            int swimSegmentInterval = IProductHelper.bytesToInt(swimSegmentIntervalData[1]);
                            int swimEventInterval = IProductHelper.bytesToInt(swimSegmentIntervalData[2]);
                            int swimSegmentIntervalIndex = swimSegmentInterval - 1;
                            DateTime startTime = null;
                            SwimSegmentPeriod interval = new SwimSegmentPeriod();
                            try {
                                // Month and day bytes are increased by one before use, so bytes 2
                                // and 14 give 15 March.
                                startTime = DateTime.now().withMonthOfYear(IProductHelper.bytesToInt(swimSegmentIntervalData[3]) + 1)
                                        .withDayOfMonth(IProductHelper.bytesToInt(swimSegmentIntervalData[4]) + 1)
                                        .withHourOfDay(IProductHelper.bytesToInt(swimSegmentIntervalData[5]))
                                        .withMinuteOfHour(IProductHelper.bytesToInt(swimSegmentIntervalData[6]))
                                        .withSecondOfMinute(swimSegmentIntervalData[7]).withMillisOfSecond(0);


                                startTime = fixTimeForYearOver(startTime);
                                int lap = IProductHelper.bytesToInt(swimSegmentIntervalData[8]);
                                int isContinue = IProductHelper.bytesToInt(swimSegmentIntervalData[9]);
                                int poolLength = IProductHelper.bytesToInt(swimSegmentIntervalData[10]);
                                int swim_type = IProductHelper.bytesToInt(swimSegmentIntervalData[11]);
                                ExchangeLogHelper.i(TAG, "SWIM SEGMENT INTERVAL DATA:start time:" + DateHelper.formatTime(startTime.toDate()) + ",lap:" + lap + ",isContinue:" + (isContinue == 1 ? "true" : "false") + ",pool length:" + poolLength + ",swim type:" + swim_type);

                                interval.setAccount(Common.CurrentAccount.getId());
                                interval.setStartTime(startTime.toDate());
                                interval.setIsContinue((long) isContinue);
                                interval.setPoolLength((long) poolLength);
                                interval.setSwimType((long) swim_type);
                                interval.setLap((long) lap);
                                SwimPeriod intervalData = null;
                                // Looks up the parent period by its index. Without a saved parent
                                // the segment cannot be linked, and the scan stops.
                                for (Map.Entry<Integer, SwimPeriod> intervalPair : mSwimIntervalPendingList) {
                                    if (intervalPair.getKey() == swimEventInterval) {
                                        intervalData = intervalPair.getValue();
                                        break;
                                    }
                                }
                                if (intervalData == null || intervalData.getId() == null) {
                                    ExchangeLogHelper.i(TAG, "找不到游泳事件索引为的事件" + swimEventInterval + ",退出处理");
                                    ignoreSwimSegmentInterval = true;
                                } else {
                                    interval.setPeriodId(intervalData.getId());
                                }


                                // 数据测试异常
                                if (!ignoreSwimSegmentInterval && startTime.getMillis() == invalidTime.getMillis()) {
                                    ignoreSwimSegmentInterval = true;
                                    if (startTime.getMillis() == invalidTime.getMillis()) {
                                        ExchangeLogHelper.i(TAG, "SWIM SEGMENT INTERVAL DATA is invalid date,break");
                                    } else {
                                        ExchangeLogHelper.i(TAG, "SWIM SEGMENT INTERVAL DATA earlier than app install time,break");
                                    }
                                } else if (Common.SwimSegmentIntervaDB.queryBuilder().where(SwimSegmentPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()), SwimSegmentPeriodDao.Properties.StartTime.eq(startTime.toDate())).count() > 0) {
                                    ignoreSwimSegmentData = true;
                                } else {
                                    ignoreSwimSegmentData = false;
                                }

                            } catch (IllegalArgumentException e) {
                                ignoreSwimSegmentInterval = true;
                            }
                            // Ends the segment scan and starts requesting data for the queued
                            // segment indices, or finishes at once when none were queued.
                            if (ignoreSwimSegmentInterval) {
                                mSwimSegmentIntervalComplete.set(true);
                                if (swimSegmentPeriodDataIndexList.size() != 0) {
                                    mBTRefreshSession.getSwimSegmentIntervalData(swimSegmentPeriodDataIndexList.remove(0));
                                } else {
                                    mSwimSegmentIntervalDataComplete.set(true);
                                    swimSegmentIntervalCompleteTest();
                                }
                                break;
                            }

                            // Queues the segment, which already carries its parent period id,
                            // under its own index.
                            if (!ignoreSwimSegmentData) {
                                mSwimSegmentIntervalPendingList.add(new AbstractMap.SimpleImmutableEntry<Integer, SwimSegmentPeriod>(swimSegmentInterval, interval));
                                swimSegmentPeriodDataIndexList.add(swimSegmentInterval);
                            }

                            final int nextIndex = swimSegmentIntervalIndex < 0 ? 0xff : swimSegmentIntervalIndex;
                            mBTRefreshSession.getSwimSegmentInterval(nextIndex);
                        } else {
                            mSwimSegmentIntervalComplete.set(true);
                            if (swimSegmentPeriodDataIndexList.size() != 0) {
                                mBTRefreshSession.getSwimSegmentIntervalData(swimSegmentPeriodDataIndexList.remove(0));
                            } else {
                                mSwimSegmentIntervalDataComplete.set(true);
                                swimSegmentIntervalCompleteTest();
                            }
                        }
                    } else {
                        mSwimSegmentIntervalComplete.set(true);
                        if (swimSegmentPeriodDataIndexList.size() != 0) {
                            mBTRefreshSession.getSwimSegmentIntervalData(swimSegmentPeriodDataIndexList.remove(0));
                        } else {
                            mSwimSegmentIntervalDataComplete.set(true);
                            swimSegmentIntervalCompleteTest();
                        }
                    }
                    break;
                }
                // Data for one queued segment: stroke count, seconds, distance and calories as
                // two-byte fields in bytes 2–9. It is saved with the fields set in case 87.
                case 88: {
                    byte[] swimSegmentIntervalDataData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SWIM_SEGMENT_INTERVAL_DATA data length: " + swimSegmentIntervalDataData.length);
                    if (isValidateSuccess) {
                        if (swimSegmentIntervalDataData.length >= 10) {
                            mSwimSegmentIntervalDataComplete.set(false);
                            int swimSegmentInterval = IProductHelper.bytesToInt(swimSegmentIntervalDataData[1]);
                            Log.d(TAG, "Swim segment Interval data: " + swimSegmentInterval);
                            SwimSegmentPeriod intervalData = null;
                            for (Map.Entry<Integer, SwimSegmentPeriod> intervalPair : mSwimSegmentIntervalPendingList) {
                                if (intervalPair.getKey() == swimSegmentInterval) {
                                    intervalData = intervalPair.getValue();
                                    break;
                                }
                            }
                            intervalData.setSwiping((long) IProductHelper.bytesToInt(swimSegmentIntervalDataData[2], swimSegmentIntervalDataData[3]));
                            intervalData.setSecond((long) IProductHelper.bytesToInt(swimSegmentIntervalDataData[4], swimSegmentIntervalDataData[5]));
                            intervalData.setDistance((long) IProductHelper.bytesToInt(swimSegmentIntervalDataData[6], swimSegmentIntervalDataData[7]));
                            intervalData.setCalories((long) IProductHelper.bytesToInt(swimSegmentIntervalDataData[8], swimSegmentIntervalDataData[9]));

                            // Each field equal to 0xFFFF is stored as 0.
                            if (intervalData.getSwiping() == 0xFFFF) {
                                intervalData.setSwiping(0l);
                            }
                            if (intervalData.getSecond() == 0xFFFF) {
                                intervalData.setSecond(0l);
                            }
                            if (intervalData.getDistance() == 0xFFFF) {
                                intervalData.setDistance(0l);
                            }
                            if (intervalData.getCalories() == 0xFFFF) {
                                intervalData.setCalories(0l);
                            }

                            Log.d(TAG, "Got swim interval data,time:" + DateHelper.formatTime(intervalData.getStartTime()) + ",lap:" + intervalData.getLap() + "isContinue:" + ((intervalData.getIsContinue() == 1L) ? "true" : "false") + ",pool length:" + intervalData.getPoolLength() + ",swim type:" + intervalData.getSwimType() + ",duration:" + intervalData.getSecond() + "s,distance:" + intervalData.getDistance() + "m,calories:" + intervalData.getCalories() + ",swiping:" + intervalData.getSwiping());

                            Common.SwimSegmentIntervaDB.insertOrReplace(intervalData);
                        }
                    }

                    // Requests the next queued segment, or runs the segment completion check,
                    // which rebuilds swim day totals and releases the refresh latch.
                    if (swimSegmentPeriodDataIndexList.size() != 0) {
                        mBTRefreshSession.getSwimSegmentIntervalData(swimSegmentPeriodDataIndexList.remove(0));
                    } else {
                        mSwimSegmentIntervalDataComplete.set(true);
                        swimSegmentIntervalCompleteTest();
                    }
                    break;
                }
                // First reply of the cancel flow. It counts the two-count latch down once and asks
                // for the event, whose 78 reply supplies the second count.
                case -36: {
                    byte[] reminderData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_EVENT_SET_START data length: " + reminderData.length);
                    if (reminderData.length >= 3) {

                    }
                    mCancelEventCounter.countDown();
                    mBTRefreshSession.getEvent();
                    break;
                }
                // Event state reply. With at least 9 bytes the step, time, calorie and distance
                // values are saved to preferences. It counts down both latches, so it ends the
                // get-event and set flows and finishes the cancel flow.
                case 78: {
                    byte[] reminderNotifyData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_EVENT_SET_START data length: " + reminderNotifyData.length);
                    if (reminderNotifyData.length >= 9) {
                        int steps = IProductHelper.bytesToInt(reminderNotifyData[1], reminderNotifyData[2]);
                        int walkTime = IProductHelper.bytesToInt(reminderNotifyData[3], reminderNotifyData[4]);
                        int burned = IProductHelper.bytesToInt(reminderNotifyData[5], reminderNotifyData[6]);
                        int distance = IProductHelper.bytesToInt(reminderNotifyData[7], reminderNotifyData[8]);

                        // 重新本地化事件
                        SharedPreferences preferences = mContext.getSharedPreferences(
                                mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
                        preferences.edit().putInt("EVENT_STEPS", steps)
                                .putInt("EVENT_TIME", walkTime)
                                .putInt("EVENT_CAL", burned)
                                .putInt("EVENT_DIS", distance).commit();
                    }
                    mSetEventCounter.countDown();
                    mCancelEventCounter.countDown();
                    break;
                }
                // Counts down the set latch. The reply content is only logged by length.
                case 106: {
                    byte[] reminderStopData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_EVENT_SET_START data length: " + reminderStopData.length);
                    if (reminderStopData.length >= 3) {

                    }
                    mSetEventCounter.countDown();
                    break;
                }
                // Locator replies only count down the set latch, and the locator watchdog waits on
                // that latch for up to 10 s.
                case -288: {
                    byte[] locatorData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_LOCATOR_SET data length: " + locatorData.length);
                    if (locatorData.length >= 4) {

                    }
                    mSetEventCounter.countDown();
                    break;
                }
                case -144: {
                    byte[] locatorCancelData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_LOCATOR_SET data length: " + locatorCancelData.length);
                    if (locatorCancelData.length >= 4) {

                    }
                    mSetEventCounter.countDown();
                    break;
                }
                // Basic data accepted. On a refresh link it starts the 600 s refresh watchdog and
                // then asks for today's totals. Any other link counts down the set latch.
                case 98: {
                    byte[] basicData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_SET_BASIC_DATA data length: " + basicData.length);
                    if (basicData.length >= 2) {
                        if (LINK_TYPE == BluetoothMainService.BleLinkType.RefreshMainboard) {
                            mHandlerThis.postDelayed(mBTRefreshAllDataPrcedures, 0);
                            mHandlerThis.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBTRefreshSession.getWalkDataNow();
                                }
                            }, 0);
                        } else {
                            mSetEventCounter.countDown();
                        }
                    }
                    break;
                }
                // Both codes share one handler: a failed validation records the error, and the set
                // latch is counted down either way.
                case 101:
                case 163: {
                    byte[] walkGoalData = (byte[]) msg.obj;
                    if (!isValidateSuccess) {
                        setBleValidateError();
                    }
                    mSetEventCounter.countDown();
                    break;
                }
                // Same pattern: the validation result only decides whether an error is recorded
                // before the latch is released.
                case 105: {
                    byte[] alarmData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_SET_DAILY_ALARM data length: " + alarmData.length);
                    if (!isValidateSuccess) {
                        setBleValidateError();
                    }
                    mSetEventCounter.countDown();
                    break;
                }
                case 169: {
                    byte[] scheduleData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_SET_SCHEDULE_ALARM data length: " + scheduleData.length);
                    if (!isValidateSuccess) {
                        setBleValidateError();
                    }
                    mSetEventCounter.countDown();
                    break;
                }
                case 111: {
                    byte[] runReminderData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_SET_RUN_REMINDER data length: " + runReminderData.length);

                    if (!isValidateSuccess) {
                        setBleValidateError();
                    }
                    mSetEventCounter.countDown();
                    break;
                }
                // Answer to the DFU-mode request. A first byte of 0 or 2 sends the session back to
                // a normal refresh, and any other value hands over to DFU. The timer is cancelled
                // so that the timeout does not act as well.
                case 164: {
                    byte[] byteDFUData = (byte[]) msg.obj;
                    int common_value = IProductHelper.bytesToInt(byteDFUData[0]);
                    boolean notSupport = false;
                    if (common_value == 0 || common_value == 2) {
                        notSupport = true;
                    }
                    Log.d(TAG, "BT_CMD_SET_DFU_MODE response:" + common_value);
                    setDFUMode = false;
                    if (mOptTimer != null) {
                        mOptTimer.cancel();
                    }
                    if (notSupport) {
                        mHandlerThis.post(mBTRefreshProcedures);

                    } else {
                        goToDFUProcess();
                    }

                    break;
                }
                case 97: {
                    byte[] swimReminderData = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_SET_SWIM_REMINDER data length: " + swimReminderData.length);

                    if (!isValidateSuccess) {
                        setBleValidateError();
                    }
                    mSetEventCounter.countDown();
                    break;
                }
                // Setting display values is a chain: this reply sends the RUN setting, the 167
                // reply sends the SWIM setting, and the 168 reply releases the latch. A failure at
                // any step records the error and releases the latch at once.
                case 166:
                    //步行显示设定
                    if (!isValidateSuccess) {
                        setBleValidateError();
                        mSetEventCounter.countDown();
                    } else {
                        mBTRefreshSession.setDisplaySetting(Common.DisplaySettingType.RUN, Common.displaySettingCategories.getByType(Common.DisplaySettingType.RUN).getSettingByteValue());
                    }
                    break;
                case 167:
                    if (!isValidateSuccess) {
                        setBleValidateError();
                        mSetEventCounter.countDown();
                    } else {
                        mBTRefreshSession.setDisplaySetting(Common.DisplaySettingType.SWIM, Common.displaySettingCategories.getByType(Common.DisplaySettingType.SWIM).getSettingByteValue());
                    }
                    break;
                case 168:
                    if (!isValidateSuccess) {
                        setBleValidateError();
                        mSetEventCounter.countDown();
                    } else {
                        mSetEventCounter.countDown();
                    }
                    break;
                // Reading display values is the matching chain: this reply stores STEP and asks
                // for RUN, 183 stores RUN and asks for SWIM, and 184 stores SWIM and releases the
                // latch.
                case 182: {
                    //步行显示设定
                    if (!isValidateSuccess) {
                        setBleValidateError();
                        mSetEventCounter.countDown();
                    } else {
                        byte[] stepDisplayGetB = (byte[]) msg.obj;
                        int setting_value = IProductHelper.bytesToInt(stepDisplayGetB[1]);
                        ExchangeLogHelper.i(TAG, String.format("計步显示設定查询:%s", Integer.toBinaryString(setting_value)));

                        Common.displaySettingCategories.getByType(Common.DisplaySettingType.STEP).setSettingByteValue((byte) setting_value);

                        mBTRefreshSession.getDisplaySetting(Common.DisplaySettingType.RUN);
                    }
                    break;
                }
                case 183: {
                    if (!isValidateSuccess) {
                        setBleValidateError();
                        mSetEventCounter.countDown();
                    } else {
                        byte[] runDisplayGetB = (byte[]) msg.obj;
                        int setting_value = IProductHelper.bytesToInt(runDisplayGetB[1]);
                        ExchangeLogHelper.i(TAG, String.format("跑步显示設定查询:%s", Integer.toBinaryString(setting_value)));

                        Common.displaySettingCategories.getByType(Common.DisplaySettingType.RUN).setSettingByteValue((byte) setting_value);

                        mBTRefreshSession.getDisplaySetting(Common.DisplaySettingType.SWIM);
                    }
                    break;
                }
                case 184: {
                    if (!isValidateSuccess) {
                        setBleValidateError();
                        mSetEventCounter.countDown();
                    } else {
                        byte[] swimDisplayGetB = (byte[]) msg.obj;
                        int setting_value = IProductHelper.bytesToInt(swimDisplayGetB[1]);
                        ExchangeLogHelper.i(TAG, String.format("游泳显示設定查询:%s", Integer.toBinaryString(setting_value)));

                        Common.displaySettingCategories.getByType(Common.DisplaySettingType.SWIM).setSettingByteValue((byte) setting_value);
                        mSetEventCounter.countDown();
                    }
                    break;
                }
                // Firmware version reply. The version text is bytes 1 to length-2, read as
                // US-ASCII, which leaves out the first and last byte. An older version than the
                // configured latest file goes to the DFU-mode request; otherwise, or on a bad
                // reply, the normal refresh runs.
                case 187: {
                    byte[] data = (byte[]) msg.obj;
                    Log.d(TAG, "BT_CMD_GET_FIRMWARE_VERSION data length: " + data.length);
                    if (mOptTimer != null) {
                        mOptTimer.cancel();
                    }
                    if (isValidateSuccess && data.length >= 2) {
                        String currentVersion = new String(data, 1, data.length - 2, Charset.forName("US-ASCII"));
                        String newVersion = AppConfig.getInstance().getLastestFirmwareVersion().getFileVersion();
                        boolean needUpdate = FreebeeMETAHelper.isWatchFirmwareVersionOld(currentVersion, newVersion);
                        Log.d(TAG, String.format("BT version:%s,Current version:%s,%s", currentVersion, newVersion, (needUpdate ? "need update" : "not need update")));
                        if (!needUpdate) {
                            mHandlerThis.post(mBTRefreshProcedures);
                        } else {
                            mHandlerThis.post(mBTSetDFUProcedures);
                        }
                    } else {
                        mHandlerThis.post(mBTRefreshProcedures);
                    }


                    break;
                }
                // One schedule alarm group. The alarm is saved or deleted, then the next group is
                // asked for until group 3, after which the latch is released.
                case 185: {
                    if (isValidateSuccess) {
                        byte[] scheduleAlarmBytes = (byte[]) msg.obj;
                        int alarmGroup = IProductHelper.bytesToInt(scheduleAlarmBytes[1]);
                        int alarmEnable = IProductHelper.bytesToInt(scheduleAlarmBytes[2]);
                        int alarmMonth = IProductHelper.bytesToInt(scheduleAlarmBytes[3]);
                        int alarmDay = IProductHelper.bytesToInt(scheduleAlarmBytes[4]);
                        int alarmHour = IProductHelper.bytesToInt(scheduleAlarmBytes[5]);
                        int alarmMin = IProductHelper.bytesToInt(scheduleAlarmBytes[6]);
                        boolean isInvalidData = false;
                        // Treated as empty: a disabled alarm on 1 January at 00:00, a month above
                        // 12, or 255 in hour, minute or enable.
                        if (alarmEnable != 1 && alarmMonth == 1 && alarmDay == 1 && alarmHour == 0 && alarmMin == 0) {
                            isInvalidData = true;
                        } else if (alarmMonth > 12) {
                            isInvalidData = true;
                        } else if (alarmHour == 255 || alarmMin == 255 || alarmEnable == 255) {
                            isInvalidData = true;
                        }


                        if (Common.scheduleAlarmDataList == null) {
                            Common.scheduleAlarmDataList = new HashMap<>();
                        }

                        if (!isInvalidData) {
                            try {
                                // The alarm's year is the current year. An impossible day or month
                                // throws, is caught below, and the alarm is treated as empty.
                                DateTime alarmDate = DateTime.now().withMonthOfYear(alarmMonth)
                                        .withDayOfMonth(alarmDay)
                                        .withHourOfDay(alarmHour).withMinuteOfHour(alarmMin)
                                        .withSecondOfMinute(0)
                                        .withMillisOfSecond(0);
                                ScheduleAlarmData scheduleAlarmData = Common.scheduleAlarmDataList.get(alarmGroup);
                                if (scheduleAlarmData == null) {
                                    scheduleAlarmData = new ScheduleAlarmData(null, Common.CurrentAccount.getId(), alarmDate.toDate(), alarmGroup, alarmEnable == 1, "");
                                } else {
                                    scheduleAlarmData.setDate(alarmDate.toDate());
                                    scheduleAlarmData.setEnable(alarmEnable == 1);
                                }
                                Common.ScheduleAlarmDataDB.insertOrReplace(scheduleAlarmData);
                                Common.scheduleAlarmDataList.put(alarmGroup, scheduleAlarmData);
                            } catch (Exception ex) {
                                LogUtil.error(ex, "convert schedule alarm");
                                isInvalidData = true;
                            }
                        }
                        // An empty or unparsable group deletes any stored alarm for that group and
                        // removes it from the in-memory map.
                        if (isInvalidData) {
                            ScheduleAlarmData scheduleAlarmData = Common.scheduleAlarmDataList.get(alarmGroup);
                            if (scheduleAlarmData != null) {
                                Common.ScheduleAlarmDataDB.delete(scheduleAlarmData);
                            }
                            Common.scheduleAlarmDataList.remove(alarmGroup);
                        }

                        // GetScheduleAlarm starts at group 1, so groups 1, 2 and 3 are read in
                        // turn, and the group 3 reply releases the latch.
                        if (alarmGroup < 3) {
                            mBTRefreshSession.getScheduleAlarm(alarmGroup + 1);
                        } else {
                            mSetEventCounter.countDown();
                        }
                    } else {
                        setBleValidateError();
                        mSetEventCounter.countDown();
                    }
                    break;
                }
                default:
                    break;
            }
            // Always returns true, so every message counts as handled, including the codes that no
            // case matches.
            return true;
        }
    };


    private final Runnable mBTRefreshProcedures = new Runnable() {

        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "Refresh procedure start");
            // Starts the full refresh by sending the current time. The rest of the chain is driven
            // by the replies that follow in mHandlerCallback.
            mBTRefreshSession.setTime(new Date());
        }
    };


    // 查询上次睡眠数据
    private final Runnable mGetSleepIntervalIndexRunnable = new Runnable() {

        @Override
        public void run() {
            // Asks for the newest sleep interval index; the case 75 reply starts the sleep scan.
            mBTRefreshSession.getSleepIntervalLatestIndex();
        }
    };

    /**
     * Orders Date objects by their millisecond value, oldest first. It is used to sort sleepDate
     * before the awake-hour requests.
     */
    class DateSortAscComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            java.util.Date s1 = (java.util.Date) o1;
            java.util.Date s2 = (java.util.Date) o2;
            return s1.getTime() > s2.getTime() ? 1 : (s1.getTime() == s2.getTime() ? 0 : -1);
        }
    }


    /**
     * Runs on the Timer thread when no DFU-mode reply came within 10 s, and continues to the DFU
     * hand-off as if the band had accepted.
     */
    public class setDFUTimerTask extends TimerTask
    {
        public void run()
        {
            ExchangeLogHelper.i(TAG, "set dfu timeout");
            setDFUMode = false;
            goToDFUProcess();
        }

    }

    /**
     * Runs when no version reply came within 5 s. It drops the outstanding request in the session
     * and posts the DFU-mode request 200 ms later, so silence is treated as needing an update.
     */
    public class getFirmwareTimerTask extends TimerTask
    {
        public void run()
        {
            mBTRefreshSession.ignoreLastCommnad();
            mHandlerThis.postDelayed(mBTSetDFUProcedures, 200);
        }

    }

    /**
     * Sends the event end time saved in preferences and waits up to 30 s for a reply that releases
     * the set latch.
     */
    private final Runnable mBTSetEventProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "mBTSetEvent start");

            SharedPreferences settings = mContext.getSharedPreferences(
                    mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            Calendar settime = Calendar.getInstance();
            // A missing "END_TIME" reads as 0, the epoch, which is always in the past and
            // therefore sends setEvent with 0.
            settime.setTimeInMillis(settings.getLong("END_TIME", 0));
            final Date nowDate = new Date();
            final Date goalDate = settime.getTime();

            // The watchdog is submitted before the request is sent, so it is already waiting when
            // the reply arrives.
            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    // A count still above zero means the 30 s wait ran out, or was interrupted,
                    // before the latch was released. Only that case posts -40; otherwise -20
                    // tells the event screen that the event started.
                    if (mSetEventCounter.getCount() != 0) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -40;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -20;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    // Teardown shared by every watchdog: end the service if still connected, clear
                    // the static refreshing flag, leave EventBus, report -14 unless this is a
                    // locator link, and let the looper finish its queue and quit.
                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                            LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg = Message.obtain();
                        msg.what = -14;
                        EventBus.getDefault().post(msg);
                    }

                    quitSafely();
                }
            });

            // An end time already past sends mode 0 with now; a future end time sends mode 1 with
            // that time.
            if (nowDate.after(goalDate)) {
                mBTRefreshSession.setEvent(0, new Date());
            } else {
                mBTRefreshSession.setEvent(1, goalDate);
            }
        }
    };


    private final Runnable mBTLocatorCancelProcedures = new Runnable() {
        @Override
        public void run() {
            // Sends setLocator(0). Its watchdog waits at most 10 s and then tears down without
            // posting a result to the UI.
            ExchangeLogHelper.i(TAG, "mBTLocatorProcedures start");

            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }

                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }
                    quitSafely();
                }
            });

            mBTRefreshSession.setLocator(0);
        }
    };

    private final Runnable mBTLocatorProcedures = new Runnable() {
        @Override
        public void run() {
            // Same as the cancel runnable but sends setLocator(1). The -288 or -144 reply releases
            // the latch.
            ExchangeLogHelper.i(TAG, "mBTLocatorProcedures start");

            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }


                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }
                    quitSafely();
                }
            });

            mBTRefreshSession.setLocator(1);
        }
    };

    private final Runnable mBTCancelEventProcedures = new Runnable() {
        @Override
        public void run() {
            // The end time read here is not sent; the request always uses mode 0 and now. Success
            // needs both counts of mCancelEventCounter, and a timeout posts -40 with the timeout
            // error type.
            ExchangeLogHelper.i(TAG, "mBTCancelEvent start");

            SharedPreferences settings = mContext.getSharedPreferences(
                    mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            Calendar settime = Calendar.getInstance();
            settime.setTimeInMillis(settings.getLong("END_TIME", 0));
            final Date nowDate = new Date();
            final Date goalDate = settime.getTime();

            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCancelEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    if (mCancelEventCounter.getCount() != 0) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -40;
                                msg.arg1 = BluetoothMainService.BleErrorType.TimeoutError.getValue();
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -160;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                            LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg = Message.obtain();
                        msg.what = -14;
                        EventBus.getDefault().post(msg);
                    }
                    quitSafely();
                }
            });

            mBTRefreshSession.setEvent(0, new Date());
        }
    };

    /**
     * Asks the band for its event and waits up to 30 s for the 78 reply. The result is -160 on
     * success and -80 otherwise.
     */
    private final Runnable mBTGetEventProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "mBTGetEvent start");

            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    if (mSetEventCounter.getCount() != 0) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -80;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -160;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                            LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg = Message.obtain();
                        msg.what = -14;
                        EventBus.getDefault().post(msg);
                    }
                    quitSafely();
                }
            });

            mBTRefreshSession.getEvent();
        }
    };

    private final Runnable mBTSetDFUProcedures = new Runnable() {
        @Override
        public void run() {
            // Replaces any running timer before setting the flag and sending the request. The 10 s
            // timer starts only after the request, and it is cancelled by cases -16 and 164.
            ExchangeLogHelper.i(TAG, "set dfu start");
            if(mOptTimer != null)
            {
                mOptTimer.cancel();
                mOptTimer = null;
            }
            setDFUMode=true;
            mBTRefreshSession.setDFUMode();
            mOptTimer = new Timer(true);
            mOptTimer.schedule(new setDFUTimerTask(),1000*10);
        }
    };

    private final Runnable mBTCheckFirmwareProcedures = new Runnable() {
        @Override
        public void run() {
            // Sends the version request first and then starts a 5 s timer. Case 187 cancels the
            // timer; otherwise getFirmwareTimerTask moves on to the DFU-mode request.
            ExchangeLogHelper.i(TAG, "Check firmare start");
            mBTRefreshSession.getFirmwareVersion();
            if(mOptTimer != null)
            {
                mOptTimer.cancel();
                mOptTimer = null;
            }
            mOptTimer = new Timer(true);
            mOptTimer.schedule(new getFirmwareTimerTask(),1000*5);
        }
    };

    private final Runnable mBTRefreshAllDataPrcedures = new Runnable() {
        @Override
        public void run() {
            // Only a refresh link starts this watchdog. It is posted by the basic-data reply, so
            // the 600 s wait covers all the history reading that follows.
            if (LINK_TYPE == BluetoothMainService.BleLinkType.RefreshMainboard) {
                mKillerExecutor.submit(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mComponentCounter.await(600, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            mIsRefreshing.set(false);
                            e.printStackTrace();
                        }

                        // Success needs the component latch at zero and no stored error. On a
                        // timeout with no error recorded, a -1280 Message with the timeout error
                        // type is built so the UI always receives a cause.
                        if (mComponentCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "Refresh complete");
                                    Message msg = Message.obtain();
                                    msg.what = -10;
                                    EventBus.getDefault().post(msg);
                                }
                            });
                        } else {
                            if (bleConnectErrorMsg == null) {
                                bleConnectErrorMsg = Message.obtain();
                                bleConnectErrorMsg.what = -1280;
                                bleConnectErrorMsg.arg1 = BluetoothMainService.BleErrorType.TimeoutError.getValue();
                            }
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "COMMUNICATE ERROR:TimeoutError");
                                    EventBus.getDefault().post(bleConnectErrorMsg);
                                }
                            });
                        }

                        // Unlike the other watchdogs, it ends the service without checking the
                        // connection. The whole teardown is skipped when there is no session.
                        if (mBTRefreshSession != null) {
                            mBTRefreshSession.finishService();
                            mIsRefreshing.set(false);

                            if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                                EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                            }

                            if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                                    LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                                Message msg = Message.obtain();
                                msg.what = -14;
                                EventBus.getDefault().post(msg);
                            }
                            quitSafely();
                        }
                    }
                });

            }
        }
    };

    private final Runnable mBTSetBasicDataProcedures = new Runnable() {
        @Override
        public void run() {

            // The refresh link gets no watchdog here, because its basic-data reply continues into
            // the refresh under its own watchdog.
            if(LINK_TYPE != BluetoothMainService.BleLinkType.RefreshMainboard) {
                mKillerExecutor.submit(new Runnable() {
                    public void run() {
                        try {
                            mSetEventCounter.await(30, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            mIsRefreshing.set(false);
                            e.printStackTrace();
                        }
                        if (mSetEventCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                    Message msg = Message.obtain();
                                    msg.what = -20;
                                    EventBus.getDefault().post(msg);
                                }
                            });
                        } else {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                    Message msg = Message.obtain();
                                    msg.what = -80;
                                    EventBus.getDefault().post(msg);
                                }
                            });
                        }

                        if (mBTRefreshSession != null && mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                        mIsRefreshing.set(false);

                        if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                            EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                        }

                        if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                            Message msg0 = Message.obtain();
                            msg0.what = -14;
                            EventBus.getDefault().post(msg0);
                        }

                        quitSafely();
                    }
                });
            }

            ExchangeLogHelper.i(TAG, "Refresh procedure start");

            // Sends the same six values as the battery reply does, read from the current account
            // row.
            Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
            int hourType = mNewAccount.getHourType() ? 1 : 0;
            int height = mNewAccount.getHeight();
            int weight = mNewAccount.getWeight();
            int rightHandedness = mNewAccount.getIsRightHandedness() ? 2 : 1;
            int imperial = "kg".equals(mNewAccount.getWeightUnit()) ? 0 : 1;
            int age = DateHelper.getAge(mNewAccount.getBirthday(), new Date());
            mBTRefreshSession.setBasicData(hourType, height, weight, rightHandedness, imperial, age);
        }
    };

    private final Runnable mBTSetWalkGoalProcedures = new Runnable() {
        @Override
        public void run() {
            // Waits for the 101 or 163 reply. The result is -20 only when the latch reached zero
            // and no validation error was stored.
            mKillerExecutor.submit(new Runnable() {
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    if (mSetEventCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -20;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -80;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null && mBTRefreshSession.isBluetoothConnected()) {
                        ExchangeLogHelper.i(TAG, "Killing self...");
                        mBTRefreshSession.finishService();
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg0 = Message.obtain();
                        msg0.what = -14;
                        EventBus.getDefault().post(msg0);
                    }
                    quitSafely();
                }
            });

            ExchangeLogHelper.i(TAG, "Refresh procedure start");

            // The goal comes from the freshly loaded account row, not from the cached account.
            Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();

            int walkGoal = mNewAccount.getWalkGoal();
            mBTRefreshSession.setWalkGoal(walkGoal);
        }
    };

    private final Runnable mBTSetSyncProcedures = new Runnable() {
        @Override
        public void run() {

            // One watchdog covers every single-setting link. On failure arg1 carries the stored
            // error type, or 0 when none was recorded.
            mKillerExecutor.submit(new Runnable() {
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    if (mSetEventCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "BT Set transition success");
                                Message msg = Message.obtain();
                                msg.what = -20;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "BT Set transition fail");
                                Message msg = Message.obtain();
                                msg.what = -80;
                                msg.arg1 = (bleConnectErrorMsg != null) ? bleConnectErrorMsg.arg1 : 0;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null && mBTRefreshSession.isBluetoothConnected()) {
                        ExchangeLogHelper.i(TAG, "Killing self...");
                        mBTRefreshSession.finishService();
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)) {
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg0 = Message.obtain();
                        msg0.what = -14;
                        EventBus.getDefault().post(msg0);
                    }
                    quitSafely();
                }
            });

            // Each branch sends one request. Its reply, or the last reply of its chain, releases
            // mSetEventCounter.
            if (LINK_TYPE == BluetoothMainService.BleLinkType.SetReminder) {
                ExchangeLogHelper.i(TAG, "set run remider");
                Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                int remindType = mNewAccount.getReminderType();
                float rValue = 0;
                if (remindType == Common.Reminders.DISTANCE.intValue()) {
                    float total = 5 + mNewAccount.getReminderDistance();
                    // The distance is 5 plus the setting, in tenths of a kilometre, rounded down
                    // to a half kilometre and sent in metres: a setting of 8 gives total 13,
                    // 1.3/0.5 = 2.6 → 2, so 2 * 0.5 * 1000 = 1000.
                    rValue = (float) ((int) ((total * 0.1f) / 0.5f) * 0.5f) * 1000;
                } else if (remindType == Common.Reminders.TIME.intValue()) {
                    // The time is 5 plus the setting in minutes, sent in seconds: a setting of 10
                    // gives 900. Any other type is sent as type 0 with value 0.
                    rValue = (5 + mNewAccount.getReminderTime()) * 60;
                } else {
                    remindType = 0;
                }

                mBTRefreshSession.setReminder(remindType, (int) rValue);

            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetSwimReminder) {
                ExchangeLogHelper.i(TAG, "set swim reminder start");
                Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                int remindType = mNewAccount.getSwimReminderType();
                float rValue = 0;
                // Distance and lap go as stored, and time goes from minutes to seconds. An unknown
                // type keeps its value and is sent with 0.
                if (remindType == Common.SwimReminders.DISTANCE.intValue()) {
                    rValue = mNewAccount.getSwimReminderDistance();
                } else if (remindType == Common.SwimReminders.TIME.intValue()) {
                    rValue = mNewAccount.getSwimReminderTime() * 60;
                } else if (remindType == Common.SwimReminders.LAP.intValue()) {
                    rValue = mNewAccount.getSwimReminderLap();
                }
                mBTRefreshSession.setSwimReminder(remindType, (int) rValue);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetPoolLength) {
                ExchangeLogHelper.i(TAG, "set pool length start");
                Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                int rValue = mNewAccount.getPoolLength();
                mBTRefreshSession.setPoolLength(rValue);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetDisplaySetting) {
                ExchangeLogHelper.i(TAG, "get display setting");
                mBTRefreshSession.getDisplaySetting(Common.DisplaySettingType.STEP);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetDisplaySetting) {
                ExchangeLogHelper.i(TAG, "set display setting");
                mBTRefreshSession.setDisplaySetting(
                        Common.DisplaySettingType.STEP,
                        Common.displaySettingCategories.getByType(Common.DisplaySettingType.STEP).getSettingByteValue());
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetDailyAlarm) {
                ExchangeLogHelper.i(TAG, "get daily alarm setting");
                mBTRefreshSession.getDailyAlarm();
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetDailyAlarm) {
                ExchangeLogHelper.i(TAG, "set daily alarm setting");
                // Needs Common.dailyAlarmDataList to hold at least one entry. A disabled alarm
                // sends 0 as its day bits while keeping its time.
                int weekDaily = Common.dailyAlarmDataList.get(0).getEnable() ? Common.dailyAlarmDataList.get(0).getWeekDaily() : 0;
                mBTRefreshSession.setDailyAlarm(weekDaily, Common.dailyAlarmDataList.get(0).getTime());
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetScheduleAlarm) {
                ExchangeLogHelper.i(TAG, "get schedule alarm");
                mBTRefreshSession.getScheduleAlarm(1);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetScheduleAlarm) {
                ExchangeLogHelper.i(TAG, "set schedule alarm");
                // A group missing from the map is sent with 0xFF and 0, which clears it on the
                // band.
                ScheduleAlarmData scheduleAlarmData = Common.scheduleAlarmDataList.get(Common.currentScheduleAlarmDataIndex);
                if (scheduleAlarmData == null) {
                    mBTRefreshSession.setScheduleAlarm(Common.currentScheduleAlarmDataIndex, 0xFF, 0);
                } else {

                    int enable = scheduleAlarmData.getEnable() ? 1 : 0;
                    mBTRefreshSession.setScheduleAlarm(
                            scheduleAlarmData.getGroup(),
                            enable,
                            scheduleAlarmData.getDate().getTime());
                }
            }
        }
    };

    private final Runnable mRefreshWalkHourlyRunnable = new Runnable() {

        @Override
        public void run() {
            // Counts hours from mWalkHourlyDBLastTime to now, both through Common.truncateMinute.
            // From yesterday 00:00 to today 14:00 that is 38 + 1 = 39 requests, so the current
            // hour is included.
            lastDatetime = new MutableDateTime(Common.truncateMinute(mWalkHourlyDBLastTime).getTime());
            MutableDateTime newDateTime = new MutableDateTime(Common.truncateMinute(new Date()));
            intervalHours = Hours.hoursBetween(lastDatetime, newDateTime).getHours() + 1;

            // The counter and the index both work off intervalHours: the counter ends the pass
            // after that many replies, and the index stops new requests after that many sends.
            mWalkHourlyCounter.set(intervalHours);

            walkIndex = 0;
            // Sends the first hour and moves lastDatetime forward. When intervalHours is not
            // positive, the hourly read is skipped and the sleep pass starts directly.
            if (walkIndex < intervalHours) {
                mBTRefreshSession.getWalkDataHourly(Common.truncateMinute(lastDatetime.toDate()));
                lastDatetime.addHours(1);
                walkIndex++;
            } else {
                mSleepIntervalDoneQuery = new CountDownLatch(1);
                mHandlerThis.postDelayed(mGetSleepIntervalIndexRunnable, 0);
            }

        }
    };

    /**
     * Static, so callers can ask whether any instance's exchange is running before starting
     * another.
     */
    public static boolean isRefreshing() {
        return mIsRefreshing.get();
    }

    /**
     * Writes the hourly batch in one transaction and then rebuilds day rows from the stored hourly
     * rows for every day the batch touched.
     */
    private final Runnable mWalkHourlyInsertRunnable = new Runnable() {
        public void run() {
            if (mWalkHourlyInsertList.size() > 0) {
                ExchangeLogHelper.i(TAG,"Walk hourly data insert " + mWalkHourlyInsertList.size() + " data");

                Common.WalkDataDB.insertOrReplaceInTx(mWalkHourlyInsertList, false);

                // The daily queue is emptied first, so it holds only the day rows rebuilt below.
                mWalkDailyInsertList.clear();
                Date
                        minTime = null,
                        maxTime = null;

                // Finds the earliest and latest hour in the batch; both are then truncated to
                // their day.
                for (WalkData walkData : mWalkHourlyInsertList) {
                    if(minTime == null){
                        minTime = walkData.getTime();
                    }else{
                        if(minTime.compareTo(walkData.getTime()) > 0){
                            minTime = walkData.getTime();
                        }
                    }
                    if(maxTime == null){
                        maxTime = walkData.getTime();
                    }else{
                        if(maxTime.compareTo(walkData.getTime()) < 0){
                            maxTime = walkData.getTime();
                        }
                    }
                }

                mWalkHourlyInsertList.clear();

                if(minTime != null && maxTime != null){
                    minTime = Common.truncateTime(minTime);
                    maxTime = Common.truncateTime(maxTime);
                }

                // Covers each day from the first to the last, both included: a batch from Monday
                // 22:00 to Tuesday 03:00 rebuilds two days.
                for(int i = 0; i <= DateHelper.getDaysDifference(minTime, maxTime); i++){
                    // Takes the hourly rows from 01:00 of the day to midnight of the next, newest
                    // first. This matches rows stamped at the end of their hour.
                    List<WalkData> daylist = Common.WalkDataDB.queryBuilder()
                            .where(WalkDataDao.Properties.Time.between(DateHelper.add(DateHelper.addDays(minTime, i), DateHelper.DayUnit.Hour, 1), DateHelper.addDays(minTime, i + 1)))
                            .orderDesc(WalkDataDao.Properties.Time)
                            .list();

                    int j = 0;
                    // Walks down from the newest row and skips rows with 65535 steps or fewer
                    // steps than the next older row. The first remaining row becomes the day row.
                    // For 23:00=500, 22:00=800, 21:00=700 the 23:00 row is skipped and 800 is
                    // kept.
                    for(WalkData walkData : daylist){
                        if(walkData.getSteps().longValue() == 65535L
                                || (
                                    daylist.size() != j + 1
                                    && daylist.get(j+1) != null
                                    && walkData.getSteps() < daylist.get(j+1).getSteps()
                                )
                        ){
                            j++;
                        }else{
                            //非垃圾数据
                            WalkDataDay walkDataDay = new WalkDataDay(walkData.getAccount(), Common.truncateTime(DateHelper.add(walkData.getTime(), DateHelper.DayUnit.Hour, -1))
                                                , walkData.getSteps()
                                                , walkData.getBurned()
                                                , walkData.getDistance()
                                                , walkData.getDuration()
                                                , walkData.getIsTemp()
                                                , false
                                                , null);
                            // Reuses the id of an existing day row so the write replaces it.
                            WalkDataDay walkDataDay1 = Common.WalkDataDayDB.newInstance(walkDataDay.getTime());
                            if(walkDataDay1 != null){
                                walkDataDay.setId(walkDataDay1.getId());
                            }
                            mWalkDailyInsertList.add(walkDataDay);
                            break;
                        }
                    }
                }

                // Posted, not run inline, so the daily write runs after this Runnable finishes on
                // the same thread.
                mHandlerThis.postDelayed(mWalkDailyInsertRunnable,0);
            } else {
                Log.w(TAG, "Walk hourly data Insert list empty");
            }
        }
    };

    private final Runnable mRefreshWalkDailyRunnable = new Runnable() {
        public void run() {
            // Counts whole days from the first day to fetch up to today. From three days ago it
            // sends 3 requests, and from today it sends none and goes straight to the hourly pass.
            walkDailyLastDatetime = new MutableDateTime(Common.truncateTime(mWalkDailyDBLastTime).getTime());
            MutableDateTime
                    nowDateTime = new MutableDateTime(Common.truncateTime(new Date()));

            walkDailyIntervalDays = Days.daysBetween(walkDailyLastDatetime, nowDateTime).getDays();
            mWalkDailyCounter.set(walkDailyIntervalDays);
            walkDailyIndex = 0;

            if(walkDailyIndex < walkDailyIntervalDays){
                mBTRefreshSession.getWalkDataDaily(Common.truncateMinute(walkDailyLastDatetime.toDate()));
                walkDailyLastDatetime.addDays(1);
                walkDailyIndex++;
            }else{
                mHandlerThis.postDelayed(mRefreshWalkHourlyRunnable, 0);
            }
        }
    };

    private final Runnable mWalkDailyInsertRunnable = new Runnable() {
        public void run() {
            if (mWalkDailyInsertList.size() > 0) {
                ExchangeLogHelper.i(TAG,"Walk daily data insert " + mWalkDailyInsertList.size() + " data");

                // Writes all queued day rows in one transaction and then empties the queue.
                Common.WalkDataDayDB.insertOrReplaceInTx(mWalkDailyInsertList, false);

                mWalkDailyInsertList.clear();

            } else {
                ExchangeLogHelper.i(TAG,"Walk daily data Insert list empty");
            }


            // The day sleep rows queued by case 208 are only emptied here.
            if (msleepDailyInsertList.size() > 0) {
                msleepDailyInsertList.clear();
            }
        }
    };

    private final Runnable mSleepIntervalInsertRunnable = new Runnable() {
        public void run() {
            if (mSleepIntervalInsertList.size() > 0) {
                ExchangeLogHelper.i(TAG,"Sleep Interval data insert " + mSleepIntervalInsertList.size() + " data");

                // Writes the accepted sleep intervals in one transaction before the latch is
                // released.
                Common.SleepIntervalDB.insertOrReplaceInTx(mSleepIntervalInsertList, false);

                mSleepIntervalInsertList.clear();
            } else {
                ExchangeLogHelper.i(TAG,"Sleep interval data Insert list empty");
            }

            // Releases the awake-row write. Counting down twice, as the end of the case 76 chain
            // can do, has no further effect.
            mSleepIntervalDoneQuery.countDown();
        }
    };

    private final Runnable mSleepAwakenedInsertRunnable = new Runnable() {
        public void run() {
            try
            {
                // Blocks this looper until the interval rows are written, or for at most 30 s. The
                // posting order in case 194 makes the latch already released by the time this
                // runs.
                mSleepIntervalDoneQuery.await(30, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if (mSleepAwakenedInsertList.size() > 0) {
                ExchangeLogHelper.i(TAG,"Sleep awakened data insert " + mSleepAwakenedInsertList.size() + " data");

                Common.SleepDataDB.insertOrReplaceInTx(mSleepAwakenedInsertList, false);

                mSleepAwakenedInsertList.clear();
            } else {
                Log.w(TAG, "Sleep awakened data Insert list empty");
            }

            // For each affected day, the sleep seconds of the intervals ending that day are
            // summed, plus the awake seconds and counts of the hour rows between each interval's
            // start and end. The stored or new day row is then written.
            if (sleepDailyStaticsDates.size() > 0) {
                ExchangeLogHelper.i(TAG,"重新统计每天睡眠数据");
                List<SleepDataDay> staticsSleepDays = new ArrayList<>();

                int
                        sleepTime,
                        awakenedTime,
                        awakenedCount;

                for(Date date : sleepDailyStaticsDates){
                    // Loads the account's existing row for that day, or starts a new one stamped
                    // with the date.
                    SleepDataDay sleepDataDay = (SleepDataDay)Common.SleepDataDailyDB.queryBuilder()
                            .where(SleepDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())
                                , SleepDataDayDao.Properties.TimeDay.eq(Common.truncateTime(date)))
                            .unique();
                    if( sleepDataDay == null ){
                        sleepDataDay = new SleepDataDay();
                        sleepDataDay.setAccount(Common.CurrentAccount.getId());
                        sleepDataDay.setTimeDay(date);
                    }
                    sleepTime = 0;
                    awakenedTime = 0;
                    awakenedCount = 0;
                    // The intervals come from the database, not from this pass only, so the day
                    // total includes intervals stored by earlier syncs.
                    List<SleepIntervalData> sleepIntervalDataList = Common.SleepIntervalDB.queryBuilder()
                            .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId())
                                , SleepIntervalDataDao.Properties.EndTime.between(date, Common.truncateTimeEndDay(date)))
                            .orderDesc(SleepIntervalDataDao.Properties.EndTime)
                            .listLazy();
                    for(SleepIntervalData sleepIntervalData : sleepIntervalDataList){
                        sleepTime += sleepIntervalData.getSleepTimeSec();
                        List<SleepData> sleepDataList = Common.SleepDataDB.queryBuilder()
                                .where(SleepDataDao.Properties.Account.eq(Common.CurrentAccount.getId())
                                    , SleepDataDao.Properties.TimeHour.between(Common.truncateMinute(sleepIntervalData.getStartTime())
                                        , sleepIntervalData.getEndTime()))
                                .listLazy();
                        for(SleepData sleepData : sleepDataList){
                            awakenedTime += sleepData.getAwakenedTimeSec();
                            awakenedCount += sleepData.getAwakenedCount();
                        }
                    }

                    sleepDataDay.setSleepTimeSec((long) sleepTime);
                    sleepDataDay.setAwakenedTimeSec((long) awakenedTime);
                    sleepDataDay.setAwakenedCount((long) awakenedCount);
                    sleepDataDay.setSync(false);

                    staticsSleepDays.add(sleepDataDay);
                }

                // Writes all rebuilt days in one transaction, then clears the date list for the
                // next pass.
                Common.SleepDataDailyDB.insertOrReplaceInTx(staticsSleepDays);

                sleepDailyStaticsDates.clear();
            }
        }
    };


    /**
     * Stores the context, UI handler, session stub and link type. The session is prepared only
     * once the looper exists.
     */
    protected BluetoothRefreshThread(String name, IBluetoothSession bt_session, Handler uiHandler, Context context, BluetoothMainService.BleLinkType link_type) {
        super(name);

        ExchangeLogHelper.i(TAG,"BluetoothRefreshThread start");

        // Registers for EventBus before anything else, so a -18 Message can stop the exchange.
        if(!EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)){
            EventBus.getDefault().register(BluetoothRefreshThread.this);
        }

        if (mBTRefreshSession != null && mBTRefreshSession.isBluetoothConnected()) {
            ExchangeLogHelper.i(TAG,"Killing self...");
            mBTRefreshSession.finishService();
            mIsRefreshing.set(false);
        }

        mContext = context;

        LINK_TYPE = link_type;


        mUIHandler = uiHandler;

        mBTRefreshSession = bt_session;

        // Prepares the session here only if the looper is already running. Otherwise
        // onLooperPrepared does it after start().
        if (mLooperReady) {
            prepareBTSession();
        }

        // Every link except the two locator ones announces its start with a -28 Message. These are
        // the same links that later post -14 on teardown.
        if (           LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet
                && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel ) {
            /*
            Send refresh begin message to EventBus
             */
            Message msg = Message.obtain();
            msg.what = -28;

            EventBus.getDefault().post(msg);
        }
    }

    /**
     * Factory that names the thread "BTRefreshThread"; the caller still has to call start().
     */
    public static BluetoothRefreshThread create(IBluetoothSession btStubSession, Handler uiHandler, Context context, BluetoothMainService.BleLinkType link_type) {
        return new BluetoothRefreshThread("BTRefreshThread", btStubSession, uiHandler, context, link_type);
    }


    /**
     * EventBus callback. A -18 Message stops the exchange with the same teardown as a watchdog but
     * posts no result. It does nothing when there is no session.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            case -18:
                if (mBTRefreshSession != null) {
                    mBTRefreshSession.finishService();
                    mIsRefreshing.set(false);

                    if(EventBus.getDefault().isRegistered(BluetoothRefreshThread.this)){
                        EventBus.getDefault().unregister(BluetoothRefreshThread.this);
                    }

                    if (                LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet
                            && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel ) {
                        Message msg0 = Message.obtain();
                        msg0.what = -14;

                        EventBus.getDefault().post(msg0);
                    }

                    ExchangeLogHelper.i(TAG,"BluetoothRefreshThread exit");

                    quitSafely();
                }
                break;
        }
    }

    @Override
    protected void onLooperPrepared() {
        // Marks the looper as ready and prepares the session now that getLooper() returns a usable
        // looper for the handler.
        mLooperReady = true;
        if (mBTRefreshSession != null) {
            prepareBTSession();
        }
    }

    /**
     * Once the looper has quit, nothing submits a watchdog any more, so the watchdog thread ends
     * with the last one.
     */
    @Override
    public void run() {
        // Runs the looper until a quitSafely call and then shuts down the watchdog executor.
        super.run();
        mKillerExecutor.shutdown();
    }

    /**
     * Binds the session to this thread's handler, works out where the walk reads start and the
     * oldest allowed history time, and then connects. The connect reply drives everything else.
     */
    private void prepareBTSession() {
        ExchangeLogHelper.init();

        if (mBTRefreshSession != null) {
            // Clears any error from an earlier exchange so it does not mark this one as failed.
            bleConnectErrorMsg = null;
            mIsRefreshing.set(true);
            mHandlerThis = new Handler(getLooper(), mHandlerCallback);
            // Replaces the stub with the session returned by newSession for this handler. A null
            // result only logs, and nothing further runs.
            mBTRefreshSession = mBTRefreshSession.newSession(new Messenger(mHandlerThis));
            if (mBTRefreshSession != null) {
                Log.d(TAG, "Service connected");

                /*
                Hourly
                 */
                LazyList<WalkData> walkHourlyList = Common.WalkDataDB.queryBuilder()
                        .where(WalkDataDao.Properties.IsTemp.eq(0))
                                .orderDesc(WalkDataDao.Properties.Time)
                                .limit(1)
                                .listLazy();

                if (walkHourlyList != null && walkHourlyList.size() > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(walkHourlyList.get(0).getTime());
                    cal.add(java.util.Calendar.HOUR, 1);

                    mWalkHourlyDBLastTime = cal.getTime();

                    if( mWalkHourlyDBLastTime.getTime() < Common.CurrentAccount.getInstallTime().getTime() ){
                        mWalkHourlyDBLastTime = Common.CurrentAccount.getInstallTime();
                    }
                } else {
                    // With no history, the read starts one hour after the install time.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(Common.CurrentAccount.getInstallTime());
                    cal.add(java.util.Calendar.HOUR, 1);
                    mWalkHourlyDBLastTime = cal.getTime();

                }

                // Caps the start at yesterday's midnight, so at least yesterday and today are
                // always read again. A last row at 09:00 today still starts the read at yesterday
                // 00:00.
                Date
                    minSyncDate = Common.truncateTime(DateTime.now().plusDays(-1).toDate());

                if(minSyncDate.getTime() < mWalkHourlyDBLastTime.getTime()){
                    mWalkHourlyDBLastTime = minSyncDate;
                }

                // The lazy list keeps its cursor open until it is closed.
                if (walkHourlyList != null) {
                    walkHourlyList.close();
                }

                /*
                Daily
                 */
                LazyList<WalkDataDay> walkDailyList = Common.WalkDataDayDB.queryBuilder()
                        .where(WalkDataDayDao.Properties.IsTemp.eq(0))
                                .orderDesc(WalkDataDayDao.Properties.Time)
                                .limit(1)
                                .listLazy();

                // The daily read starts the day after the newest non-temporary day row, or at the
                // install time.
                if (walkDailyList != null && walkDailyList.size() > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(walkDailyList.get(0).getTime());
                    cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
                    mWalkDailyDBLastTime = cal.getTime();
                } else {
                    mWalkDailyDBLastTime = Common.CurrentAccount.getInstallTime();
                }

                // The oldest history allowed is the install day, or 30 days ago if the install was
                // longer ago.
                mMinSyncPeriodTime = Common.truncateTime(Common.CurrentAccount.getInstallTime());

                if(mMinSyncPeriodTime.before(Common.truncateTime(DateTime.now().plusDays(-30).toDate()))){
                    mMinSyncPeriodTime = Common.truncateTime(DateTime.now().plusDays(-30).toDate());
                }

                if (walkDailyList != null) {
                    walkDailyList.close();
                }

                // Asks the session to connect. The ready reply, case -4, picks the procedure for
                // LINK_TYPE.
                mBTRefreshSession.connectBle();
            } else {
                LogUtil.info("Service connected failed");
            }
        }
    }

    /**
     * Marks the exchange as failed without posting anything. The watchdogs see the stored Message
     * and report failure.
     */
    private void setBleValidateError() {
        bleConnectErrorMsg = Message.obtain();
        bleConnectErrorMsg.what = -40960;
    }

    /**
     * Moves a date whose month is later than the current month back one year. Months are compared
     * with Date.getMonth, which is zero-based on both sides.
     */
    private Date fixTimeForYearOver(Date time) {
        Date current = new Date();

        if (time.getMonth() > current.getMonth()) {
            return new DateTime(time).plusYears(-1).toDate();
        }

        return time;
    }

    /**
     * Joda wrapper around the Date version; it converts through Date and back.
     */
    private DateTime fixTimeForYearOver(DateTime time) {
        return new DateTime(fixTimeForYearOver(time.toDate()));
    }

    /**
     * Matches 1 January 00:00 of this, next or last year exactly, so the year correction cannot
     * hide the invalid date.
     */
    private boolean isInvalidDate(DateTime time) {
        return time.getMillis() == invalidTime.getMillis()
                || time.getMillis() == invalidTime.plusYears(1).getMillis()
                || time.getMillis() == invalidTime.plusYears(-1).getMillis();
    }

    /**
     * Cancels any timer and posts a -10240 Message to the UI. The same Message is kept as
     * bleConnectErrorMsg, so the refresh watchdog reports it instead of success.
     */
    private void goToDFUProcess() {
        if (mOptTimer != null) {
            mOptTimer.cancel();
            mOptTimer = null;
        }

        bleConnectErrorMsg = Message.obtain();
        bleConnectErrorMsg.what = -10240;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(bleConnectErrorMsg);
            }
        });
    }

    /**
     * Runs only when both the index scan and the data requests are done. It rebuilds run day
     * totals for the dates touched and then starts the swim index request.
     */
    private void runIntervalCompleteTest() {
        if (mRunIntervalComplete.get() && mRunIntervalDataComplete.get()) {

            if (runDailyStaticsDates.size() > 0) {
                ExchangeLogHelper.i(TAG, "重新统计每天跑步数据");
                List<RunDataDay> staticsRunDays = new ArrayList<>();
                for (java.util.Date runEndDate : runDailyStaticsDates) {

                    // Loads the account's existing day row or starts a new one stamped with the
                    // end date.
                    RunDataDay runDataDay = Common.RunDataDayDB.queryBuilder().where(
                            RunDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            RunDataDayDao.Properties.TimeDay.eq(Common.truncateTime(runEndDate))

                    ).unique();

                    if (runDataDay == null) {
                        runDataDay = new RunDataDay();
                        runDataDay.setAccount(Common.CurrentAccount.getId());
                        runDataDay.setTimeDay(runEndDate);
                    }

                    long steps = 0;
                    long durationSec = 0;
                    long distanceMeter = 0;
                    long burned = 0;

                    List<RunInterval> intervalRunDataList = Common.RunIntervalDB.queryBuilder().where(
                            RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            RunIntervalDao.Properties.EndTime.between(runEndDate, Common.truncateTimeEndDay(runEndDate))
                    ).orderDesc(RunIntervalDao.Properties.EndTime).listLazy();

                    // Each stored run adds the values of the data row linked to it in case 82, so
                    // the totals include runs saved by earlier syncs.
                    for (RunInterval runIntervalData : intervalRunDataList) {
                        steps += runIntervalData.getRunIntervalData().getSteps();
                        durationSec += runIntervalData.getRunIntervalData().getDurationSec();
                        distanceMeter += runIntervalData.getRunIntervalData().getDistanceMeter();
                        burned += runIntervalData.getRunIntervalData().getBurned();
                    }

                    runDataDay.setSteps(steps);
                    runDataDay.setDurationSec(durationSec);
                    runDataDay.setDistanceMeter(distanceMeter);
                    runDataDay.setBurned(burned);
                    runDataDay.setSync(false);
                    staticsRunDays.add(runDataDay);
                }
                Common.RunDataDayDB.insertOrReplaceInTx(staticsRunDays);
                runDailyStaticsDates.clear();
            }

            Log.d(TAG, "Run part finish");
            // A fresh index list is needed before the swim scan, because case 84 appends to it.
            swimPeriodDataIndexList = new ArrayList<>();
            mBTRefreshSession.getSwimIndex();
        }
    }

    private void swimIntervalCompleteTest() {
        if (mSwimIntervalComplete.get() && mSwimIntervalDataComplete.get()) {
            Log.d(TAG, "swim event part finish");
        }
        // With no pending swim periods the segment scan is skipped and the refresh latch is
        // released. Otherwise the segment index is requested, and the segment check releases the
        // latch later.
        if (mSwimIntervalPendingList.size() == 0) {
            mComponentCounter.countDown();
        } else {
            swimSegmentPeriodDataIndexList = new ArrayList<>();
            mBTRefreshSession.getSwimSegmentIndex();
        }
    }

    private void swimSegmentIntervalCompleteTest() {
        // Rebuilds swim day totals for each marked day once both segment flags are set. It then
        // releases the refresh latch, which lets the 600 s watchdog report success.
        if (mSwimSegmentIntervalComplete.get() && mSwimSegmentIntervalDataComplete.get()) {
            Log.d(TAG, "swim segment part finish");

            if (swimDailyStaticsDates.size() > 0) {
                ExchangeLogHelper.i(TAG, "重新统计每天游泳数据");
                List<SwimDataDay> staticsSwimDays = new ArrayList<>();
                for (java.util.Date swimEndDate : swimDailyStaticsDates) {

                    SwimDataDay swimDataDay = Common.SwimDataDayDB.queryBuilder().where(
                            SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            SwimDataDayDao.Properties.TimeDay.eq(Common.truncateTime(swimEndDate))

                    ).unique();

                    if (swimDataDay == null) {
                        swimDataDay = new SwimDataDay();
                        swimDataDay.setAccount(Common.CurrentAccount.getId());
                        swimDataDay.setTimeDay(swimEndDate);
                    }

                    long swiping = 0;
                    long inWaterTime = 0;
                    long distance = 0;
                    long calories = 0;
                    long lap = 0;
                    long swimTime = 0;

                    // Periods are ordered by end time, ascending. The first period's start and the
                    // last one's end then bound the segment query for that day.
                    List<SwimPeriod> intervalSwimDataList = Common.SwimIntervalDB.queryBuilder().where(
                            SwimPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            SwimPeriodDao.Properties.EndTime.between(swimEndDate, Common.truncateTimeEndDay(swimEndDate))
                    ).orderAsc(SwimPeriodDao.Properties.EndTime).listLazy();

                    // In-water time is the sum of period seconds. swimTime is summed separately
                    // from the segments of those periods.
                    for (SwimPeriod swimIntervalData : intervalSwimDataList) {
                        swiping += swimIntervalData.getSwiping();
                        inWaterTime += swimIntervalData.getSecond();
                        distance += swimIntervalData.getDistance();
                        calories += swimIntervalData.getCalories();
                        lap += swimIntervalData.getLap();
                    }

                    if (intervalSwimDataList.size() > 0) {
                        List<SwimSegmentPeriod> intervalSwimSegmentDataList = Common.SwimSegmentIntervaDB.queryBuilder().where(
                                SwimSegmentPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                SwimSegmentPeriodDao.Properties.StartTime.between(
                                        intervalSwimDataList.get(0).getStartTime(), intervalSwimDataList.get(intervalSwimDataList.size() - 1).getEndTime()
                                )

                        ).orderAsc(SwimSegmentPeriodDao.Properties.StartTime).listLazy();

                        for (SwimSegmentPeriod swimIntervalData : intervalSwimSegmentDataList) {
                            swimTime += swimIntervalData.getSecond();
                        }

                        // The personal bests are updated from the same segments that fed this
                        // day's total.
                        staticsSwimBestData(intervalSwimSegmentDataList);
                    }

                    swimDataDay.setSwiping(swiping);
                    swimDataDay.setInWaterTime(inWaterTime);
                    swimDataDay.setSecond(swimTime);
                    swimDataDay.setDistance(distance);
                    swimDataDay.setCalories(calories);
                    swimDataDay.setLap(lap);
                    swimDataDay.setSync(false);

                    staticsSwimDays.add(swimDataDay);
                }
                Common.SwimDataDayDB.insertOrReplaceInTx(staticsSwimDays);
                swimDailyStaticsDates.clear();
            }

            mComponentCounter.countDown();
        }
    }

    /**
     * Finds the fastest time per swim type and distance. It first merges consecutive segments that
     * match the base distance into longer swims and then compares them with the stored bests.
     */
    private void staticsSwimBestData(List<SwimSegmentPeriod> intervalSwimSegmentDataList) {
        if (intervalSwimSegmentDataList != null && intervalSwimSegmentDataList.size() != 0) {

            Map<Long, List<SwimSegmentPeriod>> swimMap = new HashMap<>();

            for (SwimSegmentPeriod swimSegment : intervalSwimSegmentDataList) {
                // Only segments whose distance equals the configured base distance are used. They
                // are grouped by swim type.
                if (swimSegment.getDistance().intValue() == AppConfig.getInstance().settings.swimStaticsBaseDistance) {
                    List<SwimSegmentPeriod> retList;
                    if (swimMap.containsKey(swimSegment.getSwimType())) {
                        retList = swimMap.get(swimSegment.getSwimType());
                    } else {
                        retList = new ArrayList<>();
                        swimMap.put(swimSegment.getSwimType(), retList);
                    }

                    // Works on a copy with lap set to 1, so merging never changes the segment rows
                    // loaded from the database.
                    SwimSegmentPeriod temp = new SwimSegmentPeriod(0L, 0L, 0L,
                            swimSegment.getStartTime(), swimSegment.getSwiping(), swimSegment.getSecond(),
                            swimSegment.getDistance(), swimSegment.getCalories(), swimSegment.getSwimType(),
                            swimSegment.getPoolLength(), swimSegment.getLap(), swimSegment.getIsContinue(), false);

                    temp.setLap(1L);

                    // A continuing segment is added to the front entry of its type's list, the
                    // swim most recently started. Otherwise it starts a new front entry. With a
                    // base of 25 m, segments A (new), B (continue) and C (continue) become one 75
                    // m swim of 3 laps with their seconds summed.
                    if (temp.getIsContinue().longValue() == 1) {
                        if (retList.size() > 0) {
                            SwimSegmentPeriod segmentPrev = retList.get(0);
                            segmentPrev.setSwiping(segmentPrev.getSwiping() + temp.getSwiping());
                            segmentPrev.setCalories(segmentPrev.getCalories() + temp.getCalories());
                            segmentPrev.setDistance(segmentPrev.getDistance() + temp.getDistance());
                            segmentPrev.setSecond(segmentPrev.getSecond() + temp.getSecond());
                            segmentPrev.setLap(segmentPrev.getLap() + 1);
                        } else {
                            retList.add(temp);
                        }
                    } else {
                        retList.add(0, temp);
                    }
                }
            }

            List<SwimDataBest> updateBestTimes = new ArrayList<>();

            for (Long swimType : swimMap.keySet()) {

                /*遍历最快时间*/
                Map<Long, SwimSegmentPeriod> distanceBest = new HashMap<>();

                for (SwimSegmentPeriod segmentPeriod : swimMap.get(swimType)) {

                    /*只统计标准泳程*/
                    if (SwimDistanceDataSource.getInstance().isValidDistance(Enums.SwimMenuItem.getType(swimType.intValue()),
                            Common.CurrentAccount.getIsMale(), segmentPeriod.getDistance().intValue())) {
                        if (segmentPeriod.getSecond() == null || segmentPeriod.getSecond() == 0) {
                            continue;
                        }
                        // Keeps the smallest seconds for each distance within this batch.
                        if (distanceBest.containsKey(segmentPeriod.getDistance())) {
                            if (segmentPeriod.getSecond() < distanceBest.get(segmentPeriod.getDistance()).getSecond()) {
                                distanceBest.put(segmentPeriod.getDistance(), segmentPeriod);
                            }
                        } else {
                            distanceBest.put(segmentPeriod.getDistance(), segmentPeriod);
                        }
                    }
                }

                for (Long distance : distanceBest.keySet()) {
                    SwimSegmentPeriod segmentPeriod = distanceBest.get(distance);
                    Long swimSec = distanceBest.get(distance).getSecond();
                    // Compares the batch best with the stored best. A missing or zero stored time,
                    // or a slower one, is replaced, and the row is marked unsynced.
                    SwimDataBest swimDataBest = Common.SwimDataBestDB.newInstance(distance, swimType);
                    if (swimDataBest.getSecond() == null || swimDataBest.getSecond().intValue() == 0) {
                        swimDataBest.setAccount(Common.CurrentAccount.getId());
                        swimDataBest.setDistance(distance);
                        swimDataBest.setSwimType(swimType);
                        swimDataBest.setSecond(swimSec);
                        swimDataBest.setTimeDay(Common.truncateTime(segmentPeriod.getStartTime()));
                        swimDataBest.setSync(false);
                        updateBestTimes.add(swimDataBest);
                    } else {
                        if (swimDataBest.getSecond().intValue() > swimSec.intValue()) {
                            swimDataBest.setSecond(swimSec);
                            swimDataBest.setTimeDay(Common.truncateTime(segmentPeriod.getStartTime()));
                            swimDataBest.setSync(false);
                            updateBestTimes.add(swimDataBest);
                        }
                    }
                }
            }

            // Writes all changed bests in one transaction, and only when at least one changed.
            if (updateBestTimes.size() > 0) {
                Common.SwimDataBestDB.insertOrReplaceInTx(updateBestTimes);
            }
        }
    }
}
