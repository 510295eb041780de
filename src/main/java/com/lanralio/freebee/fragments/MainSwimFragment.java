/*
 * Shows one day of swim data for the current account and lets the user step between days. Per-day
 * SwimDataDay totals, loaded lazily newest first, feed the day's totals and the all-time bests;
 * the day's segment rows are grouped by hour into the 24-value barSwim list, which setData plots
 * for the metric in activityItemType. A popup menu switches between the overall view and one
 * stroke type, whose segments are merged into swims for a list and flattened into lap rows for
 * LapInfoActivity. Every refresh path runs the same chain of calls, with updateDataSet ahead of
 * setData because setData reads barSwim.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.LapInfoActivity;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimPeriodDao;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.SwimSegmentPeriodDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.util.UnitHelper;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.lanralio.freebee.views.popup.Popup;
import com.lanralio.freebee.views.popup.PopupDialog;
import com.lanralio.freebee.views.popup.PopupUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides onAttachGetInfo for IFragmentInfoProvider and reload for IFragmentReloadHandle;
 * mCurrentDate, activityItemType, currSwimMenuItem and barSwim are the shared state that these and
 * the view callbacks read.
 */
public class MainSwimFragment extends Fragment implements IFragmentInfoProvider, IFragmentReloadHandle {
    private static final String TAG = MainSwimFragment.class.getName();

    public static class RangePosition {
        public static final int BURNED = 0;
        public static final int DISTANCE = 1;
        public static final int AVESPEED = 2;
        public static final int TIME = 3;
        public static final int STROKE = 4;
    }

    /**
     * Matches the five RangePosition constants, numbered 0 to 4.
     */
    private static final int CIRCLE_CHOOSER_RANGE_COUNT = 5;

    /**
     * The date switcher; its OnDateChangeListener, set in onCreateView, is where day-by-day
     * navigation changes mCurrentDate.
     */
    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mViewDatePicker;

    // Data Area
    @InjectView(R.id.barChart)
    LineChart mChart;
    /**
     * Set to the name of the charted metric by the tab listener.
     */
    @InjectView(R.id.text_chart_title)
    TextView mTextChartTitle;
    /**
     * Repeats the popup title for the selected view, written by swimMenuItemChange.
     */
    @InjectView(R.id.text_performance_remark)
    TextView mTextPerformanceRemark;
    /**
     * After swimMenuItemChange runs, exactly one of this container and mLLSwimTypeContent is
     * visible: PERFORMANCE shows this one, and any stroke type shows the other.
     */
    @InjectView(R.id.layout_performance_content_swim)
    LinearLayout mLLPerformanceContentSwim;
    @InjectView(R.id.layout_swimtype_content)
    LinearLayout mLLSwimTypeContent;
    /**
     * The six Content text views show the selected day's totals; onCreateView writes zero
     * placeholders, and updatePerformanceView overwrites them from the matching SwimDataDay.
     */
    @InjectView(R.id.text_performance_lapcount_content)
    TextView mTextPerformanceLapCountContent;
    @InjectView(R.id.text_performance_stroke_content)
    TextView mTextPerformanceStrokeContent;
    @InjectView(R.id.text_performance_averagelaptime_content)
    TextView mTextPerformanceAverageLapTimeContent;
    @InjectView(R.id.text_performance_swimtime_content)
    TextView mTextPerformanceSwimTimeContent;
    @InjectView(R.id.text_performance_calories_content)
    TextView mTextPerformanceCaloriesContent;
    @InjectView(R.id.text_performance_distance_content)
    TextView mTextPerformanceDistanceContent;

    // Best Performance
    @InjectView(R.id.text_best_performance_lapcount_date)
    TextView mTextBestPerformanceLapCountDate;
    /**
     * Best values come in value/date pairs, and both views of a pair are written together by
     * updateBestPerformanceView.
     */
    @InjectView(R.id.text_best_performance_lapcount)
    TextView mTextBestPerformanceLapCount;
    @InjectView(R.id.text_best_performance_averagelaptime_date)
    TextView mTextBestPerformanceAverageLapTimeDate;
    @InjectView(R.id.text_best_performance_averagelaptime)
    TextView mTextBestPerformanceAverageLapTime;
    @InjectView(R.id.text_best_performance_calories_date)
    TextView mTextBestPerformanceCaloriesDate;
    @InjectView(R.id.text_best_performance_calories)
    TextView mTextBestPerformanceCalories;
    @InjectView(R.id.text_best_performance_swimtime_date)
    TextView mTextBestPerformanceSwimTimeDate;
    @InjectView(R.id.text_best_performance_swimtime)
    TextView mTextBestPerformanceSwimTime;

    /**
     * Tab containers for the chart metric; the shared click listener in onCreateView highlights
     * one of them and sets activityItemType, which updateDataSet reads.
     */
    @InjectView(R.id.layout_performance_lapcount)
    LinearLayout mLLPerformanceLapCount;
    @InjectView(R.id.layout_performance_stroke)
    LinearLayout mLLPerformanceStroke;
    @InjectView(R.id.layout_performance_averagelaptime)
    LinearLayout mLLPerformanceAverageLapTime;
    @InjectView(R.id.layout_performance_calories)
    LinearLayout mLLPerformanceCalories;
    @InjectView(R.id.layout_performance_distance)
    LinearLayout mLLPerformanceDistance;
    @InjectView(R.id.layout_performance_swimtime)
    LinearLayout mLLPerformanceSwimTime;

    // Prev/next date
    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;
    /**
     * Hidden together with its image when mCurrentDate equals mToday; the previous-day pair is
     * hidden when it equals mDateLowerBound. See initDateSwitch.
     */
    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;
    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;

    /**
     * Root container of the layout; showDropDownPopupDialog anchors the popup to it.
     */
    @InjectView(R.id.main_swim_fragment)
    RelativeLayout mRLMainSwim;

    @InjectView(R.id.rl_performance_menu)
    RelativeLayout mRLPerformanceMenu;

    /**
     * Receives a new SwimListAdapter on each stroke-type refresh in swimMenuItemChange.
     */
    @InjectView(R.id.list_view_swimtype)
    ListView mLVSwimType;

    /**
     * Its click builds the lap rows for currSwimMenuItem and opens LapInfoActivity.
     */
    @InjectView(R.id.btn_lap_info)
    Button mBtnLapInfo;

    /**
     * Shows HH:mm-HH:mm from the first period's start to the last period's end for the day, or an
     * empty string when the day has no periods.
     */
    @InjectView(R.id.text_periodtime)
    TextView mTextPeriodTime;

    /**
     * This and the per-stroke totals below are filled by swimMenuItemChange from the merged
     * segments of the chosen stroke.
     */
    @InjectView(R.id.text_lapcount)
    TextView mTextLapCount;

    @InjectView(R.id.text_stroke)
    TextView mTextStroke;

    @InjectView(R.id.text_calories)
    TextView mTextCalories;

    @InjectView(R.id.text_distance)
    TextView mTextDistance;

    @InjectView(R.id.text_swimtime)
    TextView mTextSwimTime;


    /**
     * Shared scratch calendar for the one-day steps in the date listener; setTime resets it before
     * each use, so no earlier state carries over.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();

    /**
     * Computed once, when the fragment object is built, and not updated afterwards; it is the
     * upper limit for forward navigation and the fallback date shown for bests.
     */
    private final Date mToday = Common.truncateTime(new Date());
    /**
     * Lowest day the user may step back to. initDateLowerBound sets it to the truncated end time
     * of the account's earliest swim period, or to today when there is none.
     */
    private Date mDateLowerBound;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private IFragmentInteraction mListener;

