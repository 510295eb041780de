/*
 * Shows one day of walking activity for the current account: four totals, the best value of each
 * across all stored days with its date, and a 24-point hourly line chart of the selected metric.
 * initData loads daily rows once into mDayWalkDataList. updateDataSet re-queries hourly rows for
 * mCurrentDate, fills the text views and the barSteps list, and setData draws barSteps. The date
 * picker, the metric tiles, reload and EventBus messages change mCurrentDate or activityItemType
 * and then call updateDataSet and setData in that order. initTimeIfNeed must run first, because it
 * creates mDateFormat, mCurrentDate and mDateLowerBound, which the rest of the code reads.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.belmetor.getTogether.utility.DateHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainWalkFragment extends Fragment implements IFragmentInfoProvider, IFragmentReloadHandle {
    private static final String TAG = MainWalkFragment.class.getName();

    /**
     * Only the date picker listener uses this calendar, to step mCurrentDate one day forward or
     * back. It is kept as a field and reused on every step instead of being created each time.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    /**
     * Midnight of the day the fragment was constructed. It is never recomputed, so if the fragment
     * lives past midnight, the forward limit stays on the earlier day.
     */
    private final Date mToday = Common.truncateTime(new Date());
    @InjectView(R.id.layout_performance_activitytime)
    LinearLayout llPerformanceActivityTime;
    @InjectView(R.id.layout_performance_calories)
    LinearLayout llPerformanceCalories;
    @InjectView(R.id.layout_performance_distance)
    LinearLayout llPerformanceDistance;
    @InjectView(R.id.layout_performance_step)
    LinearLayout llPerformanceStep;
    @InjectView(R.id.barChart)
    LineChart mChart;
    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mDatePicker;
    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;
    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;

    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;
    @InjectView(R.id.text_performance_activitytime)
    TextView mTextActivityTime;
    @InjectView(R.id.text_best_activitytime_distance)
    TextView mTextBestActivityTime;
    @InjectView(R.id.text_best_performance_activitytime_date)
    TextView mTextBestActivityTimeDate;
    @InjectView(R.id.text_best_performance_calories)
    TextView mTextBestCalories;
    @InjectView(R.id.text_best_performance_calories_date)
    TextView mTextBestCaloriesDate;
    @InjectView(R.id.text_best_performance_distance)
    TextView mTextBestDistance;
    @InjectView(R.id.text_best_performance_distance_date)
    TextView mTextBestDistanceDate;
    @InjectView(R.id.text_best_performance_step)
    TextView mTextBestStep;
    @InjectView(R.id.text_best_performance_step_date)
    TextView mTextBestStepDate;
    @InjectView(R.id.text_performance_calories)
    TextView mTextCalories;
    @InjectView(R.id.text_chart_goal)
    TextView mTextChartGoal;
    @InjectView(R.id.text_chart_title)
    TextView mTextChartTitle;
    @InjectView(R.id.text_performance_distance)
    TextView mTextDistance;
    @InjectView(R.id.text_performance_step)
    TextView mTextStep;
    /**
     * Selects which metric updateDataSet puts into barSteps and how the chart and the axis format
     * it. It stays null until onCreateView sets it to STEPS.
     */
    private Enums.ActivityItemType activityItemType;
    /**
     * One value per hour of mCurrentDate, rebuilt by updateDataSet with exactly 24 entries. For
     * DISTANCE the values are in metres.
     */
    private ArrayList<Integer> barSteps;
    private IFragmentInteraction mListener;
    private final Fragment mTimeBarFragment;
    int mPositionId;
    private Resources resource = null;
    private int mWalkGoal = 0;

    private Date mCurrentDate;      // Active date, which is selected
    private LazyList<WalkData> mHourlyWalkDataList;         // activity data of the day
    private LinkedHashMap<String, WalkDataDay> mDayWalkDataList = new LinkedHashMap<>();    // daily activity data
    /**
     * Keyed by the formatted date of each record's time minus one hour, so updateDataSet can fetch
     * the current day's records by the same key it uses for mDayWalkDataList.
     */
    private LinkedHashMap<String, List<WalkData>> mHourlyWalkDataList4Day = new LinkedHashMap<>();  // activity data for the day
    /**
     * Set by initTimeIfNeed so that the date setup and the daily load run only once, whichever of
     * onCreateView or onAttachGetInfo comes first.
     */
    private boolean isTimeInit = false;
    /**
     * mDateLowerBound is the truncated date of the account's earliest daily record, or today when
     * there is none. Stepping back stops there.
     */
    private Date mDateLowerBound, mDateUpperBound;
    private SimpleDateFormat mDateFormat = null;
    /**
     * Handed out unchanged by onAttachGetInfo. The constructor fills it with string, color and
     * fragment values under negative integer keys.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    //Construct
    @SuppressWarnings("unused")
    public MainWalkFragment() {
        // Required empty public constructor
        barSteps = new ArrayList<>();
        // The companion fragment is created once per instance and exposed only through mInfo under
        // key -7.
        mTimeBarFragment = TimeBarWalkFragment.newInstance();
        mInfo.put(-1, R.string.walk);
        mInfo.put(-3, R.string.time_bar_step);
        mInfo.put(-6, R.color.theme_dark_gray);
        mInfo.put(-5, android.R.color.white);
        mInfo.put(-2, R.color.theme_dark_gray);
        mInfo.put(-4, R.string.time_bar_step);
        mInfo.put(-7, mTimeBarFragment);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param id1 Parameter 1
     * @return A new instance of fragment MainWalkFragment.
     */
    public static MainWalkFragment newInstance(int id1) {
        // The position id is set through a setter rather than fragment arguments, so it is not
        // restored when the system recreates the fragment with the empty constructor.
        MainWalkFragment fragemt = new MainWalkFragment();
        fragemt.setPositionId(id1);
        return fragemt;
    }

    public void setPositionId(int id1){
        mPositionId = id1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView and updateDataSet format all their text through this
        // field. They must not run before onCreate.
        resource = getResources();

    }

    @Override
    public void onDestroy() {
        // Releases the lazy list from the most recent hourly query. Lists from earlier queries are
        // reassigned without being closed here.
        if(mHourlyWalkDataList != null) {
            mHourlyWalkDataList.close();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_walk, container, false);
        // Must come before any access to the @InjectView fields, since they stay null until
        // ButterKnife fills them.
        ButterKnife.inject(this, rootView);

        // initTimeIfNeed must precede initDateSwitch and the date formatting below, which read
        // mCurrentDate, mDateLowerBound and mDateFormat.
        initTimeIfNeed();
        initDateSwitch();
        mWalkGoal = Common.CurrentAccount.getWalkGoal();
        mTextChartGoal.setText(
                String.format(resource.getString(R.string.steps_format), Common.CurrentAccount.getWalkGoal()));

        mTextStep.setText(String.format(resource.getString(R.string.steps_format), 0));
        mTextDistance.setText(FormatHelper.formatDistance(0));
        mTextCalories.setText(String.format(resource.getString(R.string.calories_format), 0));
        mTextActivityTime.setText(FormatHelper.formatTime(0));

        mTextBestStep.setText(String.format(resource.getString(R.string.steps_format), 0));
        mTextBestDistance.setText(FormatHelper.formatDistance(0));
        mTextBestCalories.setText(String.format(resource.getString(R.string.calories_format), 0));
        mTextBestActivityTime.setText(FormatHelper.formatTime(0));

        // Placeholder values that updateDataSet overwrites below with the real totals and bests.
        mTextBestStepDate.setText(mDateFormat.format(mToday));
        mTextBestDistanceDate.setText(mDateFormat.format(mToday));
        mTextBestCaloriesDate.setText(mDateFormat.format(mToday));
        mTextBestActivityTimeDate.setText(mDateFormat.format(mToday));

        // Must be set before updateDataSet. Its switch on a null enum would throw as soon as
        // hourly data exists.
        activityItemType = Enums.ActivityItemType.STEPS;

        mDatePicker.setDate(mToday);
        mDatePicker.setDateTextColor(Color.WHITE);
        mDatePicker.setNextDateImageResource(R.drawable.switch_gt_white);
        mDatePicker.setPrevDateImageResource(R.drawable.switch_lt_white);
        mDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean up) {
                Date date;
                // Without a current date, the listener returns the present time untruncated and
                // leaves all state unchanged.
                if(mCurrentDate == null) {
                    date = new Date();
                }
                else if((mCurrentDate.compareTo(mToday) == 0             && up)
                        || (mCurrentDate.compareTo(mDateLowerBound) == 0  && !up)) { // have reached a date limit!
                    // Here mCurrentDate is today while stepping forward, or the lower bound while
                    // stepping back, so the date is returned unchanged and nothing is reloaded.
                    date = mCurrentDate;
                }
                else {
                    // Steps exactly one calendar day and truncates the time again, so comparisons
                    // with mToday and mDateLowerBound, which are both truncated, keep matching.
                    mCurrentCalendar.setTime(mCurrentDate);
                    mCurrentCalendar.add(Calendar.DATE, up ? 1 : -1);
                    mCurrentDate = mCurrentCalendar.getTime();
                    mCurrentDate = Common.truncateTime(mCurrentDate);
                    // The arrow visibility must follow the new date. updateDataSet must then
                    // rebuild barSteps before setData draws them.
                    initDateSwitch();
                    updateDataSet();
                    setData(24, 10);
                    date = mCurrentDate;
                }
                return date;
            }
        });
        // Fills the text views and barSteps for today before the chart is configured and first
        // drawn below.
        updateDataSet();


        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(1);
        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // Do not drag in the chart
        mChart.setDragEnabled(false);

        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(false);
        mChart.setClickable(false);

        mChart.setDrawGridBackground(false);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
        leftAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
        leftAxis.setLabelCount(5);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Reads activityItemType on every call, so the axis switches between one decimal
                // for distance and whole numbers for the other metrics without being rebuilt.
                return activityItemType == Enums.ActivityItemType.DISTANCE ? String.format("%.1f", value) : String.format("%.0f", value);
            }
        });

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // max 24 hours in a day, make this more general.
        setData(24, 10);

        // One listener serves all four metric tiles and tells them apart by view id.
        View.OnClickListener onClickListener4ActivityItemChange = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Those event always comes from llPerformanceXXX
                int noColor = getResources().getColor(R.color.theme_steps);
                // a darker background for the selected layout
                int highLightColor = getResources().getColor(R.color.theme_steps_highlight);

                // Every tile is reset to the plain color first, so only the tapped tile is left
                // highlighted.
                llPerformanceStep.setBackgroundColor(noColor);
                llPerformanceCalories.setBackgroundColor(noColor);
                llPerformanceDistance.setBackgroundColor(noColor);
                llPerformanceActivityTime.setBackgroundColor(noColor);

                switch (v.getId()) {
                    case R.id.layout_performance_step:
                        // Chart:
                        mTextChartTitle.setText(resource.getString(R.string.walk));
                        mTextChartGoal.setText(
                                String.format(resource.getString(R.string.steps_format),
                                        Common.CurrentAccount.getWalkGoal()));

                        llPerformanceStep.setBackgroundColor(highLightColor);
                        activityItemType = Enums.ActivityItemType.STEPS;

                        break;
                    case R.id.layout_performance_calories:
                        // Chart:
                        mTextChartTitle.setText(resource.getString(R.string.calories));
                        mTextChartGoal.setText(
                                String.format(resource.getString(R.string.calories_format),
                                        0));

                        llPerformanceCalories.setBackgroundColor(highLightColor);
                        activityItemType = Enums.ActivityItemType.CALORIES;

                        break;
                    case R.id.layout_performance_distance:
                        // Chart:
                        mTextChartTitle.setText(resource.getString(R.string.distance));
                        mTextChartGoal.setText(FormatHelper.formatDistance(0));

                        llPerformanceDistance.setBackgroundColor(highLightColor);
                        activityItemType = Enums.ActivityItemType.DISTANCE;
                        break;
                    case R.id.layout_performance_activitytime:
                        // Chart:
                        mTextChartTitle.setText(resource.getString(R.string.activity_time));
                        mTextChartGoal.setText(FormatHelper.formatTime(0));

                        llPerformanceActivityTime.setBackgroundColor(highLightColor);
                        activityItemType = Enums.ActivityItemType.ACTIVITYTIME;
                        break;
                    default:
                        break;
                }

                // The metric changed, so barSteps must be recomputed for the same date before it
                // is drawn.
                updateDataSet();
                setData(24, 10);
            }
        };

        // Only these four layouts get the listener, which is why its switch only needs their ids.
        llPerformanceStep.setClickable(true);
        llPerformanceStep.setOnClickListener(onClickListener4ActivityItemChange);
        llPerformanceCalories.setClickable(true);
        llPerformanceCalories.setOnClickListener(onClickListener4ActivityItemChange);
        llPerformanceDistance.setClickable(true);
        llPerformanceDistance.setOnClickListener(onClickListener4ActivityItemChange);
        llPerformanceActivityTime.setClickable(true);
        llPerformanceActivityTime.setOnClickListener(onClickListener4ActivityItemChange);
        return rootView;
    }

    /**
     * Hides the back arrow on the first day with data and the forward arrow on today, matching the
     * limits checked in the date picker listener. It needs the views injected and mCurrentDate
     * set.
     */
    private void initDateSwitch() {
        // hide the switch at the first day with data
        if(mCurrentDate.compareTo(mDateLowerBound) == 0) {
            mImgBtnPrevDate.setVisibility(View.GONE);
            mImgVPrevDate.setVisibility(View.GONE);
        }
        else {
            mImgBtnPrevDate.setVisibility(View.VISIBLE);
            mImgVPrevDate.setVisibility(View.VISIBLE);
        }
        if(mCurrentDate.compareTo(mToday) == 0) {
            mImgBtnNextDate.setVisibility(View.GONE);
            mImgVNextDate.setVisibility(View.GONE);
        }
        else {
            mImgBtnNextDate.setVisibility(View.VISIBLE);
            mImgVNextDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws barSteps as a filled line over count x positions. count must not exceed
     * barSteps.size(), because the loop below indexes chartVals up to count - 1. The range
     * argument is not read.
     */
    private void setData(int count, float range) {
        ArrayList<String> xVals = new ArrayList<>();
        // TODO write a general function
        for (int i = 0; i < count; i++) {
            // With count 24, only i = 0, 12 and 23 get a label ("0", "12", "23"). The other
            // positions get empty strings, so the hour axis stays sparse.
            if(i % 12 ==0 || i == count -1)
                xVals.add(String.format("%d", i));
            else
                xVals.add("");
        }

        // Data as float from barSteps
        List<Float> chartVals = new ArrayList<Float>(barSteps.size());
        for (Integer step : barSteps) {
            if (activityItemType == Enums.ActivityItemType.DISTANCE) {
                // barSteps holds metres for distance. For 1234 m, step / 1000f gives 1.234 km. The
                // result of convertDistanceFromKillometer is multiplied by 10, rounded and divided
                // by 10, which leaves one decimal, for example 1.2 if it returns 1.234.
                chartVals.add(new Float( Math.round(FormatHelper.convertDistanceFromKillometer(step / 1000f) * 10.0) / 10.0f) );
            }
            else {
                chartVals.add(new Float(step));
            }
        }
        LineDataSet set1;
        LineData data;
        // With no values, the chart gets an empty data set and the axis is told to show zero only.
        if(chartVals.size() == 0) {
            ArrayList<Entry> yVals1 = new ArrayList<>();
            set1 = new LineDataSet(yVals1, "DataSet");
            // create a dataset and give it a type
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            data = new LineData(xVals, dataSets);

            data.setValueTextSize(10f);
            mChart.getAxisLeft().setShowZeroOnly(true);
            mChart.setData(data);
        }
        else {
            boolean isShowZeroOnly = true;
            ArrayList<Entry> yVals1 = new ArrayList<>();
            float inpMax=0, inpMin;

            // Min and max start at the first value and then scan all count entries. isShowZeroOnly
            // stays true only when no value is above 0, for example when all 24 hours are 0.
            inpMax = inpMin = chartVals.get(0);
            for (int i = 0; i < count; i++) {
                if(chartVals.get(i) > 0)
                    isShowZeroOnly = false;
                if(chartVals.get(i) > inpMax)
                    inpMax = chartVals.get(i);
                if(chartVals.get(i) < inpMin)
                    inpMin = chartVals.get(i);
                yVals1.add(new BarEntry(chartVals.get(i), i));
            }

            set1 = new LineDataSet(yVals1, "DataSet");
            // 设置线宽
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);

            set1.setColor(getResources().getColor(R.color.theme_steps));
            set1.setCircleColor(getResources().getColor(R.color.theme_steps_highlight));

            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_steps_highlight));

            //只有setDrawFilled为true的情况下，坐标区域才会填充Drawable
            set1.setDrawFilled(true);

            set1.setCubicIntensity(1.0f);
            set1.setFillColor(getResources().getColor(R.color.theme_steps_highlight));
            set1.setFillAlpha(80);
            // create a dataset and give it a type
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            data = new LineData(xVals, dataSets);

            data.setValueTextSize(10f);
            // With some positive value, the axis spans exactly the data range. Hours valued 0 and
            // 700 give an axis from 0 to 700.
            mChart.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if(!isShowZeroOnly) {
                mChart.getAxisLeft().setAxisMinValue(inpMin);
                mChart.getAxisLeft().setAxisMaxValue(inpMax);
            }
            mChart.setData(data);
        }
        YAxis leftAxis = mChart.getAxisLeft();
        // The axis keeps labels only at its middle entry and its last entry. With mEntryCount 5
        // these are indices floor(2.5) = 2 and 4.
        if(leftAxis.mEntryCount > 0) {
            ArrayList<Integer>  showLabelAtIndexList = new ArrayList<Integer>();
            showLabelAtIndexList.add( (int) Math.floor(leftAxis.mEntryCount/2.0));
            showLabelAtIndexList.add(leftAxis.mEntryCount-1);
            leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
        }
        // remove any limit line
        leftAxis.removeAllLimitLines();
        if(leftAxis.mEntryCount > 0) {
            // The dashed line sits at the value of the middle axis entry, here mEntries[2] for
            // five entries, not at a mean of the data. Old lines are removed first so that they do
            // not pile up over redraws.
            float averageYValue = leftAxis.mEntries[ (int) Math.floor(leftAxis.mEntryCount/2.0)];

            // Add an average line
            LimitLine ll = new LimitLine(averageYValue, "");
            ll.setLineColor(getResources().getColor(R.color.theme_steps_highlight));
            ll.setLineWidth(1f);
            // Use a dash line for limit, pay attention to last param
            ll.enableDashedLine(5f, 3f, 0f);
            leftAxis.addLimitLine(ll);
        }

        // redraw
        mChart.invalidate();
    }

    /**
     * Recomputes the totals, the best values and barSteps for mCurrentDate and activityItemType.
     * It reads mDayWalkDataList but re-queries the hourly rows on each call. It does not redraw
     * the chart; callers follow it with setData.
     */
    private void updateDataSet(){
        barSteps = new ArrayList<>(24);
        String dateKey;
        if(mDayWalkDataList == null)
            mDayWalkDataList = new LinkedHashMap<>();
        if(mHourlyWalkDataList4Day == null)
            mDayWalkDataList = new LinkedHashMap<>();

        dateKey = mDateFormat.format(mCurrentDate);

        WalkDataDay currData;
        // A day with no daily row gets a WalkDataDay of zeros, so the totals show 0 rather than
        // failing.
        if(mDayWalkDataList.containsKey(dateKey)) {
            currData = mDayWalkDataList.get(dateKey);
        }
        else {
            currData = new WalkDataDay(0L, mCurrentDate, 0l, 0l, 0.0f, 0L, true, false, null);
        }

        mTextStep.setText(String.format(resource.getString(R.string.steps_format), currData.getSteps()));
        mTextDistance.setText(FormatHelper.formatDistance(currData.getDistance()));
        mTextCalories.setText(String.format(resource.getString(R.string.calories_format), currData.getBurned()));
        mTextActivityTime.setText(FormatHelper.formatTime(currData.getDuration()));

        // Best value
        long bestSteps = 0, bestCalories = 0, bestActivityTime = 0;
        float bestDistance = 0;
        String bestStepsDateStr = mDateFormat.format(mToday);
        String bestDistanceDateStr = bestStepsDateStr;
        String bestCaloriesDateStr = bestStepsDateStr;
        String bestActivityTimeDateStr = bestStepsDateStr;
        // Each best value uses >=, so a tie goes to the day found later. initData inserts days in
        // ascending time, so two days at 5000 steps resolve to the later date. With an empty map,
        // all four values show 0 and all four dates show today.
        for (Map.Entry<String, WalkDataDay> entry : mDayWalkDataList.entrySet()) {
            WalkDataDay data = entry.getValue();
            if (data.getSteps() >= bestSteps) {
                bestSteps = data.getSteps();
                bestStepsDateStr = entry.getKey();
            }
            if (data.getBurned() >= bestCalories) {
                bestCalories = data.getBurned();
                bestCaloriesDateStr = entry.getKey();
            }
            if (data.getDuration() >= bestActivityTime) {
                bestActivityTime = data.getDuration();
                bestActivityTimeDateStr = entry.getKey();
            }
            if (data.getDistance() >= bestDistance) {
                bestDistance = data.getDistance();
                bestDistanceDateStr = entry.getKey();
            }
        }
        mTextBestStep.setText(String.format(resource.getString(R.string.steps_format), (int) bestSteps));
        mTextBestDistance.setText(FormatHelper.formatDistance(bestDistance));
        mTextBestCalories.setText(String.format(resource.getString(R.string.calories_format), (int) bestCalories));
        mTextBestActivityTime.setText(FormatHelper.formatTime(bestActivityTime));

        mTextBestStepDate.setText(bestStepsDateStr);
        mTextBestDistanceDate.setText(bestDistanceDateStr);
        mTextBestCaloriesDate.setText(bestCaloriesDateStr);
        mTextBestActivityTimeDate.setText(bestActivityTimeDateStr);

        // Replaces mHourlyWalkDataList4Day with the records for the new mCurrentDate, so the key
        // lookup below sees only that day.
        initCurrentDayHourlyData();
        // get steps for every hour
        if(mHourlyWalkDataList4Day.containsKey(dateKey)) {
            List<WalkData> walkDataList = mHourlyWalkDataList4Day.get(dateKey);
            Map<Integer, Integer> arrList = new HashMap<Integer, Integer>();
            // Each record lands in the hour slot found by dividing its time difference from
            // midnight by 3,600,000, the milliseconds in an hour. A later record in the same slot
            // overwrites an earlier one.
            for (WalkData walkData : walkDataList) {
                // hours since the start of the day
                int hour = (int) (DateHelper.getTimeDifference(mCurrentDate,
                        walkData.getTime()) / 3600000L);
                switch (activityItemType) {
                    case STEPS:
                        arrList.put(hour, walkData.getSteps().intValue());
                        break;
                    case DISTANCE:
                        arrList.put(hour, (int) (walkData.getDistance() * 1000)); // KM->M
                        break;
                    case CALORIES:
                        arrList.put(hour, walkData.getBurned().intValue());
                        break;
                    case ACTIVITYTIME:
                        arrList.put(hour, walkData.getDuration().intValue());
                        break;
                    default:
                        arrList.put(hour, 0);
                }
            }
            // Bar i is the value at hour i+1 minus the value at hour i, with a missing hour
            // counting as 0. For {8: 500, 9: 1200}, bar 7 = 500, bar 8 = 700 and bar 9 = 0 - 1200
            // < 0, so bar 9 takes the raw value of hour 10, which is 0.
            for (int i = 0; i < 24; i++) {
                int nexHourValue = arrList.get(i + 1) == null ? 0 : arrList.get(i + 1);
                int k = nexHourValue -
                        (arrList.get(i) == null ? 0 : arrList.get(i));
                if (k < 0) // value went down, use the raw value of the next hour
                    k = nexHourValue;
                barSteps.add(k);
            }
        }
        else {
            // With no hourly records, the chart still gets 24 zero points, which keeps the
            // precondition of setData.
            for (int i = 0; i < 24; i++) {
                barSteps.add(0);
            }
        }
    }

    /**
     * Rebuilds the map of daily rows for the current account, keyed by formatted date, in
     * ascending time order. That order is what the best-value ties in updateDataSet depend on.
     * mDateFormat must exist before this runs.
     */
    private void initData() {
        mDayWalkDataList = new LinkedHashMap<>();
        List<WalkDataDay> walkDataDailyDataList =
                Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                        .orderAsc(WalkDataDayDao.Properties.Time).listLazy();
        if(walkDataDailyDataList != null && walkDataDailyDataList.size() > 0) {
            String dateKey;
            for (WalkDataDay data : walkDataDailyDataList) {
                dateKey = mDateFormat.format(data.getTime());
                // When two rows format to the same date, the earliest one is kept and later ones
                // are ignored.
                if (!mDayWalkDataList.containsKey(dateKey))
                    mDayWalkDataList.put(dateKey, data);
            }
        }
    }

    /**
     * Queries records after midnight of mCurrentDate up to and including the next midnight. It
     * groups them by the date of their time minus one hour.
     */
    private void initCurrentDayHourlyData() {
        mHourlyWalkDataList = Common.WalkDataDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(WalkDataDao.Properties.Time.gt(Common.truncateTime(mCurrentDate)))
                .where(WalkDataDao.Properties.Time.le(DateHelper.addDays(Common.truncateTime(mCurrentDate), 1)))
                .orderAsc(WalkDataDao.Properties.Time).listLazy();
        mHourlyWalkDataList4Day = new LinkedHashMap<>();
        if(mHourlyWalkDataList != null && mHourlyWalkDataList.size() > 0) {
            for (WalkData walkData : mHourlyWalkDataList) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(walkData.getTime());
                // The one-hour shift keeps a record stamped at the next midnight (shifted to
                // 23:00) in the current day's bucket. A record before 01:00 shifts into the
                // previous day's key, so updateDataSet does not use it.
                cal.add(Calendar.HOUR_OF_DAY, -1);
                String activityTimeStr = mDateFormat.format(cal.getTime());
                if(!mHourlyWalkDataList4Day.containsKey(activityTimeStr)) {
                    List<WalkData> walkDataList = new ArrayList<>();
                    walkDataList.add(walkData);
                    mHourlyWalkDataList4Day.put(activityTimeStr, walkDataList);
                }
                else {
                    List<WalkData> walkDataList = mHourlyWalkDataList4Day.get(activityTimeStr);
                    walkDataList.add(walkData);
                    mHourlyWalkDataList4Day.put(activityTimeStr, walkDataList);
                }
            }
        }
    }

    /**
     * Starts from the present time, so with no daily rows the truncated lower bound equals today
     * and the back arrow stays hidden.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();
        WalkDataDay data = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(WalkDataDayDao.Properties.Time)
                .limit(1).unique();
        // Takes the time of the account's earliest daily row. The calendar only copies it before
        // the final truncation.
        if(data != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(data.getTime());
            mDateLowerBound =
                    cal.getTime();
        }
        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * Runs only once per fragment. It can be reached from onAttachGetInfo before the views exist,
     * or from onCreateView.
     */
    private void initTimeIfNeed() {
        if(!isTimeInit) {
            initDateLowerBound();
            // A fixed US English locale keeps month names, and so the map keys, the same whatever
            // the device language.
            Locale locale = new Locale("en", "US");
            mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);
            mCurrentDate = new Date();
            mCurrentDate = Common.truncateTime(mCurrentDate);
            // The switch arrows are updated only if the views are already injected. Otherwise
            // onCreateView updates them right after this call.
            if(mImgBtnPrevDate != null)
                initDateSwitch();
            initData();

            isTimeInit = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IFragmentInteraction. Otherwise attaching fails with a
        // ClassCastException that names the activity.
        try {
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
            + " must implement OnFragmentInteractionListener");
        }
    }
    // This method will be called when a Message is posted
    @SuppressWarnings("UnusedParameters")
    public void onEvent(Message msg){
        // -10 reloads everything: the lower bound, the arrows, the daily map, the totals and the
        // chart. -320 only re-reads the goal and refreshes the totals and the bests, without
        // calling setData, so the chart keeps its last data.
        switch (msg.what) {
            case -10:
                Log.i(TAG, "Got global refresh event");
                initDateLowerBound();
                initDateSwitch();
                initData();
                updateDataSet();
                setData(24, 10);

                break;
            case -320:
                mWalkGoal = Common.CurrentAccount .getWalkGoal();
                updateDataSet();
                break;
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
        // Registration only between onResume and onPause means messages reach onEvent only while
        // the fragment is in the foreground. The isRegistered checks keep the fragment from being
        // registered twice.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if( !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        // Makes sure the date state exists before the info is handed out, because a caller may ask
        // for it before onCreateView has run.
        initTimeIfNeed();
        return mInfo;
    }

    @Override
    public void reload(Map<Integer, Object> obj) {
        // A Date under key -8 replaces mCurrentDate. It is not checked against today or the lower
        // bound. Without that key, the current date is redrawn as it is. The views must already be
        // injected.
        if(obj != null && obj.get(-8) != null) {
            mCurrentDate = (Date) obj.get(-8);
        }
        // Order matters: the picker and the arrows are set from the new date first, then the data
        // is rebuilt and the chart is redrawn.
        mDatePicker.setDate(mCurrentDate);
        initDateSwitch();
        updateDataSet();
        setData(24, 10);
    }
}
