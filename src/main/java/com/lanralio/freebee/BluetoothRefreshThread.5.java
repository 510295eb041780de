package com.lanralio.freebee;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepDataDayDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.belmetor.getTogether.utility.DateHelper;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.MutableDateTime;

/**
 * HandlerThread that runs one Bluetooth refresh pass. Session replies, database inserts and daily
 * recomputation all run as messages on this thread's looper through mHandlerThis, so they execute
 * one at a time.
 */
public class BluetoothRefreshThread extends HandlerThread {
    private static final String TAG = BluetoothRefreshThread.class.getName();

    /**
     * Static, so isRefreshing() reports a refresh in progress from any instance. It is set true in
     * prepareBTSession and false when the -18 event ends the session.
     */
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);

    private final ConcurrentLinkedQueue<SleepData> mSleepAwakenedInsertList = new ConcurrentLinkedQueue<>();

    private CountDownLatch mSleepIntervalDoneQuery;

    private int
            walkDailyIntervalDays,
            walkDailyIndex = 0;

    private final AtomicInteger mWalkDailyCounter = new AtomicInteger();

    private Date
            mWalkHourlyDBLastTime,
            mWalkDailyDBLastTime,
            mMinSyncPeriodTime;

    private MutableDateTime
            walkDailyLastDatetime;

    private ArrayList<Date>
            sleepDailyStaticsDates;

    private Handler mHandlerThis;

    private BluetoothMainService.BleLinkType LINK_TYPE = BluetoothMainService.BleLinkType.RefreshMainboard;

    public static boolean isRefreshing() {
        return mIsRefreshing.get();
    }

    private Message bleConnectErrorMsg;

    /**
     * Writes the buffered hourly walk rows, then rebuilds one daily walk row for every calendar
     * day those rows span.
     */
    private final Runnable mWalkHourlyInsertRunnable = new Runnable() {
        public void run() {
            if (mWalkHourlyInsertList.size() > 0) {
                ExchangeLogHelper.i(TAG,"Walk hourly data insert " + mWalkHourlyInsertList.size() + " data");

                Common.WalkDataDB.insertOrReplaceInTx(mWalkHourlyInsertList, false);

                // Emptied first so the daily insert that follows holds only rows derived in this
                // pass.
                mWalkDailyInsertList.clear();
                Date
                        minTime = null,
                        maxTime = null;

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

                // Cleared only after the min/max scan, which still needs the buffered rows.
                mWalkHourlyInsertList.clear();

                if(minTime != null && maxTime != null){
                    minTime = Common.truncateTime(minTime);
                    maxTime = Common.truncateTime(maxTime);
                }

                // Inclusive bound: rows spanning 3 calendar days give 3 iterations, and rows all
                // on one day give 1.
                for(int i = 0; i <= DateHelper.getDaysDifference(minTime, maxTime); i++){
                    // Window runs from 01:00 of day i up to 00:00 of day i+1, newest first, so the
                    // first acceptable row is the latest reading of that day.
                    List<WalkData> daylist = Common.WalkDataDB.queryBuilder()
                            .where(WalkDataDao.Properties.Time.between(DateHelper.add(DateHelper.addDays(minTime, i), DateHelper.DayUnit.Hour, 1), DateHelper.addDays(minTime, i + 1)))
                            .orderDesc(WalkDataDao.Properties.Time)
                            .list();

                    int j = 0;
                    for(WalkData walkData : daylist){
                        // A row is skipped if its steps equal 65535, or if it has fewer steps than
                        // the next older row in the list. j tracks the list index, so it only
                        // moves on a skipped row.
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
                            // When a daily row already exists for that day, its id is reused so
                            // insertOrReplace overwrites it instead of adding a second row.
                            WalkDataDay walkDataDay1 = Common.WalkDataDayDB.newInstance(walkDataDay.getTime());
                            if(walkDataDay1 != null){
                                walkDataDay.setId(walkDataDay1.getId());
                            }
                            mWalkDailyInsertList.add(walkDataDay);
                            // Only one row per day becomes the daily total.
                            break;
                        }
                    }
                }

                // Posted on the same looper, so the daily insert runs after this runnable returns.
                mHandlerThis.postDelayed(mWalkDailyInsertRunnable,0);
            } else {
                Log.w(TAG, "Walk hourly data Insert list empty");
            }
        }
    };

    private final ConcurrentLinkedQueue<WalkData> mWalkHourlyInsertList = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<WalkDataDay> mWalkDailyInsertList = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<SleepDataDay> msleepDailyInsertList = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<SleepIntervalData> mSleepIntervalInsertList = new ConcurrentLinkedQueue<>();

    /**
     * Day count from the day after the newest stored daily row up to today. Only the first day is
     * requested here; walkDailyLastDatetime and walkDailyIndex move on by one so a later request
     * continues from the next day.
     */
    private final Runnable mRefreshWalkDailyRunnable = new Runnable() {
        public void run() {
            walkDailyLastDatetime = new MutableDateTime(Common.truncateTime(mWalkDailyDBLastTime).getTime());
            MutableDateTime
                    nowDateTime = new MutableDateTime(Common.truncateTime(new Date()));

            // Example: last daily row three days ago gives a start two days ago, so 2 days and 2
            // requests. With 0 days, the hourly refresh is posted directly.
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

                Common.WalkDataDayDB.insertOrReplaceInTx(mWalkDailyInsertList, false);

                mWalkDailyInsertList.clear();

            } else {
                ExchangeLogHelper.i(TAG,"Walk daily data Insert list empty");
            }


            if (msleepDailyInsertList.size() > 0) {
                msleepDailyInsertList.clear();
            }
        }
    };

    private final Runnable mGetSleepIntervalIndexRunnable = new Runnable() {
        public void run() {
            mBTRefreshSession.getSleepIntervalLatestIndex();
        }
    };

    private final Runnable mSleepIntervalInsertRunnable = new Runnable() {
        public void run() {
            if (mSleepIntervalInsertList.size() > 0) {
                ExchangeLogHelper.i(TAG,"Sleep Interval data insert " + mSleepIntervalInsertList.size() + " data");

                Common.SleepIntervalDB.insertOrReplaceInTx(mSleepIntervalInsertList, false);

                mSleepIntervalInsertList.clear();
            } else {
                ExchangeLogHelper.i(TAG,"Sleep interval data Insert list empty");
            }

            // Releases mSleepAwakenedInsertRunnable, which waits so that daily sleep totals are
            // computed from intervals already written.
            mSleepIntervalDoneQuery.countDown();
        }
    };

    private final Runnable mSleepAwakenedInsertRunnable = new Runnable() {
        public void run() {
            try
            {
                // Proceeds after 30 seconds or on interrupt even if the interval insert has not
                // counted down.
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

            // Recomputes each listed day from the stored data rather than adding to old totals, so
            // running it twice gives the same result.
            if (sleepDailyStaticsDates.size() > 0) {
                ExchangeLogHelper.i(TAG,"重新统计每天睡眠数据");
                List<SleepDataDay> staticsSleepDays = new ArrayList<>();

                int
                        sleepTime,
                        awakenedTime,
                        awakenedCount;

                // Finds the current account's row for the day, or creates one. Sleep seconds are
                // summed over intervals ending within that day. Awakened time and count are summed
                // over hourly sleep rows falling inside each interval.
                for(Date date : sleepDailyStaticsDates){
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
                    // Marked unsynced because the totals changed.
                    sleepDataDay.setSync(false);

                    staticsSleepDays.add(sleepDataDay);
                }

                Common.SleepDataDailyDB.insertOrReplaceInTx(staticsSleepDays);

                sleepDailyStaticsDates.clear();
            }
        }
    };

    private boolean mLooperReady = false;

    private Handler mUIHandler;

    private Context mContext;


    /**
     * Registers on EventBus so onEvent receives the -18 message that ends the refresh.
     */
    protected BluetoothRefreshThread(String name, IBluetoothSession bt_session, Handler uiHandler, Context context, BluetoothMainService.BleLinkType link_type) {
        super(name);

        ExchangeLogHelper.i(TAG,"BluetoothRefreshThread start");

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

        if (mLooperReady) {
            prepareBTSession();
        }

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

    public static BluetoothRefreshThread create(IBluetoothSession btStubSession, Handler uiHandler, Context context, BluetoothMainService.BleLinkType link_type) {
        return new BluetoothRefreshThread("BTRefreshThread", btStubSession, uiHandler, context, link_type);
    }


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

                    // Messages already due are still handled before the looper stops.
                    quitSafely();
                }
                break;
        }
    }

    @Override
    protected void onLooperPrepared() {
        // prepareBTSession must run here, on this thread, once the looper exists, because it
        // builds a Handler on getLooper().
        mLooperReady = true;
        if (mBTRefreshSession != null) {
            prepareBTSession();
        }
    }

    private IBluetoothSession mBTRefreshSession = null;

    private void prepareBTSession() {
        ExchangeLogHelper.init();

        if (mBTRefreshSession != null) {
            bleConnectErrorMsg = null;
            mIsRefreshing.set(true);
            // Replies from the session arrive through this Messenger on this thread's looper.
            mHandlerThis = new Handler(getLooper(), mHandlerCallback);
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

                // Resume one hour after the newest stored hour, but not before the install time.
                // With no stored rows, start one hour after install.
                if (walkHourlyList != null && walkHourlyList.size() > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(walkHourlyList.get(0).getTime());
                    cal.add(java.util.Calendar.HOUR, 1);

                    mWalkHourlyDBLastTime = cal.getTime();

                    if( mWalkHourlyDBLastTime.getTime() < Common.CurrentAccount.getInstallTime().getTime() ){
                        mWalkHourlyDBLastTime = Common.CurrentAccount.getInstallTime();
                    }
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(Common.CurrentAccount.getInstallTime());
                    cal.add(java.util.Calendar.HOUR, 1);
                    mWalkHourlyDBLastTime = cal.getTime();

                }

                Date
                    minSyncDate = Common.truncateTime(DateTime.now().plusDays(-1).toDate());

                // Never later than the start of yesterday. Example: newest hour today 10:00 gives
                // 11:00, which is moved back to yesterday 00:00, so yesterday and today are always
                // fetched again.
                if(minSyncDate.getTime() < mWalkHourlyDBLastTime.getTime()){
                    mWalkHourlyDBLastTime = minSyncDate;
                }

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

                // Resume the day after the newest non-temporary daily row, or at install time when
                // there is none.
                if (walkDailyList != null && walkDailyList.size() > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(walkDailyList.get(0).getTime());
                    cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
                    mWalkDailyDBLastTime = cal.getTime();
                } else {
                    mWalkDailyDBLastTime = Common.CurrentAccount.getInstallTime();
                }

                // The later of install day and 30 days ago, both truncated to midnight. Example:
                // installed 90 days ago gives midnight 30 days ago.
                mMinSyncPeriodTime = Common.truncateTime(Common.CurrentAccount.getInstallTime());

                if(mMinSyncPeriodTime.before(Common.truncateTime(DateTime.now().plusDays(-30).toDate()))){
                    mMinSyncPeriodTime = Common.truncateTime(DateTime.now().plusDays(-30).toDate());
                }

                if (walkDailyList != null) {
                    walkDailyList.close();
                }

                // Connected only after all start times are set, since the refresh steps read them.
                mBTRefreshSession.connectBle();
            } else {
                LogUtil.info("Service connected failed");
            }
        }
    }

}