    /**
     * Hourly values for the chart, index 0 to 23, or an empty list when the day has no segments;
     * updateDataSet replaces the list each time, and setData only reads it.
     */
    private ArrayList<Integer> barSwim = new ArrayList<>();

    /**
     * Set only through newInstance or setPositionId.
     */
    int mPositionId;

    /**
     * Holds string and color resource ids plus a TimeBarSwimFragment under negative integer keys,
     * filled in the constructor and returned as this same map object by onAttachGetInfo.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    /**
     * Formatter for dd MMM,yyyy created in onCreateView. Besides display, updatePerformanceView
     * uses it as the day key when looking for the SwimDataDay of mCurrentDate, so it must be set
     * before initData or any refresh runs.
     */
    private SimpleDateFormat mDateFormat = null;

    /**
     * Each construction also creates a new TimeBarSwimFragment instance and stores it in mInfo.
     */
    public MainSwimFragment() {
        mInfo.put(-1, R.string.swim);
        mInfo.put(-6, R.color.theme_dark_blue);
        mInfo.put(-3, R.string.time_bar_swim);
        mInfo.put(-5, R.color.theme_white);
        mInfo.put(-4, R.string.time_bar_swim);
        mInfo.put(-2, R.color.theme_dark_blue);
        mInfo.put(-7, TimeBarSwimFragment.newInstance());
    }

    /**
     * Stores the id through setPositionId; it is held only in the mPositionId field.
     */
    public static MainSwimFragment newInstance(int position_id) {
        MainSwimFragment fragment = new MainSwimFragment();
        fragment.setPositionId(position_id);
        return fragment;
    }

    public void setPositionId(int mPositionId) {
        this.mPositionId = mPositionId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Metric that updateDataSet charts; onCreateView starts it at LAPCOUNT, and the tab listener
     * changes it.
     */
    private Enums.ActivityItemType activityItemType;

    /**
     * Lazy greenDAO list of the account's day totals, newest first. It keeps a cursor open, so
     * initData closes the old list before querying again, and onDestroy closes the last one.
     */
    private LazyList<SwimDataDay> mSwimDataList;
    /**
     * Day being shown, kept at the start of the day through Common.truncateTime where it is
     * computed; initDateSwitch and the date listener compare it with mToday and mDateLowerBound by
     * compareTo, so those checks need matching truncation.
     */
    private Date mCurrentDate;

    /**
     * Order matters here. Views are injected before any use; the lower bound and mCurrentDate
     * exist before initDateSwitch compares them; mDateFormat exists before initData posts the
     * best-performance update; and activityItemType is set before updateDataSet switches on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_swim, container, false);
        // Fills every @InjectView field from rootView; a layout that lacks one of the ids stops
        // onCreateView here with an exception.
        ButterKnife.inject(this, rootView);
        // Queries the earliest swim period, which initDateSwitch needs below.
        initDateLowerBound();

        // DateFormat
        Locale locale = new Locale("en", "US");
        // A fixed en-US locale keeps the month abbreviation in displayed dates independent of the
        // device language.
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);

        //init date
        mCurrentDate = new Date();
        // Drops the time of day so the compareTo checks against mToday and mDateLowerBound can
        // match.
        mCurrentDate = Common.truncateTime(mCurrentDate);

        // Opens mSwimDataList for the account and posts the best-performance update.
        initData();
        initDateSwitch();
        // Zero placeholders. updatePerformanceView leaves these texts untouched when the account
        // has no day totals at all, so they are what the user sees in that case.
        mTextPerformanceLapCountContent.setText("0");
        mTextPerformanceStrokeContent.setText(String.format(getString(R.string.stroke_format), 0));
        mTextPerformanceDistanceContent.setText(FormatHelper.formatSwimDistance(0.0));
        mTextPerformanceAverageLapTimeContent.setText(FormatHelper.formatTime(0L));
        mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), 0));
        mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(0L));

        // Must be non-null before the updateDataSet call below, because that method switches on it
        // whenever the day has segments, and switching on a null enum throws NullPointerException.
        activityItemType = Enums.ActivityItemType.LAPCOUNT;
        // The picker starts on today, matching the mCurrentDate set above.
        mViewDatePicker.setDate(mToday);
        mViewDatePicker.setDateTextColor(Color.WHITE);
        mViewDatePicker.setNextDateImageResource(R.drawable.switch_gt_white);
        mViewDatePicker.setPrevDateImageResource(R.drawable.switch_lt_white);
        mViewDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean forward) {
                if (mCurrentDate == null) {
                    return new Date();
                } else {
                    // Example: on mToday with forward true, the first clause is false, so the step
                    // is skipped; on any earlier day it passes and one day is added.
                    if (!(mCurrentDate.compareTo(mToday) == 0 && forward)
                            && !(mCurrentDate.compareTo(mDateLowerBound) == 0 && !forward)) {
                        // Adds or subtracts one calendar day, then truncates again so the result
                        // stays at the start of the day.
                        mCurrentCalendar.setTime(mCurrentDate);
                        mCurrentCalendar.add(Calendar.DAY_OF_MONTH, forward ? 1 : -1);
                        mCurrentDate = mCurrentCalendar.getTime();
                        mCurrentDate = Common.truncateTime(mCurrentDate);

                        // Same refresh chain as reload without initDateLowerBound and initData,
                        // because the stored day list and the lower bound do not depend on the
                        // selected day: arrows, hourly data, day totals, the stroke view forced
                        // with true, then the chart, which must follow updateDataSet.
                        initDateSwitch();
                        updateDataSet();
                        updatePerformanceView();
                        // refresh the selected swim type view
                        swimMenuItemChange(currSwimMenuItem, true);

                        // 24 points, one per hour, which matches the length updateDataSet gives
                        // barSwim.
                        setData(24, 10);
                    }
                }
                return mCurrentDate;
            }
        });

        // Chart
        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(1);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // Dragging, scaling, highlighting and clicks are all off, so the chart is display-only.
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(false);
        mChart.setClickable(false);

        mChart.setDrawGridBackground(false);
        mChart.getLegend().setEnabled(false);

        // Only the left axis shows values; the right axis is disabled below.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
        leftAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
        // Starting label count; setData sets it again from the data on every rebuild.
        leftAxis.setLabelCount(5);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels are shown as whole numbers, so 12.6 prints as 13.
                return String.format("%.0f", value);
            }
        });

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        // X labels sit at the bottom, without vertical grid lines.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // First chart build for today's data.
        updateDataSet();
        updatePerformanceView();
        setData(24, 10);

        // Shared by all six metric tabs. Every tab is first reset to the normal color so only the
        // clicked one keeps the highlight, then the title and activityItemType follow the clicked
        // id. Only the chart is rebuilt, because the day's totals do not depend on the metric.
        View.OnClickListener onClickListener4ActivityItemChange = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int colorSwim = getResources().getColor(R.color.theme_swim_chart_tab_item_normal);
                int colorSwimHighlight = getResources().getColor(R.color.theme_swim_chart_tab_item_highlight);

                mLLPerformanceAverageLapTime.setBackgroundColor(colorSwim);
                mLLPerformanceCalories.setBackgroundColor(colorSwim);
                mLLPerformanceDistance.setBackgroundColor(colorSwim);
                mLLPerformanceLapCount.setBackgroundColor(colorSwim);
                mLLPerformanceStroke.setBackgroundColor(colorSwim);
                mLLPerformanceSwimTime.setBackgroundColor(colorSwim);


                // An id outside these six cases would leave activityItemType and the title
                // unchanged but still clear every highlight.
                switch (v.getId()) {
                    case R.id.layout_performance_lapcount:
                        mLLPerformanceLapCount.setBackgroundColor(colorSwimHighlight);
                        mTextChartTitle.setText(getString(R.string.lap_count));
                        activityItemType = Enums.ActivityItemType.LAPCOUNT;
                        break;
                    case R.id.layout_performance_stroke:
                        mLLPerformanceStroke.setBackgroundColor(colorSwimHighlight);
                        mTextChartTitle.setText(getString(R.string.stroke));
                        activityItemType = Enums.ActivityItemType.STROKE;
                        break;
                    case R.id.layout_performance_averagelaptime:
                        mLLPerformanceAverageLapTime.setBackgroundColor(colorSwimHighlight);
                        mTextChartTitle.setText(getString(R.string.average_lap_time));
                        activityItemType = Enums.ActivityItemType.AVERAGELAPTIME;
                        break;
                    case R.id.layout_performance_calories:
                        mLLPerformanceCalories.setBackgroundColor(colorSwimHighlight);
                        mTextChartTitle.setText(getString(R.string.calories));
                        activityItemType = Enums.ActivityItemType.CALORIES;
                        break;
                    case R.id.layout_performance_distance:
                        mLLPerformanceDistance.setBackgroundColor(colorSwimHighlight);
                        mTextChartTitle.setText(getString(R.string.distance));
                        activityItemType = Enums.ActivityItemType.DISTANCE;
                        break;
                    case R.id.layout_performance_swimtime:
                        mLLPerformanceSwimTime.setBackgroundColor(colorSwimHighlight);
                        mTextChartTitle.setText(getString(R.string.swim_time));
                        activityItemType = Enums.ActivityItemType.SWIMTIME;
                        break;
                }
                // updateDataSet must run before setData so the chart reads values for the new
                // metric.
                updateDataSet();
                setData(24, 10);
            }
        };

        mLLPerformanceLapCount.setClickable(true);
        mLLPerformanceLapCount.setOnClickListener(onClickListener4ActivityItemChange);

        mLLPerformanceStroke.setClickable(true);
        mLLPerformanceStroke.setOnClickListener(onClickListener4ActivityItemChange);

        mLLPerformanceAverageLapTime.setClickable(true);
        mLLPerformanceAverageLapTime.setOnClickListener(onClickListener4ActivityItemChange);

        mLLPerformanceCalories.setClickable(true);
        mLLPerformanceCalories.setOnClickListener(onClickListener4ActivityItemChange);

        mLLPerformanceDistance.setClickable(true);
        mLLPerformanceDistance.setOnClickListener(onClickListener4ActivityItemChange);

        mLLPerformanceSwimTime.setClickable(true);
        mLLPerformanceSwimTime.setOnClickListener(onClickListener4ActivityItemChange);

        // Add swim menu listener
        mRLPerformanceMenu.setClickable(true);
        // Opens the stroke-type popup menu, which is created on first use.
        mRLPerformanceMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDownPopupDialog();
            }
        });

        mBtnLapInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                initListViewDataSource();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closes the lazy list's cursor; the null check covers a fragment destroyed before
        // onCreateView ran.
        if (mSwimDataList != null) {
            mSwimDataList.close();
        }

        super.onDestroy();
    }

    /**
     * sets the mChart data
     */
    private void setData(int count, float range) {
        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            if ((i % 12 == 0) || (i == count - 1)) {
                int xVal = i;
                xVals.add(String.format("%d", xVal));
            } else {
                xVals.add("");
            }
        }

        LineDataSet set1;

        // No data for the day: an empty data set still carries the 24 x labels, and the left axis
        // is switched to its zero-only mode.
        if (barSwim.size() == 0) {
            // create a dataset and give it a type
            ArrayList<Entry> yVals1 = new ArrayList<>();
            set1 = new LineDataSet(yVals1, "DataSet");

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);

            mChart.getAxisLeft().setShowZeroOnly(true);

            // set data
            mChart.setData(data);
        } else {
            boolean isShowZeroOnly = true;
            // Min and max start at the first hour and are widened by the loop; isShowZeroOnly
            // stays true only if no hour is above zero.
            int minVal = (int) barSwim.get(0);
            int maxVal = (int) barSwim.get(0);


            ArrayList<Entry> yVals1 = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                if (barSwim.get(i) > 0) {
                    isShowZeroOnly = false;
                }

                if (barSwim.get(i) > maxVal) {
                    maxVal = barSwim.get(i);
                }

                if (barSwim.get(i) < minVal) {
                    minVal = barSwim.get(i);
                }

                double val = barSwim.get(i);
                // BarEntry is an Entry subclass in this chart library, so it fits the line data
                // set; the x index is the hour.
                yVals1.add(new BarEntry((float) val, i));
            }

