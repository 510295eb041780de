/*
 * Shows one day of sleep for the current account: totals, two progress rings, a rating and a bar
 * chart of five-minute slots, with a date picker to step between days. updateDataSet queries the
 * day's sleep intervals and the per-hour sleep records, fills the text views and rings, and
 * rebuilds the shared barSleep, startHour and totalHours fields. setData then turns those fields
 * into chart bars and hour labels, so every call site runs it right after updateDataSet.
 * mCurrentDate is the day shown, kept between mDateLowerBound and mToday, and initDateSwitch hides
 * the previous or next controls at those bounds. Date changes come from the picker, from reload,
 * or from EventBus messages received while resumed.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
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
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.misc.AppSetting;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.lanralio.freebee.views.RoundProgressView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.joda.time.MutableInterval;

/**
 * Implements the info-provider and reload interfaces so a hosting activity can read mInfo and push
 * a new date through reload.
 */
public class MainSleepFragment extends Fragment implements IFragmentInfoProvider, IFragmentReloadHandle {
    private final static int BUNDLE_INSERT_TIMEOUT = 5000;
    private final static String TAG = MainSleepFragment.class.getName();

    int mPositionId;
    private final ExecutorService mBundleInsertExecutor = Executors.newSingleThreadExecutor();
    private CountDownLatch mBundleInsertBlocker = null;

    private final ExecutorService mBTDataRefreshExecutor = Executors.newSingleThreadExecutor();

    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mDatePicker;

    @InjectView(R.id.barChart)
    BarChart mChart;
    @InjectView(R.id.text_performance_sleep_time)
    TextView mTextSleepTime;
    @InjectView(R.id.text_performance_deep_sleep)
    TextView mTextDeepSleep;
    @InjectView(R.id.text_performance_awakended)
    TextView mTextAwakended;
    @InjectView(R.id.text_performance_awakened_time)
    TextView mTextAwakenedTime;
    @InjectView(R.id.roundProgressView_sleep_time)
    RoundProgressView rpSleepTime;
    @InjectView(R.id.roundProgressView_deep_sleep)
    RoundProgressView rpDeepSleep;

    @InjectView(R.id.imagev_evaluate_type)
    ImageView imagevEvaluateType;
    @InjectView(R.id.text_evaluate_type_remark)
    TextView mTextEvaluateTypeRemark;
    @InjectView(R.id.text_chart_title)
    TextView mTextChartTitle;
    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;
    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;
    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;


    private Date mDateLowerBound;
    private Date mDateUpperBound;

    private IFragmentInteraction mListener;

    /**
     * Reused scratch calendar for stepping mCurrentDate by one day in the picker callback.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    private Date mCurrentDate;
    /**
     * Fixed when the fragment is constructed. It is the upper bound for stepping forward and for
     * showing the next-date controls.
     */
    private final Date mToday = Common.truncateTime(new Date());

    /**
     * Read from AppSetting in onCreateView before the first updateDataSet. A value of zero leaves
     * the sleep ring at 0.
     */
    private int mSleepGoalHour = 0;
    /**
     * Guards initTimeIfNeed so the current date and lower bound are set once, whichever of
     * onAttachGetInfo or onCreateView runs first.
     */
    private boolean isTimeInit = false;

    final Fragment mTimeBarFragment = TimeBarSleepFragment.newInstance();
    private LazyList<SleepIntervalData> mIntervalSleepDataList;

    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    /**
     * One entry per five-minute slot. It holds 0 for no record or outside the sleep span,
     * chartYValueAwakend when the hour's statistics mark the slot, and chartYValueSleep otherwise.
     * Rebuilt by updateDataSet and read by setData.
     */
    private ArrayList<Integer> barSleep = new ArrayList<>();
    /**
     * Hour of day of the first interval start, used only for x-axis labels.
     */
    private int startHour = 0;
    /**
     * Whole hours spanned by the day's sleep, rounded up. Both updateDataSet and setData cover
     * totalHours + 1 hours.
     */
    private int totalHours = 0;
    private int nowIndex = 0;
    private AppSetting appSetting = new AppSetting();
    /**
     * Bar heights. setData also sets the awake value as the left-axis maximum, so awake bars reach
     * full height and sleep bars reach half.
     */
    private int chartYValueAwakend = 4;
    private int chartYValueSleep = 2;
    private int minuteUnit = 5;
    /**
     * 60 / 5 gives 12 slots per hour. Both barSleep and the x labels add this many entries per
     * hour, so the two lists keep the same length.
     */
    private int minuteStaticsCount = 60 / minuteUnit;

