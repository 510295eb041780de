/*
 * Checks ProfileManager sync and the kii data access objects against the cloud backend under
 * Robolectric, with every user created by CloudUser.signUp. One test fills each local table,
 * syncs, wipes the database as if on a new device, logs in again, and expects the next sync to
 * restore identical rows. Other tests check that a second walk sync keeps the hours already sent,
 * that the world swim board ranks bests by time, and that a firmware check picks the highest
 * version code. The rows helper flattens every table into sorted id-free strings, so two databases
 * can be compared with a single list equality.
 */
package com.lanralio.freebee.user;

import android.content.Context;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalData;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SwimDataBest;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimPeriod;
import com.lanralio.freebee.dao.SwimSegmentPeriod;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dfu.utility.FileHelper;
import com.lanralio.freebee.kii.dao.KiiSwimDataBestDao;
import com.lanralio.freebee.kii.dao.KiiWalkDataDao;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.UserSwimDataBest;
import com.lanralio.freebee.kii.model.UserSwimDataBestStaticsDataSource;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;

import de.greenrobot.dao.AbstractDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.lanralio.freebee.user.CloudUser.call;
import static com.lanralio.freebee.user.CloudUser.signUp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** At the ProfileManager / kii dao level: sync, firmware check, leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * One hour in milliseconds, used to place rows at fixed hours after the truncated day start.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void syncUploadsEveryDataSetAndANewDeviceGetsThemBack() throws Exception {
        Account account = signUp("cat@example.com", "secret1", "Cat");
        long id = account.getId();
        // Three days back, cut to the start of the day; start and end below fall 9 and 10 hours
        // after it.
        Date day = Common.truncateTime(new Date(System.currentTimeMillis() - 3 * 24 * HOUR));
        Date start = new Date(day.getTime() + 9 * HOUR);
        Date end = new Date(day.getTime() + 10 * HOUR);
        // Every row is inserted with sync false, so the first sync has all of them to upload and
        // the check for "sync=false" can prove that each one was marked.
        Common.WalkDataDB.insert(new WalkData(start, id, 812L, 40L, 0.6f, 15L, false, false, null));
        Common.WalkDataDB.insert(new WalkData(end, id, 1200L, 61L, 0.9f, 22L, false, false, null));
        Common.WalkDataDayDB.insert(new WalkDataDay(id, day, 2012L, 101L, 1.5f, 37L, false, false, null));
        Common.SleepDataDB.insert(new SleepData(id, new Date(day.getTime() + 2 * HOUR), 300L, 2L, 1, false, null));
        Common.SleepDataDailyDB.insert(new SleepDataDay(id, day, 25200L, 900L, 3L, false, null));
        Common.SleepIntervalDB.insert(new SleepIntervalData(id, new Date(day.getTime() - 2 * HOUR),
                new Date(day.getTime() + 6 * HOUR), 27000L, new Date(day.getTime() + HOUR), new Date(day.getTime() + 2 * HOUR), false, null));
        Common.RunDataDayDB.insert(new RunDataDay(id, null, day, 3000L, 1500L, 4200L, 260L, false));
        // The interval data row is inserted before the interval, so it has an id when
        // setRunIntervalData links the two.
        RunIntervalData runData = new RunIntervalData(id, null, null, 3000L, 1500L, 4200L, 260L, false);
        Common.RunIntervalDataDB.insert(runData);
        RunInterval run = new RunInterval(id, null, start, end, false, null);
        run.setRunIntervalData(runData);
        Common.RunIntervalDB.insert(run);
        // The swim period is inserted first, because the segment needs swim.getId() as its parent
        // key.
        SwimPeriod swim = new SwimPeriod(id, null, end, new Date(end.getTime() + HOUR), 96L, 1800L, 1000L, 320L, 20L, false);
        Common.SwimIntervalDB.insert(swim);
        Common.SwimSegmentIntervaDB.insert(new SwimSegmentPeriod(id, null, swim.getId(), end, 96L, 1800L, 1000L, 320L, 0L, 50L, 20L, 0L, false));
        Common.SwimDataDayDB.insert(new SwimDataDay(id, null, day, 96L, 1800L, 1000L, 320L, 20L, 3600L, false));
        Common.SwimDataBestDB.insert(new SwimDataBest(id, null, 100L, 0L, 95L, false, day));

        KiiResult first = call(h -> new ProfileManager().syncKiiData(h));
        assertEquals(KiiErrorType.Success.getValue(), first.getErrorCode());
        List<String> local = rows();
        // The 12 rows are 2 walk, 1 walk-day, 1 sleep, 1 sleep-day, 1 sleep-interval, 1 run-day, 1
        // run, 1 swim, 1 swim-segment, 1 swim-day and 1 swim-best; the list's text is the failure
        // message.
        assertEquals(local.toString(), 12, local.size());
        assertFalse(local.toString(), local.toString().contains("sync=false"));
        // The local account's last upload time must equal the long "lastUploadDate" stored on the
        // cloud user, defaulting to 0 if it is absent.
        assertEquals(Common.CurrentAccount.getLastUploadDate().getTime(),
                KiiUser.getCurrentUser().getLong("lastUploadDate", 0));

        // a new device: an empty database, then the e-mail login as LoginFragment stores it
        Common.logOut();
        // All 13 tables, the account table included, are emptied to mimic a device with no local
        // data.
        for (AbstractDao<?, ?> table : new AbstractDao<?, ?>[]{Common.AccountDB,
                Common.WalkDataDB, Common.WalkDataDayDB, Common.SleepDataDB, Common.SleepDataDailyDB,
                Common.SleepIntervalDB, Common.RunDataDayDB, Common.RunIntervalDB, Common.RunIntervalDataDB,
                Common.SwimIntervalDB, Common.SwimSegmentIntervaDB, Common.SwimDataDayDB, Common.SwimDataBestDB}) {
            table.deleteAll();
        }
        // These are the steps the login screen takes: a default install time is set, the account
        // row is inserted, and the account is made current before syncing.
        Account cloud = (Account) call(h -> new ProfileManager().getUserInfo("cat@example.com", "secret1", h)).getData();
        cloud.setInstallTime(Common.getDefaultInstallTime());
        Common.AccountDB.insert(cloud);
        Common.CurrentAccount = cloud;

        KiiResult second = call(h -> new ProfileManager().syncKiiData(h));
        // "Y" is the result this sync reports here, where cloud data was downloaded to an empty
        // database.
        assertEquals("Y", second.getData());
        // Because rows() leaves out ids, the downloaded rows can equal the originals even though
        // they got new ids, and their sync flags must match as well.
        assertEquals(local, rows());
        // local and cloud stamps are now equal: the next sync only uploads
        KiiResult third = call(h -> new ProfileManager().syncKiiData(h));
        assertEquals(KiiErrorType.Success.getValue(), third.getErrorCode());
        // With the local and cloud stamps equal, the sync succeeds and its data stays null, unlike
        // the "Y" above.
        assertNull(third.getData());
    }

    @Test
    public void aSecondWalkSyncKeepsTheHoursOfTheDaySentBefore() throws Exception {
        Account account = signUp("eve@example.com", "secret1", "Eve");
        long id = account.getId();
        Date day = Common.truncateTime(new Date(System.currentTimeMillis() - 3 * 24 * HOUR));
        KiiWalkDataDao dao = new KiiWalkDataDao(Common.kiiUser, account);
        // Two uploads for the same day, at 9 and 11 hours; after the database is wiped, the
        // download must return both rows, so the second upload must not drop the first hour.
        Common.WalkDataDB.insert(new WalkData(new Date(day.getTime() + 9 * HOUR), id, 812L, 40L, 0.6f, 15L, false, false, null));
        assertTrue(dao.syncDataToKii().isSuccess());
        Common.WalkDataDB.insert(new WalkData(new Date(day.getTime() + 11 * HOUR), id, 1200L, 61L, 0.9f, 22L, false, false, null));
        assertTrue(dao.syncDataToKii().isSuccess());

        Common.WalkDataDB.deleteAll();
        assertTrue(dao.syncDataFromKii().isSuccess());
        assertEquals(2, Common.WalkDataDB.loadAll().size());
    }

    @Test
    public void worldBoardRanksSwimBestsBySecond() throws Exception {
        Date day = Common.truncateTime(new Date());
        // Seven swimmers, one best each; the last, at 60 seconds, is both the slowest and the user
        // signed in when the board is requested.
        long[] seconds = {40, 35, 50, 30, 45, 38, 60};
        for (int i = 0; i < seconds.length; i++) {
            Account account = signUp("swimmer" + i + "@example.com", "secret1", "Swimmer " + i);
            // Every best uses distance 50 and swim type 0, so only that pair's list has entries.
            Common.SwimDataBestDB.insert(new SwimDataBest(account.getId(), null, 50L, 0L, seconds[i], false, day));
            assertTrue(new KiiSwimDataBestDao(Common.kiiUser, account).syncDataToKii().isSuccess());
        }

        // the slowest swimmer, signed in last, asks for the world board
        KiiResult board = call(h -> new ProfileManager().getSwimLeadershipBoardRankForWorld(h));
        List<UserSwimDataBest> freestyle50 = ((UserSwimDataBestStaticsDataSource) board.getData()).getSwimBestData(50L, 0L, true);
        StringBuilder ranked = new StringBuilder();
        for (UserSwimDataBest best : freestyle50) {
            // Each entry is written as rank:seconds, with " me" added for the current user, so one
            // string checks order, ranks and self-marking together.
            ranked.append(best.getRank()).append(':').append(best.getSecond()).append(best.isUserSelf() ? " me" : "").append(' ');
        }
        // The times sorted ascending are 30, 35, 38, 40, 45, 50, 60, and rank 7 belongs to swimmer
        // 6, the current user.
        assertEquals("1:30 2:35 3:38 4:40 5:45 6:50 7:60 me ", ranked.toString());
        // swimmer 3 swam 30 seconds, so that swimmer heads the board.
        assertEquals("swimmer3@example.com", freestyle50.get(0).getEmail());
        // No best was stored for distance 100, so that list is empty instead of null.
        assertTrue(((UserSwimDataBestStaticsDataSource) board.getData()).getSwimBestData(100L, 0L, true).isEmpty());
    }

    @Test
    public void firmwareCheckDownloadsTheNewestVersionCode() throws Exception {
        signUp("dan@example.com", "secret1", "Dan");
        // With the firmware bucket still empty, the check reports an invalid online version.
        assertEquals("check success,invalid online firmware version",
                call(h -> new ProfileManager().checkDfuFirmwareVersion(h)).getMessage());
        // Version 12 is uploaded first and 9 and 10 after it, so choosing it proves that the
        // choice goes by versionCode rather than by upload order.
        byte[] newest = firmware("fw_reflex_v12.hex", 12, "newest");
        firmware("fw_reflex_v09.hex", 9, "old");
        firmware("fw_reflex_v10.hex", 10, "older");

        KiiResult check = call(h -> new ProfileManager().checkDfuFirmwareVersion(h));
        assertEquals(check.getMessage(), "check success,downloaded", check.getMessage());
        assertEquals("fw_reflex_v12.hex", AppConfig.getInstance().getLastestFirmwareVersion().getFilePath());
        // The expected version string is not the file name itself; it is asserted as "reflex-v12".
        assertEquals("reflex-v12", AppConfig.getInstance().getLastestFirmwareVersion().getFileVersion());
        Context app = RuntimeEnvironment.getApplication();
        // The file saved on the device must match, byte for byte, the body uploaded for version
        // 12.
        assertArrayEquals(newest, Files.readAllBytes(FileHelper.getFirmwareFile(app, "fw_reflex_v12.hex").toPath()));

        // the same version again: nothing to download
        assertEquals("check success,not need update", call(h -> new ProfileManager().checkDfuFirmwareVersion(h)).getMessage());
    }

    /** Puts a firmware object with its file body into the application's firmware bucket. */
    private static byte[] firmware(String name, long code, String remark) throws Exception {
        KiiObject obj = Kii.bucket("firmware").object();
        obj.set("versionName", name);
        obj.set("versionCode", code);
        obj.set("remark", remark);
        // The body starts with ":10000000" and then holds the name and remark, so each firmware
        // file has distinct content for the byte comparison.
        byte[] body = (":10000000" + name + remark).getBytes("UTF-8");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), body);
        // The cache file is uploaded as the object's body, and the bytes are returned for the test
        // to compare later.
        obj.uploader(RuntimeEnvironment.getApplication(), file).transfer(null);
        return body;
    }

    /** Every data row, without ids, with the sync flag of each synced table's rows. */
    private static List<String> rows() {
        // Ids are left out of every string so that rows written by a new insert or a download
        // compare equal to the originals.
        List<String> rows = new ArrayList<>();
        for (WalkData w : Common.WalkDataDB.loadAll()) {
            rows.add("walk " + w.getTime().getTime() + " " + w.getSteps() + " " + w.getBurned() + " " + w.getDistance() + " " + w.getDuration() + " " + w.getIsTemp() + " sync=" + w.getSync());
        }
        for (WalkDataDay w : Common.WalkDataDayDB.loadAll()) {
            rows.add("walkDay " + w.getTime().getTime() + " " + w.getSteps() + " " + w.getBurned() + " " + w.getDistance() + " " + w.getDuration() + " sync=" + w.getSync());
        }
        for (SleepData s : Common.SleepDataDB.loadAll()) {
            rows.add("sleep " + s.getTimeHour().getTime() + " " + s.getAwakenedTimeSec() + " " + s.getAwakenedCount() + " " + s.getAwakenedStatics() + " sync=" + s.getSync());
        }
        for (SleepDataDay s : Common.SleepDataDailyDB.loadAll()) {
            rows.add("sleepDay " + s.getTimeDay().getTime() + " " + s.getSleepTimeSec() + " " + s.getAwakenedTimeSec() + " " + s.getAwakenedCount() + " sync=" + s.getSync());
        }
        for (SleepIntervalData s : Common.SleepIntervalDB.loadAll()) {
            rows.add("sleepInterval " + s.getStartTime().getTime() + " " + s.getEndTime().getTime() + " " + s.getSleepTimeSec()
                    + " " + s.getStartAwakenedHour().getTime() + " " + s.getEndAwakenedHour().getTime() + " sync=" + s.getSync());
        }
        for (RunDataDay r : Common.RunDataDayDB.loadAll()) {
            rows.add("runDay " + r.getTimeDay().getTime() + " " + r.getSteps() + " " + r.getDurationSec() + " " + r.getDistanceMeter() + " " + r.getBurned() + " sync=" + r.getSync());
        }
        for (RunInterval r : Common.RunIntervalDB.loadAll()) {
            // The run's numbers live in its linked data row, reached through the relation rather
            // than by a separate table query.
            RunIntervalData d = r.getRunIntervalData();
            rows.add("run " + r.getStartTime().getTime() + " " + r.getEndTime().getTime() + " " + d.getSteps() + " " + d.getDurationSec()
                    + " " + d.getDistanceMeter() + " " + d.getBurned() + " sync=" + r.getSync());
        }
        for (SwimPeriod s : Common.SwimIntervalDB.loadAll()) {
            rows.add("swim " + s.getStartTime().getTime() + " " + s.getEndTime().getTime() + " " + s.getSwiping() + " " + s.getSecond()
                    + " " + s.getDistance() + " " + s.getCalories() + " " + s.getLap() + " sync=" + s.getSync());
            // Segments are listed only under their swim period and carry no sync flag, so they do
            // not affect the "sync=false" check.
            for (SwimSegmentPeriod g : s.getSwimSegmentPeriodList()) {
                rows.add("swimSegment " + g.getStartTime().getTime() + " " + g.getSwiping() + " " + g.getSecond() + " " + g.getDistance()
                        + " " + g.getCalories() + " " + g.getSwimType() + " " + g.getPoolLength() + " " + g.getLap() + " " + g.getIsContinue());
            }
        }
        for (SwimDataDay s : Common.SwimDataDayDB.loadAll()) {
            rows.add("swimDay " + s.getTimeDay().getTime() + " " + s.getSwiping() + " " + s.getSecond() + " " + s.getDistance()
                    + " " + s.getCalories() + " " + s.getLap() + " " + s.getInWaterTime() + " sync=" + s.getSync());
        }
        for (SwimDataBest s : Common.SwimDataBestDB.loadAll()) {
            rows.add("swimBest " + s.getDistance() + " " + s.getSwimType() + " " + s.getSecond() + " " + s.getTimeDay().getTime() + " sync=" + s.getSync());
        }
        // Sorting removes any dependence on the order in which tables or loadAll return rows.
        Collections.sort(rows);
        return rows;
    }
}
