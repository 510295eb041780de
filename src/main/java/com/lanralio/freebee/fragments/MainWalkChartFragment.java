/*
 * Shows walking statistics for the current account as three line charts (steps, distance,
 * calories) plus three per-day average figures, for a week, month or year view chosen by a segment
 * control. initData reads the day records once into two maps: one keyed by formatted date, and one
 * that adds up each month of the current year. updateDataSet turns the chosen view into per-slot
 * values, sets the average texts, and calls setData once for each chart to build x labels, line
 * style, y range and a dashed reference line. The maps are rebuilt and the charts redrawn when the
 * view is created and when a refresh message arrives on EventBus while the fragment is resumed.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host activity must implement IFragmentInteraction (checked in onAttach), and it reads the
 * fragment's display info through onAttachGetInfo.
 */
public class MainWalkChartFragment extends Fragment implements IFragmentInfoProvider {

    private static final int BUNDLE_INSERT_TIMEOUT = 5000;

    private static final String TAG = MainWalkChartFragment.class.getName();

    private final ExecutorService mBundleInsertExecutor = Executors.newSingleThreadExecutor();

    private CountDownLatch mBundleInsertBlocker = null;

    private final ConcurrentLinkedQueue<WalkDataDay> mBundleInsertList =
            new ConcurrentLinkedQueue<WalkDataDay>();

    private final ExecutorService mBTDataRefreshExecutor = Executors.newSingleThreadExecutor();

    private Handler mUIHandler;

    private Date mCurrentDate;

    private final Calendar mCurrentCalendar = new GregorianCalendar();

    /**
     * Midnight of the current day; initData sets it again, and every week, month and year slot is
     * counted from it.
     */
    private Date mToday = Common.truncateTime(new Date());

    private Date mDateLowerBound;

    private Date mDateUpperBound;

    private LazyList<WalkData> mHourlyWalkDataList;

    private int mWalkGoal = 0;

    private boolean isTimeInit = false;

    private final CountDownLatch mBTSessionBlocker = new CountDownLatch(1);

    private IBluetoothSession mBTRefreshSession = null;

    @InjectView(R.id.text_steps_content)
    TextView mTextStepsContent;

    @InjectView(R.id.text_distance_content)
    TextView mTextDistanceContent;

    @InjectView(R.id.text_calories_content)
    TextView mTextCaloriesContent;

    @InjectView(R.id.segment_control)
    SegmentControl scSteps;

    @InjectView(R.id.steps_chart)
    LineChart mChartSteps;

    @InjectView(R.id.distance_chart)
    LineChart mChartDistance;

    @InjectView(R.id.calories_chart)
    LineChart mChartCalories;

    /**
     * Chosen view type; onEvent reuses it so a refresh keeps the view the user last picked.
     */
    private Enums.SegmentDateType currSegmentDateType;

    private ArrayList<Integer> lineSteps = new ArrayList<>();

    /**
     * Info handed to the host through {@link #onAttachGetInfo()}.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    /**
     * Day records keyed by their date formatted with mDateFormat, in the query's newest-first
     * order; updateDataSet looks slots up by building the same key.
     */
    private LinkedHashMap<String, WalkDataDay> mDayWalkDataList = new LinkedHashMap<>();

    /**
     * Sums per month of the current year, keyed by the 0-based month from Date.getMonth (0 to 11),
     * the same range the YEAR loop in updateDataSet walks.
     */
    private LinkedHashMap<Integer, WalkDataDay> mMonthWalkDataList = new LinkedHashMap<>();

    /**
     * Fixed "dd MMM,yyyy" en-US format used both to write and to read the keys of
     * mDayWalkDataList; it is created in onCreateView, so initData and updateDataSet must not run
     * before that.
     */
    private SimpleDateFormat mDateFormat = null;

    int mPositionId;

    public MainWalkChartFragment() {

        // attach information
        mInfo.put(-1, R.string.walk);
        mInfo.put(-3,
                R.string.time_bar_step);
        mInfo.put(-6, R.color.theme_dark_gray);
        mInfo.put(-5, android.R.color.white);
        mInfo.put(-2,
                R.color.theme_dark_gray);
        mInfo.put(-4,
                R.string.time_bar_step);
    }

