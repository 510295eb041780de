package com.lanralio.freebee;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.SwimDataBest;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimPeriodDao;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.SwimSegmentPeriodDao;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.lanralio.freebee.util.SwimDistanceDataSource;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

public class BluetoothRefreshThread extends HandlerThread {

    private static final String TAG = BluetoothRefreshThread.class.getName();

    private Handler mHandlerThis;
    private Handler mUIHandler;

    private IBluetoothSession mBTRefreshSession = null;
    private Message bleConnectErrorMsg;
    private Timer mOptTimer;

    /**
     * 完成数据同步
     */
    private final CountDownLatch mComponentCounter = new CountDownLatch(1); // 1 components

    private final AtomicBoolean mRunIntervalComplete = new AtomicBoolean(false);

    /**
     * The data flags start true and the interval flags start false, so a phase completes only
     * after its interval flag is set.
     */
    private final AtomicBoolean mRunIntervalDataComplete = new AtomicBoolean(true);

    private final ConcurrentLinkedQueue<Map.Entry<Integer, SwimPeriod>> mSwimIntervalPendingList = new ConcurrentLinkedQueue<>();

    private final AtomicBoolean mSwimIntervalComplete = new AtomicBoolean(false);

    private final AtomicBoolean mSwimIntervalDataComplete = new AtomicBoolean(true);

    private final AtomicBoolean mSwimSegmentIntervalComplete = new AtomicBoolean(false);

    private final AtomicBoolean mSwimSegmentIntervalDataComplete = new AtomicBoolean(true);

    private ArrayList<Integer> swimPeriodDataIndexList;

    private ArrayList<Integer> swimSegmentPeriodDataIndexList;

    private boolean setDFUMode = false;

    /**
     * Midnight on 1 January of the current year in the default zone, fixed when the object is
     * built.
     */
    DateTime invalidTime = DateTime.now().withMonthOfYear(1).withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

    private ArrayList<java.util.Date> runDailyStaticsDates;
    private ArrayList<java.util.Date> swimDailyStaticsDates;

    /**
     * On timeout this clears setDFUMode and reports the DFU state to the UI.
     */
    public class setDFUTimerTask extends TimerTask {
        public void run() {
            ExchangeLogHelper.i(TAG, "set dfu timeout");
            setDFUMode = false;
            goToDFUProcess();
        }
    }

    /**
     * Drops the pending command, then reschedules mBTSetDFUProcedures on this thread's handler
     * after 200 ms.
     */
    public class getFirmwareTimerTask extends TimerTask {
        public void run() {
            mBTRefreshSession.ignoreLastCommnad();
            mHandlerThis.postDelayed(mBTSetDFUProcedures, 200);
        }
    }

    /**
     * Only prepares the message and does not send it.
     */
    private void setBleValidateError() {
        bleConnectErrorMsg = Message.obtain();
        bleConnectErrorMsg.what = -40960;
    }

    /**
     * Rolls a timestamp back one year when its month is later than the current month. Only months
     * are compared, in the default time zone, so a later day in the current month is kept.
     * Example: today is in March and the timestamp is 5 November, giving 5 November of the
     * previous year.
     */
    private Date fixTimeForYearOver(Date time) {
        Date current = new Date();

        if (time.getMonth() > current.getMonth()) {
            return new DateTime(time).plusYears(-1).toDate();
        }

        return time;
    }

    private DateTime fixTimeForYearOver(DateTime time) {
        return new DateTime(fixTimeForYearOver(time.toDate()));
    }

    /**
     * Only exact millisecond matches with invalidTime, or with the same instant one year earlier
     * or later, count as invalid.
     */
    private boolean isInvalidDate(DateTime time) {
        return time.getMillis() == invalidTime.getMillis()
                || time.getMillis() == invalidTime.plusYears(1).getMillis()
                || time.getMillis() == invalidTime.plusYears(-1).getMillis();
    }

