/*
 * Shows one day of the current account's walk records: a step total with a goal percentage and
 * circle animation, a 24-bar hourly chart, and a battery readout. onCreateView binds the views and
 * loads the account's records newest first into a lazy list. updateDataSet then picks the shown
 * day's records, fills barSteps and posts the totals, and setData turns barSteps into chart bars.
 * The date picker, EventBus messages received between onResume and onPause, and the battery
 * handler rerun parts of this path. mCurrentDate and the two day bounds are shared by these
 * methods and are kept truncated to midnight.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.lanralio.freebee.views.CircleAnimatorView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The injected views are only usable after onCreateView has run ButterKnife.inject. Until then
 * every method that touches them depends on that order.
 */
public class MainWalkOrgFragment extends Fragment implements IFragmentInfoProvider {

    private static final String TAG = MainWalkOrgFragment.class.getName();
    private static final int BUNDLE_INSERT_TIMEOUT = 5000;
    private final ExecutorService mBundleInsertExecutor = Executors.newSingleThreadExecutor();
    @InjectView(R.id.surface_circle_canvas) CircleAnimatorView mCircleAnimator;
    @InjectView(R.id.view_date_picker) CalendarPickerHorView mDatePicker;
    @InjectView(R.id.text_walk_steps_value) TextView mTextWalkValue;
    @InjectView(R.id.text_walk_steps_goal) TextView mTextWalkGoal;
    @InjectView(R.id.text_value_percent) TextView mTextWalkPercent;
    @InjectView(R.id.barChart) BarChart mChart;
    @InjectView(R.id.textViewBattery) TextView mTextBattery;
    @InjectView(R.id.imageViewBattery) ImageView mImageBattery;
    /**
     * mCurrentDate is moved by the date picker. The two bounds are set by initTimeIfNeed and reset
     * from the records whenever updateDataSet runs with true.
     */
    private Date mCurrentDate;
    private Date mDateUpperBound;
    private Date mDateLowerBound;
    /**
     * Holds the current account's records, newest first. It is replaced on each view creation and
     * on each refresh event, and the previous list is closed first so its cursor is released.
     */
    private LazyList<WalkData> mHourlyWalkDataList;
    private CountDownLatch mBundleInsertBlocker = null;
    private final ConcurrentLinkedQueue<WalkDataDay> mBundleInsertList = new ConcurrentLinkedQueue<WalkDataDay>();
    private final ExecutorService mBTDataRefreshExecutor = Executors.newSingleThreadExecutor();
    private IFragmentInteraction mListener;
    private Handler mUIHandler = new Handler();
    /**
     * Reused by the date picker listener to step mCurrentDate by one day.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    private final Date mToday = Common.truncateTime(new Date());
    private int mWalkGoal = 0;
    private boolean isTimeInit = false;
    private final CountDownLatch mBTSessionBlocker = new CountDownLatch(1);
    private IBluetoothSession mBTRefreshSession = null;
    /**
     * Per-hour step counts of the shown day, indexes 0 to 23, or empty when that day has no hourly
     * records. setData draws from it.
     */
    private ArrayList<Integer> barSteps = new ArrayList<Integer>();
    final Fragment mTimeBarFragment = TimeBarWalkFragment.newInstance();
    /**
     * Filled in the constructor and returned unchanged by onAttachGetInfo.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
    int mPositionId;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. onEvent sends it what 1 to refresh the battery views there.
     */
    private Handler batteryHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    changeBattery();
                    break;
                default:
                    break;
            }
                super.handleMessage(msg);
        }
    };
    public static MainWalkOrgFragment newInstance(int id) {
        MainWalkOrgFragment fragment = new MainWalkOrgFragment();
        fragment.setPositionId(id);

        return fragment;
    }

    /**
     * Maps fixed negative keys to string and color resource ids, with the time bar fragment stored
     * under -7.
     */
    public MainWalkOrgFragment() {
        mInfo.put(-1, R.string.walk);
        mInfo.put(-3, R.string.time_bar_step);
        mInfo.put(-6, R.color.theme_dark_gray);
        mInfo.put(-5, android.R.color.white);
        mInfo.put(-2, R.color.theme_dark_gray);
        mInfo.put(-4, R.string.time_bar_step);
        mInfo.put(-7, mTimeBarFragment);
    }

    public void setPositionId(int id)
    {
        mPositionId = id;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Closing releases the cursor held by the lazy list.
        if (mHourlyWalkDataList != null) mHourlyWalkDataList.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_walk, container, false);
        ButterKnife.inject(this, rootView);
        // On the first call the record list has not been queried yet, so the date and both bounds
        // start at today. The isTimeInit flag keeps later view creations from moving the date
        // back.
        initTimeIfNeed();
        // The same goal is the divisor for the percentage in updateDataSet.
        mWalkGoal = Common.CurrentAccount.getWalkGoal();
        mTextWalkGoal.setText("" + mWalkGoal);
        mTextWalkPercent.setText("0");
        mTextWalkValue.setText("0");
        mDatePicker.setDate(mCurrentDate);
        mDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean isAddOne) {
                // Returns the date the picker should show. Stepping stops at the newest and oldest
                // recorded days, and a date outside that range may only step toward it. The bounds and
                // mCurrentDate are all truncated to midnight, so equality means the same day.
                Date newDate;
                if (mCurrentDate == null) {
                    // something wrong, just reset it's today's date
                    newDate = new Date();
                } else if ((mCurrentDate.compareTo(mDateUpperBound) == 0
                        && isAddOne) || (mCurrentDate.compareTo(mDateLowerBound) == 0
                        && !isAddOne) || (mCurrentDate.compareTo(mDateLowerBound) < 0 && !isAddOne)
                        || (mCurrentDate.compareTo(mDateUpperBound) > 0 && isAddOne)) {
                    // Returning the same date keeps the picker where it is. A forward step on the
                    // upper-bound day, or a backward step on or before the lower-bound day,
                    // changes nothing.
                    newDate = mCurrentDate;
                } else {
                    // Otherwise the day moves by one in the calendar's time zone, and the totals
                    // and bars are rebuilt for it before the new date is returned.
                    mCurrentCalendar.setTime(mCurrentDate);
                    mCurrentCalendar.add(Calendar.DATE, isAddOne ? 1 : -1);
                    mCurrentDate = mCurrentCalendar.getTime();
                    // eliminate no necessary time
                    mCurrentDate = Common.truncateTime(mCurrentDate);
                    // false keeps the bounds fixed while browsing, so only the totals and barSteps
                    // change.
                    updateDataSet(false);
                    setData(24,10);
                    newDate = mCurrentDate;
                }
                return newDate;
            }
        });

        if (mHourlyWalkDataList != null) mHourlyWalkDataList.close();
        // The descending order matters: updateDataSet takes element 0 as the newest day and the
        // last element as the oldest.
        mHourlyWalkDataList = Common.WalkDataDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderDesc(WalkDataDao.Properties.Time).listLazy();
        // for first run
        updateDataSet(true);

        // 이부분에서 그라프를 그려주고있습니다.
        {
            // The chart is set up as a static display: no drag, scale, highlight or clicks, no
            // legend and no Y axes, leaving only the bottom X axis with hour labels.
            mChart.setDrawBarShadow(false);
            mChart.setDrawValueAboveBar(true);
            mChart.setDescription("");

            mChart.setMaxVisibleValueCount(1);

            // scaling can now only be done on x- and y-axis separately
            mChart.setPinchZoom(false);

            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart.setHighlightEnabled(false);
            mChart.setClickable(false);

            mChart.setDrawGridBackground(false);

            Legend l = mChart.getLegend();
            l.setEnabled(false);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setEnabled(false);
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setEnabled(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setSpaceBetweenLabels(4);

            // Draws the bars from the barSteps that updateDataSet has just filled.
            setData(24, 10);
        }
        return rootView;

    }

    /**
     * count bars are read from barSteps and written into a 24-slot color array, so count must not
     * exceed 24 or the filled size of barSteps.
     */
    private void setData(int count, float range) {
        // When the day has no hourly records, an empty data set replaces the old bars so a
        // previous day's bars do not remain on screen.
        if(barSteps.size() == 0)
        {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
            set1.setBarSpacePercent(00f);
            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);
            mChart.setData(data);
            mChart.invalidate();
        }
        else{
            int colors[] = new int[24];
            float val1;
            int val;
            int a = -1;
            int index = -1;

            ArrayList<String> xVals = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                xVals.add("" + i);
        }
            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            for (int i = 0; i < count; i++) {
                val1 = (float) (range + 1);
                val = barSteps.get(i);
                // Bar height is steps divided by 100. For example, 750 steps gives 7.5, which is 5
                // or more and so is drawn dark gray, while 300 steps gives 3.0 and is drawn light
                // gray.
                float val2 = (float) val / 2000 * 20;
                // a starts at -1 and the test is strict, so the first hour with the largest count
                // is the one highlighted. When every count is 0, that is hour 0.
                if (val > a) {
                    a = val;
                    index = i;
                }
                yVals1.add(new BarEntry(val2, i));

                if (val2 >= 5)

                {
                    colors[i] = Color.rgb(140, 140, 140);

                } else {
                    colors[i] = Color.rgb(220, 220, 220);
                }

            }
            // highlight the hour with the most steps
            if (index != -1) {
                colors[index] = Color.rgb(241, 167, 40);
            }
            BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
            set1.setBarSpacePercent(5f);


            set1.setColors(colors);
            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);

            // setData replaces whatever data the chart held, and invalidate redraws it.
            mChart.setData(data);
            mChart.invalidate();
        }
    }

    /**
     * Reads the shown day from mHourlyWalkDataList and fills barSteps and the step totals. It
     * returns early, leaving everything unchanged, when there is no list or the list is empty.
     * With switchDay true it also resets the date bounds from the newest and oldest records.
     */
    private void updateDataSet(boolean switchDay) {
        if (mHourlyWalkDataList == null || mHourlyWalkDataList.size() <= 0) return;
        if (switchDay) {
            mDateUpperBound = mHourlyWalkDataList.get(0).getTime();
            mDateLowerBound = mHourlyWalkDataList.get(mHourlyWalkDataList.size() - 1).getTime();
            mDateUpperBound = Common.truncateTime(mDateUpperBound);
            mDateLowerBound = Common.truncateTime(mDateLowerBound);
        }
        // c ends up as the newest record whose own time, not shifted by an hour, falls on the
        // shown day. Since counts are cumulative, this is the latest total for that day.
        WalkData c = null;

        for (WalkData dat : mHourlyWalkDataList) {
            if (Common.truncateTime(dat.getTime()).compareTo(mCurrentDate) == 0) {
                c = dat;
                // yes, only the first one
                break;
            }
        }
        // hourly records of the current day; each record's time marks the end of its hour
        ArrayList<WalkData> bat = new ArrayList<WalkData>();
        // A record's hour is its time minus one hour, so a record at midnight belongs to hour 23
        // of the day before. Because the list is sorted newest first, matching records are
        // contiguous, and the loop stops at the first miss after a match.
        for (WalkData dat : mHourlyWalkDataList) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dat.getTime());
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            if (Common.truncateTime(calendar.getTime()).compareTo(mCurrentDate) == 0) {
                bat.add(dat);
            } else if (bat.size() != 0) {
                break;
            }

        }
        // barSteps is replaced with a new list rather than cleared, and it stays empty when bat is
        // empty.
        this.barSteps = new ArrayList<Integer>(24);
        if (bat.size() != 0) {
            // After the reverse the list is oldest first. Each hour's record is looked up by its
            // hour, so an hour without a record gets 0.
            Collections.reverse(bat);

            Calendar cal = Calendar.getInstance();
            cal.setTime(bat.get(0).getTime());
            cal.add(Calendar.HOUR_OF_DAY, -1);
            // For example, records at 08:00 and 11:00 give a startHour of 7 and an endHour of 10.
            int startHour = cal.get(Calendar.HOUR_OF_DAY);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(bat.get(bat.size() - 1).getTime());
            cal1.add(Calendar.HOUR_OF_DAY, -1);
            int endHour = cal1.get(Calendar.HOUR_OF_DAY);

            // step counts are cumulative, so each bar is the difference to the previous hour
            for (int i = 0; i < 24; i++) {

                // Hours outside the recorded span get 0 without a lookup.
                if (i < startHour || i > endHour) {
                    barSteps.add(0);
                }
                else
                {
                    // Continuing the example with 300 steps at 08:00 and 1200 at 11:00: hours 8
                    // and 9 have no record and get 0. Hour 7 has no earlier record and gets 300,
                    // and hour 10 gets 1200 - 300 = 900.
                    int k = indexOfHour(bat, i);
                    WalkData wd = k >= 0 ? bat.get(k) : null;
                    if (wd == null)
                        barSteps.add(0);
                    else if(k-1>=0)
                    {
                        WalkData wdb= bat.get(k-1);
                        barSteps.add(wd.getSteps().intValue() - wdb.getSteps().intValue());
                    }
                    else
                        barSteps.add(wd.getSteps().intValue());
                }
            }

        }


        // For example, 4500 steps with a goal of 6000 gives a ratio of 0.75, text 75 and an angle
        // of 270. Nothing caps the ratio, so 9000 steps gives 150 and 540. With a goal of 0 and a
        // record present, neither branch runs and the views keep their previous values.
        if (c != null && mWalkGoal > 0.0f) {
            final float progressRatio = (float) c.getSteps() / mWalkGoal;
            final long sum = c.getSteps();
            // View changes are posted to mUIHandler and run later on its looper's thread, after
            // updateDataSet has returned.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTextWalkValue.setText("" + sum);
                    mTextWalkPercent.setText("" + (int) (progressRatio * 100.0f));
                    mCircleAnimator.setAngle(360 * progressRatio);
                    mCircleAnimator.startCircleAnimation();
                }
            });
        } else if (c == null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTextWalkValue.setText("0");
                    mTextWalkPercent.setText("0");
                    mCircleAnimator.setAngle(0);
                    mCircleAnimator.startCircleAnimation();
                }
            });
        }

    }

    /**
     * Returns the first index in bat whose time minus one hour has the given hour of day in the
     * default time zone, or -1 when none does.
     */
    private int indexOfHour(ArrayList<WalkData> bat, int hour) {
        Calendar cal = Calendar.getInstance();
        for (int k = 0; k < bat.size(); k++) {
            cal.setTime(bat.get(k).getTime());
            cal.add(Calendar.HOUR_OF_DAY, -1);
            if (cal.get(Calendar.HOUR_OF_DAY) == hour) return k;
        }
        return -1;
    }

    //change Battery Views
    private void changeBattery() {
        // Reads the level saved under BATTERY_VALUE in the app-named preferences, or 100 when
        // nothing is saved.
        int batteryValue = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getInt("BATTERY_VALUE", 100);
        mTextBattery.setText(String.format("%d%%", batteryValue));
        // Above 40 the icon and text are hidden, and at 40 or below they are shown. For example,
        // 35 selects the 25 icon and shows 35%.
        if (batteryValue > 85) {
            mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power100);
            mImageBattery.setVisibility(View.INVISIBLE);
            mTextBattery.setVisibility(View.INVISIBLE);
        } else if (batteryValue > 60) {
            mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power75);
            mImageBattery.setVisibility(View.INVISIBLE);
            mTextBattery.setVisibility(View.INVISIBLE);
        } else if (batteryValue > 40) {
            mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power50);
            mImageBattery.setVisibility(View.INVISIBLE);
            mTextBattery.setVisibility(View.INVISIBLE);
        } else if (batteryValue > 10) {
            mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power25);
            mImageBattery.setVisibility(View.VISIBLE);
            mTextBattery.setVisibility(View.VISIBLE);
        } else {
            mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power0);
            mImageBattery.setVisibility(View.VISIBLE);
            mTextBattery.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets mCurrentDate and mDateUpperBound to the newest recorded day, or to today when no
     * records are loaded, and sets mDateLowerBound to the oldest. It runs only once, because
     * isTimeInit then stays true.
     */
    private void initTimeIfNeed() {
        if (!isTimeInit) {
            // initialize date range
            mCurrentDate = new Date();
            mDateLowerBound = new Date();
            if (mHourlyWalkDataList != null && mHourlyWalkDataList.size() > 0) {
                mCurrentDate = mHourlyWalkDataList.get(0).getTime();
                mDateLowerBound = mHourlyWalkDataList.get(mHourlyWalkDataList.size() - 1).getTime();
            }
            mCurrentDate = Common.truncateTime(mCurrentDate);
            // clone gives the upper bound its own Date object, so the two fields never share one.
            mDateUpperBound = (Date) mCurrentDate.clone();
            mDateLowerBound = Common.truncateTime(mDateLowerBound);
            isTimeInit = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement IFragmentInteraction. Otherwise attaching fails with a
            // ClassCastException whose message names the activity.
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * EventBus delivers posted Message objects here while the fragment is registered, from
     * onResume to onPause, and what selects the action.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            // -10 requeries the records, resets the bounds, and redraws the totals and bars.
            case -10:
                Log.i(TAG, "Got global refresh event");
                if (mHourlyWalkDataList != null) mHourlyWalkDataList.close();
                mHourlyWalkDataList = Common.WalkDataDB.queryBuilder().where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId())).orderDesc(WalkDataDao.Properties.Time).listLazy();
                Log.i(TAG, "" + mHourlyWalkDataList.size());
                updateDataSet(true);
                setData(24,10);
                break;
            // -320 rereads the goal. The bars do not depend on the goal, so only updateDataSet
            // reruns, to redo the percentage and the circle.
            case -320:
                mWalkGoal = Common.CurrentAccount.getWalkGoal();
                mTextWalkGoal.setText("" + mWalkGoal);
                updateDataSet(true);
                break;
            // -640 hands the battery refresh to batteryHandler as what 1.
            case -640:
                Message msg0 = new Message();
                msg0.what=1;
                batteryHandler.sendMessage(msg0);
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        // Unregistering stops onEvent while paused. The isRegistered checks keep register and
        // unregister from running twice in a row.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Refreshes the battery views from preferences on every resume, since no events were
        // delivered while paused.
        changeBattery();
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        // Makes sure the dates are set even when this runs before onCreateView.
        initTimeIfNeed();
        return mInfo;
    }
}
