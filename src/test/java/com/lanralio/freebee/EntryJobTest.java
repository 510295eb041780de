/*
 * Starts the entry screen under Robolectric with different saved accounts and checks which screen
 * it opens after the splash delay, or that it shows its sign-up and login buttons instead. Each
 * case writes an Account row and puts its id under "currentAccountId" in prefs(). It then starts a
 * fresh EntryActivity and idles the main looper past the splash. Finally it reads the started
 * intent, the stored row or the preference. setUp signs the cloud user out and clears Common's
 * current account and cloud user, so each test begins as a new launch.
 */
package com.lanralio.freebee;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.dao.DaoSession;
import com.brivelor.cloud.storage.KiiUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.lanralio.freebee.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The splash restores the saved account and opens scanning or the main screen, else shows the buttons. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KiiUser.logOut();
        Common.CurrentAccount = null;
        Common.kiiUser = null;
    }

    @After
    public void tearDown() {
        // Signs out any cloud user the test logged in, so it does not carry into the next test.
        KiiUser.logOut();
    }

    @Test
    public void noSavedAccountShowsButtons() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.img_logo).getVisibility());
        // Before the splash delay passes, only the logo shows.
        assertEquals(View.INVISIBLE, entry.findViewById(R.id.layout_entry_buttons).getVisibility());

        splash();
        assertButtons(entry);
        entry.findViewById(R.id.but_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // Lets the main looper run what the first click posted before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        entry.findViewById(R.id.but_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // the library's fixed id names the app's OK text at run time
        assertEquals("OK", app.getString(com.belmetor.getTogether.android.R.string.OK));
    }

    @Test
    public void savedAccountGoesToScanningThenToMainOnceBound() throws Exception {
        // The row gets the cloud user's token and no watch.
        KiiUser user = registerCloudUser("runner@example.com", "secret1");
        Account account = saveAccount(175, user.getAccessToken(), null);

        // With no watch in the row, the entry restores the account and cloud user, then opens
        // scanning.
        assertEquals(BluetoothScanningActivity.class.getName(), nextScreen(startEntry()));
        assertSame(user, Common.kiiUser);
        assertEquals(account.getId(), Common.CurrentAccount.getId());

        // a bound watch is kept in the account row
        Common.bindDevice("C4:BE:84:00:00:01");
        assertEquals(MainActivity.class.getName(), nextScreen(startEntry()));
        // stored re-reads the row, which now holds the watch id and an install time.
        assertNotNull(stored(account.getId()).getInstallTime());
        assertEquals("C4:BE:84:00:00:01", stored(account.getId()).getProductUUid());
    }

    @Test
    public void incompleteAccountOrExpiredFacebookShowsButtons() {
        // A null height makes the account incomplete, so the buttons show and the saved id is
        // removed from the preferences.
        saveAccount(null, "token", null);
        EntryActivity entry = startEntry();
        assertButtons(entry);
        assertFalse(prefs().contains("currentAccountId"));

        // a Facebook account with no Facebook session left
        Account facebook = saveAccount(160, "token", "C4:BE:84:00:00:02");
        facebook.setFacebookKey("fb-1");
        // Written back so the next entry start finds the Facebook key in the database.
        Common.AccountDB.update(facebook);
        entry = startEntry();
        assertButtons(entry);
    }

    @Test
    public void offlineAndTokenLogin() throws Exception {
        // offline: the stored account is used as it is
        saveAccount(170, "any-token", null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network reads as offline; the old value is restored so the later steps run
        // online.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(BluetoothScanningActivity.class.getName(), nextScreen(startEntry()));
        shadowOf(cm).setActiveNetworkInfo(connected);

        // online with no signed-in cloud user: the stored token signs in again
        final String token = registerCloudUser("swimmer@example.com", "secret1").getAccessToken();
        KiiUser.logOut();
        final Account account = saveAccount(180, token, "C4:BE:84:00:00:03");
        final EntryActivity entry = startEntry();
        // peek leaves the intent queued for nextScreen to take; the wait covers the sign-in that
        // completes later.
        await("the main screen", () -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextScreen(entry));
        assertEquals("swimmer@example.com", Common.kiiUser.getEmail());
        assertEquals(token, stored(account.getId()).getAccessToken());

        // a token the cloud does not know: logged out, back to the buttons
        KiiUser.logOut();
        saveAccount(180, "unknown-token", null);
        final EntryActivity rejected = startEntry();
        // The rejection clears the saved id before the buttons appear, so both are awaited in that
        // order.
        await("the saved account dropped", () -> !prefs().contains("currentAccountId"));
        await("the entry buttons", () -> rejected.findViewById(R.id.layout_entry_buttons).getVisibility() == View.VISIBLE);
        assertButtons(rejected);
    }

    /**
     * An Integer height allows the null of the incomplete case, and commit writes the id at once
     * so the next entry start reads it.
     */
    private Account saveAccount(Integer height, String token, String watch) {
        Account account = Common.AccountTableDefault.newInstance();
        account.setName("User");
        account.setEmail("user@example.com");
        account.setPassword("secret1");
        account.setHeight(height);
        account.setAccessToken(token);
        account.setProductUUid(watch);
        Common.AccountDB.insert(account);
        prefs().edit().putLong("currentAccountId", account.getId()).commit();
        return account;
    }

    private Account stored(long id) {
        ((DaoSession) Common.AccountDB.getSession()).clear();
        // The session was cleared just above, so this query returns the row as now stored, not an
        // entity object the test already holds.
        return Common.AccountDB.queryBuilder().where(AccountDao.Properties.Id.eq(id)).unique();
    }

    private EntryActivity startEntry() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        splash();
        return entry;
    }

    private void splash() {
        // Waits the splash duration from the resources plus 100 ms, so the delayed step after the
        // splash has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.entry_activity_duration) + 100));
    }

    private static String nextScreen(EntryActivity entry) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next.getComponent().getClassName();
    }

    private static void assertButtons(EntryActivity entry) {
        // No screen started, the logo is hidden, and the buttons, terms and policy rows are shown.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(View.INVISIBLE, entry.findViewById(R.id.img_logo).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.layout_entry_buttons).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.text_terms).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.layout_term_policy).getVisibility());
    }
}
