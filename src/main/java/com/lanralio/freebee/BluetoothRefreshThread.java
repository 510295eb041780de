package com.lanralio.freebee;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDay;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * Runs its own Looper on a dedicated thread, so messages sent to it are handled off the caller's
 * thread.
 */
public class BluetoothRefreshThread extends HandlerThread {
    private static final String TAG = BluetoothRefreshThread.class.getName();

    private IBluetoothSession mBTRefreshSession = null;
    private boolean mLooperReady = false;
    private Handler mHandlerThis;
    /**
     * A CountDownLatch cannot be reset, so this and the other final latches each support one wait
     * cycle per instance.
     */
    private final CountDownLatch mComponentCounter = new CountDownLatch(1);
    private final CountDownLatch mSetEventCounter = new CountDownLatch(1);
    /**
     * Needs two countDown calls before any await on it returns; a single signal leaves waiters
     * blocked.
     */
    private final CountDownLatch mCancelEventCounter = new CountDownLatch(2);
    /**
     * Not final and not created here, so it stays null until assigned; awaiting it before then
     * fails.
     */
    private CountDownLatch mSleepIntervalDoneQuery;
    private final AtomicInteger mWalkHourlyCounter = new AtomicInteger();
    private final Table<Date, Integer, Boolean> mSleepIntervalTable = HashBasedTable.create();
    /**
     * A single-thread executor runs submitted tasks one at a time, in submission order.
     */
    private final ExecutorService mDataInsertExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService mKillerExecutor = Executors.newSingleThreadExecutor();

    /**
     * The pending queues are lock-free concurrent queues, so different threads can add and drain
     * them without outside locking.
     */
    private final ConcurrentLinkedQueue<WalkData> mWalkHourlyInsertList = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<WalkDataDay> mWalkDailyInsertList = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<SleepDataDay> msleepDailyInsertList = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<SleepData> mSleepAwakenedInsertList = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<SleepIntervalData> mSleepIntervalInsertList = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<Map.Entry<Integer, RunInterval>> mRunIntervalPendingList = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean mRunIntervalComplete = new AtomicBoolean(false);
    /**
     * Starts true, unlike its matching interval flag, which starts false; the swim flag pairs
     * below start the same way.
     */
    private final AtomicBoolean mRunIntervalDataComplete = new AtomicBoolean(true);

    private final ConcurrentLinkedQueue<Map.Entry<Integer, SwimPeriod>> mSwimIntervalPendingList = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean mSwimIntervalComplete = new AtomicBoolean(false);
    private final AtomicBoolean mSwimIntervalDataComplete = new AtomicBoolean(true);

    private final ConcurrentLinkedQueue<Map.Entry<Integer, SwimSegmentPeriod>> mSwimSegmentIntervalPendingList = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean mSwimSegmentIntervalComplete = new AtomicBoolean(false);
    private final AtomicBoolean mSwimSegmentIntervalDataComplete = new AtomicBoolean(true);

    private static final int OVERALL_REFRESH_TIMEOUT = 600;
    private static final int EXCHANE_DATA_TIMEOUT = 30;
    private static final int Locator_TIMEOUT = 10;
    /**
     * Static, so one refresh flag is shared by every instance of this class in the process, not
     * held per thread object.
     */
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);
    private Timer mOptTimer;
    private Message bleConnectErrorMsg;

    private Date mWalkHourlyDBLastTime;
    private Date mWalkDailyDBLastTime;
    private Date mMinSyncPeriodTime;
    private MutableDateTime lastDatetime;

    private MutableDateTime walkDailyLastDatetime;
    private int walkDailyIntervalDays;
    private ArrayList<Date> sleepDailyStaticsDates;
    private ArrayList<Date> swimDailyStaticsDates;
    private ArrayList<Date> runDailyStaticsDates;


    private ArrayList<Integer> runDate;
    private ArrayList<Date> sleepDate;
    private int intervalHours = 0;
    private ArrayList<Integer> swimPeriodDataIndexList;
    private ArrayList<Integer> swimSegmentPeriodDataIndexList;
    private int walkIndex = 0;
    private BluetoothMainService.BleLinkType LINK_TYPE = BluetoothMainService.BleLinkType.RefreshMainboard;
    public int REFRESH_TYPE = 0;
    public int SET_EVENT_TYPE = 1;
    private boolean setDFUMode=false;
    // Midnight of January 1st of the current year
    DateTime invalidTime = DateTime.now().withMonthOfYear(1).withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    private int walkDailyIndex = 0;
    private final AtomicInteger mWalkDailyCounter = new AtomicInteger();

}
