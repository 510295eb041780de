/*
 * Checks how stored walk, run, swim and sleep rows turn into the numbers, remarks and chart bars
 * the main screen shows. Most tests pass DataViewsUser.openMainScreen a runnable that writes rows
 * for the signed-in account. They then read text views and chart entries of the fragment on
 * screen, stepping back through days with the previous-date button and switching types through the
 * toolbar drop-down. Row times are set relative to today's midnight through day and at, so the
 * expectations hold on any run date.
 */
package com.lanralio.freebee;

import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalData;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.fragments.MainActivityFragment;
import com.lanralio.freebee.fragments.MainSleepChartFragment;
import com.lanralio.freebee.fragments.MainSleepFragment;
import com.lanralio.freebee.fragments.MainSwimChartFragment;
import com.lanralio.freebee.fragments.MainWalkFragment;
import com.lanralio.freebee.util.FormatHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static com.lanralio.freebee.DataViewsUser.HOUR;
import static com.lanralio.freebee.DataViewsUser.at;
import static com.lanralio.freebee.DataViewsUser.chooseType;
import static com.lanralio.freebee.DataViewsUser.day;
import static com.lanralio.freebee.DataViewsUser.entries;
import static com.lanralio.freebee.DataViewsUser.shown;
import static com.lanralio.freebee.DataViewsUser.swipeTo;
import static com.lanralio.freebee.DataViewsUser.tap;
import static com.lanralio.freebee.DataViewsUser.text;
import static org.junit.Assert.assertEquals;

/** The rules the data views rest on: goal percentages, units, and the day and week bounds. */
@RunWith(RobolectricTestRunner.class)
public class DataViewRulesTest {
    /**
     * Runs after every test, even the one that opens no screen, so one test's screens stop
     * reacting before the next test starts.
     */
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    private static long account() {
        // Only usable inside a records runnable: openMainScreen runs it after saveAndLogIn and
        // sets Common.CurrentAccount back to null right after it.
        return Common.CurrentAccount.getId();
    }

    /** A day's walk as the sync leaves it: the reading at 01:00 and the day row. */
    private static void walk(int k, long seconds) {
        // The seconds value is stored as both step count and duration, with burned and distance
        // zero, so walk(3, 600) gives 600 steps and 10 walk minutes three days back, read at
        // 01:00.
        Common.WalkDataDB.insert(new WalkData(at(k, HOUR), account(), seconds, 0L, 0f, seconds, false, false, null));
        // The day row carries the same totals under day(k)'s midnight.
        Common.WalkDataDayDB.insert(new WalkDataDay(account(), day(k), seconds, 0L, 0f, seconds, false, false, null));
    }

    private static void sleep(int k, long seconds) {
        // The interval starts at 23:00 the evening before day k and lasts the given seconds, so
        // sleep(1, 8 * 3600) runs 23:00 to 07:00 and ends on yesterday.
        Common.SleepIntervalDB.insert(new SleepIntervalData(account(), at(k, -HOUR), at(k, seconds * 1000 - HOUR), seconds,
                at(k, -HOUR), at(k, seconds * 1000 - HOUR), false, null));
        // Day row with the total seconds, no awake time and no awakenings.
        Common.SleepDataDailyDB.insert(new SleepDataDay(account(), day(k), seconds, 0L, 0L, false, null));
    }

    /**
     * Ordered percent, remark, sub-remark to match assertRating's arguments.
     */
    private static String[] rating(MainActivityFragment board) {
        return new String[]{text(board, R.id.text_value_percent), text(board, R.id.text_evaluate_remark),
                text(board, R.id.text_evaluate_subRemark)};
    }

    private static void assertRating(MainActivityFragment board, String percent, String remark, String subRemark) {
        // Joining the three texts makes a failed check print all three values at once rather than
        // only the first mismatch.
        assertEquals(percent + "|" + remark + "|" + subRemark, String.join("|", rating(board)));
    }

