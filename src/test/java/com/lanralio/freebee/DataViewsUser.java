package com.lanralio.freebee;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelor.cloud.storage.KiiUser;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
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
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-up user with a bound watch who opens the app and lands on the main screen, and the
 * records of the last four days (index 0 today) as the watch sync writes them.
 */
class DataViewsUser {
    static final String WATCH = "C0:FF:EE:00:00:01";
    static final long HOUR = 3600000L;

    // walk: day totals at 03:00 (cumulative readings at 01:00, 02:00, 03:00 of a quarter, half, all)
    static final long[] WALK_STEPS = {4000, 3000, 9000, 2000};
    static final long[] WALK_SECONDS = {2100, 1800, 6000, 1200};
    // run: one run a day from 06:00
    static final long[] RUN_STEPS = {1400, 2800, 5600, 1900};
    static final long[] RUN_SECONDS = {600, 1200, 2400, 900};
    static final long[] RUN_METERS = {1500, 3000, 6000, 2000};
    static final long[] RUN_KCAL = {90, 180, 360, 120};
    // swim: freestyle laps of a 25 m pool from 07:00, one a minute
    static final long[][] LAP_SECONDS = {{45, 40, 50, 45}, {50, 50, 50, 50, 50, 50}, {50, 50, 50, 50, 50, 50, 50, 50}, {50, 50}};
    static final long LAP_STROKES = 20;
    static final long LAP_KCAL = 15;
    // sleep: 23:00 the evening before to 06:00, awake 10 min in the 02:00 hour of today
    static final long SLEEP_SECONDS = 7 * 3600;
    static final long AWAKE_SECONDS = 600;