    /**
     * The timer is cancelled first so no pending task fires after the message is sent. The
     * EventBus post runs on mUIHandler's thread.
     */
    private void goToDFUProcess() {
        if (mOptTimer != null) {
            mOptTimer.cancel();
            mOptTimer = null;
        }

        bleConnectErrorMsg = Message.obtain();
        bleConnectErrorMsg.what = -10240;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(bleConnectErrorMsg);
            }
        });
    }

    /**
     * Runs only when both run flags are set. It rebuilds every queued day's totals from scratch,
     * then starts the swim phase by resetting the swim index list and requesting the swim index.
     */
    private void runIntervalCompleteTest() {
        if (mRunIntervalComplete.get() && mRunIntervalDataComplete.get()) {

            if (runDailyStaticsDates.size() > 0) {
                ExchangeLogHelper.i(TAG, "重新统计每天跑步数据");
                List<RunDataDay> staticsRunDays = new ArrayList<>();
                for (java.util.Date runEndDate : runDailyStaticsDates) {

                    // The day row is looked up by truncated day, but the interval range starts at
                    // runEndDate itself rather than at the truncated day start.
                    RunDataDay runDataDay = Common.RunDataDayDB.queryBuilder().where(
                            RunDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            RunDataDayDao.Properties.TimeDay.eq(Common.truncateTime(runEndDate))

                    ).unique();

                    if (runDataDay == null) {
                        runDataDay = new RunDataDay();
                        runDataDay.setAccount(Common.CurrentAccount.getId());
                        runDataDay.setTimeDay(runEndDate);
                    }

                    // Totals replace the stored values instead of adding to them, so recomputing
                    // the same day is idempotent.
                    long steps = 0;
                    long durationSec = 0;
                    long distanceMeter = 0;
                    long burned = 0;

                    List<RunInterval> intervalRunDataList = Common.RunIntervalDB.queryBuilder().where(
                            RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            RunIntervalDao.Properties.EndTime.between(runEndDate, Common.truncateTimeEndDay(runEndDate))
                    ).orderDesc(RunIntervalDao.Properties.EndTime).listLazy();

                    for (RunInterval runIntervalData : intervalRunDataList) {
                        steps += runIntervalData.getRunIntervalData().getSteps();
                        durationSec += runIntervalData.getRunIntervalData().getDurationSec();
                        distanceMeter += runIntervalData.getRunIntervalData().getDistanceMeter();
                        burned += runIntervalData.getRunIntervalData().getBurned();
                    }

                    runDataDay.setSteps(steps);
                    runDataDay.setDurationSec(durationSec);
                    runDataDay.setDistanceMeter(distanceMeter);
                    runDataDay.setBurned(burned);
                    runDataDay.setSync(false);
                    staticsRunDays.add(runDataDay);
                }
                // All days are written in one transaction. The queue is then cleared so the same
                // days are not recomputed on the next pass.
                Common.RunDataDayDB.insertOrReplaceInTx(staticsRunDays);
                runDailyStaticsDates.clear();
            }

            Log.d(TAG, "Run part finish");
            swimPeriodDataIndexList = new ArrayList<>();
            mBTRefreshSession.getSwimIndex();
        }
    }

    /**
     * When no swim periods are pending, the latch is released without asking for segment data.
     * Otherwise the segment index is requested.
     */
    private void swimIntervalCompleteTest() {
        if (mSwimIntervalComplete.get() && mSwimIntervalDataComplete.get()) {
            Log.d(TAG, "swim event part finish");
        }
        if (mSwimIntervalPendingList.size() == 0) {
            mComponentCounter.countDown();
        } else {
            swimSegmentPeriodDataIndexList = new ArrayList<>();
            mBTRefreshSession.getSwimSegmentIndex();
        }
    }

    /**
     * The last phase recomputes daily swim totals, then releases mComponentCounter.
     */
    private void swimSegmentIntervalCompleteTest() {
        if (mSwimSegmentIntervalComplete.get() && mSwimSegmentIntervalDataComplete.get()) {
            Log.d(TAG, "swim segment part finish");

            if (swimDailyStaticsDates.size() > 0) {
                ExchangeLogHelper.i(TAG, "重新统计每天游泳数据");
                List<SwimDataDay> staticsSwimDays = new ArrayList<>();
                for (java.util.Date swimEndDate : swimDailyStaticsDates) {

                    SwimDataDay swimDataDay = Common.SwimDataDayDB.queryBuilder().where(
                            SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            SwimDataDayDao.Properties.TimeDay.eq(Common.truncateTime(swimEndDate))

                    ).unique();

                    if (swimDataDay == null) {
                        swimDataDay = new SwimDataDay();
                        swimDataDay.setAccount(Common.CurrentAccount.getId());
                        swimDataDay.setTimeDay(swimEndDate);
                    }

                    long swiping = 0;
                    long inWaterTime = 0;
                    long distance = 0;
                    long calories = 0;
                    long lap = 0;
                    long swimTime = 0;

                    List<SwimPeriod> intervalSwimDataList = Common.SwimIntervalDB.queryBuilder().where(
                            SwimPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                            SwimPeriodDao.Properties.EndTime.between(swimEndDate, Common.truncateTimeEndDay(swimEndDate))
                    ).orderAsc(SwimPeriodDao.Properties.EndTime).listLazy();

                    for (SwimPeriod swimIntervalData : intervalSwimDataList) {
                        swiping += swimIntervalData.getSwiping();
                        inWaterTime += swimIntervalData.getSecond();
                        distance += swimIntervalData.getDistance();
                        calories += swimIntervalData.getCalories();
                        lap += swimIntervalData.getLap();
                    }

                    // The segment range runs from the first period's start to the last period's
                    // end. This relies on the ascending EndTime order of the period query. The
                    // swim time comes from segments, while the in-water time comes from periods.
                    if (intervalSwimDataList.size() > 0) {
                        List<SwimSegmentPeriod> intervalSwimSegmentDataList = Common.SwimSegmentIntervaDB.queryBuilder().where(
                                SwimSegmentPeriodDao.Properties.Account.eq(Common.CurrentAccount.getId()),
                                SwimSegmentPeriodDao.Properties.StartTime.between(
                                        intervalSwimDataList.get(0).getStartTime(), intervalSwimDataList.get(intervalSwimDataList.size() - 1).getEndTime()
                                )

                        ).orderAsc(SwimSegmentPeriodDao.Properties.StartTime).listLazy();

                        for (SwimSegmentPeriod swimIntervalData : intervalSwimSegmentDataList) {
                            swimTime += swimIntervalData.getSecond();
                        }

                        staticsSwimBestData(intervalSwimSegmentDataList);
                    }

                    swimDataDay.setSwiping(swiping);
                    swimDataDay.setInWaterTime(inWaterTime);
                    swimDataDay.setSecond(swimTime);
                    swimDataDay.setDistance(distance);
                    swimDataDay.setCalories(calories);
                    swimDataDay.setLap(lap);
                    swimDataDay.setSync(false);

                    staticsSwimDays.add(swimDataDay);
                }
                Common.SwimDataDayDB.insertOrReplaceInTx(staticsSwimDays);
                swimDailyStaticsDates.clear();
            }

            mComponentCounter.countDown();
        }
    }

    /**
     * Builds best times from the segments whose distance equals the configured base distance,
     * grouped by swim type. Segments are copied into new objects with zero ids, so the stored rows
     * are not modified.
     */
    private void staticsSwimBestData(List<SwimSegmentPeriod> intervalSwimSegmentDataList) {
        if (intervalSwimSegmentDataList != null && intervalSwimSegmentDataList.size() != 0) {

            Map<Long, List<SwimSegmentPeriod>> swimMap = new HashMap<>();

            for (SwimSegmentPeriod swimSegment : intervalSwimSegmentDataList) {
                if (swimSegment.getDistance().intValue() == AppConfig.getInstance().settings.swimStaticsBaseDistance) {
                    List<SwimSegmentPeriod> retList;
                    if (swimMap.containsKey(swimSegment.getSwimType())) {
                        retList = swimMap.get(swimSegment.getSwimType());
                    } else {
                        retList = new ArrayList<>();
                        swimMap.put(swimSegment.getSwimType(), retList);
                    }

                    SwimSegmentPeriod temp = new SwimSegmentPeriod(0L, 0L, 0L,
                            swimSegment.getStartTime(), swimSegment.getSwiping(), swimSegment.getSecond(),
                            swimSegment.getDistance(), swimSegment.getCalories(), swimSegment.getSwimType(),
                            swimSegment.getPoolLength(), swimSegment.getLap(), swimSegment.getIsContinue(), false);

                    temp.setLap(1L);

                    // A continued segment is merged into the head of its list, which is the most
                    // recent non-continued segment, because segments arrive in ascending start
                    // order and each new one is inserted at index 0. Example: with a base of 25,
                    // three segments flagged 0, 1, 1 become one entry of 75 with 3 laps and the
                    // seconds summed. A continued segment with nothing before it starts a new
                    // entry.
                    if (temp.getIsContinue().longValue() == 1) {
                        if (retList.size() > 0) {
                            SwimSegmentPeriod segmentPrev = retList.get(0);
                            segmentPrev.setSwiping(segmentPrev.getSwiping() + temp.getSwiping());
                            segmentPrev.setCalories(segmentPrev.getCalories() + temp.getCalories());
                            segmentPrev.setDistance(segmentPrev.getDistance() + temp.getDistance());
                            segmentPrev.setSecond(segmentPrev.getSecond() + temp.getSecond());
                            segmentPrev.setLap(segmentPrev.getLap() + 1);
                        } else {
                            retList.add(temp);
                        }
                    } else {
                        retList.add(0, temp);
                    }
                }
            }

            List<SwimDataBest> updateBestTimes = new ArrayList<>();

            for (Long swimType : swimMap.keySet()) {

                /*遍历最快时间*/
                Map<Long, SwimSegmentPeriod> distanceBest = new HashMap<>();

                for (SwimSegmentPeriod segmentPeriod : swimMap.get(swimType)) {

                    /*只统计标准泳程*/
                    if (SwimDistanceDataSource.getInstance().isValidDistance(Enums.SwimMenuItem.getType(swimType.intValue()),
                            Common.CurrentAccount.getIsMale(), segmentPeriod.getDistance().intValue())) {
                        // A null or zero time cannot be a best, so it is skipped.
                        if (segmentPeriod.getSecond() == null || segmentPeriod.getSecond() == 0) {
                            continue;
                        }
                        if (distanceBest.containsKey(segmentPeriod.getDistance())) {
                            if (segmentPeriod.getSecond() < distanceBest.get(segmentPeriod.getDistance()).getSecond()) {
                                distanceBest.put(segmentPeriod.getDistance(), segmentPeriod);
                            }
                        } else {
                            distanceBest.put(segmentPeriod.getDistance(), segmentPeriod);
                        }
                    }
                }

                for (Long distance : distanceBest.keySet()) {
                    SwimSegmentPeriod segmentPeriod = distanceBest.get(distance);
                    Long swimSec = distanceBest.get(distance).getSecond();
                    SwimDataBest swimDataBest = Common.SwimDataBestDB.newInstance(distance, swimType);
                    // A null or zero stored second is treated as having no previous best, so every
                    // field is filled in.
                    if (swimDataBest.getSecond() == null || swimDataBest.getSecond().intValue() == 0) {
                        swimDataBest.setAccount(Common.CurrentAccount.getId());
                        swimDataBest.setDistance(distance);
                        swimDataBest.setSwimType(swimType);
                        swimDataBest.setSecond(swimSec);
                        swimDataBest.setTimeDay(Common.truncateTime(segmentPeriod.getStartTime()));
                        swimDataBest.setSync(false);
                        updateBestTimes.add(swimDataBest);
                    } else {
                        // The best is replaced only when the new time is strictly faster, so a tie
                        // keeps the earlier day.
                        if (swimDataBest.getSecond().intValue() > swimSec.intValue()) {
                            swimDataBest.setSecond(swimSec);
                            swimDataBest.setTimeDay(Common.truncateTime(segmentPeriod.getStartTime()));
                            swimDataBest.setSync(false);
                            updateBestTimes.add(swimDataBest);
                        }
                    }
                }
            }

            if (updateBestTimes.size() > 0) {
                Common.SwimDataBestDB.insertOrReplaceInTx(updateBestTimes);
            }
        }
    }

    /**
     * Orders dates ascending. Comparing the values instead of subtracting them avoids long-to-int
     * overflow. Elements that are not Dates throw ClassCastException.
     */
    class DateSortAscComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            java.util.Date s1 = (java.util.Date) o1;
            java.util.Date s2 = (java.util.Date) o2;
            return s1.getTime() > s2.getTime() ? 1 : (s1.getTime() == s2.getTime() ? 0 : -1);
        }
    }
}