    @Test
    public void dashboardRatesActiveMinutesAgainstGoalsWithinRecordedDays() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(new Runnable() {
            @Override
            public void run() {
                // today a run longer than the walk; then a long walk, a half goal, a short walk,
                // and a day with sleep only
                walk(0, 1200);
                // The 1800 s duration matches the 06:00 to 06:30 window of the run below (1800000
                // ms).
                RunIntervalData runData = new RunIntervalData(account(), null, null, 3000L, 1800L, 4000L, 200L, false);
                // Stored before the run that links to it, which is stored next.
                Common.RunIntervalDataDB.insert(runData);
                RunInterval run = new RunInterval(account(), null, at(0, 6 * HOUR), at(0, 6 * HOUR + 1800000), false, null);
                run.setRunIntervalData(runData);
                Common.RunIntervalDB.insert(run);
                Common.RunDataDayDB.insert(new RunDataDay(account(), null, day(0), 3000L, 1800L, 4000L, 200L, false));
                // Day 1 has 120 walk minutes and 8 h of sleep, day 2 has 30 minutes and 5 h, day 3
                // has 10 minutes and no sleep, and day 4, the earliest rows, has no walk and 8 h.
                walk(1, 7200);
                sleep(1, 8 * 3600);
                walk(2, 1800);
                sleep(2, 5 * 3600);
                walk(3, 600);
                walk(4, 0);
                sleep(4, 8 * 3600);
            }
        });
        MainActivityFragment board = shown(main, MainActivityFragment.class);
        // Today is the newest day, so the next-date arrow is hidden from the start.
        assertEquals(View.GONE, board.getView().findViewById(R.id.img_next_date).getVisibility());
        // goals 60 min walk, 40 min run, 40 min swim; walk minutes count only beyond the run's
        assertRating(board, "75", "Good", "You did not sleep enough.");
        // Today's 1200 s walk is shorter than the 1800 s run, so no walk minutes remain and the
        // steps ring stays at 0, while the 75 above is 30 of the 40 run-goal minutes.
        assertEquals(0, ((com.lanralio.freebee.views.RoundProgressView) board.getView().findViewById(R.id.roundProgressView_steps)).getProgress());
        tap(board, R.id.but_prev_date);
        // 120 walk minutes against a 60-minute goal still yield 100, not 200.
        assertRating(board, "100", "Excellent", "Goal reached. Well done!");
        tap(board, R.id.but_prev_date);
        assertRating(board, "50", "", "You are halfway there. Keep moving!");
        tap(board, R.id.but_prev_date);
        // 10 of 60 minutes is 16.7, and the expected "16" drops the fraction.
        assertRating(board, "16", "Poor", "You did not sleep enough.");
        tap(board, R.id.but_prev_date);
        // No walk and no run give 0 and two empty remarks, even with 8 h of sleep recorded.
        assertRating(board, "0", "", "");
        // the first recorded day is the lower bound
        assertEquals(View.GONE, board.getView().findViewById(R.id.img_prev_date).getVisibility());
        // A further tap past the bound must leave the shown date on day(4).
        tap(board, R.id.but_prev_date);
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(day(4)),
                text(board, R.id.text_date));
    }

    @Test
    public void distancesFollowTheAccountUnits() {
        // The fresh account is made current without being stored, since the formatter output
        // follows Common.CurrentAccount's unit and the change below acts on that same object.
        Account account = Common.AccountTableDefault.newInstance();
        Common.CurrentAccount = account;
        // With the default unit, values stay metric, so 25 m converts to 25.
        assertEquals("3.00 km", FormatHelper.formatDistance(3.0));
        assertEquals("100m", FormatHelper.formatSwimDistance(100));
        assertEquals(25.0, FormatHelper.convertDistanceFromMeter(25), 0);
        account.setLengthUnit(Common.AccountTableDefault.UNIT_FEET);
        // After the switch to feet, the same inputs come out in miles and feet, so 100 m becomes
        // 328 ft and 25 m becomes 82.
        assertEquals("1.87 mile", FormatHelper.formatDistance(3.0));
        assertEquals("328ft", FormatHelper.formatSwimDistance(100));
        assertEquals(82.0, FormatHelper.convertDistanceFromMeter(25), 0);
        assertEquals(3.12, FormatHelper.convertDistanceFromKillometer(5), 0);
        // times: hours and minutes from an hour up, else minutes and seconds
        assertEquals("1h 2m", FormatHelper.formatTime(3725));
        // 3725 s is 1 h 2 min 5 s, and the seconds are dropped above; 125 s is 2 min 5 s.
        assertEquals("2m 5s", FormatHelper.formatTime(125));
    }

    @Test
    public void aReadingAtMidnightAndANightEndingTodayBelongToTheirDays() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(new Runnable() {
            @Override
            public void run() {
                // running totals at 22:00 and 23:00 yesterday and at midnight, which closes yesterday
                long[] totals = {100, 300, 600};
                for (int i = 0; i < 3; i++) {
                    // (i - 2) * HOUR puts the readings at 22:00 and 23:00 yesterday and 00:00
                    // today.
                    Common.WalkDataDB.insert(new WalkData(at(0, (i - 2) * HOUR), account(), totals[i], 0L, 0f, 0L, false, false, null));
                }
                // Midnight minus an hour truncates to yesterday, so the 600-step day row belongs
                // to the day the midnight reading closes.
                Common.WalkDataDayDB.insert(new WalkDataDay(account(), Common.truncateTime(new Date(at(0, 0).getTime() - HOUR)),
                        600L, 0L, 0f, 0L, false, false, null));
                // This night runs 23:00 yesterday to 06:00 today; the other is two days back,
                // which leaves yesterday with none.
                sleep(0, 7 * 3600);
                sleep(2, 6 * 3600);
            }
        });
        chooseType(main, R.id.layout_main_activity_menu_step);
        MainWalkFragment walk = shown(main, MainWalkFragment.class);
        // No reading falls after midnight today, so today shows 0 steps and an empty first hour.
        assertEquals("0 steps", text(walk, R.id.text_performance_step));
        assertEquals(0f, entries(walk, R.id.barChart).get(0).getVal(), 0);
        tap(walk, R.id.but_prev_date);
        assertEquals("600 steps", text(walk, R.id.text_performance_step));
        List<? extends Entry> hours = entries(walk, R.id.barChart);
        // Each bar holds the growth of the running total up to the reading that ends its hour: 100
        // for 21:00 to 22:00, 300 - 100 = 200 for 22:00 to 23:00, and 600 - 300 = 300 for 23:00 to
        // midnight.
        assertEquals(100f, hours.get(21).getVal(), 0);
        assertEquals(200f, hours.get(22).getVal(), 0);
        assertEquals(300f, hours.get(23).getVal(), 0);

        // 22:00 yesterday to 05:00 today is today's night, not yesterday's
        chooseType(main, R.id.layout_main_activity_menu_sleep);
        MainSleepFragment sleep = shown(main, MainSleepFragment.class);
        assertEquals("7h 0m", text(sleep, R.id.text_performance_sleep_time));
        tap(sleep, R.id.but_prev_date);
        // No night ends yesterday, so its time shows as zero.
        assertEquals("0m 0s", text(sleep, R.id.text_performance_sleep_time));
        // A day's end is taken as 23:59:00, one minute before the next midnight.
        assertEquals(new Date(day(0).getTime() - 60000), Common.truncateTimeEndDay(new Date(day(0).getTime() - HOUR)));
    }

    @Test
    public void weekChartHoldsTheSevenDaysEndingToday() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(new Runnable() {
            @Override
            public void run() {
                // Pairs of {days back, laps}: 4 laps today, 3 six days back, and 9 seven days
                // back, one day outside a seven-day window.
                long[][] swims = {{0, 4}, {6, 3}, {7, 9}};
                for (long[] swim : swims) {
                    int k = (int) swim[0];
                    Common.SwimIntervalDB.insert(new SwimPeriod(account(), null, at(k, 7 * HOUR), at(k, 8 * HOUR),
                            0L, 600L, swim[1] * 25, 0L, swim[1], false));
                    Common.SwimDataDayDB.insert(new SwimDataDay(account(), null, day(k), 0L, 300L, swim[1] * 25, 0L, swim[1], 600L, false));
                }
            }
        });
        chooseType(main, R.id.layout_main_activity_menu_swim);
        // Page 1 of the pager holds the swim charts.
        swipeTo(main, 1);
        MainSwimChartFragment charts = shown(main, MainSwimChartFragment.class);
        List<? extends Entry> week = entries(charts, R.id.lapcount_chart);
        // Seven bars run oldest first, so index 0 is six days back and index 6 is today.
        assertEquals(7, week.size());
        assertEquals(3f, week.get(0).getVal(), 0);
        assertEquals(4f, week.get(6).getVal(), 0);
        float total = 0;
        for (Entry e : week) {
            total += e.getVal();
        }
        // A total of 7 shows the 9 laps of seven days back are left out, and the 3.5 average below
        // is shown without its fraction.
        assertEquals(7f, total, 0);
        // the average is over the days swum in the week: (3 + 4) / 2
        assertEquals("3", text(charts, R.id.text_lapcount_content));
    }

    @Test
    public void aNightSplitInTwoCountsItsAwakeningsOnce() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(new Runnable() {
            @Override
            public void run() {
                // The night breaks at 01:50 and resumes at 02:10 (110 and 130 minutes past
                // midnight), which leaves a 20-minute gap.
                Date[][] parts = {{at(0, -HOUR), at(0, 110 * 60000)}, {at(0, 130 * 60000), at(0, 6 * HOUR)}};
                long total = 0;
                for (Date[] part : parts) {
                    // The parts last 10200 s and 13800 s, 24000 s in all.
                    long seconds = (part[1].getTime() - part[0].getTime()) / 1000;
                    total += seconds;
                    Common.SleepIntervalDB.insert(new SleepIntervalData(account(), part[0], part[1], seconds, part[0], part[1], false, null));
                }
                // Hourly rows run from 23:00 to 05:00, and only the 00:00 hour holds the 600 awake
                // seconds and the single awakening.
                for (int h = -1; h < 6; h++) {
                    Common.SleepDataDB.insert(new SleepData(account(), at(0, h * HOUR), h == 0 ? 600L : 0L, h == 0 ? 1L : 0L, 0, false, null));
                }
                Common.SleepDataDailyDB.insert(new SleepDataDay(account(), day(0), total, 600L, 1L, false, null));
            }
        });
        chooseType(main, R.id.layout_main_activity_menu_sleep);
        MainSleepFragment night = shown(main, MainSleepFragment.class);
        // 23:00-01:50 and 02:10-06:00: 6 h 40 min asleep, 10 min of it awake
        assertEquals("6h 40m", text(night, R.id.text_performance_sleep_time));
        // 24000 - 600 = 23400 s of deep sleep; the 20-minute gap between the parts is not
        // subtracted again.
        assertEquals("6h 30m", text(night, R.id.text_performance_deep_sleep));
        swipeTo(main, 1);
        MainSleepChartFragment charts = shown(main, MainSleepChartFragment.class);
        // Index 6 is today in the week chart and holds the same 23400 s.
        assertEquals(23400f, entries(charts, R.id.deep_sleep_chart).get(6).getVal(), 0);
        assertEquals("6h 30m", text(charts, R.id.text_deep_sleep_content));
    }
}
