/*
 * Drives password reset through the screens a user taps: each test starts from freshApp, and
 * resetScreen goes from the entry screen's login button to the login screen and then to its
 * forgot-password page. A registered e-mail must bring a notice dialog whose confirm button
 * returns to the login fragment, with the old password still valid and no local account row. An
 * unknown e-mail must leave the reset page in place and put the failure text in the e-mail tip,
 * with no dialog left showing.
 */
package com.lanralio.freebee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brivelor.cloud.storage.KiiUser;
import com.lanralio.freebee.fragments.LoginFragment;
import com.lanralio.freebee.fragments.ResetPasswordFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.OnboardingJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password reset from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {

    /**
     * The entry screen that resetScreen builds reads this state, so freshApp has to run before any
     * activity is made.
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * The instanceof check fails the test early if the forgot-password tap did not swap the
     * holder's fragment; type and find look at that top fragment, so later steps would otherwise
     * reach the login page's fields.
     */
    private static LoginActivity resetScreen() throws Exception {
        LoginActivity login = fromEntry(R.id.but_login, LoginActivity.class);
        click(login, R.id.but_forgot_password);
        assertTrue(login.getFragmentManager().findFragmentById(R.id.layout_fragment_holder) instanceof ResetPasswordFragment);
        return login;
    }

    @Test
    public void registeredEmailIsToldToCheckItsMailThenBackToLogin() throws Exception {
        // cloudUser registers the account and signs out again, so the reset runs signed out
        // against an e-mail the cloud knows.
        cloudUser("ann@example.com", "secret1");
        LoginActivity login = resetScreen();

        type(login, R.id.edit_email, "ann@example.com");
        click(login, R.id.but_next);

        // ProgressDialog is an AlertDialog subclass, so the latest alert dialog is the progress
        // one while the request runs; waiting until it is anything else waits for the notice.
        await("the reset notice", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.reset_email_notice), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the login screen", () -> login.getFragmentManager().findFragmentById(R.id.layout_fragment_holder) instanceof LoginFragment);
        // Reset only sends mail, so the original password must still sign in.
        assertNotNull("the password still signs in", KiiUser.logIn("ann@example.com", "secret1"));
        assertEquals(0, Common.AccountDB.count());
    }

    @Test
    public void unknownEmailGetsTheFailureMessage() throws Exception {
        LoginActivity login = resetScreen();

        type(login, R.id.edit_email, "nobody@example.com");
        click(login, R.id.but_next);

        // The failure shows as text in the e-mail tip, not as a dialog, so the test waits on that
        // text.
        await("the failure message", () -> login.getString(R.string.try_again).equals(text(login, R.id.text_email_tip_erorr)));
        // Reads the latest dialog directly, so it relies on the progress dialog shown during the
        // request; it must be dismissed by now.
        assertFalse("no notice", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(login.getFragmentManager().findFragmentById(R.id.layout_fragment_holder) instanceof ResetPasswordFragment);
    }
}