    public MainSleepFragment() {
        // keys are the info ids read by the hosting activity
        mInfo.put(-1, R.string.sleep);
        mInfo.put(-3, R.string.time_bar_sleep);
        mInfo.put(-6, R.color.theme_light_blue);
        mInfo.put(-5, android.R.color.black);
        mInfo.put(-2, R.color.theme_light_blue);
        mInfo.put(-4, R.string.time_bar_sleep);
        // The time-bar fragment instance itself is handed out through mInfo under key -7, and it
        // is the same instance on every call.
        mInfo.put(-7, mTimeBarFragment);
    }

    public static MainSleepFragment newInstance(int position_id) {
        MainSleepFragment fragment = new MainSleepFragment();
        fragment.setPositionId(position_id);
        return fragment;
    }

    public void setPositionId(int position_id) {
        mPositionId = position_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Closing the lazy list releases its database cursor, which updateDataSet keeps open
        // between queries.
        if (mIntervalSleepDataList != null)
            mIntervalSleepDataList.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_sleep,
                container, false);
        // Views must be injected before initDateSwitch and the picker calls below, which
        // dereference them.
        ButterKnife.inject(this, rootView);
        // Sets mCurrentDate and mDateLowerBound if onAttachGetInfo has not already done so, since
        // initDateSwitch needs both.
        initTimeIfNeed();
        initDateSwitch();

