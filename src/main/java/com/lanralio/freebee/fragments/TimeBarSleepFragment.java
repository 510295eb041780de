/*
 * Shows a sleep summary as a row of tabs above a paged time bar, and pulls sleep records from a
 * Bluetooth session into the local database. A refresh is a chain of messages: a job asks the
 * session for the latest interval index. Reply 75 requests that interval, and each reply 76 either
 * queues it and requests the previous index or ends the walk. Ending the walk sends hourly
 * awakened requests, whose replies (194) are queued in turn. Two single-thread executors keep
 * device requests apart from database inserts, and count-down latches let each insert job wait for
 * its replies, up to a 10 second timeout.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.bluetooth.IProductHelper;
import com.lanralio.freebee.controllers.SleepTimeBarPagerAdapter;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.IPagerViewInteraction;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Seconds;

/**
 * Use the
 * {@link com.lanralio.freebee.fragments.TimeBarSleepFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TimeBarSleepFragment extends Fragment {

    private static final String TAG = TimeBarSleepFragment.class.getName();
    /**
     * Upper bound in milliseconds that each insert job waits on its latch before writing whatever
     * has been queued by then.
     */
    private static final int BUNDLE_INSERT_TIMEOUT = 10000;

    // Tab positions
    public static final class TabsPositions{
        /**
         * Key for the sleep time text only. It has no pager page, unlike the three non-negative
         * values, which serve as page indexes and select radio buttons.
         */
        public static final int SLEEP_TIME = -1;
        public static final int DEEP_SLEEP = 0;
        public static final int AWAKENED = 1;
        public static final int AWAKENED_TIME = 2;
    }

    // These tools are for operating BLE data refresh service during Bluetooth data exchange process
    private final CountDownLatch mBTSessionBlocker = new CountDownLatch(1);
    /**
     * Opened in onServiceConnected. Every request job waits on mBTSessionBlocker and then checks
     * this for null, and that latch is never re-armed, so after the first connection the waits
     * return at once.
     */
    private IBluetoothSession mBTRefreshSession = null;
    /**
     * Created in onCreate. The session posts its replies to this handler, so
     * BTRefreshHandlerCallback runs on the thread that created it.
     */
    private Handler mUIHandler;
    /**
     * Runs insert jobs one at a time on their own thread, so an insert waiting on its latch does
     * not hold up device requests.
     */
    private final ExecutorService mBundleInsertExecutor = Executors.newSingleThreadExecutor();
    /**
     * Armed by the awakened refresh with one count per requested hour; each reply 194 counts it
     * down once.
     */
    private CountDownLatch mBundleAwakenedInsertBlocker = null;
    /**
     * Armed with a single count at the start of each refresh and counted down once when the
     * interval walk stops.
     */
    private CountDownLatch mBundleIntervalInsertBlocker = null;
    /**
     * Filled on the handler thread and drained on the insert thread, which is why both queues are
     * concurrent.
     */
    private final ConcurrentLinkedQueue<SleepData> mBundleInsertAwakenedList = new ConcurrentLinkedQueue<SleepData>();
    private final ConcurrentLinkedQueue<SleepIntervalData> mBundleInsertIntervalList = new ConcurrentLinkedQueue<SleepIntervalData>();
    /**
     * Runs device requests in submission order. Each job first waits for the session latch.
     */
    private final ExecutorService mBTDataRefreshExecutor = Executors.newSingleThreadExecutor();
    /**
     * Earliest start and latest end among the intervals accepted in the current refresh. The
     * awakened refresh reads them as its hour span and clears them afterwards.
     */
    private Date mFirstIntervalStartTime = null;
    private Date mLastIntervalEndTime = null;
    /**
     * Cursor for the interval walk. It starts as the newest stored interval loaded in onCreate,
     * then moves to each interval accepted, and the walk stops when a reply matches it.
     */
    private Date mDBIntervalLastStartTime;
    private Date mDBIntervalLastEndTime;


    // Default contract hooks
    private IFragmentInteraction mListener;

    // Views injecting
    @InjectView(R.id.group_tab)
    RadioGroup mTopBarRadioGroup;
    @InjectView(R.id.text_sleep_time)
    TextView mTopBarTextSleepTime;
    @InjectView(R.id.but_group_deep_sleep)
    ViewGroup mTopBarRadioDeepSleep;
    @InjectView(R.id.text_deep_sleep)
    TextView mTopBarTextDeepSleep;
    @InjectView(R.id.but_group_awakened)
    ViewGroup mTopBarRadioAwakened;
    @InjectView(R.id.text_awakened)
    TextView mTopBarTextAwakened;
    @InjectView(R.id.but_group_awakened_time)
    ViewGroup mTopBarRadioAwakenedTime;
    @InjectView(R.id.text_awakened_time)
    TextView mTopBarTextAwakenedTime;

    // Time bar pager control
    @InjectView(R.id.view_time_bar_sleep_pager)
    ViewPager mTimeBarPager;
    @InjectView(R.id.indicator_pager)
    CirclePageIndicator mIndicatorPager;
    // Bluetooth data refresh status callback
    private IDataRefreshCompleteListener mBTDataRefreshCallback;

    // Bluetooth refresh service
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Replies from the session arrive as Messages on mUIHandler through the Messenger
            // passed to newSession.
            IBluetoothSession stubSession = (IBluetoothSession)service;
            if(mUIHandler != null) {

                mBTRefreshSession = stubSession.newSession(new Messenger(mUIHandler));
                if(mBTRefreshSession != null){

                    Log.i(TAG, "BT refresh service connect");

                }
                else{
                    LogUtil.info("Service connect failed");
                }

            }
            else{
                LogUtil.info("UI Handler null service connection failed");
            }

            // Counted down on success and failure alike, so waiting jobs always go on and then
            // rely on their null checks of mBTRefreshSession.
            mBTSessionBlocker.countDown();
            Log.d(TAG, "Refresh service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "Refresh service disconnect");
        }
    };

    // UI Message handler
    private class BTRefreshHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Bundle msgPayload = msg.getData();

            switch (msg.what){
                // Hourly awakened data: queue it and count down the awakened insert blocker
                case 194:{
                    // Hour of the record in milliseconds, read from the "payload" extra. It is -1
                    // when the extra is absent, and then the current time is used below.
                    long timeSec = -1;
                    if(msgPayload != null) {
                        timeSec = msgPayload.getLong("payload", -1);
                    }
                    byte[] data = (byte[])msg.obj;
                    Log.d(TAG, "BT_CMD_GET_HOURLY_SLEEP_HISTORY_DATA data length: " + data.length);
                    // Replies shorter than five bytes add no entry but still count the latch down,
                    // so the insert job does not sit out the full timeout for them.
                    if(data.length >= 5){
                        SleepData dbEntry = new SleepData();
                        // Bytes 1–2 hold the awakened count and bytes 3–4 the awakened seconds;
                        // byte 0 is not read.
                        int count = IProductHelper.bytesToInt(data[1], data[2]);
                        int time = IProductHelper.bytesToInt(data[3], data[4]);
                        dbEntry.setAccount(Common.CurrentAccount.getId());
                        dbEntry.setAwakenedCount((long)count);
                        dbEntry.setAwakenedTimeSec((long)time);


                        dbEntry.setTimeHour(timeSec < 0 ? Common.truncateMinute(new Date()) : Common.truncateMinute(new Date(timeSec)));
                        mBundleInsertAwakenedList.add(dbEntry);
                    }
                    mBundleAwakenedInsertBlocker.countDown();
                }
                break;
                // Check if interval data insert thread is completed. If is, do awakened data refresh.
                case 76:{
                    byte[] data = (byte[])msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SLEEP_INTERVAL_DATA data length: " + data.length);
                    if(data.length >= 12){
                        final DateTime tNow = DateTime.now();
                        // The next request uses the index one below this reply's byte 0. For a
                        // byte 0 of 5 the next request is index 4, and 0 wraps to 255.
                        int idx = IProductHelper.bytesToInt(data[0]) - 1;
                        idx = idx < 0 ? 255 : idx;
                        // The year comes from the current clock, or the year before when that
                        // would put the start in the future; only month, day, hour, minute and
                        // second come from the reply. An impossible date, such as day 30 in
                        // month 2, makes Joda throw.
                        DateTime startTime = tNow.withMonthOfYear(IProductHelper.bytesToInt(data[1])).
                                withDayOfMonth(IProductHelper.bytesToInt(data[2])).
                                withHourOfDay(IProductHelper.bytesToInt(data[3])).
                                withMinuteOfHour(IProductHelper.bytesToInt(data[4])).
                                withSecondOfMinute(IProductHelper.bytesToInt(data[5])).
                                withMillisOfSecond(0);
                        if(startTime.isAfter(tNow)){
                            startTime = startTime.minusYears(1);
                        }
                        // Duration comes from bytes 10–11, and bytes 6–9 are not read. A start of
                        // 23:00:00 with 3600 seconds gives an end of 00:00:00 the next day.
                        Seconds interval = Seconds.seconds(IProductHelper.bytesToInt(data[10], data[11]));
                        DateTime endTime = startTime.plus(interval);
                        boolean loop = true;

                        // The walk stops on reaching an interval whose start or end equals the
                        // cursor (one already stored or just received), or one that starts after
                        // the earliest interval accepted in this refresh.
                        if(endTime.toDate().compareTo(mDBIntervalLastEndTime) == 0 ||
                           startTime.toDate().compareTo(mDBIntervalLastStartTime) == 0 ||
                           (mFirstIntervalStartTime != null && startTime.toDate().after(mFirstIntervalStartTime)) ||
                           idx < 0){
                            loop = false;

                        }


                        // An accepted interval is queued, the cursor moves to it, and the span is
                        // widened. Then the previous index is requested through the request
                        // executor, so the walk moves backwards one interval per reply.
                        if(loop){
                            SleepIntervalData dbEntry = new SleepIntervalData();
                            dbEntry.setAccount(Common.CurrentAccount.getId());
                            dbEntry.setSleepTimeSec((long)interval.getSeconds());
                            dbEntry.setStartTime(startTime.toDate());
                            dbEntry.setEndTime(endTime.toDate());
                            mBundleInsertIntervalList.add(dbEntry);
                            mDBIntervalLastStartTime = startTime.toDate();
                            // The span only grows: the first start moves only earlier and the last
                            // end only later.
                            if(mFirstIntervalStartTime == null || mDBIntervalLastStartTime.before(mFirstIntervalStartTime)){
                                mFirstIntervalStartTime = mDBIntervalLastStartTime;
                            }
                            mDBIntervalLastEndTime = endTime.toDate();
                            if(mLastIntervalEndTime == null || mDBIntervalLastEndTime.after(mLastIntervalEndTime)){
                                mLastIntervalEndTime = mDBIntervalLastEndTime;
                            }
                            final int i = idx;
                            mBTDataRefreshExecutor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mBTSessionBlocker.await();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if(mBTRefreshSession != null) {
                                        mBTRefreshSession.getSleepIntervalTime(i);
                                    }
                                }
                            });
                        }
                        else{
                            // Ending the walk releases the interval insert job and queues the
                            // awakened refresh behind any pending requests on the same executor.
                            mBundleIntervalInsertBlocker.countDown();
                            mBTDataRefreshExecutor.submit(mBTAwakenedDataRefreshRunnable);
                        }

                    }
                }
                break;
                // Get latest interval index
                case 75:{

                    byte[] data = (byte[])msg.obj;
                    Log.d(TAG, "BT_CMD_GET_SLEEP_LATEST_INTERVAL_INDEX data length: " + data.length);
                    if(data.length >= 1){
                        // Starting point of the walk: the interval at this index is requested
                        // first, and each reply 76 then steps down by one.
                        final int index = IProductHelper.bytesToInt(data[0]);
                        mBTDataRefreshExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mBTSessionBlocker.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if(mBTRefreshSession != null) {
                                    mBTRefreshSession.getSleepIntervalTime(index);
                                }
                            }
                        });
                    }
                }
                break;

            }
            // Every message is reported as handled, unknown codes included.
            return true;
        }
    }

    /**
     * Second stage of a refresh: requests awakened data for each hour spanned by the intervals
     * accepted during the walk.
     */
    private final Runnable mBTAwakenedDataRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mBTSessionBlocker.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {

                // Message -6 goes out on the event bus from the UI thread before any hourly
                // request is sent.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = -6;
                        EventBus.getDefault().post(msg);
                    }
                });
                if(mBTRefreshSession != null) {


                    // When no interval was accepted, the insert job runs against whatever latch an
                    // earlier refresh left. If that latch is null it inserts nothing but still
                    // reports completion.
                    if(mFirstIntervalStartTime == null || mLastIntervalEndTime == null){
                        mBundleInsertExecutor.submit(mBundleInsertAwakenedRunnable);
                        return;
                    }
                    DateTime startTime = new DateTime(mFirstIntervalStartTime.getTime());
                    DateTime endTime = new DateTime(mLastIntervalEndTime.getTime());
                    // Rounds the span to whole hours: a start in the first half of its hour moves
                    // an hour later, and so does an end in the second half. For 22:10 to 06:40
                    // this gives 23:10 to 07:40, which is 8 whole hours, so the latch counts 9 and
                    // 9 hourly requests go out starting at 23:10.
                    if(startTime.getMinuteOfHour() <= 30){
                        startTime = startTime.plusHours(1);
                    }
                    if(endTime.getMinuteOfHour() >= 30){
                        endTime = endTime.plusHours(1);
                    }

                    Hours hourInterval = Hours.hoursBetween(startTime, endTime);
                    mBundleAwakenedInsertBlocker = new CountDownLatch(hourInterval.getHours() + 1);

                    // Read before any request is sent, because replies count the latch down on the
                    // handler thread while this loop runs.
                    long count = mBundleAwakenedInsertBlocker.getCount();

                    // Submitted before the requests so the insert job is already waiting when the
                    // first reply arrives.
                    mBundleInsertExecutor.submit(mBundleInsertAwakenedRunnable);
                    for (long i = 0; i < count; i++) {
                        mBTRefreshSession.getSleepAwakenedData(Common.truncateMinute(startTime.toDate()));
                        startTime = startTime.plusHours(1);
                        // Spaces the hourly requests 50 ms apart.
                        Thread.sleep(50);
                    }
                    // Cleared so the next refresh builds its span only from intervals it accepts
                    // itself.
                    mFirstIntervalStartTime = null;
                    mLastIntervalEndTime = null;
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }



        }
    };

    /**
     * Waits for all hourly replies or the timeout, whichever comes first, then writes what has
     * been queued in one transaction.
     */
    private final Runnable mBundleInsertAwakenedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(mBundleAwakenedInsertBlocker != null) {
                    mBundleAwakenedInsertBlocker.await(BUNDLE_INSERT_TIMEOUT, TimeUnit.MILLISECONDS);
                    if(mBundleInsertAwakenedList.size() > 0) {

                        // Takes a snapshot of the queue and removes only that snapshot afterwards,
                        // so entries queued during the insert stay for a later run.
                        List<SleepData> batch = new ArrayList<SleepData>(mBundleInsertAwakenedList);
                        Common.SleepDataDB.insertOrReplaceInTx(batch, false);
                        Log.d(TAG, "Insert " + batch.size() + " data");
                        mBundleInsertAwakenedList.removeAll(batch);


                    }
                    else{
                        Log.w(TAG, "Return data empty");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finally {
                // Runs after a timeout, an interruption or an empty queue as well, so the adapter
                // always learns that the refresh ended.
                mBTDataRefreshCallback.refreshComplete();
            }
        }
    };

    /**
     * Waits until the interval walk ends or the timeout passes, then writes the whole queue in one
     * transaction and empties it.
     */
    private final Runnable mBundleInsertIntervalRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(mBundleIntervalInsertBlocker != null) {
                    mBundleIntervalInsertBlocker.await(BUNDLE_INSERT_TIMEOUT, TimeUnit.MILLISECONDS);
                    if(mBundleInsertIntervalList.size() > 0) {

                        Common.SleepIntervalDB.insertOrReplaceInTx(mBundleInsertIntervalList, false);
                        Log.d(TAG, "Insert " + mBundleInsertIntervalList.size() + " data");
                        mBundleInsertIntervalList.clear();

                    }
                    else{
                        Log.w(TAG, "Return data empty");
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * First stage of a refresh, submitted by doBTRefresh. It arms the interval latch, starts the
     * insert job and asks for the latest interval index, whose reply 75 begins the walk.
     */
    private final Runnable mBTIntervalDataRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mBTSessionBlocker.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Armed before the request goes out, so the end of the walk always has a latch to
            // count down.
            mBundleIntervalInsertBlocker = new CountDownLatch(1);
            mBundleInsertExecutor.submit(mBundleInsertIntervalRunnable);

            if(mBTRefreshSession != null) {

                mBTRefreshSession.getSleepIntervalLatestIndex();
            }
        }
    };

    // Page change callbacks
    private class OnPageChangedCallbacks implements ViewPager.OnPageChangeListener {

        /**
         * Each callback is forwarded to the pager's adapter. The adapter was also set as a
         * listener, but this listener replaced it in onCreateView.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            ((ViewPager.OnPageChangeListener) mTimeBarPager.getAdapter()).onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {

            mIndicatorPager.setCurrentItem(position);
            ((ViewPager.OnPageChangeListener) mTimeBarPager.getAdapter()).onPageSelected(position);
            // Checking a radio button runs OnTopBarCheckedChangeListener, which highlights the
            // matching button group.
            switch(position){

                case TabsPositions.DEEP_SLEEP:{

                    mTopBarRadioGroup.check(R.id.radio_but_deep_sleep);
                }
                break;

                case TabsPositions.AWAKENED:{
                    mTopBarRadioGroup.check(R.id.radio_but_awakened);
                }
                break;

                case TabsPositions.AWAKENED_TIME:{
                    mTopBarRadioGroup.check(R.id.radio_but_awakened_time);
                }
                break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            ((ViewPager.OnPageChangeListener) mTimeBarPager.getAdapter()).onPageScrollStateChanged(state);
        }
    }

    // UI Tab text callback
    private final IPagerViewInteraction<Integer, String> mTabTextCallback = new IPagerViewInteraction<Integer, String>() {
        // Always returns null; only set is used, to push values into the tab texts.
        @Override
        public String get(Integer key) {
            switch(key){
                default:{


                }return null;

            }
        }

        @Override
        public void set(Integer key, String value) {
            // Keys follow TabsPositions, SLEEP_TIME included, and any other key is ignored.
            switch(key){

                case TabsPositions.SLEEP_TIME:{
                    mTopBarTextSleepTime.setText(value);
                }
                break;

                case TabsPositions.DEEP_SLEEP:{
                    mTopBarTextDeepSleep.setText(value);
                }
                break;

                case TabsPositions.AWAKENED:{
                    mTopBarTextAwakened.setText(value);
                }
                break;

                case TabsPositions.AWAKENED_TIME:{
                    mTopBarTextAwakenedTime.setText(value);
                }
                break;

                default:
                break;
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TimeBarSleepFragment.
     */
    public static TimeBarSleepFragment newInstance() {

        TimeBarSleepFragment fragment = new TimeBarSleepFragment();

        return fragment;
    }

    public TimeBarSleepFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        // The handler has to exist before the service connects, because onServiceConnected opens
        // no session while it is null.
        mUIHandler = new Handler(new BTRefreshHandlerCallback());
        new Intent(getActivity(), BluetoothMainService.class);

        // The newest stored interval of the current account, ordered by end time, becomes the
        // starting cursor of the walk.
        LazyList<SleepIntervalData> intervalDataList = Common.SleepIntervalDB.queryBuilder().
                where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId())).
                orderDesc(SleepIntervalDataDao.Properties.EndTime).
                listLazy();

        if(intervalDataList != null && intervalDataList.size() > 0){
            mDBIntervalLastStartTime = intervalDataList.get(0).getStartTime();
            mDBIntervalLastEndTime = intervalDataList.get(0).getEndTime();
            // The lazy list keeps a database cursor open, so it is closed once the first row has
            // been read.
            intervalDataList.close();
        }
        else{

            // With no stored intervals, the cursor sits two days back with equal start and end, so
            // only a reply matching that exact time can stop the walk through the cursor.
            mDBIntervalLastStartTime = DateTime.now().minusDays(2).toDate(); // Artificially set
            // Cloned so the start and end cursors are separate Date objects.
            mDBIntervalLastEndTime = (Date)mDBIntervalLastStartTime.clone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_time_bar_sleep, container, false);
        // Must run before resetTextFields and the listener setup, which all use the injected
        // views.
        ButterKnife.inject(this, rootView);

        resetTextFields();
        // Set before the check below, so that check runs the listener, which highlights the deep
        // sleep group and moves the pager.
        mTopBarRadioGroup.setOnCheckedChangeListener(new OnTopBarCheckedChangeListener());
        // Make deep sleep tab selected
        mTopBarRadioGroup.check(R.id.radio_but_deep_sleep);
        SleepTimeBarPagerAdapter adapter = new SleepTimeBarPagerAdapter(getActivity(), mTabTextCallback);
        mTimeBarPager.setAdapter(adapter);
        mIndicatorPager.setViewPager(mTimeBarPager);
        // Unselected dots use the page color, the current dot the fill color, with no stroke.
        mIndicatorPager.setPageColor(0xFF999999);
        mIndicatorPager.setFillColor(0xFF000000);
        mIndicatorPager.setStrokeColor(0);
        // The adapter receives refreshComplete from the awakened insert job and from event -10.
        mBTDataRefreshCallback = adapter;

        // The next call replaces this listener. OnPageChangedCallbacks forwards every event to the
        // adapter, so the adapter still receives them.
        mTimeBarPager.setOnPageChangeListener(adapter);
        // This callback listener regarded to specified slide show pager controller
        mTimeBarPager.setOnPageChangeListener(new TimeBarSleepFragment.OnPageChangedCallbacks());
        return rootView;
    }

    /**
     * Shows zeros first, then totals the awakened count and seconds of the hourly records between
     * the awakened hours of the newest stored interval.
     */
    private void resetTextFields(){

        String time_h_m = getString(R.string.time_format_h_m);
        mTopBarTextSleepTime.setText(FormatHelper.formatTime(0L));
        mTopBarTextDeepSleep.setText(FormatHelper.formatTime(0L));
        mTopBarTextAwakened.setText("0");
        mTopBarTextAwakenedTime.setText(String.format(time_h_m, 0, 0));

        // Ordered by start time with no account filter, unlike the query in onCreate.
        LazyList<SleepIntervalData> intervalDataList = Common.SleepIntervalDB.queryBuilder().orderDesc(SleepIntervalDataDao.Properties.StartTime).listLazy();

        if(intervalDataList != null && intervalDataList.size() > 0){
            SleepIntervalData d = intervalDataList.get(0);
            intervalDataList.close();
            long count = 0;
            long timeSec = 0;
            // Sums every hourly record whose hour lies between the interval's awakened start and
            // end hours.
            LazyList<SleepData> intervalDataDataList = Common.SleepDataDB.queryBuilder().where(SleepDataDao.Properties.TimeHour.between(d.getStartAwakenedHour(), d.getEndAwakenedHour())).listLazy();
            if(intervalDataDataList != null) {
                for (SleepData s : intervalDataDataList) {
                    count += s.getAwakenedCount();
                    timeSec += s.getAwakenedTimeSec();
                }
                intervalDataDataList.close();
            }
            mTopBarTextAwakened.setText("" + count);
            // Splits seconds into hours and minutes: 5400 seconds gives 1 and 30.
            mTopBarTextAwakenedTime.setText(String.format(time_h_m, (int)(timeSec / 3600), (int)((timeSec % 3600)/ 60)));
        }
        else if(intervalDataList != null){

            // The list is empty here but still holds a cursor, so it is closed too.
            intervalDataList.close();
        }
    }

    private class OnTopBarCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // All groups are cleared first, so only the one just checked stays selected.
            clearTabButtonsState();

            switch (checkedId){

                case R.id.radio_but_deep_sleep: {

                    mTopBarRadioDeepSleep.dispatchSetSelected(true);
                    // Scrolls the pager to the matching page, which in turn checks the same radio
                    // button through onPageSelected.
                    mTimeBarPager.setCurrentItem(TabsPositions.DEEP_SLEEP, true);
                }
                break;

                case R.id.radio_but_awakened: {

                    mTopBarRadioAwakened.dispatchSetSelected(true);
                    mTimeBarPager.setCurrentItem(TabsPositions.AWAKENED, true);

                }
                break;

                case R.id.radio_but_awakened_time: {

                    mTopBarRadioAwakenedTime.dispatchSetSelected(true);
                    mTimeBarPager.setCurrentItem(TabsPositions.AWAKENED_TIME, true);

                }
                break;

                default:
                break;
            }
        }
    }

    // Tab buttons state reset

    private void clearTabButtonsState(){

        mTopBarRadioDeepSleep.dispatchSetSelected(false);
        mTopBarRadioAwakened.dispatchSetSelected(false);
        mTopBarRadioAwakenedTime.dispatchSetSelected(false);
    }

    private void doBTRefresh(){
        // Starts a refresh chain on the request executor, where it first waits for the session
        // latch.
        mBTDataRefreshExecutor.submit(mBTIntervalDataRefreshRunnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IFragmentInteraction; otherwise attaching fails
            // with a ClassCastException that names the activity.
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    // Implement Event bus bundling events handling
    public void onEvent(Message msg){
        // Only code -10 is handled: it tells the adapter that a refresh has completed.
        if (msg != null) {
            switch (msg.what) {

                // Handle Bluetooth data refresh is complete
                case -10:{

                    if(mBTDataRefreshCallback != null) {
                        mBTDataRefreshCallback.refreshComplete();
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    // Event bus
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registered with priority 1 and only while resumed, so onEvent receives nothing while
            // the fragment is paused.
            EventBus.getDefault().register(this,1);
        }

        // Every resume returns the pager to the deep sleep page.
        mTimeBarPager.setCurrentItem(TabsPositions.DEEP_SLEEP);
    }
    @Override
    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