    /** Midnight, k days before today. */
    static Date day(int k) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Common.truncateTime(new Date()));
        cal.add(Calendar.DATE, -k);
        return cal.getTime();
    }

    static Date at(int k, long millisFromMidnight) {
        return new Date(day(k).getTime() + millisFromMidnight);
    }

    /** Rows of walk, run, swim and sleep for today and the three days before, as the sync stores them. */
    static void insertRecords() {
        long account = Common.CurrentAccount.getId();
        for (int k = 0; k < 4; k++) {
            // hourly walk rows hold the day's running totals; the day row is the last reading
            WalkData last = null;
            for (int h = 1; h <= 3; h++) {
                long steps = WALK_STEPS[k] * (h == 3 ? 4 : h) / 4;
                long seconds = WALK_SECONDS[k] * (h == 3 ? 4 : h) / 4;
                last = new WalkData(at(k, h * HOUR), account, steps, steps / 20, steps * 0.00075f, seconds, false, false, null);
                Common.WalkDataDB.insertOrReplace(last);
            }
            Common.WalkDataDayDB.insertOrReplace(new WalkDataDay(account, Common.truncateTime(new Date(last.getTime().getTime() - HOUR)),
                    last.getSteps(), last.getBurned(), last.getDistance(), last.getDuration(), false, false, null));

            RunInterval run = new RunInterval();
            run.setAccount(account);
            run.setSync(false);
            run.setStartTime(at(k, 6 * HOUR));
            run.setEndTime(at(k, 6 * HOUR + RUN_SECONDS[k] * 1000));
            RunIntervalData runData = new RunIntervalData();
            runData.setAccount(account);
            runData.setSync(false);
            runData.setSteps(RUN_STEPS[k]);
            runData.setDurationSec(RUN_SECONDS[k]);
            runData.setDistanceMeter(RUN_METERS[k]);
            runData.setBurned(RUN_KCAL[k]);
            Common.RunIntervalDataDB.insert(runData);
            run.setRunIntervalData(runData);
            Common.RunIntervalDB.insert(run);
            runData.setRunInterval(run);
            Common.RunIntervalDataDB.update(runData);
            RunDataDay runDay = new RunDataDay();
            runDay.setAccount(account);
            runDay.setTimeDay(Common.truncateTime(run.getEndTime()));
            runDay.setSteps(RUN_STEPS[k]);
            runDay.setDurationSec(RUN_SECONDS[k]);
            runDay.setDistanceMeter(RUN_METERS[k]);
            runDay.setBurned(RUN_KCAL[k]);
            runDay.setSync(false);
            Common.RunDataDayDB.insertOrReplace(runDay);

            long laps = LAP_SECONDS[k].length;
            SwimPeriod period = new SwimPeriod(account, null, at(k, 7 * HOUR), at(k, 7 * HOUR + laps * 60000),
                    laps * LAP_STROKES, laps * 60, laps * 25, laps * LAP_KCAL, laps, false);
            period.setId(Common.SwimIntervalDB.insertOrReplace(period));
            long swimSeconds = 0;
            for (int i = 0; i < laps; i++) {
                Common.SwimSegmentIntervaDB.insertOrReplace(new SwimSegmentPeriod(account, null, period.getId(),
                        at(k, 7 * HOUR + i * 60000), LAP_STROKES, LAP_SECONDS[k][i], 25L, LAP_KCAL,
                        0L, 25L, (long) i + 1, i == 0 ? 0L : 1L, false));
                swimSeconds += LAP_SECONDS[k][i];
            }
            Common.SwimDataDayDB.insertOrReplace(new SwimDataDay(account, null, day(k), period.getSwiping(), swimSeconds,
                    period.getDistance(), period.getCalories(), period.getLap(), period.getSecond(), false));

            Date sleepStart = at(k, -HOUR);
            Date sleepEnd = at(k, 6 * HOUR);
            Common.SleepIntervalDB.insertOrReplace(new SleepIntervalData(account, sleepStart, sleepEnd, SLEEP_SECONDS,
                    sleepStart, sleepEnd, false, null));
            long awake = k == 0 ? AWAKE_SECONDS : 0;
            for (int h = -1; h < 6; h++) {
                boolean awakeHour = k == 0 && h == 2;
                Common.SleepDataDB.insertOrReplace(new SleepData(account, at(k, h * HOUR), awakeHour ? awake : 0L,
                        awakeHour ? 2L : 0L, awakeHour ? 0b11 : 0, false, null));
            }
            Common.SleepDataDailyDB.insertOrReplace(new SleepDataDay(account, day(k), SLEEP_SECONDS, awake, k == 0 ? 2L : 0L, false, null));
        }
    }

    /** The cloud user and the Account row a login leaves behind, then the app's start. */
    static MainActivity openMainScreen(boolean withRecords) throws Exception {
        return openMainScreen(withRecords ? new Runnable() {
            @Override
            public void run() {
                insertRecords();
            }
        } : null);
    }

    /** As above, with the rows the given sync pass writes for the signed-in account. */
    static MainActivity openMainScreen(Runnable records) throws Exception {
        // a new process: signed out, the shown day starts at today, ButterKnife takes clicks again
        AppUser.resetStatics();
        KiiUser cloudUser = AppUser.registerCloudUser("walker@example.com", "secret1");
        KiiUser.logOut();

        Account account = AppUser.boundAccount("Walker", "walker@example.com", "secret1", cloudUser.getAccessToken(), WATCH);
        account.setHeight(175);
        account.setWeight(70);
        account.setBirthday(new Date(0));
        AppUser.saveAndLogIn(account);
        if (records != null) {
            records.run();
        }
        Common.CurrentAccount = null;
        Common.kiiUser = null;

        ActivityController<EntryActivity> entryController = Robolectric.buildActivity(EntryActivity.class).setup();
        opened.add(entryController);
        ActivityController<MainActivity> mainController = AppUser.open(AppUser.afterSplash(entryController.get()), MainActivity.class);
        opened.add(mainController);
        AppUser.idle();
        return mainController.get();
    }

    /** The page or screen of this class the main screen shows. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static void tap(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the screen's animations run: they move on each frame drawn. */
    static void drawFrames(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /** Opens the type drop-down from the toolbar title and taps one of its rows. */
    static void chooseType(MainActivity main, int rowId) {
        main.findViewById(R.id.but_top_bar_collapse).performClick();
        PopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dropDown.isShowing());
        dropDown.getContentView().findViewById(rowId).performClick();
        idle();
        assertFalse(dropDown.isShowing());
    }

    static void drawerRow(MainActivity main, int position) {
        AppUser.tapRow((ListView) main.findViewById(R.id.list_drawer_menu), position);
        idle();
    }

    /** The entries of a chart's first data set. */
    static List<? extends Entry> entries(Fragment fragment, int chartId) {
        View chart = fragment.getView().findViewById(chartId);
        if (chart instanceof LineChart) {
            return ((LineChart) chart).getData().getDataSetByIndex(0).getYVals();
        }
        return ((BarChart) chart).getData().getDataSetByIndex(0).getYVals();
    }

    /** The page index of the shown pager in the main screen. */
    static void swipeTo(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(page);
        idle();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Ends the screens a test opened, so their event subscriptions do not reach the next test. */
    static void closeScreens() {
        AppUser.closeScreens(opened);
    }
}
