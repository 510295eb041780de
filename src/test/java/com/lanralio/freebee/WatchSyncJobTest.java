/*
 * Checks that opening the main screen with a watch bound to the signed-in account pulls the
 * watch's walking, sleep, run and swim records into the database, and that the sync link shuts
 * down after itself. The @Before method stores and logs in an account whose product id is the
 * address of the watch registered with Watch.put, which the Watch shadows in @Config answer for.
 * It then loads that watch with a day of records placed by at() relative to yesterday's midnight.
 * Most tests open MainActivity and wait for the drawer's battery text, which appears once the sync
 * ends, before reading the Common DAO tables. Two tests reach private members of
 * BluetoothRefreshThread by reflection.
 */
package com.lanralio.freebee;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepDataDayDao;
import com.lanralio.freebee.dao.SwimDataBest;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.watch.Watch;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity syncs the bound watch's records into the database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class WatchSyncJobTest {
    // Used both as the account's product id and as the registered watch's address, which is what
    // ties the account to this watch.
    private static final String ADDRESS = "C0:FF:EE:00:00:09";
    // Yesterday truncated with Common.truncateTime, the same Date the day tables are queried by.
    // Every record time is an offset from it through at().
    private final Date yesterday = Common.truncateTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
    private Watch watch;

    // Runs before each test, so every test starts from this account and this watch's records.
    @Before
    public void boundWatch() {
        // The shadow adapter is switched on so the app finds Bluetooth available.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Account account = Common.AccountTableDefault.newInstance();
        account.setName("Sync Tester");
        account.setEmail("sync@example.com");
        account.setPassword("secret");
        account.setHeight(180);
        account.setWeight(75);
        // Adds -262800 hours (30 years of 365 days) to yesterday, giving a birthday about thirty
        // years back.
        account.setBirthday(at(-30 * 365 * 24, 0));
        account.setProductUUid(ADDRESS);
        account.setInstallTime(yesterday);
        // Inserting first gives the account its id before Common.login makes it the current one.
        Common.AccountDB.insert(account);
        Common.login(account);
        // The 35 is the battery level the sync reads back; it is asserted as the "35%" drawer text
        // and as the stored BATTERY_VALUE.
        watch = Watch.put("Reflex_T9", ADDRESS, 35, "reflex-v12");
        // yesterday: two walking hours (the second ends at midnight), a night, a run, a swim of four laps
        watch.hour(at(10, 0), 1000, 600, 40, 800).hour(at(23, 0), 500, 300, 20, 400)
                .hour(Common.truncateMinute(new Date()), 300, 200, 10, 250)
                .sleep(at(1, 0), at(6, 0), 17400).awake(at(3, 0), 2, 600, 1)
                .run(at(7, 0), at(7, 40), 4000, 2400, 5000, 300);
        // The swim runs 18:00 to 18:20, the 1200 s in-water time. The four 25s add up to the 100 m
        // day distance, and the 30, 32, 31 and 33 add up to the 126 s the day and best records
        // hold.
        watch.swim(at(18, 0), at(18, 20)).lap(at(18, 0), 0, 25, 20, 30, 25, 5, false)
                .lap(at(18, 1), 0, 25, 22, 32, 25, 5, true).lap(at(18, 2), 0, 25, 21, 31, 25, 5, true)
                .lap(at(18, 3), 0, 25, 23, 33, 25, 5, true);
    }

    /** Yesterday at hour:minute. */
    private Date at(int hour, int minute) {
        // Starts from yesterday's midnight and adds hours, then minutes. For example, at(7, 40) is
        // yesterday 07:40, and a negative hour count moves the date backwards.
        Calendar c = Calendar.getInstance();
        c.setTime(yesterday);
        c.add(Calendar.HOUR_OF_DAY, hour);
        c.add(Calendar.MINUTE, minute);
        return c.getTime();
    }

    /** Opens the main screen and waits for the -10 that ends the sync (it shows a low battery). */
    private void syncedMainScreen() throws InterruptedException {
        // setup() creates, starts and resumes the activity, and resuming is what sets the sync
        // going.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView battery = (TextView) main.findViewById(R.id.text_drawer_power_text);
        // Polls for up to 60000 ms, because the battery text stays empty until the sync has read
        // the watch.
        Watch.runUntil(() -> battery.getText().length() > 0, 60000);
        assertEquals("35%", battery.getText().toString());
        assertEquals(View.VISIBLE, battery.getVisibility());
        // The last dialog, the sync's progress, must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void syncStoresTheWatchRecords() throws Exception {
        syncedMainScreen();

        // The battery level is also kept in the preferences file named after app_name. A -1 here
        // would mean it was never written.
        assertEquals(35, RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.app_name), Context.MODE_PRIVATE).getInt("BATTERY_VALUE", -1));
        // The account's height of 180 reached the watch in its basic data.
        assertEquals(180, watch.basicData[1]);
        // walking: the hour ending at midnight counts for yesterday, the day total is the last hour's
        WalkDataDay walkYesterday = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Time.eq(yesterday)).unique();
        // 1500 is 1000 + 500 steps and 60 is 40 + 20 burned from yesterday's two hours. The 800 +
        // 400 of the last hour argument are stored as 1.2.
        assertEquals(1500L, (long) walkYesterday.getSteps());
        assertEquals(60L, (long) walkYesterday.getBurned());
        assertEquals(1.2f, walkYesterday.getDistance(), 0.001f);
        WalkDataDay walkToday = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Time.eq(Common.truncateTime(new Date()))).unique();
        // Today's row holds only the hour at the current minute, given 300 steps.
        assertEquals(300L, (long) walkToday.getSteps());
        // sleep
        SleepDataDay night = Common.SleepDataDailyDB.queryBuilder().where(SleepDataDayDao.Properties.TimeDay.eq(yesterday)).unique();
        // 17400 comes from sleep(); the awake count 2 and its 600 s come from awake().
        assertEquals(17400L, (long) night.getSleepTimeSec());
        assertEquals(2L, (long) night.getAwakenedCount());
        assertEquals(600L, (long) night.getAwakenedTimeSec());
        // run
        List<RunInterval> runs = Common.RunIntervalDB.loadAll();
        assertEquals(1, runs.size());
        // The single run ends at 07:40, and its 4000 steps and its day's 5000 m are the values
        // given to run().
        assertEquals(at(7, 40), runs.get(0).getEndTime());
        assertEquals(4000L, (long) runs.get(0).getRunIntervalData().getSteps());
        RunDataDay runDay = Common.RunDataDayDB.queryBuilder().where(RunDataDayDao.Properties.TimeDay.eq(yesterday)).unique();
        assertEquals(5000L, (long) runDay.getDistanceMeter());
        // swim, its laps and the best 100 m freestyle
        List<SwimPeriod> swims = Common.SwimIntervalDB.loadAll();
        // One swim period with four laps, each lap kept as its own segment row.
        assertEquals(1, swims.size());
        assertEquals(4L, (long) swims.get(0).getLap());
        assertEquals(4, Common.SwimSegmentIntervaDB.loadAll().size());
        SwimDataDay swimDay = Common.SwimDataDayDB.queryBuilder().where(SwimDataDayDao.Properties.TimeDay.eq(yesterday)).unique();
        assertEquals(100L, (long) swimDay.getDistance());
        assertEquals(126L, (long) swimDay.getSecond());
        assertEquals(1200L, (long) swimDay.getInWaterTime());
        List<SwimDataBest> best = Common.SwimDataBestDB.loadAll();
        assertEquals(1, best.size());
        assertEquals(100L, (long) best.get(0).getDistance());
        assertEquals(126L, (long) best.get(0).getSecond());
        // The refresh flag is cleared once the sync is over.
        assertFalse(BluetoothRefreshThread.isRefreshing());
    }

    @Test
    public void repliesFailingValidationAreDroppedAndTheSyncGoesOn() throws Exception {
        // the sleep record and the run index come back with a wrong check sum
        watch.garbleNext(0x4c).garbleNext(0x50);
        // The sync still has to finish and show the battery despite the two garbled replies.
        syncedMainScreen();

        // The sleep interval and the day summary built from it are both absent, and so is the run,
        // while the swim read afterwards is still stored.
        assertEquals(0, Common.SleepIntervalDB.loadAll().size());
        assertNull(Common.SleepDataDailyDB.queryBuilder().where(SleepDataDayDao.Properties.TimeDay.eq(yesterday)).unique());
        assertEquals(0, Common.RunIntervalDB.loadAll().size());
        assertEquals(1, Common.SwimIntervalDB.loadAll().size());
    }

    /** The sync's link, once ended, lets its watchdog thread go. */
    @Test
    public void anEndedSyncLetsItsWatchdogThreadGo() throws Exception {
        // Opens the screen directly, because this test waits on the link threads rather than on
        // the dialog.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView battery = (TextView) main.findViewById(R.id.text_drawer_power_text);
        Set<Thread> links = new HashSet<>();
        // Threads are added on each poll and never removed, so a link that no longer shows in
        // linksOnTheBus is still checked. The wait ends once the battery shows and every link seen
        // has stopped running.
        Watch.runUntil(() -> {
            links.addAll(AppUser.linksOnTheBus());
            return battery.getText().length() > 0 && !links.isEmpty() && links.stream().noneMatch(Thread::isAlive);
        }, 60000);
        // Reads the private watchdog executor off each link by reflection; field get throws if a
        // link is not a BluetoothRefreshThread.
        Field watchdogs = BluetoothRefreshThread.class.getDeclaredField("mKillerExecutor");
        watchdogs.setAccessible(true);
        for (Thread link : links) {
            final ExecutorService watchdog = (ExecutorService) watchdogs.get(link);
            // isTerminated turns true only after the executor is shut down and its tasks have
            // ended; each link gets up to 5000 ms.
            Watch.runUntil(watchdog::isTerminated, 5000);
        }
    }

    /** A record carries no year: the app takes the current one, or last year's for a later month. */
    @Test
    public void aRecordDatedInALaterMonthIsFromLastYear() throws Exception {
        // Builds a thread only to call its private fixTimeForYearOver on a Date; it is not
        // started.
        BluetoothRefreshThread thread = BluetoothRefreshThread.create(null, null, RuntimeEnvironment.getApplication(), BluetoothMainService.BleLinkType.RefreshMainboard);
        Method fix = BluetoothRefreshThread.class.getDeclaredMethod("fixTimeForYearOver", Date.class);
        fix.setAccessible(true);
        Calendar now = Calendar.getInstance();
        // For each month a record dated the 1st at 12:00 of this year goes through the fix. If it
        // is now March, April to December come back with last year, while January to March keep
        // this year and every month stays unchanged.
        for (int month = Calendar.JANUARY; month <= Calendar.DECEMBER; month++) {
            Calendar record = Calendar.getInstance();
            // clear() zeroes seconds and milliseconds, so only the fields set next count.
            record.clear();
            record.set(now.get(Calendar.YEAR), month, 1, 12, 0);
            Calendar fixed = Calendar.getInstance();
            fixed.setTime((Date) fix.invoke(thread, record.getTime()));
            assertEquals(month > now.get(Calendar.MONTH) ? now.get(Calendar.YEAR) - 1 : now.get(Calendar.YEAR), fixed.get(Calendar.YEAR));
            assertEquals(month, fixed.get(Calendar.MONTH));
        }
        // Takes the thread off the default EventBus so it gets no events in later tests.
        EventBus.getDefault().unregister(thread);
    }
}
