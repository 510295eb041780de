/*
 * Shows the current account's hourly walking totals in four tabs: steps, burned, distance and
 * walking time. The tab radio buttons and the pager pages drive each other, so both always show
 * the same tab. On creation it reads the newest stored WalkData to fill the tab texts and to set
 * mDBLastHour, the hour from which a Bluetooth refresh requests history. During a refresh, the
 * refresh runnable asks the session for one packet per hour. The UI-thread handler parses each
 * reply into a WalkData, queues it in mBundleInsertList and counts down mBundleInsertBlocker. The
 * insert runnable waits on that latch on its own thread, writes the queue to the database and
 * tells the pager adapter the refresh is done.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.bluetooth.IProductHelper;
import com.lanralio.freebee.controllers.WalkTimeBarPagerAdapter;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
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

public class TimeBarWalkFragment extends Fragment {

    private static final String TAG = TimeBarWalkFragment.class.getName();
    /**
     * How long the insert thread waits for all hourly replies before writing whatever has arrived.
     * The wait ends early once every reply has counted down the latch.
     */
    private static final int BUNDLE_INSERT_TIMEOUT = 5000; // m secs

    /**
     * Page indexes of the pager, also used as the tab keys passed to mTabTextCallback. Radio ids
     * map to these in OnTopBarCheckedChangeListener and back again in OnPageChangedCallbacks.
     */
    public static final class TabsPositions {
        public static final int STEPS = 0;
        public static final int BURNED = 1;
        public static final int DISTANCE = 2;
        public static final int WALKING_TIME = 3;
    }

    /**
     * Filled by ButterKnife.inject in onCreateView and nulled by the injector's reset. The wrapper
     * groups get their selected look from clearTabButtonsState and the check listener.
     */
    @InjectView(R.id.group_tab) RadioGroup mTopBarRadioGroup;
    @InjectView(R.id.but_group_steps) ViewGroup mTopBarRadioSteps;
    @InjectView(R.id.text_steps) TextView mTopBarTextSteps;
    @InjectView(R.id.but_group_burned) ViewGroup mTopBarRadioBurned;
    @InjectView(R.id.text_burned) TextView mTopBarTextBurned;
    @InjectView(R.id.but_group_distance) ViewGroup mTopBarRadioDistance;
    @InjectView(R.id.text_distance) TextView mTopBarTextDistance;
    @InjectView(R.id.but_group_walking_time) ViewGroup mTopBarRadioWalkingTime;
    @InjectView(R.id.text_walking_time) TextView mTopBarTextWalingTime;
    @InjectView(R.id.indicator_pager) CirclePageIndicator mIndicatorPager;
    @InjectView(R.id.view_time_bar_walk_pager) ViewPager mTimeBarPager;

    private IFragmentInteraction mListener; //Fragment activity interaction
    /**
     * Once released, it lets the refresh runnable go on; the runnable blocks on it before posting
     * any request.
     */
    private final CountDownLatch mBTSessionBlocker = new CountDownLatch(1);
    private Handler mUIHandler; // A handler that runs the message loop on the same thread as the UI thread.
    /**
     * Time of the account's newest stored record, or the creation time if there is none; a refresh
     * asks for hours starting here.
     */
    private Date mDBLastHour;
    /**
     * The pager adapter, set in onCreateView, which is told when refreshed data is ready.
     */
    private IDataRefreshCompleteListener mBTDataRefreshCallback;
    private IBluetoothSession mBTRefreshSession = null;

    /**
     * A single worker thread, so one batch insert runs at a time and off the UI thread.
     */
    private final ExecutorService mBundleInsertExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created anew for each refresh with one count per requested hour; the handler counts it down
     * once per reply.
     */
    private CountDownLatch mBundleInsertBlocker = null;
    /**
     * Written on the UI thread by the handler and drained on the insert thread, which is why it is
     * a concurrent queue.
     */
    private final ConcurrentLinkedQueue<WalkData> mBundleInsertList = new ConcurrentLinkedQueue<>();

    private final ExecutorService mBTDataRefreshExecutor = Executors.newSingleThreadExecutor();

    static public TimeBarWalkFragment newInstance() {
        TimeBarWalkFragment fragment = new TimeBarWalkFragment();
        return fragment;
    }

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public TimeBarWalkFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, because resetTextFields posts to it. Built on the
        // main thread, it runs its callback on the UI thread.
        mUIHandler = new Handler(new BTRefreshHandlerCallback());
        // The newest-first order puts the latest record at index 0. listLazy loads entries on
        // access and holds a cursor until it is closed.
        LazyList<WalkData> dataList = Common.WalkDataDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderDesc(WalkDataDao.Properties.Time)
                .listLazy();
        if (dataList != null && dataList.size()>0) {
            mDBLastHour = dataList.get(0).getTime();
            dataList.close();
        } else {
            mDBLastHour = new Date(); // set to now
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_time_bar_walk, container, false);

        ButterKnife.inject(this, rootView);

        // Needs mUIHandler from onCreate and the injected text views, so it must run after inject.
        resetTextFields();

        // The listener is set before the check call, so the default check also highlights the
        // steps group and moves the pager.
        mTopBarRadioGroup.setOnCheckedChangeListener( new OnTopBarCheckedChangeListener());
        // Force to select default item
        mTopBarRadioGroup.check(R.id.radio_but_steps);

        // Setup the layout of the Time Bar Walk pages
        WalkTimeBarPagerAdapter viewsAdapter = new WalkTimeBarPagerAdapter(getActivity(), mTabTextCallback);
        mTimeBarPager.setAdapter(viewsAdapter);
        // Bind the pager with indicators
        mIndicatorPager.setViewPager(mTimeBarPager);
        mIndicatorPager.setPageColor(0xff999999); // Gray
        mIndicatorPager.setFillColor(0xff000000); // Black
        mIndicatorPager. setStrokeColor(0x00000000); // Transparent
        // The same adapter instance also serves as the refresh-complete callback, so
        // refreshComplete reaches the pages.
        mBTDataRefreshCallback = viewsAdapter;
        // Set on the indicator rather than the pager: setViewPager made the indicator the pager's
        // listener, and the indicator forwards page changes to this one.
        mIndicatorPager.setOnPageChangeListener(new OnPageChangedCallbacks());

        return rootView;
    }

    /**
     * Shows zeros first, then the latest stored record's totals once the posted runnable runs on
     * the UI thread. With no records the zeros stay.
     */
    private void resetTextFields() {
        // First set UI to default value
        mTopBarTextSteps.setText("0");
        mTopBarTextBurned.setText("0");
        mTopBarTextDistance.setText("0");
        mTopBarTextWalingTime.setText("0");

        // Looking for data in DB instead of get pagers maybe NULL
        LazyList<WalkData> dataList = Common.WalkDataDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderDesc(WalkDataDao.Properties.Time)
                .listLazy();
        if (dataList != null && dataList.size()>0) {
            // Taken before the list is closed below; the posted runnable uses only this object,
            // not the list.
            final WalkData latestData = dataList.get(0);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    getString(R.string.single_one_float);
                    mTopBarTextSteps.setText( latestData.getSteps() + "" );
                    mTopBarTextBurned.setText( latestData.getBurned() + "" );
                    // Distance is kept in kilometres and shown with one decimal in the default
                    // locale; for example, 2.5 shows as 2.5km.
                    mTopBarTextDistance.setText( String.format("%.1f", latestData.getDistance()) + "km" );
                    mTopBarTextWalingTime.setText( FormatHelper.formatTime(latestData.getDuration()) );
                }});
        }

        // Closed whether or not it held rows, which releases its cursor.
        if (dataList != null) {
            dataList.close();
        }
    }

    /**
     * Clears the selected look of all four tab groups, so that afterwards exactly one can be set
     * for the checked radio.
     */
    private void clearTabButtonsState() {

        mTopBarRadioBurned.dispatchSetSelected(false);
        mTopBarRadioSteps.dispatchSetSelected(false);
        mTopBarRadioDistance.dispatchSetSelected(false);
        mTopBarRadioWalkingTime.dispatchSetSelected(false);
    }

    /**
     * Lets the pages push tab text by tab position. Positions outside the four tabs are ignored,
     * and get always returns null.
     */
    private final IPagerViewInteraction<Integer, String> mTabTextCallback = new IPagerViewInteraction<Integer, String>() {

        @Override
        public String get(Integer key) {
            return null;
        }

        @Override
        public void set(Integer tabPosition, String tabTextData) {
            switch (tabPosition) {
                case TabsPositions.STEPS:
                    mTopBarTextSteps.setText(tabTextData);
                    break;

                case TabsPositions.BURNED:
                    mTopBarTextBurned.setText(tabTextData);
                    break;

                case TabsPositions.DISTANCE:
                    mTopBarTextDistance.setText(tabTextData);
                    break;

                case TabsPositions.WALKING_TIME:
                    mTopBarTextWalingTime.setText(tabTextData);
                    break;
            }
        }
    };

    /**
     * EventBus delivers posted Message objects here while the fragment is registered. Only the
     * refresh-complete code is handled, so the fragment's own posted -2 message also arrives here
     * and is ignored.
     */
    public void onEvent(Message bleMessage) {

        if (bleMessage != null) {
            switch (bleMessage.what) {

                case -10: // Data refresh complete
                    if (mBTDataRefreshCallback != null) {
                        mBTDataRefreshCallback.refreshComplete();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            // Priority 1 lets this subscriber receive Message events ahead of default-priority
            // subscribers. The isRegistered check avoids registering twice, which EventBus
            // rejects.
            EventBus.getDefault().register(this, 1);
        }

        // Each resume returns the pager to the steps page, which in turn checks the steps radio.
        mTimeBarPager.setCurrentItem(TabsPositions.STEPS);
    }

    @Override
    public void onPause() {
        // Because the fragment unregisters here, refresh-complete events posted while it is paused
        // are not seen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at once if the host activity does not implement IFragmentInteraction,
            // rethrowing with a readable message.
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Background refresh: waits for a session, tells the Bluetooth service to start through
     * EventBus, then starts the insert thread and requests one hourly record for each hour since
     * mDBLastHour.
     */
    private final Runnable mBTDataRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            try {

                // An interrupt is only logged, so the request steps below still run.
                mBTSessionBlocker.await(); // Wait until session valid

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                // The post goes through the UI handler, so the EventBus post happens on the UI
                // thread.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Notify Bluetooth service to start
                        Message msg = Message.obtain();

                        msg.what = -2;
                        EventBus.getDefault().post(msg);
                    }
                });

                if (mBTRefreshSession != null) {
                    // Calculate the hours interval in order to guess response packet size
                    DateTime nowHour = new DateTime(new Date().getTime());
                    DateTime lastHour = new DateTime(mDBLastHour.getTime());
                    // Counts whole hours only. For example, last record 10:20 and now 13:05 gives
                    // 2, so the latch counts 3 and requests go out for the hours starting 10:20,
                    // 11:20 and 12:20, with minutes truncated.
                    Hours hourInterval = Hours.hoursBetween(lastHour, nowHour);
                    mBundleInsertBlocker = new CountDownLatch(hourInterval.getHours()+1);

                    // The count is read before the insert thread starts, since replies may count
                    // the latch down while the loop runs.
                    long hoursCount = mBundleInsertBlocker.getCount();
                    // Submitted before any request, so the insert thread is already waiting when
                    // replies arrive.
                    mBundleInsertExecutor.submit(mBundleInsertRunnable); // start to catch

                    // Each pass requests one hour and then pauses 50 ms, so 3 hours take about 150
                    // ms.
                    for (long index = 0; index<hoursCount; index++) {

                        // Ask for the data hour by hour, with the minute part truncated
                        mBTRefreshSession.getWalkDataHourly(Common.truncateMinute(lastHour.toDate()));
                        lastHour = lastHour.plusHours(1);

                        // TODO: Should have a busy wait until this command is complete,
                        // because we need to know the response packet original command
                        Thread.sleep(50);
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Insert thread: waits until every requested hour has replied or the timeout passes, then
     * stores what has arrived.
     */
    private final Runnable mBundleInsertRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (mBundleInsertBlocker != null) {

                    // The result of the timed wait is ignored, so a partial set of hours is still
                    // inserted after 5 s.
                    mBundleInsertBlocker.await(BUNDLE_INSERT_TIMEOUT, TimeUnit.MILLISECONDS);

                    if (mBundleInsertList.size()>0) {

                        // A snapshot of the queue. removeAll below drops only these entries, so
                        // records queued after the copy stay for a later batch.
                        List<WalkData> batch = new ArrayList<>(mBundleInsertList);
                        // The whole batch is written in one transaction rather than one per row.
                        Common.WalkDataDB.insertOrReplaceInTx(batch, false);
                        Log.d(TAG, "Insert " + batch.size() + " data");
                        mBundleInsertList.removeAll(batch);

                    } else {
                        Log.w(TAG, "Return data empty");
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();

            } finally {
                // Runs even after a timeout, an empty result or an interrupt, so the pages always
                // learn that the refresh ended. It runs on this worker thread, not on the UI
                // thread.
                mBTDataRefreshCallback.refreshComplete();
            }
        }
    };

    /**
     * Runs on the UI thread through mUIHandler; turns hourly replies into WalkData for the insert
     * queue and counts down the latch.
     */
    private class BTRefreshHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message responseMsg) {

            // -1 marks a missing time, and the record then falls back to the current time below.
            long timeMills = -1;
            Bundle msgPayload = responseMsg.getData();
            if (msgPayload != null) {
                timeMills = msgPayload.getLong("payload", -1);
            }

            switch(responseMsg.what) {

                case 192: // Hourly history walk and sleep data response

                    byte[] value = (byte[]) responseMsg.obj;
                    Log.d( TAG, "BT_CMD_GET_HOURLY_HISTORY_WALK_AND_SLEEP_DATA_C0 data length: " + value.length);

                    // Reply bytes 1 to 8 hold four two-byte values, each read by
                    // IProductHelper.bytesToInt; byte 0 is not read. Shorter replies store
                    // nothing.
                    if ( value.length >=9 ) {
                        int steps = IProductHelper.bytesToInt(value[1], value[2]);
                        int duration = IProductHelper.bytesToInt(value[3], value[4]);
                        int burned = IProductHelper.bytesToInt(value[5], value[6]);
                        int distance = IProductHelper.bytesToInt(value[7], value[8]); // meters unit

                        WalkData hourlyWalk = new WalkData();
                        hourlyWalk.setAccount(Common.CurrentAccount.getId());
                        hourlyWalk.setSteps((long) steps);
                        hourlyWalk.setBurned((long) burned);
                        hourlyWalk.setDuration((long) duration);
                        // For example, 2500 m becomes 2.5 km; dividing by a float keeps the
                        // fraction.
                        hourlyWalk.setDistance(distance/1000.0F); // Convert meters to KM
                        hourlyWalk.setTime(timeMills > 0 ? new Date(timeMills) : new Date());

                        Log.d(TAG, "Steps: " + hourlyWalk.getSteps() + " Burned: " +  hourlyWalk.getBurned() + " Duration: " + hourlyWalk.getDuration() + " Distance: " + hourlyWalk.getDistance() + " Time: " + hourlyWalk.getTime() );
                        mBundleInsertList.add(hourlyWalk);
                    }
                    // Counted down for every reply, even one too short to store, so the insert
                    // thread wakes after the expected number of replies.
                    mBundleInsertBlocker.countDown();
                    break;
            }
            // true marks every message as handled, whatever its what code.
            return true;
        }
    }

    /**
     * Keeps the selected look of the tab groups and the pager page in line with the checked radio.
     * An unknown id only clears the selection.
     */
    private class OnTopBarCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            clearTabButtonsState();

            switch (checkedId) {

                case R.id.radio_but_steps:
                    mTopBarRadioSteps.dispatchSetSelected(true);
                    mTimeBarPager.setCurrentItem(TabsPositions.STEPS, true);
                    break;

                case R.id.radio_but_burned:
                    mTopBarRadioBurned.dispatchSetSelected(true);
                    mTimeBarPager.setCurrentItem(TabsPositions.BURNED, true);
                    break;

                case R.id.radio_but_distance:
                    mTopBarRadioDistance.dispatchSetSelected(true);
                    mTimeBarPager.setCurrentItem(TabsPositions.DISTANCE, true);
                    break;

                case R.id.radio_but_walking_time:
                    mTopBarRadioWalkingTime.dispatchSetSelected(true);
                    mTimeBarPager.setCurrentItem(TabsPositions.WALKING_TIME, true);
                    break;
            }
        }
    }

    /**
     * Reverse direction: a swiped-to page checks the matching radio, which fires
     * OnTopBarCheckedChangeListener and scrolls to the page already shown. RadioGroup.check
     * ignores an id that is already checked, so the round trip stops there.
     */
    private class OnPageChangedCallbacks implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Keeps the indicator dots on the selected page.
            mIndicatorPager.setCurrentItem(position);

            switch (position) {

                case TabsPositions.STEPS:
                    mTopBarRadioGroup.check(R.id.radio_but_steps);
                    break;

                case TabsPositions.BURNED:
                    mTopBarRadioGroup.check(R.id.radio_but_burned);
                    break;

                case TabsPositions.DISTANCE:
                    mTopBarRadioGroup.check(R.id.radio_but_distance);
                    break;

                case TabsPositions.WALKING_TIME:
                    mTopBarRadioGroup.check(R.id.radio_but_walking_time);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
}
