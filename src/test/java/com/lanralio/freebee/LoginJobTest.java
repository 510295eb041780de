/*
 * Drives e-mail login from the entry screen's login button, with the user first registered in the
 * cloud. A good login must lead to Bluetooth scanning, store a local account row with the cloud
 * access token and profile, make that row the current account and leave the cloud user signed in.
 * The failing cases check the app's own field messages. An empty field sends nothing. A wrong
 * password leaves no signed-in user, no next screen and no stored account.
 */
package com.lanralio.freebee;

import android.content.Intent;

import com.brivelor.cloud.storage.KiiUser;
import com.lanralio.freebee.dao.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.OnboardingJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** E-mail login from the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from freshApp, so the account count asserted as 0 later reflects only
        // what that test did.
        freshApp();
    }

    /**
     * Fills both fields and then presses next; empty strings are typed as well, which is how the
     * empty e-mail case is built.
     */
    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        click(login, R.id.but_next);
    }

    @Test
    public void registeredUserLogsInAndGoesToScanning() throws Exception {
        KiiUser cloud = cloudUser("ann@example.com", "secret1");
        LoginActivity login = fromEntry(R.id.but_login, LoginActivity.class);

        logIn(login, "ann@example.com", "secret1");

        Intent next = nextScreen(login);
        assertEquals(BluetoothScanningActivity.class.getName(), next.getComponent().getClassName());
        Account row = storedAccount("ann@example.com");
        assertEquals(cloud.getAccessToken(), row.getAccessToken());
        assertEquals("Ann", row.getName());
        assertEquals(Integer.valueOf(172), row.getHeight());
        // The new row's id must match the current account id the app keeps, so later screens open
        // this account.
        assertEquals(row.getId().longValue(), currentAccountId());
        assertEquals("ann@example.com", KiiUser.getCurrentUser().getEmail());
    }

    @Test
    public void untouchedFormEmptyEmailAndWrongPasswordShowTheAppsMessages() throws Exception {
        cloudUser("ann@example.com", "secret1");
        LoginActivity login = fromEntry(R.id.but_login, LoginActivity.class);

        // Pressing next on the untouched form marks both fields as required.
        click(login, R.id.but_next);
        assertEquals(login.getString(R.string.this_field_is_required), text(login, R.id.text_email_tip_erorr));
        assertEquals(login.getString(R.string.this_field_is_required), text(login, R.id.text_password_tip_erorr));
        logIn(login, "", "secret1");
        assertEquals(login.getString(R.string.this_field_is_required), text(login, R.id.text_email_tip_erorr));
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        logIn(login, "ann@example.com", "wrong-one");
        // The cloud's refusal arrives asynchronously, so the test waits until the e-mail tip shows
        // the authority message.
        await("the auth error", () -> login.getString(R.string.login_authority)
                .equals(text(login, R.id.text_email_tip_erorr)));
        assertNull(KiiUser.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, Common.AccountDB.count());
    }
}