            // create a dataset and give it a type
            set1 = new LineDataSet(yVals1, "DataSet");
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setColor(getResources().getColor(R.color.theme_swim));
            set1.setCircleColor(getResources().getColor(R.color.theme_swim_highlight));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_swim_highlight));
            set1.setDrawFilled(true);
            set1.setCubicIntensity(1f);
            set1.setFillColor(getResources().getColor(R.color.theme_swim_highlight));
            // A fill alpha of 80 out of 255 keeps the area under the line translucent.
            set1.setFillAlpha(80);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);

            // set data
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(10f);

            // The label count is maxVal + 1, so a peak of 7 gives 8 labels; when maxVal is 0 or
            // less, it falls back to 5.
            mChart.getAxisLeft().setLabelCount(maxVal > 0 ? maxVal + 1 : 5);
            mChart.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if (!isShowZeroOnly) {
                // The axis is pinned to the data range only when some hour is positive; an
                // all-zero day uses the zero-only mode instead.
                mChart.getAxisLeft().setAxisMinValue(minVal);
                mChart.getAxisLeft().setAxisMaxValue(maxVal);
            }
            mChart.setData(data);
        }

        YAxis leftAxis = mChart.getAxisLeft();
        // Labels are shown only at the middle and the last computed axis entries: with mEntryCount
        // 8 those are indices 4 and 7, and with a single entry both are index 0.
        if (leftAxis.mEntryCount > 0) {
            ArrayList<Integer> showLabelAtIndexList = new ArrayList<>();
            showLabelAtIndexList.add((int) Math.floor((double) leftAxis.mEntryCount / (double) 2));
            showLabelAtIndexList.add(leftAxis.mEntryCount - 1);

            leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
        }

        // Limit lines are cleared on every rebuild so repeated calls do not stack dashed lines.
        leftAxis.removeAllLimitLines();
        if (leftAxis.mEntryCount > 2) {
            // A dashed line at the value of the middle axis entry, drawn only with more than two
            // entries: with 5 entries it sits at mEntries[2].
            float averageYValue = leftAxis.mEntries[(int) Math.floor((double) leftAxis.mEntryCount / (double) 2)];
            LimitLine ll = new LimitLine(averageYValue, "");
            ll.setLineColor(getResources().getColor(R.color.theme_swim_highlight));
            ll.setLineWidth(1f);
            ll.enableDashedLine(5f, 3f, 0f);
            leftAxis.addLimitLine(ll);
        }

        // Redraws with the new data and axis settings.
        mChart.invalidate();
    }

    /**
     * HH:mm formatter in the default locale for period ranges, list-row start times and lap-group
     * times; it is separate from mDateFormat.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Groups the day's segments by the hour of their start time, keyed "0" to "23". The first
     * segment of an hour is stored as is; a later one in the same hour replaces it with a new
     * SwimSegmentPeriod holding summed swiping, second, distance, calories and lap values, so the
     * loaded objects are not changed. Example: segments at 9:05 and 9:40 with one lap each give
     * key "9" with lap 2. The map is empty when the day has no segments.
     */
    private LinkedHashMap<String, SwimSegmentPeriod> getSwimData4Hr() {
        LinkedHashMap<String, SwimSegmentPeriod> mSwimData4Hr = new LinkedHashMap<>();
        ArrayList<SwimSegmentPeriod> mSwimSegmentList = getSegmentData4Day();
        if (mSwimSegmentList != null && mSwimSegmentList.size() > 0) {
            for (SwimSegmentPeriod swimSegmentPeriod : mSwimSegmentList) {
                Calendar calend = Calendar.getInstance();
                calend.setTime(swimSegmentPeriod.getStartTime());
                // The hour is taken in the default time zone of Calendar.getInstance; keys are
                // plain decimals without a leading zero, which the lookup in updateDataSet relies
                // on.
                String hourKey = String.format("%d", calend.get(Calendar.HOUR_OF_DAY));
                if (mSwimData4Hr.containsKey(hourKey)) {
                    SwimSegmentPeriod currData = mSwimData4Hr.get(hourKey);
                    // Only the summed values carry meaning in the merged object; the start time
                    // and the other remaining fields are zero or null.
                    SwimSegmentPeriod temp = new SwimSegmentPeriod(0L, 0L, 0L, null,
                            currData.getSwiping() + swimSegmentPeriod.getSwiping(),
                            currData.getSecond() + swimSegmentPeriod.getSecond(),
                            currData.getDistance() + swimSegmentPeriod.getDistance(),
                            currData.getCalories() + swimSegmentPeriod.getCalories(),
                            0L, 0L, currData.getLap() + swimSegmentPeriod.getLap(), 0L, false);
                    mSwimData4Hr.put(hourKey, temp);
                } else {
                    mSwimData4Hr.put(hourKey, swimSegmentPeriod);
                }
            }
        }

        return mSwimData4Hr;
    }

    /**
     * updates the dataset, should be called when the data changes
     */
    private void updateDataSet() {
        LinkedHashMap<String, SwimSegmentPeriod> mSwimHrData = getSwimData4Hr();
        // 24 is only the initial capacity; the list stays empty unless the loop below adds values.
        barSwim = new ArrayList<>(24);
        if (mSwimHrData != null && mSwimHrData.keySet().size() > 0) {
            HashMap<String, Long> hourlyIntervals = new HashMap<>();
            Calendar calend = Calendar.getInstance();
            for (String key : mSwimHrData.keySet()) {
                SwimSegmentPeriod currDate = mSwimHrData.get(key);
                Long val = 0L;
                // DISTANCE goes through the unit conversion before being cut to a whole number,
                // and AVERAGELAPTIME is whole seconds per lap.
                switch (activityItemType) {
                    case LAPCOUNT:
                        val = currDate.getLap();
                        break;

                    case STROKE:
                        val = currDate.getSwiping();
                        break;

                    case CALORIES:
                        val = currDate.getCalories();
                        break;

                    case DISTANCE:
                        // convert the distance from meters
                        val = (long) FormatHelper.convertDistanceFromMeter(currDate.getDistance());
                        break;

                    case AVERAGELAPTIME:
                        Long averageLapTime = 0L;
                        if (currDate.getLap() != 0) {
                            // Integer division: 300 seconds over 4 laps gives 75, and over 7 laps
                            // gives 42; zero laps gives 0 instead of throwing on division by zero.
                            averageLapTime = currDate.getSecond() / currDate.getLap();
                        }
                        val = averageLapTime;
                        break;

                    case SWIMTIME:
                        val = currDate.getSecond();
                        break;
                }
                // group data by hour
                if (hourlyIntervals.containsKey(key)) {
                    Long orgVal = hourlyIntervals.get(key);
                    hourlyIntervals.put(key, val + orgVal);
                } else {
                    hourlyIntervals.put(key, val);
                }
            }

            // create data set
            for (int i = 0; i < 24; i++) {
                String hourKey = String.format("%d", i);
                if (hourlyIntervals.containsKey(hourKey)) {
                    barSwim.add(hourlyIntervals.get(hourKey).intValue());
                } else {
                    barSwim.add(0);
                }
            }
        }
    }

    /**
     * Scans every stored day once for the highest lap count, calories and swim time and for the
     * lowest nonzero average lap time, then writes the values and dates on the UI thread. With no
     * stored days, every value shows 0 and every date shows mToday. getActivity() must be non-null
     * when this is called.
     */
    private void updateBestPerformanceView() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long maxLapCount = 0;
                float bestAverageLapTime = 0.0f;
                long maxCalories = 0;
                long maxSwimTime = 0;

                // mToday's date is the fallback label for every best value.
                String bestLapCountDateStr = mDateFormat.format(mToday);
                String bestAverageLapTimeDateStr = bestLapCountDateStr;
                String bestCaloriesDateStr = bestLapCountDateStr;
                String bestSwimTimeDateStr = bestLapCountDateStr;

                if (mSwimDataList != null && mSwimDataList.size() > 0) {
                    for (SwimDataDay swimDataDay : mSwimDataList) {
                        // With >= and the list in newest-first order, a tie moves the date to the
                        // older day, so the earliest day reaching the max wins; when all days have
                        // 0 laps, the oldest day's date is shown.
                        if (swimDataDay.getLap() >= maxLapCount) {
                            maxLapCount = swimDataDay.getLap();
                            bestLapCountDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }

                        Long averageLapTime = 0L;
                        if (swimDataDay.getLap() != 0L) {
                            // Whole seconds per lap, as in updateDataSet; 0 for a day without
                            // laps.
                            averageLapTime = swimDataDay.getSecond() / swimDataDay.getLap();
                        }
                        // The smallest nonzero average is the best; days with no laps, or an
                        // average of 0, never become the best average lap time.
                        if (averageLapTime != 0L && (bestAverageLapTime == 0 || averageLapTime <= bestAverageLapTime)) {
                            // The long average is stored in a float, so the comparison and the int
                            // cast for display both work in whole seconds.
                            bestAverageLapTime = averageLapTime;
                            bestAverageLapTimeDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }

                        if (swimDataDay.getCalories() >= maxCalories) {
                            maxCalories = swimDataDay.getCalories();
                            bestCaloriesDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }

                        if (swimDataDay.getSecond() >= maxSwimTime) {
                            maxSwimTime = swimDataDay.getSecond();
                            bestSwimTimeDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }
                    }

                }
                mTextBestPerformanceLapCount.setText(String.valueOf(maxLapCount));
                mTextBestPerformanceLapCountDate.setText(bestLapCountDateStr);

                // The float is cast to whole seconds for the time_format_s pattern.
                mTextBestPerformanceAverageLapTime.setText(String.format(getString(R.string.time_format_s), (int) bestAverageLapTime));
                mTextBestPerformanceAverageLapTimeDate.setText(bestAverageLapTimeDateStr);

                mTextBestPerformanceCalories.setText(String.format(getString(R.string.calories_format), (int) maxCalories));
                mTextBestPerformanceCaloriesDate.setText(bestCaloriesDateStr);

                // Total seconds are formatted by FormatHelper.formatTime.
                mTextBestPerformanceSwimTime.setText(FormatHelper.formatTime(maxSwimTime));
                mTextBestPerformanceSwimTimeDate.setText(bestSwimTimeDateStr);
            }
        });

    }


    /**
     * Finds the SwimDataDay for mCurrentDate by comparing dd MMM,yyyy strings and writes its
     * totals, or zeros when that day has no entry. When the account has no stored days at all, the
     * texts are left as they were.
     */
    private void updatePerformanceView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mSwimDataList != null && mSwimDataList.size() > 0) {
                    SwimDataDay currData = null;
                    String dateKey = mDateFormat.format(mCurrentDate);
                    for (SwimDataDay swimDataDay : mSwimDataList) {
                        String dataDayKey = mDateFormat.format(swimDataDay.getTimeDay());
                        if (dateKey.equals(dataDayKey)) {
                            currData = swimDataDay;
                            break;
                        }
                        // The list is newest first, so once a day earlier than mCurrentDate
                        // appears, no later entry can match: with days D+2, D+1 and D-1 stored and
                        // D shown, the search stops at D-1.
                        if (swimDataDay.getTimeDay().before(mCurrentDate)) {
                            break;
                        }
                    }

                    if (currData != null) {

                        Long averageLapTime = 0L;
                        if (currData.getLap() != 0L) {
                            // The same whole-second average as elsewhere, 0 with no laps.
                            averageLapTime = currData.getSecond() / currData.getLap();
                        }
                        mTextPerformanceLapCountContent.setText(String.valueOf(currData.getLap()));
                        mTextPerformanceStrokeContent.setText(String.format(getString(R.string.stroke_format), currData.getSwiping().intValue()));
                        mTextPerformanceDistanceContent.setText(FormatHelper.formatSwimDistance(currData.getDistance().intValue()));
                        mTextPerformanceAverageLapTimeContent.setText(FormatHelper.formatTime(averageLapTime.intValue()));
                        mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), currData.getCalories().intValue()));
                        mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(currData.getSecond()));

                    } else {
                        mTextPerformanceLapCountContent.setText("0");
                        mTextPerformanceStrokeContent.setText(String.format(getString(R.string.stroke_format), 0));
                        mTextPerformanceDistanceContent.setText(FormatHelper.formatSwimDistance(0.0));
                        mTextPerformanceAverageLapTimeContent.setText(FormatHelper.formatTime(0L));
                        mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), 0));
                        mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(0L));
                    }
                }
            }
        });
    }

    /**
     * Replaces mSwimDataList with a fresh query of the current account's day totals, newest first,
     * then posts the best-performance update from it; Common.CurrentAccount must be set.
     */
    private void initData() {
        //get swim data
        if (mSwimDataList != null) {
            // Closing first releases the previous lazy list's cursor before the field is
            // overwritten.
            mSwimDataList.close();
        }
        mSwimDataList = Common.SwimDataDayDB.queryBuilder()
                .where(SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderDesc(SwimDataDayDao.Properties.TimeDay).listLazy();

        // Set best performance
        updateBestPerformanceView();

    }

    /**
     * The host activity must implement IFragmentInteraction, or attaching fails with
     * ClassCastException. Registration is guarded so a fragment attached again is not registered
     * twice, which EventBus would reject with an exception.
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
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach so that no events reach a detached fragment.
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
     * Sets mDateLowerBound to the start of the day of the earliest-starting swim period's end
     * time, or to today when the account has none; with no data, both navigation arrows end up
     * hidden while today is shown.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();

        // unique() combined with limit(1) yields that one row or null.
        SwimPeriod firstData = Common.SwimIntervalDB.queryBuilder()
                .where(SwimPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(SwimPeriodDao.Properties.StartTime)
                .limit(1)
                .unique();

        if (firstData != null) {
            mDateLowerBound = firstData.getEndTime();
        }

        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * EventBus delivers posted Message objects here by method name. For -288, mCurrentDate moves
     * to the start of the day held in the payload long, which is also recorded in AppConfig;
     * reload(null) then keeps that date because the map is null.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            case -288:
                // show the day given in the payload
                long time = msg.getData().getLong("payload");
                // Truncated so the equality checks against mToday and mDateLowerBound work.
                mCurrentDate = Common.truncateTime(new Date(time));
                AppConfig.getInstance().currentLoadDataDate = mCurrentDate;
                this.reload(null);
                break;
            case -10:
                // data changed, reload everything
                initDateLowerBound();
                initDateSwitch();
                initData();
                updateDataSet();
                updatePerformanceView();
                swimMenuItemChange(currSwimMenuItem, true);
                setData(24, 10);
                break;
            default:
                break;
        }

    }

    /**
     * Hides the previous-day pair when mCurrentDate equals mDateLowerBound and the next-day pair
     * when it equals mToday; when both bounds are the same day and that day is shown, both pairs
     * are hidden.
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
     * Callback when attach the fragment to activity.<br/>
     * This method will get all info about the fragment.
     *
     * @return - The hash map object contains info about this fragment
     */
    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        // Returns the map itself, so changes made by the caller are seen by this fragment too.
        return mInfo;
    }

    /**
     * Built by the first showDropDownPopupDialog call and reused after that.
     */
    private Popup popup;
    private PopupDialog popupDialog = null;
    /**
     * Title inside the popup; it is null until the popup is first built, and swimMenuItemChange
     * does nothing while it is null.
     */
    private TextView textSwimMenuTitle;
    /**
     * The selected view, PERFORMANCE at start; refresh paths redraw whatever is stored here.
     */
    private Enums.SwimMenuItem currSwimMenuItem = Enums.SwimMenuItem.PERFORMANCE;

    /**
     * Builds the popup once, wiring the five menu rows to swimMenuItemChange, and shows it on
     * every call; later calls reuse popup, popupDialog and their listeners.
     */
    private void showDropDownPopupDialog() {
        if (popup == null) {
            popup = new Popup();
            // The 310 dp value held in xPos is passed as the y position, and 6 dp as the x
            // position; both are converted to pixels for this screen.
            int xPos = (int) UnitHelper.convertDpToPixel(310, getActivity());
            popup.setxPos((int) UnitHelper.convertDpToPixel(6, getActivity()));
            popup.setyPos(xPos);
            popup.setvWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setvHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setClickable(true);
            popup.setAnimFadeInOut(R.style.AnimationFade);
            popup.setContentView(R.layout.fragment_swim_performance_menu);

            final PopupUtils popupUtils = new PopupUtils();
            popupDialog = popupUtils.createPopupDialog(getActivity(), popup);
            View view = popupDialog.getContentView();
            textSwimMenuTitle = (TextView) view.findViewById(R.id.text_swim_menu_title);

            // Each menu row maps to one SwimMenuItem. The one-argument swimMenuItemChange ignores
            // a click on the item already selected, and the popup is closed either way.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    switch (id) {
                        case R.id.layout_swim_menu_freestyle:
                            swimMenuItemChange(Enums.SwimMenuItem.FREESTYLE);
                            break;

                        case R.id.layout_swim_menu_breaststroke:
                            swimMenuItemChange(Enums.SwimMenuItem.BREASTSTROKE);
                            break;

                        case R.id.layout_swim_menu_backstroke:
                            swimMenuItemChange(Enums.SwimMenuItem.BACKSTROKE);
                            break;

                        case R.id.layout_swim_menu_butterfly:
                            swimMenuItemChange(Enums.SwimMenuItem.BUTTERFLY);
                            break;

                        case R.id.layout_swim_menu_performance:
                            swimMenuItemChange(Enums.SwimMenuItem.PERFORMANCE);
                            break;
                    }

                    // popupUtils is the instance that created popupDialog, captured as final for
                    // this listener.
                    popupUtils.dismissPopupDialog();
                }
            };

            view.findViewById(R.id.layout_swim_menu_performance).setClickable(true);
            view.findViewById(R.id.layout_swim_menu_breaststroke).setClickable(true);
            view.findViewById(R.id.layout_swim_menu_backstroke).setClickable(true);
            view.findViewById(R.id.layout_swim_menu_butterfly).setClickable(true);
            view.findViewById(R.id.layout_swim_menu_freestyle).setClickable(true);

            view.findViewById(R.id.layout_swim_menu_freestyle).setOnClickListener(l);
            view.findViewById(R.id.layout_swim_menu_butterfly).setOnClickListener(l);
            view.findViewById(R.id.layout_swim_menu_backstroke).setOnClickListener(l);
            view.findViewById(R.id.layout_swim_menu_performance).setOnClickListener(l);
            view.findViewById(R.id.layout_swim_menu_breaststroke).setOnClickListener(l);
        }

        // Shown at a fixed offset from the top left of the fragment's root layout.
        popupDialog.showAtLocation(mRLMainSwim, Gravity.LEFT | Gravity.TOP, popup.getxPos(), popup.getyPos());
    }

    /**
     * Passes isUpdate false, so choosing the current item again changes nothing.
     */
    private void swimMenuItemChange(Enums.SwimMenuItem swimMenuItem) {
        swimMenuItemChange(swimMenuItem, false);
    }

    /**
     * Updates the titles and, for a stroke type, the summary totals and the list for mCurrentDate.
     * Refresh paths pass isUpdate true to redraw the same item after the day or the data changes.
     * Until the popup has been built, textSwimMenuTitle is null, and the method returns before
     * recording the new item.
     */
    private void swimMenuItemChange(Enums.SwimMenuItem swimMenuItem, boolean isUpdate) {
        // Return if same selected item
        if (currSwimMenuItem == swimMenuItem && !isUpdate) {
            return;
        }

        // Return if parent view is not load
        if (textSwimMenuTitle == null) {
            return;
        }

        // Recorded only after both guards pass.
        currSwimMenuItem = swimMenuItem;
        switch (swimMenuItem) {
            case PERFORMANCE:
                textSwimMenuTitle.setText(getString(R.string.performance));
                mTextPerformanceRemark.setText(getString(R.string.performance));
                mLLPerformanceContentSwim.setVisibility(View.VISIBLE);
                mLLSwimTypeContent.setVisibility(View.GONE);
                break;

            case FREESTYLE:
                textSwimMenuTitle.setText(getString(R.string.freestyle));
                mTextPerformanceRemark.setText(getString(R.string.freestyle));
                break;

            case BREASTSTROKE:
                textSwimMenuTitle.setText(getString(R.string.breaststroke));
                mTextPerformanceRemark.setText(getString(R.string.breaststroke));
                break;

            case BACKSTROKE:
                textSwimMenuTitle.setText(getString(R.string.backstroke));
                mTextPerformanceRemark.setText(getString(R.string.backstroke));
                break;

            case BUTTERFLY:
                textSwimMenuTitle.setText(getString(R.string.butterfly));
                mTextPerformanceRemark.setText(getString(R.string.butterfly));
                break;
        }

        // Check if PERFORMANCE
        if (currSwimMenuItem != Enums.SwimMenuItem.PERFORMANCE) {
            // Set content view
            mLLPerformanceContentSwim.setVisibility(View.GONE);
            mLLSwimTypeContent.setVisibility(View.VISIBLE);

            // Set period time
            ArrayList<SwimPeriod> swimPeriods = getPeriodData4Day();
            if (swimPeriods != null && swimPeriods.size() > 0) {
                // Periods arrive in ascending StartTime order, so this spans from the first start
                // to the end time of the last-started period.
                mTextPeriodTime.setText(String.format("%s-%s", dateFormat.format(swimPeriods.get(0).getStartTime()), dateFormat.format(swimPeriods.get(swimPeriods.size() - 1).getEndTime())));
            } else {
                mTextPeriodTime.setText("");
            }

            // Get data from swim segment period
            ArrayList<SwimSegmentPeriod> swimSegments = getSegmentData4Day(currSwimMenuItem);

            // Cal and Display info
            if (swimSegments != null && swimSegments.size() > 0) {
                // Totals across the merged swims. Each merged swim already sums its continuation
                // segments, so lap counts each segment of this stroke once.
                long lap = 0;
                long stroke = 0;
                long calories = 0;
                long distance = 0;
                long swimtime = 0;

                for (SwimSegmentPeriod swimSegmentPeriod : swimSegments) {
                    lap += swimSegmentPeriod.getLap();
                    stroke += swimSegmentPeriod.getSwiping();
                    calories += swimSegmentPeriod.getCalories();
                    distance += swimSegmentPeriod.getDistance();
                    swimtime += swimSegmentPeriod.getSecond();
                }

                // Display Info
                mTextLapCount.setText(String.valueOf(lap));
                mTextStroke.setText(String.format(getString(R.string.stroke_format), stroke));
                mTextCalories.setText(String.format(getString(R.string.calories_format), calories));
                mTextDistance.setText(FormatHelper.formatSwimDistance(distance));
                // Seconds are cut to int for formatTime.
                mTextSwimTime.setText(FormatHelper.formatTime((int) swimtime));
            } else {
                mTextLapCount.setText("0");
                mTextStroke.setText(String.format(getString(R.string.stroke_format), 0));
                mTextCalories.setText(String.format(getString(R.string.calories_format), 0));
                mTextDistance.setText(FormatHelper.formatSwimDistance(0.0));
                mTextSwimTime.setText(FormatHelper.formatTime(0L));
            }

            // Set data source to listView
            SwimListAdapter listAdapter = new SwimListAdapter(swimSegments);
            mLVSwimType.setAdapter(listAdapter);
        }
    }

    /**
     * Reads the account's periods whose end time falls within mCurrentDate, from the start to the
     * end of that day, ordered by StartTime. Rows are copied out of the lazy list so it can be
     * closed before returning. Returns null, not an empty list, when there are none.
     */
    private ArrayList<SwimPeriod> getPeriodData4Day() {
        ArrayList<SwimPeriod> swimPeriods = null;

        // Get swim period for the day
        LazyList<SwimPeriod> mSwimPeriodList = Common.SwimIntervalDB
                .queryBuilder()
                .where(SwimPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(SwimPeriodDao.Properties.EndTime.between(Common.truncateTime(mCurrentDate), Common.truncateTimeEndDay(mCurrentDate)))
                .orderAsc(SwimPeriodDao.Properties.StartTime).listLazy();

        if (mSwimPeriodList != null && mSwimPeriodList.size() > 0) {
            swimPeriods = new ArrayList<>();
            for (SwimPeriod swimPeriod : mSwimPeriodList) {
                swimPeriods.add(swimPeriod);
            }
        }

        if (mSwimPeriodList != null) {
            mSwimPeriodList.close();
        }

        return swimPeriods;
    }

    /**
     * Loads every segment of the account whose start time lies between the day's first period
     * start and last period end, ordered by start time, and sets each one's lap to 1. Returns null
     * when the day has no periods and an empty list when it has periods but no segments.
     */
    private ArrayList<SwimSegmentPeriod> getSegmentData4Day() {
        ArrayList<SwimSegmentPeriod> swimSegments = null;
        ArrayList<SwimPeriod> swimPeriods = getPeriodData4Day();

        if (swimPeriods != null && swimPeriods.size() > 0) {
            swimSegments = new ArrayList<>();

            LazyList<SwimSegmentPeriod> mSwimSegmentList = Common.SwimSegmentIntervaDB.queryBuilder()
                    .where(SwimSegmentPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                    .where(SwimSegmentPeriodDao.Properties.StartTime.between(swimPeriods.get(0).getStartTime(),
                            swimPeriods.get(swimPeriods.size() - 1).getEndTime()))
                    .orderAsc(SwimSegmentPeriodDao.Properties.StartTime).listLazy();
            if (mSwimSegmentList != null && mSwimSegmentList.size() > 0) {
                swimSegments = new ArrayList<>();
                for (SwimSegmentPeriod swimSegmentPeriod : mSwimSegmentList) {
                    swimSegments.add(swimSegmentPeriod);
                    // The lap is set on the loaded objects themselves, so every caller sees one
                    // lap per segment whatever value was stored.
                    swimSegmentPeriod.setLap(1L);
                }
            }

            if (mSwimSegmentList != null) {
                mSwimSegmentList.close();
            }
        }

        return swimSegments;
    }

    /**
     * Filters the day's segments to one stroke and merges continuation segments into swims. Each
     * match is copied first, so merging never changes the loaded objects. A segment whose
     * isContinue is not 1 is inserted at index 0, and a continuation is added into index 0, so the
     * list ends newest swim first. Example: A(0), B(1), C(1), D(0) gives [D, A], with A holding
     * three laps and the summed values.
     */
    private ArrayList<SwimSegmentPeriod> getSegmentData4Day(Enums.SwimMenuItem swimMenuItem) {
        ArrayList<SwimSegmentPeriod> retList = new ArrayList<>();
        ArrayList<SwimSegmentPeriod> swimSegments = getSegmentData4Day();

        if (swimSegments != null && swimSegments.size() > 0) {
            for (SwimSegmentPeriod swimSegment : swimSegments) {
                if (swimSegment.getSwimType() == swimMenuItem.getValue()) {
                    SwimSegmentPeriod temp = new SwimSegmentPeriod(0L, 0L, 0L, swimSegment.getStartTime(),
                            swimSegment.getSwiping(),
                            swimSegment.getSecond(),
                            swimSegment.getDistance(),
                            swimSegment.getCalories(),
                            swimSegment.getSwimType(),
                            swimSegment.getPoolLength(),
                            swimSegment.getLap(), swimSegment.getIsContinue(), false);

                    // Set default lap count
                    temp.setLap(1l);

                    // Check to bundle today continual swim item
                    if (temp.getIsContinue() == 1L) {
                        // A continuation that comes before any swim of this stroke starts its own
                        // entry, added at the end.
                        if (retList.size() > 0) {
                            SwimSegmentPeriod segmentPrev = retList.get(0);
                            segmentPrev.setSwiping(segmentPrev.getSwiping() + temp.getSwiping());
                            segmentPrev.setCalories(segmentPrev.getCalories() + temp.getCalories());
                            segmentPrev.setDistance(segmentPrev.getDistance() + temp.getDistance());
                            segmentPrev.setSecond(segmentPrev.getSecond() + temp.getSecond());

                            // Add lap
                            segmentPrev.setLap(segmentPrev.getLap() + 1);
                        } else {
                            retList.add(temp);
                        }
                    } else {
                        retList.add(0, temp);
                    }


                }
            }
        }

        return retList;
    }

    /**
     * Flattens getLapInfoList into string-map rows for LapInfoActivity: one header row per pool
     * length, then one row per lap holding the group time on its first lap only, the lap number,
     * the formatted lap time and a best flag. The activity is started even when there are no rows.
     */
    private void initListViewDataSource() {
        LinkedHashMap<String, LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>>> lapInfoMap = getLapInfoList(currSwimMenuItem);
        ArrayList<HashMap<String, String>> lapList = new ArrayList<>();

        if (lapInfoMap != null && lapInfoMap.size() > 0){
            // The first pass finds the shortest lap time over every group; starting at
            // Long.MAX_VALUE means any real lap replaces it.
            Long minSecond = Long.MAX_VALUE;
            for (String firstKey : lapInfoMap.keySet()){
                LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> swimSegmentPeriodMap = lapInfoMap.get(firstKey);
                if (swimSegmentPeriodMap != null && swimSegmentPeriodMap.size() > 0){
                    for (Date date : swimSegmentPeriodMap.keySet()){
                        ArrayList<SwimSegmentPeriod> swimSegmentPeriods = swimSegmentPeriodMap.get(date);
                        if (swimSegmentPeriods != null && swimSegmentPeriods.size() > 0){
                            for(SwimSegmentPeriod swimSegmentPeriod : swimSegmentPeriods){
                                if (minSecond > swimSegmentPeriod.getSecond()){
                                    minSecond = swimSegmentPeriod.getSecond();
                                }
                            }
                        }
                    }
                }
            }

            int i = 0;

            for (String firstKey : lapInfoMap.keySet()){
                HashMap<String, String> lvMap = new HashMap<>();
                lvMap.put("tvPoolLength", firstKey);
                lapList.add(lvMap);
                i++;
                LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> swimSegmentPeriodMap = lapInfoMap.get(firstKey);
                if (swimSegmentPeriodMap != null && swimSegmentPeriodMap.size() > 0){
                    for (Date date : swimSegmentPeriodMap.keySet()){
                        boolean isFirst = true;
                        ArrayList<SwimSegmentPeriod> swimSegmentPeriods = swimSegmentPeriodMap.get(date);
                        if (swimSegmentPeriods != null && swimSegmentPeriods.size() > 0){
                            for(SwimSegmentPeriod swimSegmentPeriod : swimSegmentPeriods){
                                HashMap<String, String> lvMap1 = new HashMap<>();
                                if (isFirst) {
                                    lvMap1.put("tvTime", dateFormat.format(date));
                                    isFirst = false;
                                }
                                else {
                                    lvMap1.put("tvTime", "");
                                }

                                // Every lap tied with the minimum is marked, so laps of 40, 38 and
                                // 38 seconds mark both 38-second rows.
                                if (minSecond.equals(swimSegmentPeriod.getSecond())){
                                    lvMap1.put("best", "1");
                                }
                                else {
                                    lvMap1.put("best", "0");
                                }

                                lvMap1.put("tvLap", String.valueOf(swimSegmentPeriod.getLap()));
                                lvMap1.put("tvLapTime", FormatHelper.formatTime(swimSegmentPeriod.getSecond()));
                                lapList.add(lvMap1);
                                i++;
                            }
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(getActivity(), LapInfoActivity.class);
        Bundle bundle = new Bundle();
        // ArrayList and HashMap are both Serializable, so the whole row list travels in the extras
        // under lapList.
        bundle.putSerializable("lapList",lapList);
        intent.putExtras(bundle);

        getActivity().startActivity(intent);
    }

    /**
     * Builds a map from pool length, as a string, to swim start time to laps for one stroke, each
     * lap a copy numbered from 1. Groups are put first with inserToFirst, so within a pool length
     * the newest swim comes first, while pool lengths keep the order in which they first appeared,
     * since re-putting an existing key does not move it in a LinkedHashMap. Example: A(0), B(1) at
     * pool length 25 gives "25" → A's start → [A lap 1, B lap 2].
     */
    private LinkedHashMap<String, LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>>> getLapInfoList(Enums.SwimMenuItem swimMenuItem) {
        LinkedHashMap<String, LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>>> retMap = new LinkedHashMap<>();
        ArrayList<SwimSegmentPeriod> swimSegments = getSegmentData4Day();
        ArrayList<SwimSegmentPeriod> segmentDatas = new ArrayList<>();

        if (swimSegments != null && swimSegments.size() > 0) {
            for (SwimSegmentPeriod swimSegment : swimSegments) {
                if (swimSegment.getSwimType() == swimMenuItem.getValue()) {
                    SwimSegmentPeriod temp = new SwimSegmentPeriod(0L, 0L, 0L, swimSegment.getStartTime(),
                            swimSegment.getSwiping(),
                            swimSegment.getSecond(),
                            swimSegment.getDistance(),
                            swimSegment.getCalories(),
                            swimSegment.getSwimType(),
                            swimSegment.getPoolLength(),
                            swimSegment.getLap(), swimSegment.getIsContinue(), false);

                    // Set default lap count
                    temp.setLap(1l);

                    // Bundle today continual swim item
                    if (temp.getIsContinue() == 1l) {
                        // A continuation joins the group of segmentDatas index 0, the most recent
                        // segment that started a group, and is numbered one past that group's
                        // current laps; it is added only if that pool length and start time are
                        // already present in retMap.
                        if (segmentDatas.size() > 0) {
                            SwimSegmentPeriod segmentPrev = segmentDatas.get(0);
                            String poolLengthKey = String.valueOf(segmentPrev.getPoolLength());
                            if (retMap.containsKey(poolLengthKey)) {
                                LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> lapInfoDetailDic = retMap.get(poolLengthKey);
                                Date key = segmentPrev.getStartTime();
                                if (lapInfoDetailDic.containsKey(key)) {
                                    ArrayList<SwimSegmentPeriod> lapInfos = lapInfoDetailDic.get(key);
                                    // Example: a swim holding 2 laps gets this one as lap 3.
                                    temp.setLap(lapInfos.size() + 1L);
                                    lapInfos.add(temp);

                                    // Moves the group to the front again; the returned map
                                    // replaces the stored one.
                                    lapInfoDetailDic = inserToFirst(lapInfoDetailDic, key, lapInfos);
                                    retMap.put(poolLengthKey, lapInfoDetailDic);
                                }
                            }
                        } else {
                            // With no earlier swim of this stroke, a continuation starts its own
                            // group, just like the branch below.
                            segmentDatas.add(0, temp);
                            String poolLengthKey = String.valueOf(temp.getPoolLength());
                            LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> lapInfoDetailDic = new LinkedHashMap<>();
                            if (retMap.containsKey(poolLengthKey)) {
                                lapInfoDetailDic = retMap.get(poolLengthKey);
                            }

                            Date key = temp.getStartTime();
                            ArrayList<SwimSegmentPeriod> lapInfos = new ArrayList<>();
                            lapInfos.add(temp);
                            lapInfoDetailDic = inserToFirst(lapInfoDetailDic, key, lapInfos);
                            retMap.put(poolLengthKey, lapInfoDetailDic);
                        }
                    } else {
                        // Starts a new group keyed by this segment's start time and places it
                        // first in its pool length's map; an equal key already present is replaced
                        // by the new one-lap list.
                        segmentDatas.add(0, temp);
                        String poolLengthKey = String.valueOf(temp.getPoolLength());
                        LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> lapInfoDetailDic = new LinkedHashMap<>();
                        if (retMap.containsKey(poolLengthKey)) {
                            lapInfoDetailDic = retMap.get(poolLengthKey);
                        }

                        Date key = temp.getStartTime();
                        ArrayList<SwimSegmentPeriod> lapInfos = new ArrayList<>();
                        lapInfos.add(temp);
                        lapInfoDetailDic = inserToFirst(lapInfoDetailDic, key, lapInfos);
                        retMap.put(poolLengthKey, lapInfoDetailDic);

                    }


                }
            }
        }

        return retMap;
    }

    /**
     * Returns a new LinkedHashMap with key first and the other entries of org after it in their
     * old order, replacing any earlier value for key. org loses key as a side effect, so callers
     * must store the returned map. Example: org {t1, t2} with key t3 gives {t3, t1, t2}; with key
     * t2 it gives {t2, t1}.
     */
    private LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> inserToFirst(LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> org,
                                                                           Date key, ArrayList<SwimSegmentPeriod> value) {
        LinkedHashMap<Date, ArrayList<SwimSegmentPeriod>> ret = new LinkedHashMap<>();

        if (org.containsKey(key)) {
            org.remove(key);
        }

        ret.put(key, value);
        for (Date orgKey : org.keySet()) {
            ret.put(orgKey, org.get(orgKey));
        }

        return ret;
    }

    /**
     * obj may be null or lack the entry, in which case mCurrentDate is kept; otherwise the value
     * is cast to Date, so another type there throws ClassCastException.
     */
    @Override
    public void reload(Map<Integer, Object> obj) {
        // key -8 carries the date to show
        if (obj != null && obj.get(-8) != null) {
            mCurrentDate = (Date) obj.get(-8);
        }
        // Keeps the picker's label in step with mCurrentDate.
        mViewDatePicker.setDate(mCurrentDate);
        // Then reloads everything, as the -10 event does: lower bound, arrows, day list and bests,
        // hourly data, day totals, the stroke view, and the chart after updateDataSet.
        initDateLowerBound();
        initDateSwitch();
        initData();
        updateDataSet();
        updatePerformanceView();
        // refresh the selected swim type view
        swimMenuItemChange(currSwimMenuItem, true);
        setData(24, 10);
    }

    /**
     * List adapter for the merged swims of one stroke; rows alternate their background and reuse
     * views through a ViewHolder tag.
     */
    private class SwimListAdapter extends BaseAdapter {
        private ArrayList<SwimSegmentPeriod> lapList = new ArrayList<>();
        /**
         * Taken from getActivity when the adapter is built, so the fragment must be attached at
         * that moment.
         */
        private LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public SwimListAdapter(ArrayList<SwimSegmentPeriod> rowList) {
            // Replaces the initial empty list; the caller in swimMenuItemChange passes the list
            // from getSegmentData4Day(swimMenuItem), which is never null.
            lapList = rowList;
        }

        @Override
        public int getCount() {
            return lapList.size();
        }

        @Override
        public Object getItem(int position) {
            return lapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwimListAdapter.ViewHolder holder;

            // A recycled row that carries a holder tag skips inflation and the findViewById calls.
            if (convertView != null && convertView.getTag() != null) {
                holder = (SwimListAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.swim_list_row, parent, false);
                holder = new SwimListAdapter.ViewHolder();
                holder.textStartTime = (TextView) convertView.findViewById(R.id.text_item_starttime);
                holder.textLapCount = (TextView) convertView.findViewById(R.id.text_item_lapcount);
                holder.textStroke = (TextView) convertView.findViewById(R.id.text_item_stroke);
                holder.textCalories = (TextView) convertView.findViewById(R.id.text_item_calories);
                holder.textDistance = (TextView) convertView.findViewById(R.id.text_item_distance);
                holder.textSwimTime = (TextView) convertView.findViewById(R.id.text_item_swimtime);

                convertView.setTag(holder);
            }

            // Odd positions get the alternate color, and even ones are set to transparent
            // explicitly, because a recycled row may still carry the alternate color.
            if (position %2 == 1){
                convertView.setBackgroundColor(getResources().getColor(R.color.theme_swim_list_row_alter));
            }
            else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            SwimSegmentPeriod segment = lapList.get(position);

            holder.textStartTime.setText(dateFormat.format(segment.getStartTime()));
            // For a merged swim this is the number of segments folded into it.
            holder.textLapCount.setText(String.valueOf(segment.getLap()));
            holder.textStroke.setText(String.format(getString(R.string.stroke_format), segment.getSwiping()));
            holder.textCalories.setText(String.format(getString(R.string.calories_format), segment.getCalories()));
            holder.textDistance.setText(FormatHelper.formatSwimDistance(segment.getDistance()));
            holder.textSwimTime.setText(FormatHelper.formatTime(segment.getSecond().intValue()));

            return convertView;
        }

        /**
         * Caches the six text views of one row so getView does not look them up again.
         */
        private class ViewHolder {
            public TextView textStartTime;
            public TextView textLapCount;
            public TextView textStroke;
            public TextView textCalories;
            public TextView textDistance;
            public TextView textSwimTime;
        }
    }
}
