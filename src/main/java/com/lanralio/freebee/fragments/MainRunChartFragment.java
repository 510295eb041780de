/*
 * Shows a user's run activity for the last seven days, the current month or the current year as
 * three line charts (steps, distance, calories), with an average shown above each chart. initData
 * loads the current account's run intervals from Common.RunIntervalDB and sums them into per-day
 * totals keyed by a formatted date, then into per-month totals for the current year. updateDataSet
 * fills one slot per day or month for the chosen segment, divides totals by the number of active
 * days for the texts, and hands one integer list per chart to setData. setData builds the axis
 * labels, the entries and a dashed middle line. onCreateView creates mDateFormat, so it must run
 * before initData; a segment click reruns only updateDataSet, while a Message event with what -10
 * reruns both.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.RunIntervalData;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class MainRunChartFragment extends Fragment implements IFragmentInfoProvider
{
    private static final String TAG = MainRunChartFragment.class.getName();

    private IFragmentInteraction mListener;
    int mPositionId;

    @InjectView(R.id.text_steps_content)
    TextView mTextStepsContent;
    @InjectView(R.id.text_distance_content)
    TextView mTextDistanceContent;
    @InjectView(R.id.text_calories_content)
    TextView mTextCaloriesContent;

    @InjectView(R.id.run_chart)
    LineChart mChartSteps;
    @InjectView(R.id.distance_chart)
    LineChart mChartDistance;
    @InjectView(R.id.calories_chart)
    LineChart mChartCalories;

    @InjectView(R.id.segment_control)
    SegmentControl scRun;

    /**
     * Set when the fragment is built and again on each initData call, with the time truncated. The
     * query range, the year filter and the chart labels all use this day.
     */
    private Date mToday = Common.truncateTime(new Date());

    private DateTime mDBLastTime;
    private LocalDate mDBLowerDate;
    private LocalDate mDBUpperDate;
    private LocalDate mCurrentDate;
    /**
     * Lazy query result kept open after initData returns; each new query closes the previous list
     * before replacing it.
     */
    private LazyList<RunInterval> mRunList;

    private String nowSteps = "";
    private int nowIndex;
    private String nowTime = "";
    private String nowSpeed = "";
    private String nowDistance = "";
    private String nowCal = "";
    private Enums.SegmentDateType currSegmentDateType;
    private int touchIndex = 1;
    private ArrayList<Integer> barRun = new ArrayList<Integer>();
    /**
     * Maps negative integer keys to string and color resource ids; filled in the constructor and
     * handed out as-is by onAttachGetInfo.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

    /**
     * US-English "dd MMM,yyyy" formatter created in onCreateView. initData builds day keys with it
     * and parses them back, and updateDataSet must format its lookup dates the same way or no day
     * will match.
     */
    private SimpleDateFormat mDateFormat = null;
    /**
     * Per-day totals keyed by the formatted end date. Insertion order follows the query's
     * descending end time, so the newest day comes first.
     */
    private LinkedHashMap<String, RunIntervalData> mDayRunIntervalDataList = new LinkedHashMap<String, RunIntervalData>();
    /**
     * Per-month totals for the year of mToday, keyed by Date.getMonth (0 for January through 11
     * for December).
     */
    private LinkedHashMap<Integer, RunIntervalData> mMonthRunIntervalDataList = new LinkedHashMap<Integer, RunIntervalData>();
    /**
     * Cached in onCreate so that onCreateView and updateDataSet can format texts without calling
     * getResources again.
     */
    private Resources resource = null;

    /**
     * The id is stored through setPositionId before the fragment is returned, so the caller never
     * sees it unset.
     */
    public static MainRunChartFragment newInstance(int id)
    {
        MainRunChartFragment fragment = new MainRunChartFragment();
        fragment.setPositionId(id);
        return fragment;
    }

    /**
     * Fills mInfo once per instance. The map stays the same for the fragment's whole life.
     */
    public MainRunChartFragment()
    {
        mInfo.put(-1, R.string.run);

        mInfo.put(-3, R.string.time_bar_step);
        mInfo.put(-6, R.color.theme_dark_gray);
        mInfo.put(-5, android.R.color.white);

        mInfo.put(-2, R.color.theme_dark_gray);
        mInfo.put(-4, R.string.time_bar_step);
    }

    public void setPositionId(int id)
    {
        this.mPositionId = id;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stored here because onCreateView, which runs after onCreate, reads resource right away
        // for the placeholder texts.
        resource = getResources();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_run_chart,
                container, false);

        // Must come before any use of the bound views below; until then scRun and the charts are
        // null.
        ButterKnife.inject(this, rootView);

        // Only the segment type changes on a click. The cached day and month maps are reused and
        // the database is not queried again.
        scRun.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener()
        {
            @Override
            public void onSegmentControlClick(int index)
            {
                // The control's zero-based index is shifted by one before getType maps it to a
                // SegmentDateType.
                currSegmentDateType = Enums.SegmentDateType.getType(index + 1);
                updateDataSet(currSegmentDateType);
            }
        });

        // The fragment starts on the weekly view, and updateDataSet at the end of this method
        // draws it.
        currSegmentDateType = Enums.SegmentDateType.WEEK;

        Locale locale = new Locale("en", "US");
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);
        // Placeholder zeros are shown until updateDataSet replaces them with averages.
        mTextStepsContent.setText(String.format(resource.getString(R.string.steps_format), 0));
        mTextDistanceContent.setText("0km");
        mTextCaloriesContent.setText(String.format(resource.getString(R.string.calories_format), 0));

        /**
         * Steps Chart
         */
        mChartSteps.setDescription("");
        // A limit of zero stops the chart from drawing the value next to each point.
        mChartSteps.setMaxVisibleValueCount(0);
        mChartSteps.setPinchZoom(false);
        mChartSteps.setDragEnabled(false);
        mChartSteps.setScaleEnabled(false);
        mChartSteps.setHighlightEnabled(false);
        mChartSteps.setClickable(false);
        mChartSteps.setDrawGridBackground(false);

        Legend legend = mChartSteps.getLegend();
        legend.setEnabled(false);

        YAxis leftAxis = mChartSteps.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // The left axis starts disabled here. setData turns it on with labels and a limit line
        // once it has real data.
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChartSteps.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        XAxis xAxis = mChartSteps.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        /**
         * Calories Chart
         */
        mChartCalories.setDescription("");
        mChartCalories.setMaxVisibleValueCount(0);
        mChartCalories.setPinchZoom(false);
        mChartCalories.setDragEnabled(false);
        mChartCalories.setScaleEnabled(false);
        mChartCalories.setHighlightEnabled(false);
        mChartCalories.setClickable(false);
        mChartCalories.setDrawGridBackground(false);

        Legend calories_chart_legend = mChartCalories.getLegend();
        calories_chart_legend.setEnabled(false);

        YAxis leftAxis_calories_chart = mChartCalories.getAxisLeft();
        leftAxis_calories_chart.setDrawGridLines(false);
        leftAxis_calories_chart.setEnabled(false);

        YAxis rightAxis_calories_chart = mChartCalories.getAxisRight();
        rightAxis_calories_chart.setDrawGridLines(false);
        rightAxis_calories_chart.setEnabled(false);

        XAxis xAxis_calories_chart = mChartCalories.getXAxis();
        xAxis_calories_chart.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis_calories_chart.setDrawGridLines(false);
        xAxis_calories_chart.setTextColor(Color.WHITE);
        xAxis_calories_chart.setSpaceBetweenLabels(0);
        xAxis_calories_chart.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis_calories_chart.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        /**
         * Distance Chart
         */
        mChartDistance.setDescription("");
        mChartDistance.setMaxVisibleValueCount(0);
        mChartDistance.setPinchZoom(false);
        mChartDistance.setDragEnabled(false);
        mChartDistance.setScaleEnabled(false);
        mChartDistance.setHighlightEnabled(false);
        mChartDistance.setClickable(false);
        mChartDistance.setDrawGridBackground(false);

        Legend legend_distance_chart = mChartDistance.getLegend();
        legend_distance_chart.setEnabled(false);

        YAxis leftAxis_distance_chart = mChartDistance.getAxisLeft();
        leftAxis_distance_chart.setDrawGridLines(false);
        leftAxis_distance_chart.setEnabled(false);

        YAxis rightAxis_distance_chart = mChartDistance.getAxisRight();
        rightAxis_distance_chart.setDrawGridLines(false);
        rightAxis_distance_chart.setEnabled(false);

        XAxis xAxis_distance_chart = mChartDistance.getXAxis();
        xAxis_distance_chart.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis_distance_chart.setDrawGridLines(false);
        xAxis_distance_chart.setTextColor(Color.WHITE);
        xAxis_distance_chart.setSpaceBetweenLabels(0);
        xAxis_distance_chart.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis_distance_chart.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // initData has to come first because updateDataSet only reads the maps that initData
        // fills.
        initData();
        updateDataSet(currSegmentDateType);

        return rootView;
    }

    /**
     * Rebuilds the day and month maps from the current account's intervals whose end time lies
     * between the earlier of Common.truncateTimeFirstDay4Year(mToday) and six days before today,
     * and the end of today. When the query returns nothing, the maps are left empty.
     */
    private void initData()
    {
        // Refreshed here so that a reload after midnight moves the week, month and year windows to
        // the new day.
        mToday = Common.truncateTime(new Date());
        if (mRunList != null) mRunList.close();
        mRunList = Common.RunIntervalDB.queryBuilder()
                .where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(RunIntervalDao.Properties.EndTime.between(Common.truncateTimeFirstDay4YearOrWeek(mToday), Common.truncateTimeEndDay(mToday)))
                .orderDesc(RunIntervalDao.Properties.EndTime).listLazy();

        // New maps are created on every call, so days dropped from the query do not linger from an
        // earlier load.
        mDayRunIntervalDataList = new LinkedHashMap<String, RunIntervalData>();
        mMonthRunIntervalDataList = new LinkedHashMap<Integer, RunIntervalData>();
        if (mRunList != null && mRunList.size() > 0)
        {
            for (int i = 0; i < mRunList.size(); i++)
            {
                RunInterval intervalTmp = mRunList.get(i);

                // Every interval ending on the same calendar day maps to one key, and these are
                // summed below.
                String activityTimeStr = mDateFormat.format(intervalTmp.getEndTime());
                if (mDayRunIntervalDataList.containsKey(activityTimeStr))
                {
                    RunIntervalData baseRunIntervalData = mDayRunIntervalDataList.get(activityTimeStr);
                    RunIntervalData currData = intervalTmp.getRunIntervalData();

                    // The sum goes into a new object rather than into the stored one, because the
                    // first entry for a day is the interval's own RunIntervalData instance. For
                    // example, intervals of 1200 and 800 steps on one day store a new object with
                    // 2000.
                    RunIntervalData runIntervalData = new RunIntervalData();
                    runIntervalData.setDurationSec(baseRunIntervalData.getDurationSec() + currData.getDurationSec());
                    runIntervalData.setDistanceMeter(baseRunIntervalData.getDistanceMeter() + currData.getDistanceMeter());
                    runIntervalData.setSteps(baseRunIntervalData.getSteps() + currData.getSteps());
                    runIntervalData.setBurned(baseRunIntervalData.getBurned() + currData.getBurned());

                    mDayRunIntervalDataList.put(activityTimeStr, runIntervalData);
                }
                else
                {
                    mDayRunIntervalDataList.put(activityTimeStr, intervalTmp.getRunIntervalData());
                }
            }

            // Second pass: folds the day totals into month totals, keeping only days in the same
            // year as mToday.
            Iterator<Map.Entry<String, RunIntervalData>> iter = mDayRunIntervalDataList.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, RunIntervalData> entry = iter.next();

                String key = entry.getKey();
                RunIntervalData baseData = entry.getValue();

                try
                {
                    // Each key is parsed back into a Date. getMonth is zero-based and getYear
                    // counts from 1900, and both sides of the comparison use the same base.
                    Date curr = mDateFormat.parse(key);
                    Integer month = curr.getMonth();

                    // Day keys from another year are skipped. For example, if today is 3 January,
                    // the seven-day window reaches back to 28 December, and those days stay in the
                    // day map but do not go into December of the month map.
                    if (curr.getYear() != mToday.getYear())
                    {
                        continue;
                    }

                    if (mMonthRunIntervalDataList.containsKey(month))
                    {
                        RunIntervalData data = mMonthRunIntervalDataList.get(month);

                        RunIntervalData destData = new RunIntervalData();
                        destData.setDurationSec(data.getDurationSec() + baseData.getDurationSec());
                        destData.setDistanceMeter(data.getDistanceMeter() + baseData.getDistanceMeter());
                        destData.setSteps(data.getSteps() + baseData.getSteps());
                        destData.setBurned(data.getBurned() + baseData.getBurned());

                        mMonthRunIntervalDataList.put(month, destData);
                    }
                    else
                    {
                        // The first day of a month is stored as the same object that the day map
                        // holds. Later days in that month replace it with a new summed object, so
                        // the day entry is never changed.
                        mMonthRunIntervalDataList.put(month, baseData);
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Builds the x labels and entries for one chart from a list with one value per slot. The list
     * order must match the slot order that updateDataSet produces.
     */
    private void setData(ArrayList<Integer> dataList, final LineChart lineChart, Enums.SegmentDateType segmentDateType, float range)
    {
        // With no values, the same empty data object is set on all three charts, not only on
        // lineChart.
        if (dataList == null || dataList.size() == 0)
        {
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
        }
        else
        {
            int count = dataList.size();

            ArrayList<String> xVals = new ArrayList<String>();

            Locale locale = new Locale("en", "US");
            SimpleDateFormat mDateFormat4MMMyyyy = new SimpleDateFormat("MMM yyyy", locale);
            SimpleDateFormat mDateFormat4MMM = new SimpleDateFormat("MMM", locale);
            SimpleDateFormat mDateFormat4ddMMM = new SimpleDateFormat("dd MMM", locale);
            SimpleDateFormat mDateFormat4dd = new SimpleDateFormat("dd", locale);

            Calendar calendar = new GregorianCalendar();
            switch (segmentDateType)
            {
                case WEEK:
                {
                    // Slot i is today minus (6 - i) days, matching the order in updateDataSet.
                    // Only even slots get a label: with today on 10 March, slot 0 is "04 Mar",
                    // slots 2, 4 and 6 are "06", "08" and "10", and odd slots are blank.
                    for (int i = 0; i < count; i++)
                    {
                        calendar.setTime(mToday);
                        calendar.add(Calendar.DAY_OF_MONTH, (i - (7 - 1)));

                        if (i % 2 == 0)
                        {
                            if (i == 0)
                            {
                                xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
                            }
                            else
                            {
                                xVals.add(mDateFormat4dd.format(calendar.getTime()));
                            }
                        }
                        else
                        {
                            xVals.add("");
                        }
                    }
                }
                break;
                case MONTH:
                {
                    // Slots start on the 1st of mToday's month. A label appears every sixth day
                    // and on the last slot: in a 30-day month, slots 0, 6, 12, 18, 24 and 29 show
                    // "01 Apr", "07", "13", "19", "25" and "30".
                    calendar.setTime(mToday);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < count; i++)
                    {
                        int SHOW_INTERVAL = 5;

                        if ((i % (SHOW_INTERVAL + 1) == 0) || (i == (count - 1)))
                        {
                            if (i == 0)
                            {
                                xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
                            }
                            else
                            {
                                xVals.add(mDateFormat4dd.format(calendar.getTime()));
                            }
                        }
                        else
                        {
                            xVals.add("");
                        }
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
                break;
                case YEAR:
                {
                    // Slots start in January of mToday's year. With 12 slots, labels show on slots
                    // 0, 3, 7 and 11 as January with its year, then "Apr", "Aug" and "Dec".
                    calendar.setTime(mToday);
                    calendar.set(Calendar.MONTH, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);

                    for (int i = 0; i < count; i++)
                    {
                        if (i == 0 || i == 3 || i == 7 || i == (count - 1))
                        {
                            if (i == 0)
                            {
                                xVals.add(mDateFormat4MMMyyyy.format(calendar.getTime()));
                            }
                            else
                            {
                                xVals.add(mDateFormat4MMM.format(calendar.getTime()));
                            }
                        }
                        else
                        {
                            xVals.add("");
                        }
                        calendar.add(Calendar.MONTH, 1);
                    }
                }
                break;
            }

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

            // Stays true only if no value is above zero. In that case the axis is not pinned to
            // the data's minimum and maximum.
            boolean isShowZeroOnly = true;
            int minVal = dataList.get(0);
            int maxVal = dataList.get(0);
            for (int i = 0; i < count; i++)
            {
                if (dataList.get(i) > 0)
                {
                    isShowZeroOnly = false;
                }

                if (dataList.get(i) > maxVal)
                {
                    maxVal = dataList.get(i);
                }
                if (dataList.get(i) < minVal)
                {
                    minVal = dataList.get(i);
                }

                // The x index of each entry is its slot number, so entry i lines up with xVals[i].
                yVals1.add(new Entry(dataList.get(i), i));
            }

            // create a dataset
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setColor(getResources().getColor(R.color.theme_run));
            set1.setCircleColor(getResources().getColor(R.color.theme_run_highlight));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_run_highlight));
            set1.setDrawFilled(true);

            set1.setCubicIntensity(1);
            set1.setFillColor(getResources().getColor(R.color.theme_run_highlight));
            set1.setFillAlpha(80);

            // create a data object with the datasets
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1);
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);

            lineChart.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if (!isShowZeroOnly)
            {
                // Pins the left axis to the smallest and largest values in the data, so the line
                // fills the chart's height.
                lineChart.getAxisLeft().setAxisMinValue(minVal);
                lineChart.getAxisLeft().setAxisMaxValue(maxVal);
            }
            lineChart.setData(data);

            YAxis leftAxis = lineChart.getAxisLeft();
            // Limit lines are cleared before adding one, so repeated calls on the same chart do
            // not stack dashed lines.
            leftAxis.removeAllLimitLines(); // reset all limit lines

            // mEntries holds the axis label values that the chart computed in setData above, so
            // this must run after setData. With 5 entries, index floor(2.5) = 2 is used, so the
            // dashed line sits at the third label value.
            if (leftAxis.mEntryCount > 0)
            {
                float averageYValue = leftAxis.mEntries[(int) Math.floor(leftAxis.mEntryCount / 2f)];
                LimitLine ll = new LimitLine(averageYValue, "");
                ll.setLineColor(getResources().getColor(R.color.theme_run_highlight));
                ll.setLineWidth(1f);
                ll.enableDashedLine(5f, 3f, 0f);
                leftAxis.addLimitLine(ll);
            }

            leftAxis.setDrawGridLines(false);
            leftAxis.setEnabled(true);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawLabels(true);

            leftAxis.setLabelCount(5);
            leftAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
            leftAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

            if (leftAxis.mEntryCount > 0)
            {
                ArrayList<Integer> showLabelAtIndexList = new ArrayList<Integer>();
                // Passes the indices of the middle and last axis entries. With 5 entries these are
                // 2 and 4.
                showLabelAtIndexList.add((int) Math.floor((leftAxis.mEntryCount / 2f)));
                showLabelAtIndexList.add(leftAxis.mEntryCount - 1);
                leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
            }

            leftAxis.setValueFormatter(new ValueFormatter()
            {
                @Override
                public String getFormattedValue(float value)
                {
                    // The chart is matched by reference. Distance values are meters, so they are
                    // divided by 1000 to get kilometres and then converted before printing with
                    // one decimal; steps and calories print as whole numbers.
                    if (lineChart == mChartDistance)
                    {
                        return String.format("%.1f", FormatHelper.convertDistanceFromKillometer(value / 1000));
                    }
                    else
                    {
                        return String.format("%.0f", value);
                    }
                }
            });

            lineChart.invalidate();
        }
    }

    /**
     * Turns the cached maps into one record per slot for the chosen segment, then updates the
     * three average texts and the three charts. average counts the days that have data and is used
     * as the divisor.
     */
    private void updateDataSet(Enums.SegmentDateType segmentDateType)
    {
        List<RunIntervalData> dataList = new ArrayList<RunIntervalData>();

        int average = 0;
        switch (segmentDateType)
        {
            case WEEK:
            {
                // Runs from six days ago up to today, so index 0 is the oldest day, matching the
                // week labels in setData.
                for (int i = 6; i >= 0; i--)
                {
                    Calendar curr = Calendar.getInstance();
                    curr.setTime(mToday);
                    curr.add(Calendar.DATE, i * -1);

                    String key = mDateFormat.format(curr.getTime());

                    if (mDayRunIntervalDataList.containsKey(key))
                    {
                        dataList.add(mDayRunIntervalDataList.get(key));
                        average++;
                    }
                    else
                    {
                        dataList.add(new RunIntervalData());
                    }
                }
            }
            break;
            case MONTH:
            {
                // Uses the current moment, not mToday, to find the month and its length. It then
                // steps day by day from the 1st, giving one slot per day of that month.
                Calendar curr = Calendar.getInstance(Locale.CHINA);
                int monthDays;

                monthDays = curr.getActualMaximum(Calendar.DAY_OF_MONTH);
                curr.set(Calendar.DATE, 1);

                for (int i = 0; i < monthDays; i++)
                {
                    String key = mDateFormat.format(curr.getTime());

                    if (mDayRunIntervalDataList.containsKey(key))
                    {
                        dataList.add(mDayRunIntervalDataList.get(key));
                        average++;
                    }
                    else
                    {
                        dataList.add(new RunIntervalData());
                    }

                    curr.add(Calendar.DATE, 1);
                }
            }
            break;
            case YEAR:
            {
                // Counts the day keys in mToday's year, so the yearly figure is an average per
                // active day, not per month. For example, 80000 steps over 40 active days shows
                // 2000.
                if (mDayRunIntervalDataList != null && mDayRunIntervalDataList.size() > 0)
                {
                    for (String dateKey : mDayRunIntervalDataList.keySet())
                    {
                        try
                        {
                            Date temp = mDateFormat.parse(dateKey);
                            if (temp.getYear() == mToday.getYear())
                            {
                                average++;
                            }
                        }
                        catch (ParseException e)
                        {

                        }
                    }
                }

                // Keys 0 to 11 match the Date.getMonth keys that initData stores. A month with no
                // runs gets an empty record.
                for (int i = 0; i <= 11; i++)
                {
                    Integer key = i;

                    if (mMonthRunIntervalDataList.containsKey(key))
                    {
                        dataList.add(mMonthRunIntervalDataList.get(key));
                    }
                    else
                    {
                        dataList.add(new RunIntervalData());
                    }
                }
            }
            break;
        }

        ArrayList<Integer> stepsList = new ArrayList<Integer>();
        ArrayList<Integer> distanceList = new ArrayList<Integer>();
        ArrayList<Integer> caloriseList = new ArrayList<Integer>();

        Long totalSteps = (long) 0;
        Long totalDistance = (long) 0;
        Long totalCalories = (long) 0;

        for (int i = 0; i < dataList.size(); i++)
        {
            RunIntervalData data = dataList.get(i);
            // A field left null, as in the empty placeholder records, counts as 0 in both the
            // totals and the chart values.
            Long steps = data.getSteps() == null ? 0 : (long) data.getSteps();
            Long distance = data.getDistanceMeter() == null ? 0 : (long) data.getDistanceMeter();
            Long calories = data.getBurned() == null ? 0 : (long) data.getBurned();

            totalSteps = totalSteps + steps;
            totalDistance = totalDistance + distance;
            totalCalories = totalCalories + calories;

            // Totals stay as long, but the chart lists take int values.
            stepsList.add(steps.intValue());
            distanceList.add(distance.intValue());
            caloriseList.add(calories.intValue());
        }

        // With no active days, the divisor becomes 1. The totals are then 0 as well, so the texts
        // show 0 instead of failing on a division by zero.
        if (average == 0)
        {
            average = 1;
        }
        // Integer division rounds down. For example, 10000 steps over 3 active days shows 3333.
        mTextStepsContent.setText(String.format(resource.getString(R.string.steps_format), totalSteps / average));
        // The meters are divided by the active day count as whole numbers first, then turned into
        // kilometres. For example, 5500 m over 2 days gives 2750, which becomes 2.75.
        mTextDistanceContent.setText(FormatHelper.formatDistance(((totalDistance / average) / 1000f)));
        mTextCaloriesContent.setText(String.format(resource.getString(R.string.calories_format), totalCalories / average));

        setData(stepsList, mChartSteps, segmentDateType, 10);
        setData(distanceList, mChartDistance, segmentDateType, 10);
        setData(caloriseList, mChartCalories, segmentDateType, 10);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host activity must implement IFragmentInteraction; otherwise the cast fails and
            // a ClassCastException with a clearer message is thrown.
            mListener = (IFragmentInteraction) activity;
            // The isRegistered check keeps a repeated attach from registering this fragment on the
            // default EventBus a second time.
            if (!EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().register(this);
            }
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        // Unregisters so that a detached fragment no longer receives Message events and the bus
        // drops its reference to it.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Called by EventBus for each posted Message. Only what == -10 triggers a full reload: a new
     * query, then a redraw for the segment currently chosen.
     */
    public void onEvent(Message msg)
    {
        switch (msg.what)
        {
            case -10:
                initData();
                updateDataSet(currSegmentDateType);
                break;
        }
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo()
    {
        // Returns the fragment's own map, so any change the caller makes also changes mInfo.
        return mInfo;
    }
}
