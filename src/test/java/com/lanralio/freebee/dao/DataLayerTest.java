/*
 * Exercises the greenDAO tables through the shared Common DAOs and through DaoMaster's open
 * helper. One test checks that every table exists, inserts an account with a day of walk, sleep,
 * run, swim and alarm rows, clears the session cache, and reads them back with day-window queries,
 * checking values and the links between rows. The other two build a schema-24 ACCOUNT table in a
 * separate database file, with or without the two swim reminder columns. They open it with
 * DaoMaster.DevOpenHelper and check that the old row survives and the newer columns read back with
 * values.
 */
package com.lanralio.freebee.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.util.alarm.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The greenDAO layer as App opens it (Common.*DB) and as the screens and the sync thread use it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One hour in milliseconds, 3,600,000; rows are placed at hour offsets from the day's
     * midnight.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void sessionStoresAndReadsRowsAsCallersDo() {
        // Lists the tables already in the database through sqlite_master; each TABLENAME below
        // must be among them.
        SQLiteDatabase db = Common.AccountDB.getDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        String[] expected = { AccountDao.TABLENAME, WalkDataDao.TABLENAME, WalkDataDayDao.TABLENAME, SleepDataDao.TABLENAME,
                SleepIntervalDataDao.TABLENAME, SleepDataDayDao.TABLENAME, RunIntervalDao.TABLENAME, RunIntervalDataDao.TABLENAME,
                RunDataDayDao.TABLENAME, SwimPeriodDao.TABLENAME, SwimSegmentPeriodDao.TABLENAME, SwimDataDayDao.TABLENAME,
                SwimDataBestDao.TABLENAME, DailyAlarmDataDao.TABLENAME, ScheduleAlarmDataDao.TABLENAME };
        for (String table : expected) {
            assertTrue(table, tables.contains(table));
        }

        Account account = Common.AccountTableDefault.newInstance();
        account.setName("Walker");
        account.setEmail("walker@example.com");
        account.setPassword("secret1");
        account.setHeight(172);
        account.setAccessToken("token-1");
        Common.AccountDB.insert(account);
        Common.CurrentAccount = account;
        // insert has filled in the generated key, which every later row uses as its account.
        long id = account.getId();

        Date day = Common.truncateTime(new Date());
        // hourly rows as the watch sync writes them: one inside the day, one on the next day
        Common.WalkDataDB.insertOrReplace(new WalkData(new Date(day.getTime() + 9 * HOUR), id, 1200L, 40L, 0.9f, 15L, false, false, null));
        Common.WalkDataDB.insertOrReplace(new WalkData(new Date(day.getTime() + 30 * HOUR), id, 99L, 1L, 0.1f, 1L, false, false, null));
        Common.WalkDataDayDB.insertOrReplace(new WalkDataDay(id, day, 1200L, 40L, 0.9f, 900L, false, false, null));
        // 01:00 to 06:00, stored as 5 * 3600 = 18000 s of sleep.
        Common.SleepIntervalDB.insertOrReplace(new SleepIntervalData(id, new Date(day.getTime() + HOUR), new Date(day.getTime() + 6 * HOUR),
                5 * 3600L, null, null, false, null));

        // The data row is inserted first so it has a key the interval can point to. The interval
        // is then inserted and the data updated with the back link, since each side needs the
        // other's id.
        RunIntervalData runData = new RunIntervalData(id, null, null, 800L, 600L, 1500L, 70L, false);
        RunInterval run = new RunInterval(id, null, new Date(day.getTime() + 7 * HOUR), new Date(day.getTime() + 7 * HOUR + 600000), false, null);
        Common.RunIntervalDataDB.insert(runData);
        run.setRunIntervalData(runData);
        Common.RunIntervalDB.insert(run);
        runData.setRunInterval(run);
        Common.RunIntervalDataDB.update(runData);

        SwimPeriod swim = new SwimPeriod(id, null, new Date(day.getTime() + 18 * HOUR), new Date(day.getTime() + 19 * HOUR), 300L, 1800L, 1000L, 250L, 20L, false);
        // insertOrReplace returns the new row id. It is kept on the swim so both segments can name
        // it as their parent.
        swim.setId(Common.SwimIntervalDB.insertOrReplace(swim));
        Common.SwimSegmentIntervaDB.insertOrReplace(new SwimSegmentPeriod(id, null, swim.getId(), new Date(day.getTime() + 18 * HOUR + 60000),
                20L, 45L, 50L, 12L, 0L, 25L, 2L, 0L, false));
        Common.SwimSegmentIntervaDB.insertOrReplace(new SwimSegmentPeriod(id, null, swim.getId(), new Date(day.getTime() + 18 * HOUR + 120000),
                22L, 50L, 50L, 13L, 1L, 25L, 2L, 1L, false));

        // Two alarms in groups 2 and 1, only the first enabled, read back later by group.
        Common.ScheduleAlarmDataDB.insertOrReplace(new ScheduleAlarmData(null, id, new Date(day.getTime() + 8 * HOUR), 2, true, "swim"));
        Common.ScheduleAlarmDataDB.insertOrReplace(new ScheduleAlarmData(null, id, new Date(day.getTime() + 6 * HOUR), 1, false, ""));

        // later reads come from the database, not from the session's cache
        ((DaoSession) Common.AccountDB.getSession()).clear();

        // After the cache clear this account is a fresh object loaded from the table.
        Account stored = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Id.eq(id)).unique();
        assertEquals("walker@example.com", stored.getEmail());
        assertEquals(Integer.valueOf(172), stored.getHeight());
        assertEquals("token-1", stored.getAccessToken());
        // Length unit, walk goal and product id were never set here, so these are the values
        // AccountTableDefault.newInstance or the column defaults give.
        assertEquals(Common.AccountTableDefault.UNIT_METER, stored.getLengthUnit());
        assertEquals(8000, stored.getWalkGoal());
        assertNull(stored.getProductUUid());

        // MainWalkFragment's day window: after midnight up to the next midnight
        List<WalkData> hours = Common.WalkDataDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(id))
                .where(WalkDataDao.Properties.Time.gt(day))
                .where(WalkDataDao.Properties.Time.le(new Date(day.getTime() + 24 * HOUR)))
                .orderAsc(WalkDataDao.Properties.Time).list();
        // gt(day) leaves out exactly midnight and le keeps the next midnight, so the 09:00 row is
        // in and the 30-hour row is out.
        assertEquals(1, hours.size());
        assertEquals(Long.valueOf(1200), hours.get(0).getSteps());
        assertEquals(0.9f, hours.get(0).getDistance(), 0.001f);
        WalkDataDay walkDay = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Account.eq(id))
                .where(WalkDataDayDao.Properties.Time.eq(day)).unique();
        // 900 comes from the day row, not from the hourly rows.
        assertEquals(Long.valueOf(900), walkDay.getDuration());

        SleepIntervalData sleep = Common.SleepIntervalDB.queryBuilder().where(SleepIntervalDataDao.Properties.Account.eq(id))
                .where(SleepIntervalDataDao.Properties.StartTime.between(day, Common.truncateTimeEndDay(day))).unique();
        // between is inclusive at both ends, from midnight to truncateTimeEndDay(day).
        assertEquals(Long.valueOf(5 * 3600), sleep.getSleepTimeSec());
        assertEquals(day.getTime() + 6 * HOUR, sleep.getEndTime().getTime());

        // MainActivityZoomFragment / the run day totals: interval by end time, then its data row
        List<RunInterval> runs = Common.RunIntervalDB.queryBuilder()
                .where(RunIntervalDao.Properties.Account.eq(id))
                .where(RunIntervalDao.Properties.EndTime.between(day, Common.truncateTimeEndDay(day)))
                .orderAsc(RunIntervalDao.Properties.StartTime).list();
        // The run ending at 07:10 is found by its end time. Its data row resolves from the
        // interval, and back again, after the cache clear.
        assertEquals(1, runs.size());
        assertEquals(Long.valueOf(800), runs.get(0).getRunIntervalData().getSteps());
        assertEquals(Long.valueOf(600), runs.get(0).getRunIntervalData().getDurationSec());
        assertEquals(runs.get(0).getId(), runs.get(0).getRunIntervalData().getRunInterval().getId());

        List<SwimPeriod> swims = Common.SwimIntervalDB.queryBuilder().where(
                SwimPeriodDao.Properties.Account.eq(id),
                SwimPeriodDao.Properties.EndTime.between(day, Common.truncateTimeEndDay(day))).orderAsc(SwimPeriodDao.Properties.EndTime).list();
        assertEquals(1, swims.size());
        assertEquals(Long.valueOf(1000), swims.get(0).getDistance());
        // The two segments are found through the parent id set from insertOrReplace.
        assertEquals(2, swims.get(0).getSwimSegmentPeriodList().size());
        List<SwimSegmentPeriod> segments = Common.SwimSegmentIntervaDB.queryBuilder().where(
                SwimSegmentPeriodDao.Properties.Account.eq(id),
                SwimSegmentPeriodDao.Properties.StartTime.between(swims.get(0).getStartTime(), swims.get(0).getEndTime()))
                .orderAsc(SwimSegmentPeriodDao.Properties.StartTime).list();
        // Both segments, at 18:01 and 18:02, lie inside the swim's 18:00 to 19:00 and come back in
        // start order.
        assertEquals(2, segments.size());
        assertEquals(Long.valueOf(45), segments.get(0).getSecond());
        // The second segment was inserted with the continue value 1.
        assertEquals(Long.valueOf(1), segments.get(1).getIsContinue());

        // ScheduleAlarmFragment: the account's alarms by group, then the shared map
        Map<Integer, ScheduleAlarmData> alarms = AlarmUtil.convertScheduleAlarm(Common.ScheduleAlarmDataDB.getScheduleAlarm(id));
        // convertScheduleAlarm keys the alarms by group, giving keys 1 and 2.
        assertEquals(2, alarms.size());
        assertEquals("swim", alarms.get(2).getTitle());
        assertTrue(alarms.get(2).getEnable());
        assertFalse(alarms.get(1).getEnable());
        // The group lookup returns the 08:00 alarm of group 2.
        assertEquals(day.getTime() + 8 * HOUR, Common.ScheduleAlarmDataDB.getScheduleAlarm(id, 2).getDate().getTime());
    }

    /** An install from schema 24 (an ACCOUNT table without the later columns) keeps its row. */
    @Test
    public void upgradeKeepsRowsAndAddsColumns() {
        // An empty string builds the old table without the swim reminder columns.
        upgradeKeepsRowsAndAddsColumns("");
    }

    @Test
    public void upgradeAddsTheColumnsAfterSwimReminderTypeAndLap() {
        // These two columns are already in the old table here, so the upgrade must still work when
        // they exist.
        upgradeKeepsRowsAndAddsColumns(",'SWIM_REMINDER_TYPE' INTEGER NOT NULL default(0),'SWIM_REMINDER_LAP' INTEGER NOT NULL default(5)");
    }

    private void upgradeKeepsRowsAndAddsColumns(String swimReminderColumns) {
        Context app = RuntimeEnvironment.getApplication();
        // A separate file named old-db, so the shared Common database is left alone.
        File file = app.getDatabasePath("old-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The ACCOUNT columns of schema 24, plus any extra columns passed in.
        old.execSQL("CREATE TABLE 'ACCOUNT' ('_id' INTEGER PRIMARY KEY ,'NAME' TEXT,'EMAIL' TEXT,'PASSWORD' TEXT,"
                + "'IS_MALE' INTEGER NOT NULL ,'IS_RIGHT_HANDEDNESS' INTEGER NOT NULL ,'HEIGHT' INTEGER,'WEIGHT' INTEGER,"
                + "'BIRTHDAY' INTEGER,'WEIGHT_UNIT' TEXT,'LENGTH_UNIT' TEXT,'WALK_GOAL' INTEGER NOT NULL ,"
                + "'SLEEP_GOAL_HOUR' INTEGER NOT NULL ,'PRODUCT_TYPE' TEXT,'REMINDER_TYPE' INTEGER NOT NULL ,"
                + "'REMINDER_DISTANCE' INTEGER NOT NULL ,'REMINDER_TIME' INTEGER NOT NULL " + swimReminderColumns + ")");
        // One old row, with its text values bound as arguments.
        old.execSQL("INSERT INTO ACCOUNT (NAME, EMAIL, PASSWORD, IS_MALE, IS_RIGHT_HANDEDNESS, HEIGHT, WEIGHT_UNIT, LENGTH_UNIT,"
                + " WALK_GOAL, SLEEP_GOAL_HOUR, PRODUCT_TYPE, REMINDER_TYPE, REMINDER_DISTANCE, REMINDER_TIME)"
                + " VALUES (?, ?, ?, 1, 1, 180, ?, ?, 9000, 8, ?, 0, 20, 35)",
                new Object[] { "Old", "old@example.com", "secret1", "kg", "meter", "reflex" });
        // Marks the file as schema 24, so SQLiteOpenHelper calls the helper's onUpgrade when it
        // opens the file at a newer version.
        old.setVersion(24);
        old.close();

        SQLiteDatabase db = new DaoMaster.DevOpenHelper(app, "old-db", null).getWritableDatabase();
        DaoSession session = new DaoMaster(db).newSession();
        List<Account> accounts = session.getAccountDao().loadAll();
        // The old row is still there after the upgrade.
        assertEquals(1, accounts.size());
        Account account = accounts.get(0);
        assertEquals("old@example.com", account.getEmail());
        assertEquals(Integer.valueOf(180), account.getHeight());
        // Pool length 50, swim reminder distance 100 and hour type true were never in the old row;
        // they read back as these values after the upgrade.
        assertEquals(50, account.getPoolLength());
        assertEquals(100, account.getSwimReminderDistance());
        assertTrue(account.getHourType());
        // Writes the newer columns, clears the cache and reloads the row, checking that the values
        // reach the table.
        account.setAccessToken("new-token");
        account.setProductUUid("AA:BB");
        session.getAccountDao().update(account);
        session.clear();
        assertEquals("AA:BB", session.getAccountDao().load(account.getId()).getProductUUid());
        // The walk data table can be queried in the upgraded file too.
        assertNotNull(session.getWalkDataDao().queryBuilder().list());
        db.close();
    }
}
