/*
 * Shows one day's activity as four panels for step time, running, swimming and sleep, each with a
 * progress ring, a total-time text and a chart. For the selected date mCurrentDate, which is
 * shared through AppConfig.currentLoadDataDate, the update*DataSet methods query the greenDAO
 * tables for the current account, fill the ring and text, and rebuild a per-hour series in
 * lineSteps, lineRun, lineSwim or barSleep. The set*Data methods then turn those series into chart
 * data. Every refresh path (onCreateView, the date picker, reload and both onEvent cases) runs the
 * four updates before the four set calls, because the set methods read the lists the updates have
 * just replaced. Navigation is limited to the span from mDateLowerBound up to mToday, and date
 * changes are broadcast and received as EventBus Messages while the fragment is resumed.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.FreebeeMETAHelper;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.misc.AppSetting;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.RunIntervalData;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimPeriodDao;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.SwimSegmentPeriodDao;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.lanralio.freebee.views.RoundProgressView;
import com.belmetor.getTogether.utility.DateHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;
import org.joda.time.MutableInterval;

public class MainActivityZoomFragment extends Fragment implements IFragmentInfoProvider, IFragmentReloadHandle {
    private static final String TAG = MainActivityZoomFragment.class.getName();
    /**
     * Host activity, cast in onAttach and cleared in onDetach.
     */
    private IFragmentInteraction mListener;

    /**
     * Position given through newInstance and setPositionId.
     */
    int mPositionId;
    private int mWalkGoal = 0;
    /**
     * greenDAO lazy lists keep their query result open, so each one is closed before it is queried
     * again and once more in onDestroy.
     */
    private LazyList<WalkData> mHourlyWalkDataList;

    private LazyList<RunInterval> mRunList;
    /**
     * Per-hour series with 24 entries, where index i is hour i. A list stays empty when the day
     * has no records, and the set*Data methods then take their empty-chart branch.
     */
    private ArrayList<Integer> lineSteps = new ArrayList<Integer>();
    private ArrayList<Integer> lineRun = new ArrayList<Integer>();
    private ArrayList<Integer> lineSwim = new ArrayList<Integer>();

    /**
     * Used only to step mCurrentDate by one day in the date-picker listener.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    private LocalDate mLocalCurrentDate;

    @InjectView(R.id.roundProgressView_steps)
    RoundProgressView mRoundProgressView4Steps;
    @InjectView(R.id.roundProgressView_run)
    RoundProgressView mRoundProgressView4Run;
    @InjectView(R.id.roundProgressView_swimtime)
    RoundProgressView mRoundProgressView4Swim;
    @InjectView(R.id.roundProgressView_sleep)
    RoundProgressView mRoundProgressView4Sleep;

    @InjectView(R.id.text_steps_content)
    TextView mTextStepsContent;
    @InjectView(R.id.text_distance_content)
    TextView mTextRunContent;
    @InjectView(R.id.text_swimtime_content)
    TextView mTextSwimContent;
    @InjectView(R.id.text_calories_content)
    TextView mTextSleepContent;

    @InjectView(R.id.steps_chart)
    LineChart mChartSteps;
    @InjectView(R.id.run_chart)
    LineChart mChartRun;
    @InjectView(R.id.swimtime_chart)
    LineChart mChartSwim;

    @InjectView(R.id.sleep_chart)
    BarChart mChartSleep;

    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mDatePicker;

    @InjectView(R.id.text_sleep_chart_title)
    TextView mTextSleepChartTitle;
    private int mSleepGoalHour = 0;

    private boolean isTimeInit = false;
    final Fragment mTimeBarFragment = TimeBarSleepFragment.newInstance();
    private LazyList<SleepIntervalData> mIntervalSleepDataList;
    private LazyList<SwimSegmentPeriod> mSwimSegmentList;

    /**
     * Bar heights for awake and asleep 5-minute slots. setSleepData picks bar colours by comparing
     * against these exact values, and 0 marks a slot with no data.
     */
    private int chartYValueAwakend = 4;
    private int chartYValueSleep = 2;

    /**
     * One entry per 5-minute slot, 12 per hour, across the sleep span. Its size is the count
     * passed to setSleepData.
     */
    private ArrayList<Integer> barSleep = new ArrayList<Integer>();
    /**
     * Written by updateSleepDataSet and read by setSleepData for the x labels: startHour is the
     * hour of day the sleep span begins and totalHours is the span rounded up to whole hours.
     */
    private int startHour = 0;
    private int totalHours = 0;
    private int nowIndex = 0;

    private AppSetting appSetting = new AppSetting();

    /**
     * With 5-minute slots, minuteStaticsCount is 60 / 5 = 12 slots per hour. It is computed once
     * when the field is initialised, so changing minuteUnit later does not update it.
     */
    private int minuteUnit = 5;
    private int minuteStaticsCount = 60 / minuteUnit;

    // 开始和结束日期
    private Date mDateLowerBound;
    private Date mDateUpperBound;
    /**
     * Midnight at the time the fragment is built. Forward navigation stops when mCurrentDate
     * equals this value, which needs both to be truncated.
     */
    private final Date mToday = Common.truncateTime(new Date());
    /**
     * Holds the selected day. Every assignment after construction truncates it to midnight,
     * because the compareTo checks against mToday and mDateLowerBound only match exact instants.
     */
    private DateTime mDBLastTime;
    private LocalDate mDBUpperDate;
    private LocalDate mDBLowerDate;
    private MutableDateTime mCurrentDateTime;

    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;
    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;
    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;

    private String nowSteps = "";
    private String nowTime = "";
    private String nowSpeed = "";
    private String nowDistance = "";
    private String nowCal = "";
    private int touchIndex = 1;

    private SimpleDateFormat mDateFormat = null;

    // 功能特有部分
    private Date mCurrentDate = AppConfig.getInstance().currentLoadDataDate;
    /**
     * Info map returned by onAttachGetInfo. The negative keys map to string and colour resource
     * ids, and key -8 is filled with the current date when that method runs.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

    private Handler mUIHandler;

    private Enums.ActivityItemType activityItemType;

    /**
     * Only sets the position id. No arguments Bundle is used, so the value is not restored if the
     * system recreates the fragment.
     */
    public static MainActivityZoomFragment newInstance(int id) {
        MainActivityZoomFragment fragment = new MainActivityZoomFragment();
        fragment.setPositionId(id);
        return fragment;
    }

    /**
     * Fills the fixed entries of mInfo once. onAttachGetInfo adds the date entry later.
     */
    public MainActivityZoomFragment() {
        // 标题与颜色信息
        mInfo.put(-1, R.string.activity_zoom);
        mInfo.put(-3, R.string.activity_zoom);
        mInfo.put(-6, R.color.theme_dark_gray);
        mInfo.put(-5, android.R.color.white);
        mInfo.put(-2, R.color.theme_dark_gray);
        mInfo.put(-4, R.string.activity_zoom);
    }

    public void setPositionId(int id) {
        this.mPositionId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Closes whichever lazy lists have been opened; each may still be null if its update never
     * ran.
     */
    @Override
    public void onDestroy() {
        if (mHourlyWalkDataList != null) {
            mHourlyWalkDataList.close();
        }
        if (mRunList != null) {
            mRunList.close();
        }
        if (mIntervalSleepDataList != null) {
            mIntervalSleepDataList.close();
        }

        if (mSwimSegmentList != null) {
            mSwimSegmentList.close();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_activity_zoom, container, false);
        ButterKnife.inject(this, rootView);

        // 重载时间信息
        initTimeIfNeed();
        initDateSwitch();

        // 日期控件
        mDatePicker.setDate(mCurrentDate);
        mDatePicker.setDateTextColor(Color.BLACK);
        mDatePicker.setNextDateImageResource(R.drawable.switch_gt_black);
        mDatePicker.setPrevDateImageResource(R.drawable.switch_lt_black);
        // The picker asks this listener for the date to show after a forward or back tap.
        // Returning the unchanged date keeps the picker where it is.
        mDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean forward) {

                Date newCalView;
                // With no date yet, the picker shows now, without a data refresh.
                if (mCurrentDate == null) {
                    newCalView = new Date();
                } else if (mCurrentDate.compareTo(mToday) == 0 && forward) {
                    newCalView = mCurrentDate;
                } else if (mCurrentDate.compareTo(mDateLowerBound) == 0 && !forward) {
                    newCalView = mCurrentDate;
                } else {
                    // Moves one day forward or back and truncates the result. For example,
                    // stepping back from midnight of one day gives midnight of the previous day.
                    mCurrentCalendar.setTime(mCurrentDate);
                    mCurrentCalendar.add(Calendar.DATE, forward ? 1 : -1);
                    mCurrentDate = mCurrentCalendar.getTime();
                    mCurrentDate = Common.truncateTime(mCurrentDate);

                    // 保存设置参数
                    AppConfig.getInstance().currentLoadDataDate = mCurrentDate;

                    // Broadcasts the new date first, then refreshes this fragment in the required
                    // order: arrows, then data queries, then charts.
                    notifyDateChange();
                    initDateSwitch();
                    updateStepsDataSet();
                    updateRunDataSet();
                    updateSwimDataSet();
                    updateSleepDataSet();

                    // 重新设置数据
                    setStepsData(24, 10);
                    setRunData(24, 10);
                    setSwimData(24, 10);
                    // barSleep.size() is 12 times (totalHours + 1), or 0 when there is no sleep,
                    // which matches the x labels setSleepData builds.
                    setSleepData(barSleep.size(), 10);

                    newCalView = mCurrentDate;
                }

                return newCalView;
            }
        });

        // Shows zero values before the queries below replace them.
        mRoundProgressView4Steps.setProgress(0);
        mRoundProgressView4Run.setProgress(0);
        mRoundProgressView4Sleep.setProgress(0);
        mTextStepsContent.setText(FormatHelper.formatTime(0L));
        mTextRunContent.setText(FormatHelper.formatTime(0L));
        mTextSleepContent.setText(FormatHelper.formatTime(0L));

        // Steps
        mChartSteps.setDescription("");
        // The three line charts are set up the same way: no touch, zoom, drag or highlight, no
        // legend, only the left axis with integer labels, and the x axis at the bottom. Only the
        // colours set later in set*Data differ.
        mChartSteps.setMaxVisibleValueCount(1);
        mChartSteps.setPinchZoom(false);
        mChartSteps.setDragEnabled(false);
        mChartSteps.setScaleEnabled(false);
        mChartSteps.setHighlightEnabled(false);
        mChartSteps.setClickable(false);
        mChartSteps.setDrawGridBackground(false);
        // 隐藏图例
        Legend l = mChartSteps.getLegend();
        l.setEnabled(false);
        // 设置坐标轴左，只显示左边的时候只显示左边的坐标
        YAxis leftAxis = mChartSteps.getAxisLeft();
        leftAxis.setDrawGridLines(false);

        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        // Text size comes from a dimension resource, so it is already in pixels for this screen
        // density.
        leftAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
        leftAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
        leftAxis.setLabelCount(5);
        // Prints axis values with no decimals, for example 1234.6 becomes "1235".
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%.0f", value);
            }
        });

        // 获取右边的轴线
        YAxis rightAxis = mChartSteps.getAxisRight();
        rightAxis.setDrawGridLines(false);

        rightAxis.setEnabled(false);

        XAxis xAxis = mChartSteps.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // Run
        mChartRun.setDescription("");

        mChartRun.setMaxVisibleValueCount(1);
        mChartRun.setPinchZoom(false);
        mChartRun.setDragEnabled(false);
        mChartRun.setScaleEnabled(false);
        mChartRun.setHighlightEnabled(false);
        mChartRun.setClickable(false);
        mChartRun.setDrawGridBackground(false);
        // 隐藏图例
        Legend lC = mChartRun.getLegend();
        lC.setEnabled(false);
        // 设置坐标轴左，只显示左边的时候只显示左边的坐标
        YAxis leftAxis4C = mChartRun.getAxisLeft();
        leftAxis4C.setDrawGridLines(false);

        leftAxis4C.setEnabled(true);
        leftAxis4C.setDrawAxisLine(false);

        leftAxis4C.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
        leftAxis4C.setTextColor(getResources().getColor(R.color.light_gray_80));
        leftAxis4C.setLabelCount(5);
        leftAxis4C.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%.0f", value);
            }
        });

        // 获取右边的轴线
        YAxis rightAxis4C = mChartRun.getAxisRight();
        rightAxis4C.setDrawGridLines(false);

        rightAxis4C.setEnabled(false);

        XAxis xAxis4C = mChartRun.getXAxis();
        xAxis4C.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis4C.setDrawGridLines(false);
        xAxis4C.setTextColor(getResources().getColor(R.color.light_gray_80));
        xAxis4C.setSpaceBetweenLabels(1);
        xAxis4C.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis4C.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));


        // Swim
        mChartSwim.setDescription("");

        mChartSwim.setMaxVisibleValueCount(1);
        mChartSwim.setPinchZoom(false);
        mChartSwim.setDragEnabled(false);
        mChartSwim.setScaleEnabled(false);
        mChartSwim.setHighlightEnabled(false);
        mChartSwim.setClickable(false);
        mChartSwim.setDrawGridBackground(false);
        // 隐藏图例
        Legend lS = mChartSwim.getLegend();
        lS.setEnabled(false);
        // 设置坐标轴左，只显示左边的时候只显示左边的坐标
        YAxis leftAxis4S = mChartSwim.getAxisLeft();
        leftAxis4S.setDrawGridLines(false);

        leftAxis4S.setEnabled(true);
        leftAxis4S.setDrawAxisLine(false);

        leftAxis4S.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
        leftAxis4S.setTextColor(getResources().getColor(R.color.light_gray_80));
        leftAxis4S.setLabelCount(5);
        leftAxis4S.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%.0f", value);
            }
        });

        // 获取右边的轴线
        YAxis rightAxis4S = mChartSwim.getAxisRight();
        rightAxis4S.setDrawGridLines(false);

        rightAxis4S.setEnabled(false);

        XAxis xAxis4S = mChartSwim.getXAxis();
        xAxis4S.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis4S.setDrawGridLines(false);
        xAxis4S.setTextColor(getResources().getColor(R.color.light_gray_80));
        xAxis4S.setSpaceBetweenLabels(1);
        xAxis4S.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis4S.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));


        // Sleep
        mChartSleep.setDrawBarShadow(false);
        mChartSleep.setDrawValueAboveBar(true);
        mChartSleep.setDescription("");

        mChartSleep.setMaxVisibleValueCount(1);

        // scaling can now only be done on x- and y-axis separately
        mChartSleep.setPinchZoom(false);
        mChartSleep.setDragEnabled(false);
        mChartSleep.setScaleEnabled(false);
        mChartSleep.setHighlightEnabled(false);
        mChartSleep.setClickable(false);

        mChartSleep.setDrawGridBackground(false);

        Legend l4Sleep = mChartSleep.getLegend();
        l4Sleep.setEnabled(false);

        YAxis leftAxis4Sleep = mChartSleep.getAxisLeft();
        leftAxis4Sleep.setDrawGridLines(false);
        leftAxis4Sleep.setEnabled(false);

        YAxis rightAxis4Sleep = mChartSleep.getAxisRight();
        rightAxis4Sleep.setDrawGridLines(false);
        rightAxis4Sleep.setEnabled(false);

        XAxis xAxis4Sleep = mChartSleep.getXAxis();
        xAxis4Sleep.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis4Sleep.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis4Sleep.setDrawGridLines(false);
        // A spacing of 0 lets every non-empty label that setSleepData builds be drawn. The blank
        // strings provide the spacing between hours.
        xAxis4Sleep.setSpaceBetweenLabels(0);
        xAxis4Sleep.setTextColor(Color.WHITE);
        xAxis4Sleep.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // Same update-then-set order as in the date-picker listener.
        updateStepsDataSet();
        updateRunDataSet();
        updateSwimDataSet();
        updateSleepDataSet();

        // 重新设置数据
        setStepsData(24, 10);
        setRunData(24, 10);
        setSwimData(24, 10);
        setSleepData(barSleep.size(), 10);

        return rootView;
    }

    /**
     * Builds the steps line chart from lineSteps. count is the number of x points (24 hours). Only
     * indices that are multiples of 12, plus the last one, get a label: for 24 points the labels
     * are "0", "12" and "23", and the rest are blank.
     */
    private void setStepsData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            if (i % 12 == 0 || i == count - 1) {
                int xVal = i;
                xVals.add(String.format("%d", xVal));
            } else {
                xVals.add("");
            }
        }

        boolean isShowZeroOnly = true;

        // No hourly data gives an empty dataset, and the axis is told to show zero only.
        if (lineSteps.size() == 0) {

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);
            mChartSteps.getAxisLeft().setShowZeroOnly(true);
            mChartSteps.setData(data);

        } else {
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

            // Reads lineSteps indices 0 to count-1, so the list must hold at least count entries.
            // updateStepsDataSet always fills exactly 24 when it fills it at all.
            int minVal = (int) lineSteps.get(0);
            int maxVal = (int) lineSteps.get(0);

            for (int i = 0; i < count; i++) {

                // isShowZeroOnly stays true only if every hour is 0. In that case no min or max is
                // forced onto the axis.
                if (lineSteps.get(i) > 0)
                    isShowZeroOnly = false;
                if (lineSteps.get(i) > maxVal)
                    maxVal = lineSteps.get(i);
                if (lineSteps.get(i) < minVal)
                    minVal = lineSteps.get(i);
                yVals1.add(new Entry(lineSteps.get(i), i));
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setColor(getResources().getColor(R.color.theme_steps));
            set1.setCircleColor(getResources().getColor(R.color.theme_steps_highlight));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_steps_highlight));
            set1.setDrawFilled(true);

            // Cubic intensity only affects drawing when cubic mode is on, and this code never
            // turns it on.
            set1.setCubicIntensity(1f);

            set1.setFillColor(getResources().getColor(R.color.theme_steps_highlight));
            set1.setFillAlpha(80);

            // create a data object with the datasets
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);
            // Pins the axis to the observed range, for example hourly values 0 to 800 give an axis
            // from 0 to 800.
            mChartSteps.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if (!isShowZeroOnly) {
                mChartSteps.getAxisLeft().setAxisMinValue(minVal);
                mChartSteps.getAxisLeft().setAxisMaxValue(maxVal);
            }

            // set data
            mChartSteps.setData(data);
        }

        // 控制y轴显示的标签
        YAxis leftAxis = mChartSteps.getAxisLeft();
        if (leftAxis.mEntryCount > 0) {
            ArrayList<Integer> showLabelAtIndexList = new ArrayList<Integer>();
            // Shows only the middle label and the top label. For example, with 5 entries the
            // labels at indices 2 and 4 are shown.
            showLabelAtIndexList.add((int) Math.floor(leftAxis.mEntryCount / 2d));
            showLabelAtIndexList.add((int) (leftAxis.mEntryCount - 1));

            leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
        }

        // Removes old limit lines so that repeated refreshes do not stack dashed lines.
        leftAxis.removeAllLimitLines();

        if (leftAxis.mEntryCount > 0) {
            // The dashed reference line sits at the middle axis label value (mEntries[2] when
            // there are 5 entries), not at a computed mean.
            float averageYValue = leftAxis.mEntries[(int) Math.floor(leftAxis.mEntryCount / 2d)];
            LimitLine ll = new LimitLine(averageYValue, "");
            ll.setLineColor(getResources().getColor(R.color.theme_steps_highlight));
            ll.setLineWidth(1f);
            ll.enableDashedLine(5f, 3f, 0f);
            leftAxis.addLimitLine(ll);
        }
        mChartSteps.invalidate();
    }

    /**
     * Same layout as setStepsData but fed from lineRun, which holds steps summed per hour from run
     * intervals. It uses the run theme colours and white value text.
     */
    private void setRunData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Labels land on multiples of 12 and on the last index: "0", "12" and "23" for 24
            // points.
            if (i % 12 == 0 || i == count - 1) {
                int xVal = i;
                xVals.add(String.format("%d", xVal));
            } else {
                xVals.add("");
            }
        }

        boolean isShowZeroOnly = true;

        if (lineRun.size() == 0) {

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);
            mChartRun.getAxisLeft().setShowZeroOnly(true);
            mChartRun.setData(data);

        } else {
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

            // Needs lineRun to hold count entries. updateRunDataSet always adds 24 when it has any
            // intervals.
            int minVal = (int) lineRun.get(0);
            int maxVal = (int) lineRun.get(0);

            for (int i = 0; i < count; i++) {

                if (lineRun.get(i) > 0)
                    isShowZeroOnly = false;
                if (lineRun.get(i) > maxVal)
                    maxVal = lineRun.get(i);
                if (lineRun.get(i) < minVal)
                    minVal = lineRun.get(i);
                yVals1.add(new Entry(lineRun.get(i), i));
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setColor(getResources().getColor(R.color.theme_run));
            set1.setCircleColor(getResources().getColor(R.color.theme_run_highlight));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_run_highlight));
            set1.setDrawFilled(true);

            set1.setCubicIntensity(1f);

            set1.setFillColor(getResources().getColor(R.color.theme_run_highlight));
            set1.setFillAlpha(80);

            // create a data object with the datasets
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(10f);
            // The min and max pin the y range only when some hour is above zero.
            mChartRun.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if (!isShowZeroOnly) {
                mChartRun.getAxisLeft().setAxisMinValue(minVal);
                mChartRun.getAxisLeft().setAxisMaxValue(maxVal);
            }

            // set data
            mChartRun.setData(data);
        }

        // 控制y轴显示的标签
        YAxis leftAxis = mChartRun.getAxisLeft();
        if (leftAxis.mEntryCount > 0) {
            ArrayList<Integer> showLabelAtIndexList = new ArrayList<Integer>();
            showLabelAtIndexList.add((int) Math.floor(leftAxis.mEntryCount / 2d));
            showLabelAtIndexList.add((int) (leftAxis.mEntryCount - 1));

            leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
        }

        leftAxis.removeAllLimitLines();

        if (leftAxis.mEntryCount > 0) {
            // The dashed line marks the middle axis label value.
            float averageYValue = leftAxis.mEntries[(int) Math.floor(leftAxis.mEntryCount / 2d)];
            LimitLine ll = new LimitLine(averageYValue, "");
            ll.setLineColor(getResources().getColor(R.color.theme_run_highlight));
            ll.setLineWidth(1f);
            ll.enableDashedLine(5f, 3f, 0f);
            leftAxis.addLimitLine(ll);
        }
        mChartRun.invalidate();
    }

    /**
     * Same layout as setStepsData but fed from lineSwim, which holds swim seconds summed per start
     * hour, in swim theme colours.
     */
    private void setSwimData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            if (i % 12 == 0 || i == count - 1) {
                int xVal = i;
                xVals.add(String.format("%d", xVal));
            } else {
                xVals.add("");
            }
        }

        boolean isShowZeroOnly = true;

        if (lineSwim.size() == 0) {

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);
            mChartSwim.getAxisLeft().setShowZeroOnly(true);
            mChartSwim.setData(data);

        } else {
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

            // Needs lineSwim to hold count entries. updateSwimDataSet adds exactly 24 when it has
            // any segments.
            int minVal = (int) lineSwim.get(0);
            int maxVal = (int) lineSwim.get(0);

            for (int i = 0; i < count; i++) {

                if (lineSwim.get(i) > 0)
                    isShowZeroOnly = false;
                if (lineSwim.get(i) > maxVal)
                    maxVal = lineSwim.get(i);
                if (lineSwim.get(i) < minVal)
                    minVal = lineSwim.get(i);
                yVals1.add(new Entry(lineSwim.get(i), i));
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setColor(getResources().getColor(R.color.theme_swim));
            set1.setCircleColor(getResources().getColor(R.color.theme_swim_highlight));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_swim_highlight));
            set1.setDrawFilled(true);

            set1.setCubicIntensity(1f);

            set1.setFillColor(getResources().getColor(R.color.theme_swim_highlight));
            set1.setFillAlpha(80);

            // create a data object with the datasets
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(10f);
            // A day whose hours are all zero keeps the zero-only axis and no forced range.
            mChartSwim.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if (!isShowZeroOnly) {
                mChartSwim.getAxisLeft().setAxisMinValue(minVal);
                mChartSwim.getAxisLeft().setAxisMaxValue(maxVal);
            }

            // set data
            mChartSwim.setData(data);
        }

        // 控制y轴显示的标签
        YAxis leftAxis = mChartSwim.getAxisLeft();
        if (leftAxis.mEntryCount > 0) {
            ArrayList<Integer> showLabelAtIndexList = new ArrayList<Integer>();
            showLabelAtIndexList.add((int) Math.floor(leftAxis.mEntryCount / 2d));
            showLabelAtIndexList.add((int) (leftAxis.mEntryCount - 1));

            leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
        }

        leftAxis.removeAllLimitLines();

        if (leftAxis.mEntryCount > 0) {
            float averageYValue = leftAxis.mEntries[(int) Math.floor(leftAxis.mEntryCount / 2d)];
            LimitLine ll = new LimitLine(averageYValue, "");
            ll.setLineColor(getResources().getColor(R.color.theme_swim_highlight));
            ll.setLineWidth(1f);
            ll.enableDashedLine(5f, 3f, 0f);
            leftAxis.addLimitLine(ll);
        }
        mChartSwim.invalidate();
    }

    /**
     * Builds the sleep bar chart from barSleep. count must equal barSleep.size(), and a count of 0
     * shows an empty chart.
     */
    private void setSleepData(int count, float range) {

        if (count == 0) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
            set1.setBarSpacePercent(0f);
            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1); // add the datasets
            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);
            mChartSleep.setData(data);
            mChartSleep.invalidate();

        } else {
            int[] colors = new int[count];
            ArrayList<String> xVals = new ArrayList<String>();

            // plier is how many hours each shown label covers, chosen so that at most about eight
            // hour labels are drawn. For example, totalHours 10 gives ceil(10 / 8) = 2, so every
            // other hour is labelled.
            int plier = 1;

            if (totalHours > 8) {
                plier = (int) Math.ceil(totalHours / 8d);
            }

            // Adds 12 x slots for each of the totalHours + 1 hours, the same count
            // updateSleepDataSet adds to barSleep. Only the first slot of a labelled hour gets
            // text, the clock hour (startHour + i) % 24; for example, startHour 22 and i = 3 give
            // "1".
            for (int i = 0; i <= totalHours; i++) {
                if (i % plier == 0) {
                    for (int j = 0; j < minuteStaticsCount; j++) {
                        if (j == 0)
                            xVals.add(String.format("%d", (startHour + i) % 24));
                        else
                            xVals.add("");
                    }
                } else {
                    for (int j = 0; j < minuteStaticsCount; j++) {
                        xVals.add("");
                    }
                }
            }

            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            for (int i = 0; i < count; i++) {
                yVals1.add(new BarEntry(barSleep.get(i), i));
                // Awake slots are light blue, asleep slots translucent dark grey (alpha 0xaa), and
                // any other value, such as 0 for no data, uses colour 0, which is fully
                // transparent.
                if (barSleep.get(i) == chartYValueAwakend) {
                    colors[i] = Color.rgb(111, 190, 230);
                } else if (barSleep.get(i) == chartYValueSleep) {
                    colors[i] = 0xaa434343;
                } else {
                    colors[i] = 0;
                }
            }

            BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
            set1.setBarSpacePercent(0f);
            set1.setColors(colors);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1); // add the datasets
            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);
            data.setValueTextColor(Color.WHITE);
            mChartSleep.setData(data);
            mChartSleep.invalidate();
        }
    }

    /**
     * Fills the step-time ring and text from the day's WalkDataDay row and builds lineSteps from
     * the hourly WalkData rows. The hourly query window runs from one hour after midnight to one
     * hour after the value truncateTimeEndDay returns.
     */
    private void updateStepsDataSet() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Common.truncateTime(mCurrentDate));
        cal.add(Calendar.HOUR_OF_DAY, 1);
        Date startDateTime = cal.getTime();

        cal.setTime(Common.truncateTimeEndDay(mCurrentDate));
        cal.add(Calendar.HOUR_OF_DAY, 1);
        Date endDateTime = cal.getTime();

        WalkDataDay currentWalkDataDay = Common.WalkDataDayDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(WalkDataDao.Properties.Time.eq(Common.truncateTime(mCurrentDate))).unique();

        if (mHourlyWalkDataList != null) {
            mHourlyWalkDataList.close();
        }
        mHourlyWalkDataList = Common.WalkDataDB.queryBuilder().where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId())).where(
                WalkDataDao.Properties.Time.between(startDateTime, endDateTime)).orderAsc(WalkDataDao.Properties.Time).listLazy();

        // 起码应该有个0
        RunDataDay runDataDay = Common.RunDataDayDB.queryBuilder().where(RunDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).where(
                RunDataDayDao.Properties.TimeDay.eq(Common.truncateTime(mCurrentDate))).unique();
        int runSecs = 0;
        if (runDataDay != null) {
            runSecs = runDataDay.getDurationSec().intValue();
        }
        // Replaced with a new list on every call, so setStepsData never sees the previous day's
        // values.
        lineSteps = new ArrayList<Integer>(24);
        if (currentWalkDataDay != null) {
            WalkDataDay currData = currentWalkDataDay;
            mTextStepsContent.setText(FormatHelper.formatTime(currData.getDuration().longValue()));
            // Progress is ((walk seconds - run seconds) * 100 / 60) / goal, in integer division.
            // For example, 3600 s of walking, 600 s of running and a goal of 100 give (3000 * 100
            // / 60) / 100 = 50. A goal of 0 or less shows 0 instead of dividing by zero.
            if (appSetting.getStepTimeGoal() > 0)
                mRoundProgressView4Steps.setProgress(((currData.getDuration().intValue() - runSecs) * 100 / 60) / appSetting.getStepTimeGoal());
            else
                mRoundProgressView4Steps.setProgress(0);
        } else {
            mTextStepsContent.setText(String.format(FormatHelper.formatTime(0L)));
            mRoundProgressView4Steps.setProgress(0);
        }
        if (mHourlyWalkDataList != null && mHourlyWalkDataList.size() > 0) {

            // Maps an hour index (the DateHelper.getTimeDifference result divided by 3,600,000 ms)
            // to that record's step value. Records are read in time order, so a later record in
            // the same hour replaces an earlier one.
            Map<Integer, Integer> arrList = new HashMap<Integer, Integer>();
            for (WalkData walkData : mHourlyWalkDataList) {
                int hour = (int) (DateHelper.getTimeDifference(mCurrentDate, walkData.getTime()) / (1000 * 60 * 60));
                arrList.put(hour, walkData.getSteps().intValue());
            }

            // 确保捕获了每一个小时的增加
            for (int i = 0; i < 24; i++) {
                int nexHourValue = arrList.get(i + 1) == null ? 0 : arrList.get(i + 1);

                int k = nexHourValue - (arrList.get(i) == null ? 0 : arrList.get(i));

                if (k < 0)
                    k = nexHourValue;

                lineSteps.add(k);
            }
        }
    }

    /**
     * Reads run intervals whose end time falls within the day. The chart shows steps summed by the
     * hour the interval ends, while the text and ring use total run seconds.
     */
    private void updateRunDataSet() {

        if (mRunList != null) {
            mRunList.close();
        }
        mRunList = Common.RunIntervalDB.queryBuilder()
                .where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(RunIntervalDao.Properties.EndTime.between(Common.truncateTime(mCurrentDate), Common.truncateTimeEndDay(mCurrentDate)))
                .orderAsc(RunIntervalDao.Properties.StartTime).listLazy();

        lineRun = new ArrayList<Integer>(24);
        if (mRunList != null && mRunList.size() > 0) {
            int time = 0;
            HashMap<String, Long> hourlyIntervals = new HashMap<String, Long>();
            Calendar calend = Calendar.getInstance();
            for (RunInterval runInterval : mRunList) {
                // Intervals without attached RunIntervalData add neither steps nor time.
                if (runInterval.getRunIntervalData() != null) {
                    RunIntervalData runIntervalData = runInterval.getRunIntervalData();
                    calend.setTime(runInterval.getEndTime());
                    String hourKey = String.format("%d", calend.get(Calendar.HOUR_OF_DAY));

                    Long val = runIntervalData.getSteps();
                    if (hourlyIntervals.containsKey(hourKey)) {
                        Long orgVal = hourlyIntervals.get(hourKey);
                        hourlyIntervals.put(hourKey, val + orgVal);
                    } else {
                        hourlyIntervals.put(hourKey, val);
                    }

                    time += runIntervalData.getDurationSec();
                }
            }

            // Turns the hour map into exactly 24 entries, with hours that have no intervals set to
            // 0.
            for (int i = 0; i < 24; i++) {
                String hourKey = String.format("%d", i);
                if (hourlyIntervals.containsKey(hourKey)) {
                    lineRun.add(hourlyIntervals.get(hourKey).intValue());
                } else {
                    lineRun.add(0);
                }
            }
            mTextRunContent.setText(FormatHelper.formatTime(time));
            // Progress is (seconds * 100 / 60) / goal in integers. For example, 1800 s and a goal
            // of 60 give 3000 / 60 = 50. A goal of 0 or less shows 0.
            if (appSetting.getRunTimeGoal() > 0)
                mRoundProgressView4Run.setProgress((time * 100 / 60) / appSetting.getRunTimeGoal());
            else
                mRoundProgressView4Run.setProgress(0);
        } else {
            mTextRunContent.setText(FormatHelper.formatTime(0L));
            mRoundProgressView4Run.setProgress(0);
        }
    }

    /**
     * Reads swim segments that start within the day, ordered by start. Each segment's seconds are
     * added to the hour it starts in and to the day total.
     */
    private void updateSwimDataSet() {

        if (mSwimSegmentList != null) {
            mSwimSegmentList.close();
        }
        mSwimSegmentList = Common.SwimSegmentIntervaDB.queryBuilder()
                .where(SwimSegmentPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(SwimSegmentPeriodDao.Properties.StartTime.between(Common.truncateTime(mCurrentDate), Common.truncateTimeEndDay(mCurrentDate)))
                .orderAsc(SwimSegmentPeriodDao.Properties.StartTime).listLazy();

        lineSwim = new ArrayList<Integer>(24);
        if (mSwimSegmentList != null && mSwimSegmentList.size() > 0) {
            int time = 0;
            HashMap<String, Long> hourlyIntervals = new HashMap<String, Long>();
            Calendar calend = Calendar.getInstance();
            for (SwimSegmentPeriod swimSegmentPeriod : mSwimSegmentList) {
                calend.setTime(swimSegmentPeriod.getStartTime());
                String hourKey = String.format("%d", calend.get(Calendar.HOUR_OF_DAY));

                Long val = swimSegmentPeriod.getSecond();
                if (hourlyIntervals.containsKey(hourKey)) {
                    Long orgVal = hourlyIntervals.get(hourKey);
                    hourlyIntervals.put(hourKey, val + orgVal);
                } else {
                    hourlyIntervals.put(hourKey, val);
                }

                time += swimSegmentPeriod.getSecond();
            }

            // Always produces 24 entries when there are segments, with 0 for empty hours.
            for (int i = 0; i < 24; i++) {
                String hourKey = String.format("%d", i);
                if (hourlyIntervals.containsKey(hourKey)) {
                    lineSwim.add(hourlyIntervals.get(hourKey).intValue());
                } else {
                    lineSwim.add(0);
                }
            }
            mTextSwimContent.setText(FormatHelper.formatTime(time));
            // Same integer progress formula as running: (seconds * 100 / 60) / goal, or 0 when no
            // goal is set.
            if (appSetting.getSwimTimeGoal() > 0)
                mRoundProgressView4Swim.setProgress((time * 100 / 60) / appSetting.getSwimTimeGoal());
            else
                mRoundProgressView4Swim.setProgress(0);
        } else {
            mTextSwimContent.setText(FormatHelper.formatTime(0L));
            mRoundProgressView4Swim.setProgress(0);
        }
    }

    /**
     * Builds barSleep, the sleep title and the sleep ring from the day's sleep intervals, selected
     * by end time and ordered by start time. The overall span runs from the first kept interval's
     * start to the last kept interval's end.
     */
    private void updateSleepDataSet() {

        if (mIntervalSleepDataList != null) {
            mIntervalSleepDataList.close();
        }
        mIntervalSleepDataList = Common.SleepIntervalDB.queryBuilder().where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(SleepIntervalDataDao.Properties.EndTime.between(Common.truncateTime(mCurrentDate), Common.truncateTimeEndDay(mCurrentDate)))
                .orderAsc(SleepIntervalDataDao.Properties.StartTime).listLazy();

        barSleep = new ArrayList<Integer>();
        if (mIntervalSleepDataList != null && mIntervalSleepDataList.size() > 0) {
            long sleepTimeSec = 0;

            ArrayList<SleepIntervalData> dataArr = new ArrayList<SleepIntervalData>();

            for (SleepIntervalData data : mIntervalSleepDataList) {
                // Intervals whose end is not after their start are left out of both the total and
                // the span.
                if (data.getEndTime().after(data.getStartTime())) {
                    long diffInMs = data.getEndTime().getTime() - data.getStartTime().getTime();
                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

                    sleepTimeSec += diffInSec;
                    dataArr.add(data);
                }
            }

            barSleep = new ArrayList<Integer>();
            if (dataArr.size() != 0) {
                Date startDateTime = dataArr.get(0).getStartTime();
                Date endDateTime = dataArr.get(dataArr.size() - 1).getEndTime();

                Date startHourTime = Common.truncateMinute(startDateTime);

                // totalHours is the span from startHourTime (Common.truncateMinute of the first
                // start) to the last end, rounded up to whole hours. For example, 510 minutes
                // gives 8, plus 1 for the 30-minute remainder, so 9.
                MutableInterval intervalHrs = new MutableInterval();
                intervalHrs.setInterval(startHourTime.getTime(), endDateTime.getTime());
                totalHours = (int) intervalHrs.toDuration().getStandardMinutes() / 60;
                totalHours += ((int) intervalHrs.toDuration().getStandardMinutes() % 60 > 0) ? 1 : 0;

                Calendar cal = Calendar.getInstance();
                cal.setTime(startDateTime);
                startHour = cal.get(Calendar.HOUR_OF_DAY);

                // Walks totalHours + 1 hours, inclusive, and adds 12 slots for each one. An hour
                // with no SleepData row matching its TimeHour gets 12 zeros.
                for (int i = 0; i <= totalHours; i++) {
                    Calendar calStart = Calendar.getInstance();
                    calStart.setTime(startHourTime);
                    calStart.add(Calendar.HOUR_OF_DAY, i);

                    SleepData sleepData = Common.SleepDataDB.queryBuilder()
                            .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                            .where(SleepDataDao.Properties.TimeHour.eq(calStart.getTime())).unique();

                    if (sleepData == null) {
                        for (int j = 0; j < minuteStaticsCount; j++) {
                            barSleep.add(0);
                        }

                    } else {
                        int awakendStatics = 0;
                        if (sleepData.getAwakenedStatics() != null)
                            awakendStatics = sleepData.getAwakenedStatics();

                        // Each slot starts at the hour plus 5 * j minutes. Slots before the first
                        // start or after the last end stay 0. Inside the span, the result of
                        // checkBitSign(awakendStatics, j + 1) chooses awake or asleep, and a null
                        // statics value counts as 0.
                        for (int j = 0; j < minuteStaticsCount; j++) {
                            // Check date period is before or after sleep interval
                            Calendar calMinStart = Calendar.getInstance();
                            calMinStart.setTime(calStart.getTime());
                            calMinStart.add(Calendar.MINUTE, minuteUnit * j);

                            Date currentPreiodStartDate = calMinStart.getTime();

                            if (currentPreiodStartDate.before(startDateTime) || currentPreiodStartDate.after(endDateTime)) {
                                barSleep.add(0);

                            } else {
                                boolean valid = FreebeeMETAHelper.checkBitSign(awakendStatics, j + 1);
                                if (valid) {
                                    barSleep.add(chartYValueAwakend);
                                } else {
                                    barSleep.add(chartYValueSleep);
                                }
                            }
                        }
                    }
                }

                // The chart title shows the span as "H:mm-H:mm" in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                StringBuffer sb = new StringBuffer();
                sb.append(sdf.format(startDateTime));
                sb.append("-");
                sb.append(sdf.format(endDateTime));
                mTextSleepChartTitle.setText(sb.toString());
            } else {
                mTextSleepChartTitle.setText("0:00-0:00");
            }

            mTextSleepContent.setText(FormatHelper.formatTime((int) sleepTimeSec));
            float sleepRatio;
            // Progress is sleep seconds * 100 / 60 / goal, worked out in float and then truncated.
            // For example, 28800 s with a goal of 480 gives 100.
            if (appSetting.getSleepTimeGoal() > 0)
                sleepRatio = sleepTimeSec * 100f / 60f / appSetting.getSleepTimeGoal();
            else
                sleepRatio = 0;
            mRoundProgressView4Sleep.setProgress((int) (sleepRatio));
        } else {
            mTextSleepContent.setText(FormatHelper.formatTime(0L));
            mRoundProgressView4Sleep.setProgress(0);
            mTextSleepChartTitle.setText("0:00-0:00");
        }
    }

    /**
     * Sets the earliest day that can be browsed. It starts at now, is moved to one hour before the
     * first walk record, and is then lowered further to the end time of the earliest-starting
     * sleep, run or swim record when that is earlier. The result is truncated to midnight.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();

        // 根据walkdata初始化
        WalkData firstWalkData = Common.WalkDataDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(WalkDataDao.Properties.Time).limit(1).unique();
        if (firstWalkData != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(firstWalkData.getTime());
            // 起始时间提前一小时
            cal.add(Calendar.HOUR_OF_DAY, -1);
            mDateLowerBound = cal.getTime();
        }

        // 根据sleepdata初始化，如果存在
        SleepIntervalData firstSleepData = Common.SleepIntervalDB.queryBuilder()
                .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(SleepIntervalDataDao.Properties.StartTime).limit(1).unique();
        if (firstSleepData != null && mDateLowerBound.after(firstSleepData.getEndTime())) {
            mDateLowerBound = firstSleepData.getEndTime();
        }

        // 根据rundata初始化，如果存在
        RunInterval firstRunData = Common.RunIntervalDB.queryBuilder().where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(RunIntervalDao.Properties.StartTime).limit(1).unique();
        if (firstRunData != null && mDateLowerBound.after(firstRunData.getEndTime())) {
            mDateLowerBound = firstRunData.getEndTime();
        }

        // 根据swimdata初始化，如果存在
        SwimPeriod firstSwimData = Common.SwimIntervalDB.queryBuilder()
                .where(SwimPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(SwimPeriodDao.Properties.StartTime).limit(1).unique();
        if (firstSwimData != null && mDateLowerBound.after(firstSwimData.getEndTime())) {
            mDateLowerBound = firstSwimData.getEndTime();
        }

        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * Hides both back controls on the earliest day and both forward controls on today. The
     * equality checks only match when mCurrentDate and the bounds are all midnight-truncated.
     */
    private void initDateSwitch() {
        if (mCurrentDate.compareTo(mDateLowerBound) == 0) {
            mImgBtnPrevDate.setVisibility(View.GONE);
            mImgVPrevDate.setVisibility(View.GONE);

        } else {
            mImgBtnPrevDate.setVisibility(View.VISIBLE);
            mImgVPrevDate.setVisibility(View.VISIBLE);
        }

        if (mCurrentDate.compareTo(mToday) == 0) {
            mImgBtnNextDate.setVisibility(View.GONE);
            mImgVNextDate.setVisibility(View.GONE);
        } else {
            mImgBtnNextDate.setVisibility(View.VISIBLE);
            mImgVNextDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the bound setup only once per instance. It can be reached from onAttachGetInfo before
     * the views exist, which is why initDateSwitch is guarded by the null check on an injected
     * view.
     */
    private void initTimeIfNeed() {
        if (!isTimeInit) {
            initDateLowerBound();

            Locale locale = new Locale("en", "US");
            mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);
            if (mImgBtnPrevDate != null)
                initDateSwitch();
            isTimeInit = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IFragmentInteraction; otherwise attaching fails with a
        // ClassCastException that carries this message.
        try {
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * EventBus calls this handler for posted Message objects while the fragment is registered,
     * between onResume and onPause. Message codes other than the two handled here are ignored.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            // A date change, posted by notifyDateChange, carries the new time in milliseconds
            // under "payload". It is truncated, saved to AppConfig, and the screen is reloaded.
            case -288:
                // 日期变更，重新加载数据
                long time = msg.getData().getLong("payload");
                mCurrentDate = Common.truncateTime(new Date(time));
                // 保存设置参数
                AppConfig.getInstance().currentLoadDataDate = mCurrentDate;
                this.reload(null);
                break;

            // A data update also recomputes mDateLowerBound, because newly stored records may be
            // earlier than the current bound.
            case -10:
                // 数据更新
                initDateLowerBound();
                initDateSwitch();
                updateStepsDataSet();
                updateRunDataSet();
                updateSwimDataSet();
                updateSleepDataSet();

                // 重新设置数据
                setStepsData(24, 10);
                setRunData(24, 10);
                setSwimData(24, 10);
                setSleepData(barSleep.size(), 10);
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
        // Unregistering in onPause means date and data messages are not delivered while the
        // fragment is in the background.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check avoids a second register call, which EventBus rejects, for
        // example when onResume runs again without a matching pause.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        // Makes sure mCurrentDate and its bounds are ready, then stores the current date under key
        // -8. The map returned is the fragment's own mInfo, not a copy.
        initTimeIfNeed();
        // 当前日期
        mInfo.put(-8, this.mCurrentDate);
        return mInfo;
    }

    @Override
    public void reload(Map<Integer, Object> obj) {
        mDatePicker.setDate(mCurrentDate);
        initDateSwitch();
        updateStepsDataSet();
        updateRunDataSet();
        updateSwimDataSet();
        updateSleepDataSet();

        // 重新设置数据
        setStepsData(24, 10);
        setRunData(24, 10);
        setSwimData(24, 10);
        setSleepData(barSleep.size(), 10);
    }

    /**
     * Posts the current day as a Message with code -288 and the time in milliseconds under
     * "payload", the same code and key onEvent reads back.
     */
    private void notifyDateChange() {
        Message msg = Message.obtain();
        // 当前日期变更
        msg.what = -288;
        Bundle bundle = new Bundle();

        bundle.putLong("payload", mCurrentDate.getTime());
        msg.setData(bundle);
        EventBus.getDefault().post(msg);
    }
}