        // Read before updateDataSet, which divides by this goal for the sleep ring.
        mSleepGoalHour = appSetting.getSleepTimeGoal();
        mDatePicker.setDate(mToday);
        mDatePicker.setDateTextColor(Color.WHITE);
        mDatePicker.setNextDateImageResource(R.drawable.switch_gt_white);
        mDatePicker.setPrevDateImageResource(R.drawable.switch_lt_white);
        mDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean forwardBackward) {
                Date responseDate;
                if (mCurrentDate == null)
                    responseDate = new Date();
                else if ((mCurrentDate.compareTo(mToday) == 0 && forwardBackward == true) ||
                        (mCurrentDate.compareTo(mDateLowerBound) == 0 && forwardBackward == false)) {
                    // same date, do nothing
                    responseDate = mCurrentDate;
                } else {
                    mCurrentCalendar.setTime(mCurrentDate);
                    mCurrentCalendar.add(Calendar.DATE, (forwardBackward == true) ? 1 : -1);
                    mCurrentDate = mCurrentCalendar.getTime();
                    // Truncation keeps the compareTo checks against mToday and mDateLowerBound
                    // exact, since both of those are truncated too.
                    mCurrentDate = com.lanralio.freebee.Common.truncateTime(mCurrentDate);
                    initDateSwitch();
                    updateDataSet();
                    setData(barSleep.size(),10);
                    responseDate = mCurrentDate;
                }
                return responseDate;
            }
        });

        // Runs before the chart setup and setData, so the first draw uses this day's bars.
        updateDataSet();

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(1);
        mChart.setPinchZoom(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(false);
        mChart.setClickable(false);

        //set bg
        mChart.setDrawGridBackground(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        //left y axis
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);

        //right y axis
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        //x axis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        setData(barSleep.size(),10);

        return rootView;
    }

    /**
     * Builds the chart from barSleep, one bar per slot at x index i. Every caller passes
     * barSleep.size() as count.
     */
    private void setData(int count, float range) {
        // With no slots, an empty data set replaces the previous day's bars.
        if (count == 0) {
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<BarEntry> yVals1 = new ArrayList<>();

            BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
            set1.setBarSpacePercent(0f);
            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);

            mChart.setData(data);
            mChart.invalidate();

        } else {

            int[] colors = new int[count];
            ArrayList<String> xVals = new ArrayList<>();
            // hour labels, at most about 8 of them
            int plier = 1;
            if (totalHours > 8) {
                plier = (int) Math.ceil(totalHours / 8.0);
            }
            int i;
            // Covers totalHours + 1 hours, matching updateDataSet, so each label lines up with a
            // bar. Only the first slot of a labelled hour gets text, with the hour wrapped at 24;
            // with startHour 22, i = 3 gives label 1.
            for (i = 0; i <= totalHours; i++) {
                if (i % plier == 0) {
                    for (int j = 0; j < minuteStaticsCount; j++) {
                        if (j == 0) {
                            xVals.add(String.format("%d", (startHour + i) % 24));
                        } else {
                            xVals.add("");
                        }

                    }

                } else {
                    for (int j = 0; j < minuteStaticsCount; j++) {
                        xVals.add("");
                    }
                }

            }

            ArrayList<BarEntry> yVals1 = new ArrayList<>();

            for (i = 0; i < count; i++) {
                yVals1.add(new BarEntry(barSleep.get(i), i));
                // Awake values are light blue, sleep values use the theme colour, and 0 is
                // transparent, so empty slots leave gaps.
                if (barSleep.get(i) == chartYValueAwakend) {
                    colors[i] = Color.rgb(111, 190, 230);
                } else if (barSleep.get(i) == chartYValueSleep) {
                    colors[i] = getActivity().getResources().getColor(R.color.theme_sleep_performance_item_bg);
                } else {
                    colors[i] = Color.TRANSPARENT;
                }

            }

            BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
            set1.setBarSpacePercent(0f);
            set1.setColors(colors);
            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);
            data.setValueTextColor(Color.WHITE);

            // Pins the left axis, which the data set is plotted against by default, to the awake
            // value. Bar heights then stay the same from day to day instead of scaling to the
            // data.
            mChart.getAxisLeft().setAxisMaxValue(chartYValueAwakend);
            mChart.setData(data);
            mChart.invalidate();
        }
    }

    /**
     * Requeries the current day and recomputes every figure on screen plus the chart fields. It
     * needs mCurrentDate set and the views injected.
     */
    private void updateDataSet() {

        // Releases the previous list's cursor before the field is overwritten.
        if (mIntervalSleepDataList != null)
            mIntervalSleepDataList.close();
        // Selects this account's intervals whose end time falls on mCurrentDate, sorted by start.
        // A night that begins the previous evening therefore counts for the morning it ends.
        mIntervalSleepDataList = Common.SleepIntervalDB.queryBuilder()
                .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId())
                        , SleepIntervalDataDao.Properties.EndTime.between(Common.truncateTime(mCurrentDate), Common.truncateTimeEndDay(mCurrentDate)))
                .orderAsc(SleepIntervalDataDao.Properties.StartTime)
                .listLazy();

        // With no intervals, all figures read zero, the rating is poor, and barSleep is emptied so
        // setData draws an empty chart. setData does not read totalHours or startHour in that
        // case.
        if (mIntervalSleepDataList == null || mIntervalSleepDataList.size() <= 0) {
            mTextSleepTime.setText(FormatHelper.formatTime(0));
            mTextAwakenedTime.setText(FormatHelper.formatTime(0));
            mTextDeepSleep.setText(FormatHelper.formatTime(0));
            mTextAwakended.setText("0");
            rpSleepTime.setProgress(0);
            rpDeepSleep.setProgress(0);
            mTextEvaluateTypeRemark.setText(R.string.summary_poor);
            imagevEvaluateType.setImageResource(R.drawable.icon_poor);
            mTextChartTitle.setText("0:00-0:00");
            barSleep = new ArrayList<Integer>();
            return;
        }

        long sleepTimeSec = 0;
        long awakenedTimeSec = 0l;
        long awakenedCount = 0;

        ArrayList<SleepIntervalData> dataArr = new ArrayList<>();
        for (SleepIntervalData sid : mIntervalSleepDataList) {
            // Intervals whose end is not after their start are dropped from both the total and the
            // chart span.
            if (sid.getEndTime().after(sid.getStartTime())) {
                long diffInMs = sid.getEndTime().getTime() - sid.getStartTime().getTime();
                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                sleepTimeSec += diffInSec;

                dataArr.add(sid);
            }
        }

        barSleep = new ArrayList<Integer>();
        // dataArr is still empty when every interval was dropped. Then only the title is reset,
        // and the ratios below come out 0, giving a poor rating.
        if (dataArr.size() != 0) {
            // The chart span runs from the first interval's start to the end of the last interval
            // in start order.
            Date startDateTime = dataArr.get(0).getStartTime();
            Date endDateTime = dataArr.get(dataArr.size() - 1).getEndTime();

            Date startHourTime = Common.truncateMinute(startDateTime);
            MutableInterval intervalHrs = new MutableInterval();
            intervalHrs.setInterval(startHourTime.getTime(), endDateTime.getTime());

            //mins/60 得出小时数
            int i = (int) intervalHrs.toDuration().getStandardMinutes() / 60;
            // Rounds the span up to whole hours. For a 510-minute span, i is 8 and the 30-minute
            // remainder adds one, so totalHours is 9.
            totalHours = i + ((((int) intervalHrs.toDuration().getStandardMinutes() % 60) > 0) ? 1 : 0);

            Calendar cal = Calendar.getInstance();
            cal.setTime(startDateTime);
            // Taken from the unrounded first start and used only for labels.
            startHour = cal.get(Calendar.HOUR_OF_DAY);


            for (int i1 = 0; i1 <= totalHours; i1++) {
                Calendar calStart = Calendar.getInstance();
                calStart.setTime(startHourTime);
                calStart.add(Calendar.HOUR_OF_DAY, i1);
                // Looks up the per-hour record whose TimeHour equals this hour's start. unique()
                // expects at most one such record per account and hour.
                SleepData sleepData = Common.SleepDataDB.queryBuilder()
                        .where(SleepDataDao.Properties.Account.eq(Common.CurrentAccount.getId())
                                , SleepDataDao.Properties.TimeHour.eq(calStart.getTime()))
                        .unique();
                // With no record, the hour gets a full set of empty slots, which keeps later hours
                // aligned with their labels.
                if (sleepData == null) {
                    for (int j = 0; j < minuteStaticsCount; j++) {
                        barSleep.add(0);
                    }
                    continue;
                }

                // Awake time and count come only from hours that have a record, not from the
                // intervals.
                awakenedTimeSec += sleepData.getAwakenedTimeSec();
                awakenedCount += sleepData.getAwakenedCount();


                //5分钟一次
                int awakendStatics = 0;
                // A null statistics value is read as 0.
                if (sleepData.getAwakenedStatics() != null)
                    awakendStatics = sleepData.getAwakenedStatics();

                for (int j = 0; j < minuteStaticsCount; j++) {
                    Calendar calMinStart = Calendar.getInstance();
                    calMinStart.setTime(calStart.getTime());
                    calMinStart.add(Calendar.MINUTE, minuteUnit * j);

                    Date currentPreiodStartDate = calMinStart.getTime();

                    // Slots starting before the first start or after the last end stay empty, so a
                    // partial first or last hour shows only its covered slots.
                    if (currentPreiodStartDate.before(startDateTime) || currentPreiodStartDate.after(endDateTime)) {
                        barSleep.add(0);
                        continue;
                    }

                    // Slot j is tested at position j + 1 of the hour's statistics value, and a
                    // true result marks the slot awake.
                    boolean valid = FreebeeMETAHelper.checkBitSign(awakendStatics, j + 1);
                    if (valid) {
                        barSleep.add(chartYValueAwakend);
                    } else {
                        barSleep.add(chartYValueSleep);
                    }
                }
            }


            // Hours are unpadded, so a span prints as, for example, 22:05-6:30.
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            StringBuffer sb = new StringBuffer();
            sb.append(sdf.format(startDateTime)).append("-").append(sdf.format(endDateTime));
            mTextChartTitle.setText(sb.toString());
        } else {
            mTextChartTitle.setText("0:00-0:00");
        }


        // Deep sleep is whatever interval time is not counted as awakened time.
        long deepsleepTimeSec = sleepTimeSec - awakenedTimeSec;

        mTextSleepTime.setText(FormatHelper.formatTime(sleepTimeSec));
        mTextAwakenedTime.setText(FormatHelper.formatTime(awakenedTimeSec));
        mTextDeepSleep.setText(FormatHelper.formatTime(deepsleepTimeSec));
        mTextAwakended.setText(awakenedCount + "");

        float sleepRatio = 0;
        if (mSleepGoalHour > 0)
            sleepRatio = (sleepTimeSec * 100f / 60 / mSleepGoalHour);
        if (sleepRatio > 100)
            sleepRatio = 100;

        float deepSleepRatio;
        // The sleepRatio check also covers a zero total, which avoids dividing by zero. For
        // example, 3600 s of sleep with 900 s awakened gives 2700 * 100 / 3600 = 75.
        if (sleepRatio == 0)
            deepSleepRatio = 0;
        else
            deepSleepRatio = (float) (100 * deepsleepTimeSec) / sleepTimeSec;
        if (deepSleepRatio > 100)
            deepSleepRatio = 100;

        rpSleepTime.setProgress((int) sleepRatio);
        rpDeepSleep.setProgress((int) deepSleepRatio);


        // The rating is the mean of both percentages as fractions. For example, 50 and 75 give
        // 0.625, which is good; 0.8 and above is excellent, and below 0.4 is poor.
        float value = (sleepRatio / 100 + deepSleepRatio / 100) / 2;
        if (value >= 0.8f) {
            mTextEvaluateTypeRemark.setText(R.string.summary_excellent);
            imagevEvaluateType.setImageResource(R.drawable.icon_excellent);
        } else if (value >= 0.6f && value < 0.8f) {
            mTextEvaluateTypeRemark.setText(R.string.summary_good);
            imagevEvaluateType.setImageResource(R.drawable.icon_good);
        } else if (value >= 0.4f && value < 0.6f) {
            mTextEvaluateTypeRemark.setText(R.string.summary_average);
            imagevEvaluateType.setImageResource(R.drawable.icon_average);
        } else {
            mTextEvaluateTypeRemark.setText(R.string.summary_poor);
            imagevEvaluateType.setImageResource(R.drawable.icon_poor);
        }
    }

    /**
     * The earliest selectable day is the end date of this account's interval with the earliest
     * start, truncated. With no intervals it falls back to the truncated current date.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();

        SleepIntervalData firstData = Common.SleepIntervalDB.queryBuilder()
                .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(SleepIntervalDataDao.Properties.StartTime)
                .limit(1)
                .unique();

        if (firstData != null)
            mDateLowerBound = firstData.getEndTime();

        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * Runs once. The null check skips initDateSwitch while the views are not injected yet.
     */
    private void initTimeIfNeed() {
        if (isTimeInit == false) {
            mCurrentDate = new Date();
            mCurrentDate = Common.truncateTime(mCurrentDate);
            initDateLowerBound();
            if (mImgBtnPrevDate != null)
                initDateSwitch();
            isTimeInit = true;
        }
    }

    /**
     * EventBus delivers posted Message objects here only while the fragment is registered, between
     * onResume and onPause.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            case -288:
                // a date was selected elsewhere
                long payload = msg.getData().getLong("payload");
                // Also stored in the shared AppConfig. reload is then called with a null map, so
                // it keeps this mCurrentDate.
                mCurrentDate = Common.truncateTime(new Date(payload));
                AppConfig.getInstance().currentLoadDataDate = mCurrentDate;

                reload(null);
                break;
            case -10:
                // data was synced
                initDateLowerBound();
                initDateSwitch();
                updateDataSet();
                setData(barSleep.size(),10);
                break;
            default:
                break;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attachment fails with a ClassCastException naming the activity unless it implements
            // IFragmentInteraction.
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        // Pairing this with onResume limits event delivery to the resumed state. The isRegistered
        // checks avoid a double register or unregister.
        if (EventBus.getDefault().isRegistered(this) == true)
            EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (EventBus.getDefault().isRegistered(this) == false)
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Both bounds are truncated dates, so compareTo equality means the same day. The previous
     * controls hide at the lower bound and the next controls hide at today.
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
        initTimeIfNeed();
        return mInfo;
    }

    @Override
    public void reload(Map<Integer, Object> obj) {
        // Key -8 optionally carries a new date, which is used as given. Without it, the current
        // date is reloaded.
        if (obj != null && obj.get(-8) != null)
            mCurrentDate = (Date) obj.get(-8);
        // Needs the views injected, since it sets the picker and text views directly.
        mDatePicker.setDate(mCurrentDate);
        initDateSwitch();
        updateDataSet();
        setData(barSleep.size(),10);
    }
}