    /**
     * Factory that sets the position id right after the no-argument constructor; the id is kept
     * only in a plain field.
     */
    public static MainWalkChartFragment newInstance(int id) {
        MainWalkChartFragment fragment = new MainWalkChartFragment();
        fragment.setPositionId(id);
        return fragment;
    }

    public void setPositionId(int id) {
        this.mPositionId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Closes the lazy list only if one was set, which releases the database cursor a greenDAO
        // LazyList keeps open.
        if (mHourlyWalkDataList != null) {
            mHourlyWalkDataList.close();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_walk_chart,
                container, false);

        // Must run before any view field is touched below; every chart and text view is null until
        // this fills them.
        ButterKnife.inject(this, rootView);

        currSegmentDateType = Enums.SegmentDateType.WEEK;

        Locale locale = new Locale("en", "US");
        // Created before initData runs, because initData formats each record's date with it to
        // build the day keys.
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);

        mTextStepsContent.setText(String.format(getString(R.string.steps_format), 0));
        mTextDistanceContent.setText("0km");
        mTextCaloriesContent.setText(String.format(getString(R.string.calories_format), 0));

        // Maps the tapped index to a view type with index + 1, then recomputes averages and
        // redraws all three charts from the maps already loaded, without a new query.
        scSteps.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                currSegmentDateType = Enums.SegmentDateType.getType(index + 1);
                updateDataSet(currSegmentDateType);
            }

        });

        {
            // The three charts get the same fixed setup: no description, no values drawn on
            // points, no zoom, drag, highlight or click, no legend, the right axis hidden, and the
            // x axis at the bottom with no grid lines and no label spacing.
            mChartSteps.setDescription("");
            mChartSteps.setMaxVisibleValueCount(0);

            // scaling can now only be done on x- and y-axis separately
            mChartSteps.setPinchZoom(false);

            mChartSteps.setDragEnabled(false);
            mChartSteps.setScaleEnabled(false);
            mChartSteps.setHighlightEnabled(false);
            mChartSteps.setClickable(false);

            mChartSteps.setDrawGridBackground(false);

            mChartSteps.getLegend().setEnabled(false); // Hide the legend

            // 设置XY 轴
            // 设置Y轴
            YAxis rightAxis = mChartSteps.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setEnabled(false);

            // 设置x轴
            XAxis xAxis = mChartSteps.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
            xAxis.setSpaceBetweenLabels(0);
            xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
            xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
            // 以上为控件的基本设置

            mChartCalories.setDescription("");
            mChartCalories.setMaxVisibleValueCount(0);

            // scaling can now only be done on x- and y-axis separately
            mChartCalories.setPinchZoom(false);

            mChartCalories.setDragEnabled(false);
            mChartCalories.setScaleEnabled(false);
            mChartCalories.setHighlightEnabled(false);
            mChartCalories.setClickable(false);

            mChartCalories.setDrawGridBackground(false);

            mChartCalories.getLegend().setEnabled(false); // Hide the legend

            // 设置XY 轴
            // 设置Y轴
            YAxis rightAxisCalories = mChartCalories.getAxisRight();
            rightAxisCalories.setDrawGridLines(false);
            rightAxisCalories.setEnabled(false);

            // 设置x轴
            XAxis xAxisCalories = mChartCalories.getXAxis();
            xAxisCalories.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxisCalories.setDrawGridLines(false);
            xAxisCalories.setTextColor(getResources().getColor(R.color.light_gray_80));
            xAxisCalories.setSpaceBetweenLabels(0);
            xAxisCalories.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
            xAxisCalories.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

            mChartDistance.setDescription("");
            mChartDistance.setMaxVisibleValueCount(0);

            // scaling can now only be done on x- and y-axis separately
            mChartDistance.setPinchZoom(false);

            mChartDistance.setDragEnabled(false);
            mChartDistance.setScaleEnabled(false);
            mChartDistance.setHighlightEnabled(false);
            mChartDistance.setClickable(false);

            mChartDistance.setDrawGridBackground(false);

            mChartDistance.getLegend().setEnabled(false); // Hide the legend

            // 设置XY 轴
            // 设置Y轴
            YAxis rightAxisDistance = mChartDistance.getAxisRight();
            rightAxisDistance.setDrawGridLines(false);
            rightAxisDistance.setEnabled(false);

            // 设置x轴
            XAxis xAxisDistance = mChartDistance.getXAxis();
            xAxisDistance.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxisDistance.setDrawGridLines(false);
            xAxisDistance.setTextColor(getResources().getColor(R.color.light_gray_80));
            xAxisDistance.setSpaceBetweenLabels(0);
            xAxisDistance.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
            xAxisDistance.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
        }

        // initData fills the maps that updateDataSet reads, so it has to run first.
        initData();
        updateDataSet(currSegmentDateType);

        return rootView;
    }

    /**
     * Queries the current account's day records from the range start up to the end of today,
     * newest first, and rebuilds both maps from scratch so a refresh does not mix in old entries.
     */
    private void initData() {
        mToday = Common.truncateTime(new Date());
        // The week view can reach back into the previous year, so the lower bound covers six days
        // before today as well.
        LazyList<WalkDataDay> dayDataList = Common.WalkDataDayDB
                .queryBuilder()
                .where(WalkDataDayDao.Properties.Account.eq(
                        Common.CurrentAccount.getId()))
                .where(WalkDataDayDao.Properties.Time.between(
                        Common.truncateTimeFirstDay4YearOrWeek(mToday),
                        Common.truncateTimeEndDay(mToday)))
                .orderDesc(WalkDataDayDao.Properties.Time)
                .listLazy();

        // New maps replace the old ones, which drops days that are no longer in the query result.
        mDayWalkDataList = new LinkedHashMap<>();
        mMonthWalkDataList = new LinkedHashMap<>();
        if (dayDataList != null && dayDataList.size() > 0) {
            for (WalkDataDay data : dayDataList) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(data.getTime());
                // The key keeps only the day, so several records on one date give one key; for
                // example two rows at 09:00 and 18:00 on the same day both give the key "05
                // Mar,yyyy" with that day's year.
                String activityTimeStr = mDateFormat.format(cal.getTime());
                // Because rows come newest first, the first record for a date is kept and older
                // duplicates are skipped, both in the day map and in the month sums.
                if (!mDayWalkDataList.containsKey(activityTimeStr)) {
                    mDayWalkDataList.put(activityTimeStr, data);

                    // Only the current year feeds the month sums; rows from the previous year that
                    // the week range can reach are kept in the day map but left out of the year
                    // chart.
                    if (data.getTime().getYear() == mToday.getYear()) {
                        // Date.getMonth is 0-based, so January is 0 and December is 11.
                        Integer month = data.getTime().getMonth();
                        if (mMonthWalkDataList.containsKey(month)) {
                            WalkDataDay baseData = mMonthWalkDataList.get(month);
                            WalkDataDay destData = new WalkDataDay();
                            destData.setDuration(baseData.getDuration() + data.getDuration());
                            destData.setDistance(baseData.getDistance() + data.getDistance());
                            destData.setSteps(baseData.getSteps() + data.getSteps());
                            destData.setBurned(baseData.getBurned() + data.getBurned());
                            // Each later day in the same month replaces the entry with a new
                            // object that holds the running totals of duration, distance, steps
                            // and calories; for example 4000 and 6000 steps give an entry with
                            // 10000. The first day of a month is stored as the record itself.
                            mMonthWalkDataList.put(month, destData);
                        } else {
                            mMonthWalkDataList.put(month, data);
                        }
                    }
                }
            }
        }
        // Closes the lazy list after the loop so its cursor is released.
        if (dayDataList != null) dayDataList.close();
    }

    /**
     * 为图表提供 数据和 横坐标数据
     */
    private void setData(ArrayList<Integer> dataList,
                         LineChart lineChart,
                         Enums.SegmentDateType segmentDateType,
                         float range) {

        // With no values, an empty data set is given to all three charts, not only to the chart
        // that was passed in.
        if (dataList == null || dataList.size() == 0) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1);

            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);

            mChartSteps.setData(data);
            mChartSteps.invalidate();

            mChartDistance.setData(data);
            mChartDistance.invalidate();

            mChartCalories.setData(data);
            mChartCalories.invalidate();
        } else {
            // One x label is made per value, so the label list and the entry list always have the
            // same length.
            int count = dataList.size();
            ArrayList<String> xVals = new ArrayList<String>();

            Locale locale = new Locale("en", "US");
            SimpleDateFormat mDateFormat4MMMyyyy = new SimpleDateFormat("MMM yyyy", locale);
            SimpleDateFormat mDateFormat4MMM = new SimpleDateFormat("MMM", locale);
            SimpleDateFormat mDateFormat4ddMMM = new SimpleDateFormat("dd MMM", locale);
            SimpleDateFormat mDateFormat4dd = new SimpleDateFormat("dd", locale);

            Calendar calendar = new GregorianCalendar();

            switch (segmentDateType) {
                case WEEK:
                    // The week holds 7 slots ending today: slot i is today minus (6 - i) days.
                    // Even slots get a label and odd ones stay blank; for example, with today on
                    // the 10th, slot 0 shows "04" with the month, and slots 2, 4 and 6 show "06",
                    // "08" and "10".
                    for (int i = 0; i < count; i++) {
                        calendar.setTime(mToday);
                        calendar.add(Calendar.DATE, i - 6);

                        if (i % 2 == 0) {
                            if (i == 0) {
                                xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
                            } else {
                                xVals.add(mDateFormat4dd.format(calendar.getTime()));
                            }
                        } else {
                            xVals.add("");
                        }
                    }
                    break;
                case MONTH:
                    // The month view starts on the 1st and moves one day per slot, matching the
                    // slots updateDataSet built for the same month.
                    calendar.setTime(mToday);
                    calendar.set(Calendar.DATE, 1);
                    for (int i = 0; i < count; i++) {
                        // Labels every sixth day and the last one; for a 31-day month these are
                        // slots 0, 6, 12, 18, 24 and 30, showing "01" with the month, then "07",
                        // "13", "19", "25" and "31".
                        if (i % 6 == 0 || i == count - 1) {
                            if (i == 0) {
                                xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
                            } else {
                                xVals.add(mDateFormat4dd.format(calendar.getTime()));
                            }
                        } else {
                            xVals.add("");
                        }

                        // The day moves forward on every slot, labelled or not, so each label
                        // matches its slot's date.
                        calendar.add(Calendar.DATE, 1);
                    }
                    break;
                case YEAR:
                    // The year view starts at January 1 of today's year, one month per slot.
                    calendar.setTime(mToday);
                    calendar.set(Calendar.MONTH, Calendar.JANUARY);
                    calendar.set(Calendar.DATE, 1);
                    for (int i = 0; i < count; i++) {
                        // Only slots 0, 3, 7 and the last get labels; with 12 slots these are
                        // January (with the year), April, August and December.
                        if (i != 0 && i != 3 && i != 7 && i != count - 1) {
                            xVals.add("");
                        } else if (i == 0) {
                            xVals.add(mDateFormat4MMMyyyy.format(calendar.getTime()));
                        } else {
                            xVals.add(mDateFormat4MMM.format(calendar.getTime()));
                        }

                        calendar.add(Calendar.MONTH, 1);
                    }
                    break;
            }


            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            // Min and max start from the first value, which the empty check above guarantees
            // exists.
            int minVal = dataList.get(0);
            int maxVal = dataList.get(0);

            // The flag stays true only when no value is above zero; in that case the y range is
            // not pinned to the data's min and max.
            boolean isShowZeroOnly = true;
            for (int i = 0; i < count; i++) {
                if (dataList.get(i) > 0) {
                    isShowZeroOnly = false;
                }

                if (dataList.get(i) > maxVal) {
                    maxVal = dataList.get(i);
                }

                if (dataList.get(i) < minVal) {
                    minVal = dataList.get(i);
                }

                // Slot i becomes x index i, lining each point up with its label in xVals.
                yVals1.add(new BarEntry(dataList.get(i), i));
            }

            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setColor(getResources().getColor(R.color.theme_steps));
            set1.setCircleColor(getResources().getColor(R.color.theme_steps_highlight));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_steps_highlight));

            set1.setDrawFilled(true);
            set1.setCubicIntensity(1f);
            set1.setFillColor(getResources().getColor(R.color.theme_steps_highlight));
            set1.setFillAlpha(80);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1);

            LineData data = new LineData(xVals, dataSets);
            // When there is real data the y axis is pinned to the data's exact range; for example
            // steps of 0, 3200 and 8100 give an axis from 0 to 8100.
            lineChart.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if (!isShowZeroOnly) {
                lineChart.getAxisLeft().setAxisMinValue(minVal);
                lineChart.getAxisLeft().setAxisMaxValue(maxVal);
            }

            lineChart.setData(data);

            YAxis leftAxis = lineChart.getAxisLeft();
            // Limit lines from an earlier draw are removed first, so redraws do not pile up dashed
            // lines.
            leftAxis.removeAllLimitLines();

            // dashed limit line at the middle axis entry
            if (leftAxis.mEntryCount > 0) {
                // Picks the middle computed axis entry as the reference value; the int division
                // already rounds down, so 5 entries give index 2. It reads the entries that the
                // axis holds at this point.
                float averageYValue = leftAxis.mEntries[(int) Math.floor((double) (leftAxis.mEntryCount / 2))];
                LimitLine ll = new LimitLine(averageYValue, "");
                ll.setLineColor(getResources().getColor(R.color.theme_steps_highlight));
                ll.setLineWidth(1f);
                ll.enableDashedLine(5f, 3f, 0f);
                leftAxis.addLimitLine(ll);         // add limit line
            }
            leftAxis.setDrawGridLines(false);
            leftAxis.setEnabled(true);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawLabels(true);
            leftAxis.setLabelCount(5);
            leftAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
            leftAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
            // Distance values arrive scaled by 1000, so the label divides by 1000 again and shows
            // one decimal after the unit conversion; for example 2345 is read as 2.345 before
            // conversion. Other charts show whole numbers.
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (lineChart == mChartDistance) {
                        return String.format("%.1f", FormatHelper.convertDistanceFromKillometer(value / 1000));
                    } else {
                        return String.format("%.0f", value);
                    }
                }
            });

            // Labels are kept only at the middle entry and the top entry, for example indexes 2
            // and 4 when there are 5 entries.
            if (leftAxis.mEntryCount > 0) {
                ArrayList<Integer> showLabelAtIndexList = new ArrayList<>();
                showLabelAtIndexList.add((int) Math.floor((double) (leftAxis.mEntryCount / 2)));
                showLabelAtIndexList.add(leftAxis.mEntryCount - 1);
                leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
            }

            lineChart.invalidate();
        }
    }

    /**
     * Builds one WalkDataDay per slot for the chosen view, with empty records where no data
     * exists, then works out totals and averages and redraws all three charts.
     */
    private void updateDataSet(Enums.SegmentDateType segmentDateType) {
        List<WalkDataDay> dataList = new ArrayList<>();
        // Counts the slots that have real data and is used as the divisor, so empty days do not
        // lower the average.
        int average = 0;

        switch (segmentDateType) {
            case WEEK:
                // Walks from six days ago to today, so slot 0 is the oldest day and slot 6 is
                // today, the same order setData uses for its labels.
                for (int i = 6; i >= 0; i--) {
                    Calendar curr = Calendar.getInstance();
                    curr.setTime(mToday);
                    curr.add(Calendar.DATE, -i);

                    String key = mDateFormat.format(curr.getTime());
                    if (mDayWalkDataList.containsKey(key)) {
                        dataList.add(mDayWalkDataList.get(key));
                        average++;
                    } else {
                        dataList.add(new WalkDataDay());
                    }
                }
                break;
            case MONTH:
                Calendar curr = Calendar.getInstance(Locale.CHINA);
                curr.setTime(mToday);
                // The number of days in today's month gives the slot count, for example 30 for a
                // 30-day month; the loop then runs from the 1st.
                int monthDays = curr.getActualMaximum(Calendar.DATE);
                curr.set(Calendar.DATE, 1);
                for (int i = 0; i < monthDays; i++) {
                    String key = mDateFormat.format(curr.getTime());
                    if (mDayWalkDataList.containsKey(key)) {
                        dataList.add(mDayWalkDataList.get(key));
                        average++;
                    } else {
                        dataList.add(new WalkDataDay());
                    }

                    curr.add(Calendar.DATE, 1);
                }
                break;
            case YEAR:
                // For the year view the divisor counts the stored days of this year whose month
                // has a sum, so the average is per recorded day and not per month; parse failures
                // are ignored and not counted.
                if (mDayWalkDataList != null && mDayWalkDataList.size() > 0) {
                    for (String dateKey : mDayWalkDataList.keySet()) {
                        try {
                            Date temp = mDateFormat.parse(dateKey);
                            if (temp.getYear() == mToday.getYear()) {
                                Integer month = temp.getMonth();
                                if (mMonthWalkDataList.containsKey(month)) {
                                    average++;
                                }
                            }
                        } catch (ParseException e) {
                        }
                    }
                }

                // Always makes 12 slots, months 0 to 11, with empty records for months that have
                // no data.
                for (Integer i = 0; i <= 11; i++) {
                    if (mMonthWalkDataList.containsKey(i)) {
                        dataList.add(mMonthWalkDataList.get(i));
                    } else {
                        dataList.add(new WalkDataDay());
                    }
                }
                break;
        }

        ArrayList<Integer> stepsList = new ArrayList<>();
        ArrayList<Integer> distanceList = new ArrayList<>();
        ArrayList<Integer> caloriseList = new ArrayList<>();
        Long totalSteps = 0L;
        float totalDistance = 0;
        Long totalCalories = 0L;
        // Null fields on the empty placeholder records count as zero, so empty slots plot as 0 and
        // add nothing to the totals.
        for (int i = 0; i < dataList.size(); i++) {
            WalkDataDay data = dataList.get(i);
            Long steps = data.getSteps() == null ? 0L : data.getSteps();
            float distance = data.getDistance() == null ? 0 : data.getDistance();
            Long calories = data.getBurned() == null ? 0L : data.getBurned();

            totalSteps += steps;
            totalDistance += distance;
            totalCalories += calories;

            stepsList.add(steps.intValue());
            // Distance is a float but the chart lists hold ints, so it is scaled by 1000 to keep
            // three decimals; for example 2.345 becomes 2345 and the axis formatter divides it
            // back.
            distanceList.add((int) (distance * 1000));
            caloriseList.add(calories.intValue());
        }

        // With no recorded slot the divisor becomes 1, so the averages show the totals (all zero
        // here) instead of dividing by zero.
        if (average == 0) {
            average = 1;
        }
        // Steps and calories use whole-number Long division; for example 10000 steps over 3
        // recorded days shows 3333.
        mTextStepsContent.setText(String.format(getString(R.string.steps_format), totalSteps / average));
        mTextDistanceContent.setText(FormatHelper.formatDistance(totalDistance / average * 1.0f));
        mTextCaloriesContent.setText(String.format(getString(R.string.calories_format), totalCalories / average));

        // The range argument is passed but setData does not read it.
        setData(stepsList, mChartSteps, segmentDateType, 10f);
        setData(distanceList, mChartDistance, segmentDateType, 10f);
        setData(caloriseList, mChartCalories, segmentDateType, 10f);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IFragmentInteraction; otherwise attaching fails with a
        // ClassCastException that names the activity.
        try {
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Called by EventBus only while registered, which is between onResume and onPause. A message
     * whose what is -10 reloads the data from the database and redraws the current view; any other
     * message is ignored.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            case -10:
                Log.i(TAG, "Got global refresh event");
                initData();
                updateDataSet(currSegmentDateType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep a detached activity alive.
        mListener = null;
    }

    private IFragmentInteraction mListener;

    @Override
    public void onPause() {
        // Unregistering on pause stops refresh events from redrawing charts while the fragment is
        // not in the foreground.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check avoids registering twice, because EventBus throws when a
        // subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return mInfo;
    }
}
