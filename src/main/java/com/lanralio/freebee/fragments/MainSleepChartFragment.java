/*
 * Shows the current account's average sleep and deep sleep as text and as two line charts over the
 * last seven days, this month or this year. initData sums stored sleep intervals per day and per
 * month, then adds awake time from per-hour records and derives deep sleep. updateDataSet picks
 * the slots for the chosen range, averages them and hands each series to setData to plot. The
 * segment control reruns only updateDataSet. An EventBus message or a finished Bluetooth insert
 * reruns initData first. Two latches order the Bluetooth work: the connection releases the refresh
 * runnable, and the per-day latch or a timeout releases the insert runnable.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.domain.Sleep;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;
import com.github.mikephil.charting.charts.LineChart;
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
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.joda.time.MutableDateTime;
import org.joda.time.MutableInterval;

public class MainSleepChartFragment extends Fragment implements IFragmentInfoProvider
{
    private static final String TAG = MainSleepChartFragment.class.getName();
    /**
     * Milliseconds the insert runnable waits on its latch before it writes whatever has been
     * queued.
     */
    private static final int BUNDLE_INSERT_TIMEOUT = 5000;
    /**
     * Lazy greenDAO list over a cursor, so it is closed before each reassignment and in onDestroy.
     */
    private LazyList<SleepIntervalData> mIntervalSleepDataList;
    /**
     * A single thread, so queued insert runs happen one after another and off the UI thread.
     */
    private final ExecutorService mBundleInsertExecutor = Executors.newSingleThreadExecutor();
    /**
     * Recreated on each refresh with one count per requested day. While it is null, the insert
     * runnable does nothing.
     */
    private CountDownLatch mBundleInsertBlocker = null;
    /**
     * Concurrent queue of day records; the insert runnable writes its whole contents in one
     * transaction and then clears it.
     */
    private final ConcurrentLinkedQueue<SleepDataDay> mBundleInsertList = new ConcurrentLinkedQueue<>();
    private final ExecutorService mBTDataRefreshExecutor = Executors.newSingleThreadExecutor();
    private Date mDateLowerBound;
    /**
     * Read by the refresh runnable as the first day to request from the device.
     */
    private Date mDateUpperBound;
    /**
     * The range on screen: WEEK after onCreateView, changed by the segment control, reused by each
     * reload.
     */
    private Enums.SegmentDateType currSegmentDateType;
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    private MutableDateTime mCurrentDateTime;
    /**
     * Set to midnight when the fragment is created and again on each initData call. Every date
     * range and label below counts from it.
     */
    private Date mToday = Common.truncateTime(new Date());
    private int mSleepGoalHour = 0;
    private boolean isTimeInit = false;

    private Handler mUIHandler;
    /**
     * Count of one, released by onServiceConnected whether or not a session was created, so the
     * refresh runnable waits only until that callback has run.
     */
    private final CountDownLatch mBTSessionBlocker = new CountDownLatch(1);
    /**
     * Stays null when no session could be created; the refresh runnable then only logs.
     */
    private IBluetoothSession mBTRefreshSession = null;

    private IFragmentInteraction mListener;

    /**
     * Set by newInstance.
     */
    int mPositionId;

    // UI View
    @InjectView(R.id.sleep_time_chart)
    LineChart mChartSleepTime;

    @InjectView(R.id.deep_sleep_chart)
    LineChart mChartDeepSleep;

    @InjectView(R.id.text_sleep_time_content)
    TextView mTextSleepTimeContent;

    @InjectView(R.id.text_deep_sleep_content)
    TextView mTextDeepSleepContent;

    @InjectView(R.id.segment_control)
    SegmentControl scSleep;

    final Fragment mTimeBarFragment = TimeBarSleepFragment.newInstance();

    /**
     * Display entries filled by the constructor and handed out as-is by onAttachGetInfo.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    private ArrayList<Integer> barSleep = new ArrayList<>();
    private int startHour = 0;
    private int nowIndex = 0;
    /**
     * "dd MMM,yyyy" in US English. Its strings are the day keys of mDaySleepDataList and
     * mDaySleepIntervalData, so initData, updateDataSet and the YEAR parse must all go through
     * this one format. onCreateView creates it before calling initData.
     */
    private SimpleDateFormat mDateFormat = null;

    // 查询 天，周的数据,用Sleep存储一系列信息，sleepSec-睡眠时间，deepSleepSec-深睡眠时间
    private LinkedHashMap<String, Sleep> mDaySleepDataList = new LinkedHashMap<>();
    /**
     * Keys are Date.getMonth values, 0 for January to 11 for December, and only intervals ending
     * in the current year are added.
     */
    private LinkedHashMap<Integer, Sleep> mMonthSleepDataList = new LinkedHashMap<>();
    /**
     * Per-day interval lists under the same keys as mDaySleepDataList, in the start-time order of
     * the query.
     */
    private LinkedHashMap<String, List<SleepIntervalData>> mDaySleepIntervalData;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; the display
     * entries are set here rather than in newInstance so they exist in that case too.
     */
    public MainSleepChartFragment(){
        // Display customization
        mInfo.put(-1, R.string.sleep);
        mInfo.put(-3, R.string.time_bar_step);
        mInfo.put(-6, R.color.theme_dark_gray);
        mInfo.put(-5, android.R.color.white);
        mInfo.put(-2, R.color.theme_dark_gray);
        mInfo.put(-4, R.string.time_bar_step);
    }

    /**
     * The position id is not kept in the arguments bundle, so a fragment recreated by the
     * framework has mPositionId 0.
     */
    public static MainSleepChartFragment newInstance(int id){
        MainSleepChartFragment fragment = new MainSleepChartFragment();
        fragment.setPositionId(id);
        return fragment;
    }

    public void setPositionId(int id){
        mPositionId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Created on the main thread, so posts to it run there. It also receives the Bluetooth
        // session's replies through the Messenger built in onServiceConnected.
        mUIHandler = new Handler(new BTRefreshHandlerCallback());
        Intent refreshIntent = new Intent(getActivity(), BluetoothMainService.class);

    }

    @Override
    public void onDestroy(){
        // Releases the lazy list's cursor.
        if(mIntervalSleepDataList != null)
            mIntervalSleepDataList.close();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        final View rootView;

        rootView = inflater.inflate(R.layout.fragment_main_sleep_chart, container, false);
        // Must run before any view field is touched below.
        ButterKnife.inject(this, rootView);

        scSleep.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener(){
            @Override
            public void onSegmentControlClick(int segmentIndex){
                // The segment index is zero-based and getType is given the index plus one, so
                // segment 0 maps to type id 1.
                currSegmentDateType = Enums.SegmentDateType.getType(segmentIndex + 1);
                updateDataSet(currSegmentDateType);
            }
        });
        currSegmentDateType = Enums.SegmentDateType.WEEK;
        //初始化UI
        mTextSleepTimeContent.setText(FormatHelper.formatTime(0L));
        mTextSleepTimeContent.setText(FormatHelper.formatTime(0L));

        Locale locale = new Locale("en", "US");
        // Must exist before initData at the end of this method, since every day key is made with
        // it.
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);

        // Both charts are static: no zoom, drag, highlight or legend. Their Y axes start disabled,
        // and setData turns the left one back on when there are values to plot.
        mChartSleepTime.setDescription("");
        mChartSleepTime.setMaxVisibleValueCount(0); // Don't show value on each data point
        mChartSleepTime.setPinchZoom(false);
        mChartSleepTime.setDragEnabled(false);
        mChartSleepTime.setScaleEnabled(false);
        mChartSleepTime.setHighlightEnabled(false);
        mChartSleepTime.setClickable(false);
        mChartSleepTime.setDrawGridBackground(false);
        mChartSleepTime.getLegend().setEnabled(false);

        // Left Y Axis
        YAxis lyAxis = mChartSleepTime.getAxisLeft();
        lyAxis.setDrawGridLines(false);
        lyAxis.setEnabled(false);

        // Right Y Axis
        YAxis ryAxis = mChartSleepTime.getAxisRight();
        ryAxis.setDrawGridLines(false);
        ryAxis.setEnabled(false);

        // X Axis
        XAxis xAxis = mChartSleepTime.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        // Zero spacing makes the chart draw every label. setData puts empty strings in the slots
        // it wants bare, so it alone decides which ones show.
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // Same setup as the sleep time chart so the two charts line up.
        mChartDeepSleep.setDescription("");
        mChartDeepSleep.setMaxVisibleValueCount(0); // Don't show value on each data point
        mChartDeepSleep.setPinchZoom(false);
        mChartDeepSleep.setDragEnabled(false);
        mChartDeepSleep.setScaleEnabled(false);
        mChartDeepSleep.setHighlightEnabled(false);
        mChartDeepSleep.setClickable(false);
        mChartDeepSleep.setDrawGridBackground(false);
        mChartDeepSleep.getLegend().setEnabled(false);

        // Left Y Axis
        YAxis lyDeepSleepAxis = mChartDeepSleep.getAxisLeft();
        lyDeepSleepAxis.setDrawGridLines(false);
        lyDeepSleepAxis.setEnabled(false);

        // Right Y Axis
        YAxis ryDeepSleepAxis = mChartDeepSleep.getAxisRight();
        ryDeepSleepAxis.setDrawGridLines(false);
        ryDeepSleepAxis.setEnabled(false);

        // X Axis
        XAxis xDeepSleepAxis = mChartDeepSleep.getXAxis();
        xDeepSleepAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xDeepSleepAxis.setDrawGridLines(false);
        xDeepSleepAxis.setTextColor(Color.WHITE);
        xDeepSleepAxis.setSpaceBetweenLabels(0);
        xDeepSleepAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
        xDeepSleepAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

        // initData fills the maps that updateDataSet reads, so this order is required.
        initData();
        updateDataSet(currSegmentDateType);
        return rootView;
    }

    //region DataSet Operations
    /**
     * 获取数据库中数据，存入mDaySleepDataList中，方便处理
     */
    private void initData(){
        // Only intervals ending between the first day of this year (or six days before today, if
        // that is earlier) and the end of today are loaded. They are ordered by start time, so the
        // first entry of each day's list has the earliest start.
        mToday = Common.truncateTime(new Date());
        // Closes the previous cursor before the field is replaced.
        if(mIntervalSleepDataList != null)
            mIntervalSleepDataList.close();
        mIntervalSleepDataList = Common.SleepIntervalDB.queryBuilder()
                .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(SleepIntervalDataDao.Properties.EndTime.between(Common.truncateTimeFirstDay4YearOrWeek(mToday),
                        Common.truncateTimeEndDay(mToday)))
                .orderAsc(SleepIntervalDataDao.Properties.StartTime)
                .listLazy();

        // The maps are rebuilt on each call, so a query that returns nothing leaves them empty.
        mDaySleepDataList = new LinkedHashMap<>();
        mMonthSleepDataList = new LinkedHashMap<>();
        // With no intervals, the loops below are skipped and both fresh maps stay empty.
        if(mIntervalSleepDataList != null && mIntervalSleepDataList.size() > 0){
            mDaySleepIntervalData = new LinkedHashMap<>();
            for(SleepIntervalData data : mIntervalSleepDataList){
                // Intervals whose end is not after their start are skipped and reach no map.
                if(data.getEndTime().after(data.getStartTime())){
                    long diffInMs = data.getEndTime().getTime() - data.getStartTime().getTime();
                    // Truncated to whole seconds: 30,645,999 ms gives 30,645 s.
                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                    long sleepTimeSec = diffInSec;
                    //以每天的日期为键值
                    String activityTimeStr = mDateFormat.format(data.getEndTime());
                    // The first interval of a day creates its Sleep; later ones add their seconds
                    // to it.
                    if(!mDaySleepDataList.containsKey(activityTimeStr)){
                        Sleep sleep = new Sleep();
                        sleep.setSleepTimeSec(sleepTimeSec);
                        mDaySleepDataList.put(activityTimeStr, sleep);
                    }else{
                        Sleep sleep = mDaySleepDataList.get(activityTimeStr);
                        sleep.setSleepTimeSec(sleep.getSleepTimeSec() + sleepTimeSec);
                    }

                    //以月为键，月键从0开始。
                    if(data.getEndTime().getYear() == mToday.getYear()){
                        Integer month = data.getEndTime().getMonth();
                        if(mMonthSleepDataList.containsKey(month)){
                            Sleep baseData = mMonthSleepDataList.get(month);
                            baseData.setSleepTimeSec(baseData.getSleepTimeSec() + sleepTimeSec);
                        }else{
                            Sleep sleep = new Sleep();
                            sleep.setSleepTimeSec(sleepTimeSec);
                            mMonthSleepDataList.put(month, sleep);
                        }
                    }

                    //将时间区间睡眠时间存入mDaySleepIntervalData中
                    if(!mDaySleepIntervalData.containsKey(activityTimeStr)){
                        List<SleepIntervalData> sleepIntervalDataList = new ArrayList<>();
                        sleepIntervalDataList.add(data);
                        mDaySleepIntervalData.put(activityTimeStr, sleepIntervalDataList);
                    }else{
                        List<SleepIntervalData> sleepIntervalDataList = mDaySleepIntervalData.get(activityTimeStr);
                        sleepIntervalDataList.add(data);
                        mDaySleepIntervalData.put(activityTimeStr, sleepIntervalDataList);
                    }
                }
            }

            Set<Map.Entry<String, List<SleepIntervalData>>> mDaySleepIntervalDataSet = mDaySleepIntervalData.entrySet();
            if(mDaySleepIntervalDataSet != null && mDaySleepIntervalDataSet.size() > 0){
                Map.Entry<String, List<SleepIntervalData>> entry;
                // Each day's entry pairs its key in mDaySleepDataList with the intervals that made
                // up its total.
                for(Iterator iterator = mDaySleepIntervalDataSet.iterator(); iterator.hasNext(); ){
                    entry = (Map.Entry) iterator.next();//每条数据是map
                    List<SleepIntervalData> dataList = entry.getValue();//这一天的数据,是list,按着开始时间排序，并且是总睡眠时间段。
                    if(dataList != null && dataList.size() > 0){
                        // Each interval's own hours are read, so a night split into several
                        // intervals counts its awakenings once.
                        for(int dataIndex = 0; dataIndex < dataList.size(); dataIndex++){
                            Date startDateTime = dataList.get(dataIndex).getStartTime();
                            Date endDateTime = dataList.get(dataIndex).getEndTime();
                            MutableInterval mutableInterval = new MutableInterval();
                            mutableInterval.setInterval(Common.truncateMinute(startDateTime).getTime(), endDateTime.getTime());

                            // Minutes of the interval divided by 60, rounded up when any minutes
                            // remain: 430 minutes gives 7 + 1 = 8 hourly lookups, and 420 gives 7.
                            int intervalHrs = (int) mutableInterval.toDuration().getStandardMinutes() / 60 +
                                    (((int) mutableInterval.toDuration().getStandardMinutes() % 60 > 0) ? 1 : 0);
                            // 根据时间区间内的小时数 计算 睡眠的浅睡和深睡
                            for(int i = 0; i < intervalHrs; i++){
                                // Hour i counts from the interval's own start time.
                                Calendar calStart = Calendar.getInstance();
                                calStart.setTime(startDateTime);
                                calStart.add(Calendar.HOUR_OF_DAY, i);
                                //查找对应时间的sleepData,有的无数据。
                                SleepData sleepData = Common.SleepDataDB.queryBuilder()
                                        .where(SleepDataDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                                SleepDataDao.Properties.TimeHour.eq(Common.truncateMinute(calStart.getTime())))
                                        .unique();
                                if(sleepData != null){
                                    long awakenedSec = sleepData.getAwakenedTimeSec();//唤醒时间
                                    long awakenedCnt = sleepData.getAwakenedCount();//醒来次数
                                    //统计每天睡眠的深度和浅睡眠，以及睡眠总时间
                                    if(mDaySleepDataList.containsKey(entry.getKey())){
                                        Sleep sleep = mDaySleepDataList.get(entry.getKey());
                                        sleep.setAwakenedTimeSec(sleep.getAwakenedTimeSec() + awakenedSec);
                                        sleep.setAwakenedCount(sleep.getAwakenedCount() + awakenedCnt);
                                        //深睡时间是总睡时间-唤醒时间。
                                        sleep.setDeepSleepSec(sleep.getSleepTimeSec() - sleep.getAwakenedTimeSec());
                                    }
                                    //每月的数据统计
                                    //以月为键，月键从0开始。
                                    Integer month = dataList.get(dataIndex).getEndTime().getMonth();
                                    if(mMonthSleepDataList.containsKey(month)){
                                        Sleep sleep = mMonthSleepDataList.get(month);
                                        sleep.setAwakenedTimeSec(sleep.getAwakenedTimeSec() + awakenedSec);
                                        sleep.setAwakenedCount(sleep.getAwakenedCount() + awakenedCnt);
                                        //深睡时间是总睡时间-唤醒时间。
                                        sleep.setDeepSleepSec(sleep.getSleepTimeSec() - sleep.getAwakenedTimeSec());
                                    }
                                }
                            }
                        }
                    }

                }

            }

        }

    }

    /**
     * Turns one series into labels and points for the given chart. Point i gets value dataList[i]
     * at x index i.
     */
    private void setData(ArrayList<Integer> dataList, LineChart mChart, Enums.SegmentDateType mSegmentDateType, float range){
        // With no values, an empty dataset is put on both charts, not only mChart.
        if(dataList == null || dataList.size() == 0){
            //如果没有数据，显示空的表，
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals1 = new ArrayList<>();
            LineDataSet set1;
            // create a dataset and give it a type
            set1 = new LineDataSet(yVals1, "DataSet");

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // 上面的为第一组数据的数据源

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);

            mChartSleepTime.setData(data);
            mChartSleepTime.invalidate(); // refresh

            mChartDeepSleep.setData(data);
            mChartDeepSleep.invalidate();
        }else{
            ArrayList<String> xVals = new ArrayList<>();
            // Generate data
            int count = dataList.size();

            Locale locale = new Locale("en", "US");
            SimpleDateFormat mDateFormat4MMMyyyy = new SimpleDateFormat("MMM yyyy", locale);
            SimpleDateFormat mDateFormat4MMM = new SimpleDateFormat("MMM", locale);
            SimpleDateFormat mDateFormat4ddMMM = new SimpleDateFormat("dd MMM", locale);
            SimpleDateFormat mDateFormat4dd = new SimpleDateFormat("dd", locale);

            Calendar calendar = new GregorianCalendar();
            switch(mSegmentDateType){
                case WEEK:
                    // Slot i is today plus (i - 6) days, matching updateDataSet's oldest-first
                    // order. Even slots get labels and slot 0 adds the month, so 7 slots give "dd
                    // MMM", "dd", "dd", "dd" at 0, 2, 4 and 6.
                    for(int i = 0; i < count; i++){
                        calendar.setTime(mToday);
                        // 从左到右，最左边为6天前
                        calendar.add(Calendar.DAY_OF_MONTH, i - 6);

                        if(i % 2 == 0){
                            if(i == 0){
                                xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
                            }else{
                                xVals.add(mDateFormat4dd.format(calendar.getTime()));
                            }
                        }else{
                            xVals.add("");
                        }
                    }
                    break;
                case MONTH:
                    // Counts from the first of this month, one day per slot.
                    calendar.setTime(mToday);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);

                    for(int i = 0; i < count; i++){
                        // Every sixth day plus the last one is labelled. In a 31-day month, slots
                        // 0, 6, 12, 18, 24 and 30 show days 1, 7, 13, 19, 25 and 31. In a 30-day
                        // month the last label is day 30.
                        if(i % 6 == 0 || i == count - 1){
                            if(i == 0){
                                xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
                            }else{
                                xVals.add(mDateFormat4dd.format(calendar.getTime()));
                            }
                        }else{
                            xVals.add("");
                        }
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    break;
                case YEAR:
                    calendar.setTime(mToday);
                    calendar.set(Calendar.MONTH, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);

                    for(int i = 0; i < count; i++){
                        // With 12 slots, the labels fall on January (with the year), April, August
                        // and December.
                        if(i == 0 || i == 3 || i == 7 || i == count - 1){
                            if(i == 0){
                                xVals.add(mDateFormat4MMMyyyy.format(calendar.getTime()));
                            }else{
                                xVals.add(mDateFormat4MMM.format(calendar.getTime()));
                            }
                        }else{
                            xVals.add("");
                        }
                        calendar.add(Calendar.MONTH, 1);
                    }
                    break;
            }

            ArrayList<Entry> yVals1 = new ArrayList<>();
            boolean isShowZeroOnly = true;
            // min and max start from the first value. isShowZeroOnly stays true only if no value
            // is above zero.
            int minVal = dataList.get(0), maxVal = dataList.get(0);
            for(int i = 0; i < count; i++){
                if(dataList.get(i) > 0){
                    isShowZeroOnly = false;
                }
                if(dataList.get(i) > maxVal){
                    maxVal = dataList.get(i);
                }
                if(dataList.get(i) < minVal){
                    minVal = dataList.get(i);
                }
                yVals1.add(new Entry(dataList.get(i), i));
            }

            LineDataSet set1;
            // create a dataset and give it a type
            set1 = new LineDataSet(yVals1, "DataSet");

            set1.setLineWidth(1f);//线宽
            set1.setCircleSize(2f);//每单位值/点上的小圆点的直径
            set1.setColor(getResources().getColor(R.color.theme_swim));//线的颜色
            set1.setCircleColor(getResources().getColor(R.color.theme_swim_highlight));
            set1.setDrawCircleHole(true);
            set1.setCircleColorHole(getResources().getColor(R.color.theme_swim_highlight));
            set1.setDrawFilled(true);
            set1.setCubicIntensity(1f);
            set1.setFillColor(getResources().getColor(R.color.theme_swim_highlight));
            set1.setFillAlpha(80);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // 上面的为第一组数据的数据源

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(10f);

            mChart.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
            if(!isShowZeroOnly){
                // Pins the axis to the data's own range, so the lowest point sits on the bottom
                // edge.
                mChart.getAxisLeft().setAxisMinValue(minVal);
                mChart.getAxisLeft().setAxisMaxValue(maxVal);
            }
            mChart.setData(data);
            YAxis yAxis = mChart.getAxisLeft();
            yAxis.removeAllLimitLines();

            // The dashed line sits at the middle entry of the axis: with 5 entries, the index is
            // floor(5 / 2.0) = 2.
            if(yAxis.mEntryCount > 0){
                float averageYValue = yAxis.mEntries[(int) Math.floor(yAxis.mEntryCount / 2.0)];

                LimitLine ll = new LimitLine(averageYValue, "");
                ll.setLineColor(getResources().getColor(R.color.theme_swim_highlight));
                ll.setLineWidth(1f);
                ll.enableDashedLine(5f, 3f, 0f);
                yAxis.addLimitLine(ll);
            }

            yAxis.setDrawGridLines(false);
            yAxis.setEnabled(true);
            yAxis.setDrawAxisLine(false);
            yAxis.setDrawLabels(true);
            yAxis.setLabelCount(5);
            yAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
            yAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

            // Only the middle and last axis labels are shown: with 5 entries, indices 2 and 4.
            if(yAxis.mEntryCount > 0){
                ArrayList<Integer> indexList = new ArrayList<>();
                indexList.add((int) Math.floor(yAxis.mEntryCount / 2.0));
                indexList.add(yAxis.mEntryCount - 1);
                yAxis.setShowLabelAtIndex(indexList);
            }

            // Values are seconds, shown through FormatHelper.formatTime.
            yAxis.setValueFormatter(new ValueFormatter(){
                @Override
                public String getFormattedValue(float v){
                    return FormatHelper.formatTime((long) v);
                }
            });
            mChart.invalidate(); // refresh
        }
    }

    /**
     * 更新表，显示更新后的值
     */
    private void updateDataSet(Enums.SegmentDateType mSegmentDateType){
        // dataCount counts the slots that have data and is used below as the averaging divisor.
        List<Sleep> sleepDataList = new ArrayList<>();
        int dataCount = 0;
        switch(mSegmentDateType){
            case WEEK:
                // i runs from 6 down to 0, so list index 0 is six days ago and index 6 is today,
                // as setData's labels expect.
                for(int i = 6; i >= 0; i--){
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mToday);
                    cal.add(Calendar.DATE, -i);
                    String dateStr = mDateFormat.format(cal.getTime());
                    if(mDaySleepDataList.containsKey(dateStr)){
                        sleepDataList.add(mDaySleepDataList.get(dateStr));
                        dataCount++;
                    }else{
                        sleepDataList.add(new Sleep());
                    }
                }
                break;
            case MONTH:
                // getActualMaximum gives the length of this month, for example 29 in a leap
                // February. Days after today are added as empty Sleep objects.
                Calendar cal = Calendar.getInstance(Locale.CHINA);
                cal.setTime(mToday);
                int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                cal.set(Calendar.DATE, 1);//在calendar对象中设置成当前月的第一天
                for(int i = 0; i < maxDays; i++){
                    String dateStr = mDateFormat.format(cal.getTime());
                    if(mDaySleepDataList.containsKey(dateStr)){
                        sleepDataList.add(mDaySleepDataList.get(dateStr));
                        dataCount++;
                    }else{
                        sleepDataList.add(new Sleep());
                    }
                    cal.add(Calendar.DATE, 1);//未加月份，默认为当前月。
                }
                break;
            case YEAR:
                //先获取这一年中一共有多少月有数据，
                if(mDaySleepDataList != null && mDaySleepDataList.size() > 0){
                    //遍历；来获取月份
                    for(String key : mDaySleepDataList.keySet()){//key的值是日期时间，格式如 26 Jan,2016
                        // Each day key from this year whose month has an entry adds one, so the
                        // year text becomes the year's total over the number of such days.
                        try{
                            java.util.Date date = mDateFormat.parse(key);
                            if(date.getYear() == mToday.getYear()){
                                int monthIdx = date.getMonth();
                                if(mMonthSleepDataList.containsKey(monthIdx)){
                                    dataCount++;
                                }
                            }
                        }catch(ParseException e){

                        }
                    }
                }
                //可能没有数据
                //月份 月键从0开始。
                for(int i = 0; i <= 11; i++){
                    if(mMonthSleepDataList.containsKey(i)){
                        sleepDataList.add(mMonthSleepDataList.get(i));
                    }else{
                        sleepDataList.add(new Sleep());
                    }
                }
                break;
        }

        ArrayList<Integer> sleepTimeList = new ArrayList<>();
        ArrayList<Integer> deepSleepList = new ArrayList<>();

        Long totalSleepTime = 0L;
        Long totalDeepSleep = 0L;

        // Both totals and both per-slot series are built in one pass over the same slots.
        for(int i = 0; i < sleepDataList.size(); i++){
            Sleep sleep = sleepDataList.get(i);
            totalSleepTime += sleep.getSleepTimeSec();
            totalDeepSleep += sleep.getDeepSleepSec();
            sleepTimeList.add(sleep.getSleepTimeSec().intValue());
            deepSleepList.add(sleep.getDeepSleepSec().intValue());
        }
        // The divisor is at least 1, so a range with no data shows the plain sum. For example,
        // three days with data totalling 75,600 s give 25,200 s.
        if(dataCount == 0)
            dataCount = 1;
        totalSleepTime /= dataCount;
        totalDeepSleep /= dataCount;
        mTextSleepTimeContent.setText(FormatHelper.formatTime(totalSleepTime.intValue()));
        mTextDeepSleepContent.setText(FormatHelper.formatTime(totalDeepSleep));
        // Both charts get the same range type, so their labels match.
        setData(sleepTimeList, mChartSleepTime, mSegmentDateType, 10);
        setData(deepSleepList, mChartDeepSleep, mSegmentDateType, 10);
    }

    //endregion

    //region Event
    /**
     * 创建fragment时候执行的动作。
     * @param activity
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // The host activity must implement IFragmentInteraction; otherwise attaching fails
            // with this message.
            mListener = (IFragmentInteraction) activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Delivered by EventBus only between onResume and onPause. A message whose what is -10
     * rebuilds the aggregates and redraws; any other message is ignored.
     */
    public void onEvent(Message event){
        switch(event.what){
            case -10:
                initData();
                updateDataSet(currSegmentDateType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mListener = null;
    }
    //endregion

    //region Bluetooth Sync Interaction
    private final Runnable mBundleInsertRunnable = new Runnable(){
        @Override
        public void run(){
            try{
                if(mBundleInsertBlocker != null){
                    // The await result is not checked, so after the timeout it goes on with
                    // whatever has been queued.
                    mBundleInsertBlocker.await(BUNDLE_INSERT_TIMEOUT, java.util.concurrent.TimeUnit.MILLISECONDS);

                    // The queue is cleared after the insert, once the redraw has been posted. An
                    // empty queue just logs a warning.
                    if(mBundleInsertList.size() > 0){
                        Common.SleepDataDailyDB.insertOrReplaceInTx(mBundleInsertList, false);
                        Log.d(TAG, "Insert " + mBundleInsertList.size() + " data");
                        // Check Intervals
                        mUIHandler.post(new Runnable(){
                            @Override
                            public void run(){
                                if(mIntervalSleepDataList != null)
                                    mIntervalSleepDataList.close();
                                mIntervalSleepDataList = Common.SleepIntervalDB.queryBuilder()
                                        .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                                        .orderDesc(SleepIntervalDataDao.Properties.EndTime)
                                        .listLazy();
                                initData();
                                updateDataSet(currSegmentDateType);
                            }
                        });
                        // The queue is cleared right after posting. The posted reload reads the
                        // database, not this queue.
                        mBundleInsertList.clear();
                    }else{
                        Log.w(TAG, "Return data empty");
                    }
                }
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    };

    private final Runnable mBTDataRefreshRunnable = new Runnable(){
        @Override
        public void run(){
            try{
                // Blocks until onServiceConnected has run.
                mBTSessionBlocker.await();
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            if(mBTRefreshSession != null){
                try{
                    // Request the daily sleep data from the upper bound date up to today
                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(mDateUpperBound);
                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(mToday);
                    // Whole-day difference plus one, inclusive of both ends. With the upper
                    // bound on the 3rd and today the 7th, this gives 5 daily requests, from the
                    // 3rd to the 7th.
                    int dayInterval = (int) Math.round((double) (endDate.getTimeInMillis()
                            - Common.truncateTime(startDate.getTime()).getTime()) / TimeUnit.DAYS.toMillis(1)) + 1;

                    // The latch is sized to the number of days requested, and the insert runnable
                    // is submitted before the first request so it is already waiting when data
                    // returns.
                    mBundleInsertBlocker = new CountDownLatch(dayInterval);
                    mBundleInsertExecutor.submit(mBundleInsertRunnable);

                    // One request per day, starting at the upper bound and moving forward a day at
                    // a time, 100 ms apart.
                    for(int i = 0; i < dayInterval; i++){
                        mBTRefreshSession.getSleepTimeDaily(startDate.getTime());

                        startDate.add(Calendar.DAY_OF_MONTH, 1);
                        Thread.sleep(100);
                    }
                }catch(ArrayIndexOutOfBoundsException e){
                    Log.w(TAG, "DailyWalkData empty");

                    // If the loop throws ArrayIndexOutOfBoundsException, only today is requested.
                    Calendar calNow = Calendar.getInstance();
                    Date today = Common.truncateTime(new Date());
                    calNow.setTime(today);
                    mBTRefreshSession.getSleepTimeDaily(calNow.getTime());
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }else{
                LogUtil.info("BTSession null");
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service){
            // The binder is cast straight to IBluetoothSession. The Messenger wraps the UI
            // handler, so session replies reach BTRefreshHandlerCallback.
            IBluetoothSession stubSession = (IBluetoothSession) service;

            if(mUIHandler != null){
                mBTRefreshSession = stubSession.newSession(new Messenger(mUIHandler));
                if(mBTRefreshSession != null)
                    Log.i(TAG, "BT refresh service connect");
                else
                    LogUtil.info("Service connect failed");
            }else{
                LogUtil.info("UI Handler null service connection failed");
            }
            // Released on every connection, even without a session, so the refresh runnable cannot
            // wait here forever.
            mBTSessionBlocker.countDown();
            Log.d(TAG, "Refresh service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name){
            Log.d(TAG, "Refresh service disconnect");
        }
    };

    @Override
    public void onPause(){

        // Unregistering in onPause and registering in onResume limits onEvent to the time the
        // fragment is resumed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    //region Misc
    @Override
    public HashMap<Integer, Object> onAttachGetInfo(){
        // The same map instance is returned each time, so changes the caller makes show up here.
        return mInfo;
    }
    //endregion

    private class BTRefreshHandlerCallback implements Handler.Callback{

        /**
         * Returns true for every message, so the Handler treats each one as consumed.
         */
        @Override
        public boolean handleMessage(Message msg){
            int messageId;
            Bundle btUUIDBundle;

            btUUIDBundle = msg.getData();

            if(btUUIDBundle != null){
                btUUIDBundle.getLong("payload", -1);
            }

            messageId = msg.what;
            return true;
        }
    }

    //endregion
}
