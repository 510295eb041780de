/*
 * Shows one account's run activity for a selected day: daily totals, personal bests over all days,
 * and a 24-point hourly line chart of one chosen metric. initData loads the account's run
 * intervals and groups them by a formatted day string into per-day totals and per-day interval
 * lists. updateDataSet sums the selected day's intervals per hour for the chosen metric,
 * updateView fills the text views, and setData draws the hourly sums. The date picker, the metric
 * tiles, EventBus messages and reload rerun this pipeline over shared state (mCurrentDate,
 * activityItemType, the two maps, barRun) in that order.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.RunIntervalData;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.common.collect.Range;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

public class MainRunFragment extends Fragment
        implements IFragmentInfoProvider, IFragmentReloadHandle {
    private static final String TAG = MainRunFragment.class.getName();
    /**
     * These three constants define five adjacent angle regions, each 52 degrees wide, starting at
     * -40 degrees. The constructor turns them into mRegionAngleRanges.
     */
    private static final int CIRCLE_CHOOSER_RANGE_COUNT = 5;
    private static final int CIRCLE_CHOOSER_REGION_ANGLE = 52;
    private static final float CIRCLE_CHOOSER_BOT_RIGHT_ANGLE = -40.0F;

    /**
     * Integer indexes 0 to 4, one per metric. That is five values, the same number as
     * CIRCLE_CHOOSER_RANGE_COUNT.
     */
    public static class RangePosition {
        public static final int BURNED = 0;
        public static final int DISTANCE = 1;
        public static final int AVESPEED = 2;
        public static final int TIME = 3;
        public static final int STEPS = 4;
    }

    int mPositionId;
    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;
    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;
    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;

    // daily steps
    @InjectView(R.id.text_performance_run)
    TextView mTextStep;
    @InjectView(R.id.text_performance_calories)
    TextView mTextCalories;
    @InjectView(R.id.text_performance_distance)
    TextView mTextDistance;
    @InjectView(R.id.text_performance_activitytime)
    TextView mTextActivityTime;

    // personal best steps
    @InjectView(R.id.text_best_performance_run_date)
    TextView mTextBestStepDate;
    @InjectView(R.id.text_best_performance_calories_date)
    TextView mTextBestCaloriesDate;
    @InjectView(R.id.text_best_performance_distance_date)
    TextView mTextBestDistanceDate;
    @InjectView(R.id.text_best_performance_activitytime_date)
    TextView mTextBestActivityTimeDate;

    @InjectView(R.id.text_best_performance_run)
    TextView mTextBestStep;
    @InjectView(R.id.text_best_performance_calories)
    TextView mTextBestCalories;
    @InjectView(R.id.text_best_performance_distance)
    TextView mTextBestDistance;
    @InjectView(R.id.text_best_activitytime_distance)
    TextView mTextBestActivityTime;

    @InjectView(R.id.text_chart_title)
    TextView mTextChartTitle;

    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mViewDatePicker;

    @InjectView(R.id.barChart)
    LineChart mChart;

    @InjectView(R.id.layout_performance_run)
    LinearLayout llPerformanceRun;

    @InjectView(R.id.layout_performance_calories)
    LinearLayout llPerformanceCalories;

    @InjectView(R.id.layout_performance_distance)
    LinearLayout llPerformanceDistance;

    @InjectView(R.id.layout_performance_activitytime)
    LinearLayout llPerformanceActivityTime;

    private DateTime mDBLastTime;

    private double mCircleChooserRadius2 = 0.0d;
    private float mCircleChooserOriginX = 0.0F;
    private float mCircleChooserOriginY = 0.0F;
    private float mAnchorPointX = 0.0F;
    private float mAnchorPointY = 0.0F;

    /**
     * Closed angle ranges, built once by the constructor. With a start of -40 and a width of 52
     * they are [-40,12], [12,64], [64,116], [116,168] and [168,220], so neighbouring ranges share
     * their boundary angle.
     */
    private final List<Range<Float>> mRegionAngleRanges = new ArrayList<Range<Float>>();
    /**
     * A single calendar reused by the date picker callback to step the selected day forward or
     * back.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    /**
     * Midnight of the day this fragment object was constructed. The field is final, so it is not
     * recomputed later. It is the upper limit for date stepping and the default date shown for
     * personal bests.
     */
    private final Date mToday = Common.truncateTime(new Date());
    /**
     * The selected day. onCreateView, the picker callback and onEvent store it truncated to
     * midnight, because the boundary checks compare it with mToday and mDateLowerBound using
     * compareTo on exact instants.
     */
    private Date mCurrentDate;

    /**
     * The metric that updateDataSet aggregates and the left-axis formatter labels. onCreateView
     * sets it to STEPS, and the tile click listener changes it.
     */
    private Enums.ActivityItemType activityItemType;

    private String nowSteps = "";
    private String nowTime = "";
    private String nowSpeed = "";
    private String nowDistance = "";
    private String nowCal = "";

    private int nowIndex;
    private int touchIndex = 1;
    /**
     * Hourly values for the selected day and metric. The list is empty when that day has no data;
     * otherwise it holds exactly 24 entries, indexed by hour of day.
     */
    private ArrayList<Integer> barRun = new ArrayList<Integer>();

    /**
     * Handed to the host through onAttachGetInfo. It is keyed by the negative integers that the
     * constructor fills in.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

    /**
     * Formats dates as "dd MMM,yyyy" in US English. Its output is the key of both maps, so every
     * lookup for a day must format the date with this same pattern.
     */
    private SimpleDateFormat mDateFormat = null;
    private LazyList<RunInterval> mRunList;
    private LazyList<RunInterval> mSelectDateRunList;
    private Date mDateLowerBound;
    private Date mDBUpperDate;

    /**
     * Per-day totals keyed by the formatted end date. Insertion order follows the query's
     * ascending start-time order, and updateView's tie-breaking for personal bests depends on that
     * order.
     */
    private LinkedHashMap<String, RunIntervalData> mDayRunIntervalDataList =
            new LinkedHashMap<String, RunIntervalData>();
    /**
     * Per-day lists of the raw intervals, keyed the same way as the totals map. updateDataSet
     * reads them to build the hourly sums.
     */
    private LinkedHashMap<String, List<RunInterval>> mHourlyRunIntervalDataList4Day =
            new LinkedHashMap<String, List<RunInterval>>();
    private Resources resource = null;

    /**
     * The constructor runs before setPositionId, so mInfo and the angle ranges are already filled
     * when the position is stored.
     */
    public static MainRunFragment newInstance(int position) {
        MainRunFragment fragment = new MainRunFragment();
        fragment.setPositionId(position);
        return fragment;
    }

    public MainRunFragment() {
        // Fills mInfo with resource ids and a RunBarFragment instance under fixed keys for the
        // host to read. It then builds the angle ranges, adding 52 on each pass, so range i starts
        // at -40 + 52*i.
        mInfo.put(-1, R.string.run);
        mInfo.put(-6, R.color.theme_dark_gray);

        mInfo.put(-3, R.string.time_bar_run);
        mInfo.put(-5, android.R.color.white);
        mInfo.put(-4, R.string.time_bar_run);
        mInfo.put(-2, R.color.theme_dark_gray);

        mInfo.put(-7, RunBarFragment.newInstance());

        float startPoint = CIRCLE_CHOOSER_BOT_RIGHT_ANGLE;
        mRegionAngleRanges.clear();
        for (int i = 0; i < CIRCLE_CHOOSER_RANGE_COUNT; i++) {
            mRegionAngleRanges.add(Range.closed(startPoint, startPoint + CIRCLE_CHOOSER_REGION_ANGLE));
            startPoint += CIRCLE_CHOOSER_REGION_ANGLE;
        }
    }

    public void setPositionId(int id) {
        mPositionId = id;
    }

    private IFragmentInteraction mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are cached here, and onCreateView, updateView and the click listener read this
        // field. The fragment lifecycle calls onCreate before onCreateView.
        this.resource = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_run,
                container, false);

        // Every widget field is null until this call binds them, so it must come before any of the
        // widget setup below.
        ButterKnife.inject(this, rootView);

        initDateLowerBound();

        Locale locale = new Locale("en", "US");
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);
        mCurrentDate = new Date();
        // init the current date
        mCurrentDate = Common.truncateTime(mCurrentDate);

        // initData builds its day keys with mDateFormat, and initDateSwitch compares mCurrentDate
        // with mDateLowerBound. That is why the lower bound, the formatter and the current date
        // are all set before these two calls.
        initData();
        // set date switch
        initDateSwitch();

        // init daily and personal best data
        mTextStep.setText(String.format(resource.getString(R.string.steps_format), 0));
        mTextDistance.setText(FormatHelper.formatDistance(0D));
        mTextCalories.setText(String.format(resource.getString(R.string.calories_format), 0));
        mTextActivityTime.setText(FormatHelper.formatTime(0));

        mTextBestStep.setText(String.format(resource.getString(R.string.steps_format), 0));
        mTextBestDistance.setText(FormatHelper.formatDistance(0D));
        mTextBestCalories.setText(String.format(resource.getString(R.string.calories_format), 0));
        mTextBestActivityTime.setText(FormatHelper.formatTime(0));

        // Each best date starts as today. updateView replaces these dates only when the account
        // has at least one interval.
        mTextBestStepDate.setText(mDateFormat.format(mToday));
        mTextBestDistanceDate.setText(mDateFormat.format(mToday));
        mTextBestCaloriesDate.setText(mDateFormat.format(mToday));
        mTextBestActivityTimeDate.setText(mDateFormat.format(mToday));

        activityItemType = Enums.ActivityItemType.STEPS;

        mViewDatePicker.setDate(mToday);
        mViewDatePicker.setDateTextColor(Color.BLACK);
        mViewDatePicker.setNextDateImageResource(R.drawable.switch_gt_black);
        mViewDatePicker.setPrevDateImageResource(R.drawable.switch_lt_black);
        // The picker asks this callback for the date it should show next. Stepping forward from
        // today, or back from the earliest data day, returns mCurrentDate unchanged and reloads
        // nothing, which keeps navigation inside that window. Any other step moves one calendar
        // day, truncates it, updates the arrows and refreshes the totals and chart. With a null
        // current date it returns the current instant and changes no state.
        mViewDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean directionIsNextDate) {
                if (mCurrentDate == null) {
                    return new Date();
                } else if ((mCurrentDate.compareTo(mToday) == 0 && directionIsNextDate)
                        || (mCurrentDate.compareTo(mDateLowerBound) == 0 && !directionIsNextDate)) {
                    return mCurrentDate;
                }

                mCurrentCalendar.setTime(mCurrentDate);
                // Calendar.add handles month and year rollover; for example, stepping forward from
                // 31 December gives 1 January of the next year.
                mCurrentCalendar.add(Calendar.DATE, directionIsNextDate ? 1 : -1);
                mCurrentDate = mCurrentCalendar.getTime();
                // Truncating keeps the date at midnight, so the equality checks above and in
                // initDateSwitch can match mToday and mDateLowerBound exactly.
                mCurrentDate = Common.truncateTime(mCurrentDate);
                initDateSwitch();
                updateDataSet();
                updateView();
                setData(24, 10);
                return mCurrentDate;
            }
        });

        mChart.setDescription("");

        // MPAndroidChart draws value labels only when no more values than this limit are shown.
        // With 24 points and a limit of 1, no value labels appear on the line.
        mChart.setMaxVisibleValueCount(1);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        // Dragging, scaling, highlighting and clicking are all turned off, so the chart only
        // displays data and never reacts to touch.
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(false);
        mChart.setClickable(false);

        mChart.setDrawGridBackground(false);

        //Hide the legend
        mChart.getLegend().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
        leftAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
        leftAxis.setLabelCount(5);
        // For DISTANCE the plotted values are meters, because updateDataSet reads
        // getDistanceMeter. So they are divided by 1000 before FormatHelper converts the unit, and
        // shown with one decimal; for example, 2500 becomes 2.5 before conversion. Other metrics
        // print as whole numbers. activityItemType is read at draw time, so changing the tile
        // relabels the axis on the next redraw.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return activityItemType.equals(Enums.ActivityItemType.DISTANCE) ?
                        String.format("%.1f", FormatHelper.convertDistanceFromKillometer(value/1000)) :
                        String.format("%.0f", value);
            }
        });

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        // x-axis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // The first fill uses the same order as every later refresh: the hourly values first, then
        // the text totals, then the chart built from those values.
        updateDataSet();
        updateView();
        setData(24, 10);

        // Puts all four tiles back to the base color, then highlights the clicked tile and selects
        // its metric and chart title. Only the hourly values and the chart are rebuilt; updateView
        // is skipped because the daily totals and bests do not depend on the selected metric.
        View.OnClickListener onClickListener4ActivityItemChange = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int colorRun = getResources().getColor(R.color.theme_run);
                int colorRunHighlight = getResources().getColor(R.color.theme_run_highlight);

                llPerformanceRun.setBackgroundColor(colorRun);
                llPerformanceCalories.setBackgroundColor(colorRun);
                llPerformanceDistance.setBackgroundColor(colorRun);
                llPerformanceActivityTime.setBackgroundColor(colorRun);
                switch (v.getId()) {
                    case R.id.layout_performance_run:
                        llPerformanceRun.setBackgroundColor(colorRunHighlight);
                        mTextChartTitle.setText(resource.getString(R.string.walk));
                        activityItemType = Enums.ActivityItemType.STEPS;
                        break;
                    case R.id.layout_performance_calories:
                        llPerformanceCalories.setBackgroundColor(colorRunHighlight);
                        mTextChartTitle.setText(resource.getString(R.string.calories));
                        activityItemType = Enums.ActivityItemType.CALORIES;
                        break;
                    case R.id.layout_performance_distance:
                        llPerformanceDistance.setBackgroundColor(colorRunHighlight);
                        mTextChartTitle.setText(resource.getString(R.string.distance));
                        activityItemType = Enums.ActivityItemType.DISTANCE;
                        break;
                    case R.id.layout_performance_activitytime:
                        llPerformanceActivityTime.setBackgroundColor(colorRunHighlight);
                        mTextChartTitle.setText(resource.getString(R.string.activity_time));
                        activityItemType = Enums.ActivityItemType.ACTIVITYTIME;
                        break;
                }

                updateDataSet();
                setData(24, 10);
            }
        };

        llPerformanceRun.setClickable(true);
        llPerformanceRun.setOnClickListener(onClickListener4ActivityItemChange);
        llPerformanceCalories.setClickable(true);
        llPerformanceCalories.setOnClickListener(onClickListener4ActivityItemChange);
        llPerformanceDistance.setClickable(true);
        llPerformanceDistance.setOnClickListener(onClickListener4ActivityItemChange);
        llPerformanceActivityTime.setClickable(true);
        llPerformanceActivityTime.setOnClickListener(onClickListener4ActivityItemChange);

        return rootView;
    }

    /**
     * count is the number of x positions, and every caller passes 24. When barRun is not empty it
     * must hold at least count values, which updateDataSet ensures by always adding 24.
     */
    private void setData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        // Only every 12th index and the last index get a label. For count 24 that gives "0", "12"
        // and "23", and empty strings elsewhere keep the labels aligned with their positions.
        for (int i = 0; i < count; i++) {
            if ((i % 12 == 0) || (i == count - 1)) {
                int xVal = (int) (i);
                xVals.add(String.format("%d", xVal));
            } else {
                xVals.add("");
            }
        }

        // The selected day has no hourly data, so an empty data set is installed and the left axis
        // is told to show only zero.
        if (barRun.size() == 0) {
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1);
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);
            mChart.getAxisLeft().setShowZeroOnly(true);
            mChart.setData(data);
        } else {
            // Stays true when no hour is positive, for example 24 zeros. In that case the explicit
            // axis minimum and maximum below are not applied.
            boolean isShowZeroOnly = true;

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            int minVal = barRun.get(0);
            int maxVal = barRun.get(0);
            for (int i = 0; i < count; i++) {
                if (barRun.get(i) > 0) {
                    isShowZeroOnly = false;
                }
                if (barRun.get(i) > maxVal) {
                    maxVal = barRun.get(i);
                }
                if (barRun.get(i) < minVal) {
                    minVal = barRun.get(i);
                }

                // BarEntry extends Entry, so it can go into a LineDataSet; it holds the hour's
                // value at x index i.
                yVals1.add(new BarEntry(barRun.get(i), i));
            }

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

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1);
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(10f);

            mChart.getAxisLeft().setShowZeroOnly(isShowZeroOnly);

            if (!isShowZeroOnly) {
                // The axis is pinned to the observed extremes. For example, hourly step counts
                // from 0 to 850 give an axis from 0 to 850.
                mChart.getAxisLeft().setAxisMinValue(minVal);
                mChart.getAxisLeft().setAxisMaxValue(maxVal);
            }

            mChart.setData(data);
        }

        YAxis leftAxis = mChart.getAxisLeft();

        // mEntries and mEntryCount hold the axis label values computed by the chart. Labels are
        // kept only at the middle index and the top; with 5 entries, that is indices 2 and 4.
        if (leftAxis.mEntryCount > 0) {
            ArrayList<Integer> showLabelAtIndexList = new ArrayList<Integer>();

            // display axis labels only at center and top
            showLabelAtIndexList.add((int) Math.floor(leftAxis.mEntryCount / 2.0));
            showLabelAtIndexList.add(leftAxis.mEntryCount - 1);

            leftAxis.setShowLabelAtIndex(showLabelAtIndexList);

        }

        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        if (leftAxis.mEntryCount > 0) {
            // The dashed line is placed at the value of the middle axis label, the same index that
            // keeps its label above. It is not an average of the data.
            float averageYValue = leftAxis.mEntries[(int) Math.floor(leftAxis.mEntryCount / 2.0)];
            LimitLine ll = new LimitLine(averageYValue, "");
            ll.setLineColor(getResources().getColor(R.color.theme_run_highlight));
            ll.setLineWidth(1f);
            ll.enableDashedLine(5f, 3f, 0f);
            leftAxis.addLimitLine(ll);
        }

        // Forces a redraw, so the new data, axis bounds and limit line appear at once.
        mChart.invalidate();
    }

    /**
     * Turns the selected day's intervals into 24 hourly sums of the chosen metric. If the account
     * has no intervals, or the selected day has no key in the hourly map, barRun stays empty.
     */
    private void updateDataSet() {

        // A fresh empty list is created on every call, so a day without data never shows values
        // left over from the previous day or metric.
        barRun = new ArrayList<Integer>(24);

        if (mRunList != null && mRunList.size() > 0) {
            String dateKey = mDateFormat.format(mCurrentDate);
            if (mHourlyRunIntervalDataList4Day.containsKey(dateKey)) {
                List<RunInterval> runIntervals = mHourlyRunIntervalDataList4Day.get(dateKey);
                HashMap<String, Long> hourlyIntervals = new HashMap<String, Long>();

                Calendar calend = Calendar.getInstance();
                // Each interval counts toward the hour in which it ended. Intervals with no data
                // object are skipped.
                for (RunInterval runInterval : runIntervals) {
                    if (runInterval.getRunIntervalData() != null) {
                        RunIntervalData runIntervalData = runInterval.getRunIntervalData();

                        calend.setTime(runInterval.getEndTime());

                        // Keys run from "0" to "23" with no padding, matching the lookup loop
                        // below.
                        String hourKey = String.format("%d", calend.get(Calendar.HOUR_OF_DAY));
                        Long val = Long.valueOf(0);
                        switch (activityItemType) {
                            case STEPS:
                                val = runIntervalData.getSteps();
                                break;
                            case DISTANCE:
                                val = runIntervalData.getDistanceMeter();
                                break;
                            case CALORIES:
                                val = runIntervalData.getBurned();
                                break;
                            case ACTIVITYTIME:
                                val = runIntervalData.getDurationSec();
                                break;
                        }

                        // Values in the same hour are added together. For example, intervals
                        // ending at 08:10 with 300 steps and at 08:50 with 200 steps give hour "8"
                        // a value of 500.
                        if (hourlyIntervals.containsKey(hourKey)) {
                            Long orgVal = hourlyIntervals.get(hourKey);
                            hourlyIntervals.put(hourKey, val + orgVal);
                        } else {
                            hourlyIntervals.put(hourKey, val);
                        }

                    }
                }

                for (int i = 0; i < 24; i++) {
                    String hourKey = String.format("%d", i);
                    if (hourlyIntervals.containsKey(hourKey)) {
                        // intValue narrows the long sum to an int for the chart list.
                        barRun.add(hourlyIntervals.get(hourKey).intValue());
                    } else {
                        barRun.add(0);
                    }
                }
            }
        }
    }

    /**
     * The work is posted to the UI thread, so getActivity must be non-null: call this only while
     * the fragment is attached. When the account has no intervals, the text views are left as they
     * were.
     */
    private void updateView() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mRunList != null && mRunList.size() > 0) {
                    String dateKey = mDateFormat.format(mCurrentDate);
                    if (mDayRunIntervalDataList.containsKey(dateKey)) {
                        RunIntervalData currData = mDayRunIntervalDataList.get(dateKey);
                        mTextStep.setText(String.format(resource.getString(R.string.steps_format), currData.getSteps()));
                        // Distance is stored in meters; dividing by 1000 gives kilometres for
                        // FormatHelper, so 3250 becomes 3.25.
                        mTextDistance.setText(FormatHelper.formatDistance((double) currData.getDistanceMeter() / 1000));
                        mTextCalories.setText(String.format(resource.getString(R.string.calories_format), currData.getBurned()));
                        mTextActivityTime.setText(FormatHelper.formatTime(currData.getDurationSec().intValue()));
                    } else {
                        mTextStep.setText(String.format(resource.getString(R.string.steps_format), 0));
                        mTextDistance.setText(FormatHelper.formatDistance(0D));
                        mTextCalories.setText(String.format(resource.getString(R.string.calories_format), 0));
                        mTextActivityTime.setText(FormatHelper.formatTime(0));
                    }

                    long maxSteps = 0;
                    long maxCalories = 0;
                    float maxDistance = 0;
                    long maxActivityTime = 0;

                    String bestStepsDateStr = mDateFormat.format(mToday);
                    String bestDistanceDateStr = bestStepsDateStr;
                    String bestCaloriesDateStr = bestStepsDateStr;
                    String bestActivityTimeDateStr = bestStepsDateStr;

                    // Uses >= so that a tie goes to the later day in map order. Because each
                    // maximum starts at zero, the first day always replaces the default of today.
                    // For example, days with 5000, 7000 and 7000 steps make the third day the
                    // best.
                    for (Map.Entry<String, RunIntervalData> entry : mDayRunIntervalDataList
                            .entrySet()) {
                        RunIntervalData data = entry.getValue();
                        if (data.getSteps() >= maxSteps) {
                            maxSteps = data.getSteps();
                            bestStepsDateStr = entry.getKey();
                        }
                        if (data.getBurned() >= maxCalories) {
                            maxCalories = data.getBurned();
                            bestCaloriesDateStr = entry.getKey();
                        }
                        if (data.getDurationSec() >= maxActivityTime) {
                            maxActivityTime = data.getDurationSec();
                            bestActivityTimeDateStr = entry.getKey();
                        }
                        if (data.getDistanceMeter() >= maxDistance) {
                            maxDistance = data.getDistanceMeter();
                            bestDistanceDateStr = entry.getKey();
                        }
                    }

                    // set personal best data
                    mTextBestStep.setText(String.format(resource.getString(R.string.steps_format), (int)maxSteps));
                    mTextBestDistance.setText(FormatHelper.formatDistance(maxDistance/1000.0));
                    mTextBestCalories.setText(String.format(resource.getString(R.string.calories_format), (int)maxCalories));
                    mTextBestActivityTime.setText(FormatHelper.formatTime((int)maxActivityTime));

                    mTextBestStepDate.setText(bestStepsDateStr);
                    mTextBestDistanceDate.setText(bestDistanceDateStr);
                    mTextBestCaloriesDate.setText(bestCaloriesDateStr);
                    mTextBestActivityTimeDate.setText(bestActivityTimeDateStr);
                }
            }
        });
    }

    /**
     * Queries every run interval of the current account in ascending start-time order, as a lazy
     * list that loads entities when they are accessed. Both maps are rebuilt only when the query
     * returns rows; with none, they keep their earlier contents.
     */
    private void initData() {

        mRunList = Common.RunIntervalDB.queryBuilder()
                .where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(RunIntervalDao.Properties.StartTime).listLazy();

        if (mRunList != null && mRunList.size() > 0) {
            mDayRunIntervalDataList = new LinkedHashMap<String, RunIntervalData>();
            mHourlyRunIntervalDataList4Day = new LinkedHashMap<String, List<RunInterval>>();

            for (int i = 0; i < mRunList.size(); i++) {
                RunInterval intervalTmp = mRunList.get(i);

                // The day key comes from the end time, so an interval that crosses midnight counts
                // toward the day on which it ended.
                String activityTimeStr = mDateFormat.format(intervalTmp.getEndTime());

                // Hourly data
                if (mHourlyRunIntervalDataList4Day.containsKey(activityTimeStr)) {
                    List<RunInterval> runIntervalsOrg = mHourlyRunIntervalDataList4Day.get(activityTimeStr);
                    runIntervalsOrg.add(intervalTmp);
                    mHourlyRunIntervalDataList4Day.put(activityTimeStr, runIntervalsOrg);
                } else {
                    List<RunInterval> runIntervals = new ArrayList<RunInterval>();
                    runIntervals.add(intervalTmp);
                    mHourlyRunIntervalDataList4Day.put(activityTimeStr, runIntervals);
                }

                // The first interval of a day stores its own data object directly. Each later
                // interval creates a new RunIntervalData holding the sum, so the stored entity is
                // never changed in place. For example, 1200 and then 800 steps give a new object
                // with 2000.
                if (mDayRunIntervalDataList.containsKey(activityTimeStr)) {
                    RunIntervalData baseRunIntervalData = mDayRunIntervalDataList.get(activityTimeStr);
                    RunIntervalData currData = intervalTmp.getRunIntervalData();
                    RunIntervalData runIntervalData = new RunIntervalData();
                    runIntervalData.setDurationSec(baseRunIntervalData.getDurationSec() + currData.getDurationSec());
                    runIntervalData.setDistanceMeter(baseRunIntervalData.getDistanceMeter() + currData.getDistanceMeter());
                    runIntervalData.setSteps(baseRunIntervalData.getSteps() + currData.getSteps());
                    runIntervalData.setBurned(baseRunIntervalData.getBurned() + currData.getBurned());
                    mDayRunIntervalDataList.put(activityTimeStr, runIntervalData);
                } else {
                    mDayRunIntervalDataList.put(activityTimeStr, intervalTmp.getRunIntervalData());
                }
            }
        }
    }

    /**
     * The host activity must implement IFragmentInteraction; otherwise a ClassCastException naming
     * the activity is thrown. The isRegistered check means a repeated attach does not register
     * with EventBus twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (IFragmentInteraction) activity;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Unregistering mirrors the registration in onAttach, so onEvent is no longer called once the
     * fragment has detached.
     */
    @Override
    public void onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the earliest navigable day: the end date of the interval with the earliest start time,
     * truncated to midnight. With no intervals it is today's midnight, so mCurrentDate equals both
     * bounds and initDateSwitch hides both arrows.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();
        RunInterval firstData = (RunInterval) Common.RunIntervalDB.queryBuilder()
                .where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(RunIntervalDao.Properties.StartTime).limit(1).unique();
        if (firstData != null) {
            mDateLowerBound = firstData.getEndTime();
        }
        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * EventBus delivers posted Message objects here, and codes other than the two below are
     * ignored. Code -288 reads a millisecond timestamp, stores the truncated date in mCurrentDate
     * and AppConfig, and calls reload(null); with a null map, reload keeps this date. Code -10
     * reruns the whole pipeline for the current date.
     */
    @SuppressWarnings("unused")
    public void onEvent(Message msg) {
        switch (msg.what) {
            // when date switch, show date from main board
            case -288:
                long time = msg.getData().getLong("payload");
                mCurrentDate = Common.truncateTime(new Date(time));
                AppConfig.getInstance().currentLoadDataDate = mCurrentDate;
                reload(null);
                break;
            case -10:
                initDateLowerBound();
                initDateSwitch();
                initData();
                updateDataSet();
                updateView();
                setData(24, 10);
                break;
        }
    }

    /**
     * Each arrow is hidden exactly at its boundary: previous at the earliest data day, next at
     * today. When the earliest data day is today, both are hidden.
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

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return this.mInfo;
    }

    @Override
    public void reload(Map<Integer, Object> obj) {
        if (obj != null && obj.get(-8) != null) {
            mCurrentDate = (Date) obj.get(-8);
        }
        mViewDatePicker.setDate(mCurrentDate);
        initDateLowerBound();
        initDateSwitch();
        initData();
        updateDataSet();
        updateView();
        setData(24, 10);
    }
}
