/*
 * Runs one long scenario across the app and a replacement cloud. First, a registered user with a
 * saved, watch-bound account launches the app on Wi-Fi, the watch sync ends in a cloud upload, and
 * the cloud user, its walk days and the best swim time are checked. Then local rows, accounts and
 * preferences are wiped as on a new install, and the user logs in through the login screen. The
 * account and its data must come back from the cloud. The success toast text is the signal that
 * each sync has finished.
 */
package com.lanralio.freebee;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SwimDataBest;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.watch.Watch;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.query.KiiClause;
import com.brivelor.cloud.storage.query.KiiQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.CloudJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud sync that follows a watch sync on Wi-Fi, and getting the data back on a new login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class CloudSyncJobTest {
    // One day in milliseconds, 86,400,000, used to step back whole days from now.
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void watchSyncEndUploadsAndNewLoginGetsDataBack() throws Exception {
        // Wi-Fi is reported as the active network, the condition for the cloud upload that follows
        // a watch sync.
        wifi();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The user is logged out before and after registering, so the app has to sign in by itself
        // from the saved account.
        KiiUser.logOut();
        KiiUser user = registerCloudUser("sync@example.com", "secret1");
        KiiUser.logOut();
        Account account = savedAccount(user, "Sync", "secret1");
        // a day the watch no longer holds, synced from it earlier, and a best time: not uploaded yet
        Date earlier = Common.truncateTime(new Date(System.currentTimeMillis() - 20 * DAY));
        Common.WalkDataDayDB.insert(new WalkDataDay(account.getId(), earlier, 4321L, 210L, 3.2f, 55L, false, false, null));
        Common.SwimDataBestDB.insert(new SwimDataBest(account.getId(), null, 100L, 0L, 95L, false, earlier));
        Date yesterday = Common.truncateTime(new Date(System.currentTimeMillis() - DAY));
        // The simulated watch holds one hour at 10:00 yesterday with 1000 steps, which the sync
        // must store as yesterday's walk day.
        Watch.put("Reflex_T10", WATCH, 80, "reflex-v12").hour(new Date(yesterday.getTime() + 10 * 3600 * 1000L), 1000, 600, 40, 800);

        startFromEntry(MainActivity.class);
        // The success toast marks the end of the sync and upload; the wait polls for up to 30000.
        Watch.runUntil(() -> app().getString(R.string.sync_data_success).equals(ShadowToast.getTextOfLatestToast()), 30000);

        // Logging in to the cloud directly reads back what the upload wrote.
        KiiUser cloud = KiiUser.logIn("sync@example.com", "secret1");
        assertEquals(180, cloud.getInt("height"));
        assertEquals(WATCH, cloud.getString("uuid"));
        // The cloud's lastUploadDate must equal the one saved in the local account, in
        // milliseconds.
        assertEquals(Common.AccountDB.load(account.getId()).getLastUploadDate().getTime(), cloud.getLong("lastUploadDate", 0));
        assertEquals(4321L, walkDay(cloud, earlier).getLong("steps", 0));
        assertEquals("the watch's day", 1000L, walkDay(cloud, yesterday).getLong("steps", 0));
        List<KiiObject> best = Kii.bucket("SwimDataBest").query(new KiiQuery()).getResult();
        assertEquals(1, best.size());
        assertEquals("sync@example.com", best.get(0).getString("email"));
        // After the upload, no walk day row is left with its sync flag false.
        assertEquals(0, Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Sync.eq(false)).count());

        // A new install: no rows, no prefs, no signed-in user; then the user logs in again.
        Common.WalkDataDayDB.deleteAll();
        Common.SwimDataBestDB.deleteAll();
        Common.AccountDB.deleteAll();
        // Clearing the preferences drops the saved current account id.
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();
        KiiUser.logOut();
        // Resetting toasts keeps the first sync's success toast from satisfying the wait below.
        ShadowToast.reset();
        // Clearing the started activities makes the next intent read come from this launcher.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Lets five seconds of main looper time pass before the login button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        entry.findViewById(R.id.but_login).performClick();
        LoginActivity login = startNext(shadowOf(entry).getNextStartedActivity(), LoginActivity.class);
        EditText email = (EditText) login.findViewById(R.id.edit_email);
        shadowOf(login).setCurrentFocus(email);
        email.setText("sync@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.but_next).performClick();
        await("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        startNext(shadowOf(login).getNextStartedActivity(), MainActivity.class);
        // The current account was rebuilt from the cloud user, with the uploaded height and watch
        // address.
        Account restored = Common.CurrentAccount;
        assertEquals(Integer.valueOf(180), restored.getHeight());
        assertEquals(WATCH, restored.getProductUUid());

        // Waits for the next success toast before checking the restored rows.
        Watch.runUntil(() -> app().getString(R.string.sync_data_success).equals(ShadowToast.getTextOfLatestToast()), 30000);
        WalkDataDay back = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Time.eq(earlier)).unique();
        assertEquals(Long.valueOf(4321L), back.getSteps());
        List<SwimDataBest> bestBack = Common.SwimDataBestDB.loadAll();
        assertEquals(1, bestBack.size());
        assertEquals(Long.valueOf(95L), bestBack.get(0).getSecond());
        assertNotNull(Common.AccountDB.load(restored.getId()).getLastUploadDate());
        // Yesterday's day is synced again from the watch and marked as uploaded.
        assertTrue(Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Time.eq(yesterday)).unique().getSync());
    }

    // Queries the owner's WalkDataDay bucket for a record whose time equals the day in
    // milliseconds and returns the first result; with no match, get(0) throws.
    private static KiiObject walkDay(KiiUser owner, Date day) throws Exception {
        return owner.bucket("WalkDataDay").query(new KiiQuery(KiiClause.equals("time", day.getTime()))).getResult().get(0);
    }
}
