/*
 * Checks sign-up step 1 from the entry screen's sign-up button, with freshApp before each test.
 * next types the e-mail and password through the support helpers and taps next; onStage tells
 * which fragment the holder shows. A valid pair must create and sign in the cloud user, carry the
 * e-mail into Common.kiiUser and the activity's new account, and reach step 2 with no local row
 * yet. A short password, a malformed e-mail and a taken e-mail must each show the app's own tip
 * and stay on step 1.
 */
package com.lanralio.freebee;

import android.widget.ImageView;

import com.brivelor.cloud.storage.KiiUser;
import com.lanralio.freebee.fragments.SignUpStage1Fragment;
import com.lanralio.freebee.fragments.SignUpStage2Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.OnboardingJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up step 1 from the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpStage1JobTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * Uses the support type, so each field is focused and the activity told so before text is set.
     */
    private static void next(SignUpActivity signUp, String email, String password) {
        type(signUp, R.id.edit_email, email);
        type(signUp, R.id.edit_password, password);
        click(signUp, R.id.but_next);
    }

    /**
     * isInstance is false for a null fragment, so an empty holder reads as no stage.
     */
    private static boolean onStage(SignUpActivity signUp, Class<?> stage) {
        return stage.isInstance(signUp.getFragmentManager().findFragmentById(R.id.layout_fragment_holder));
    }

    @Test
    public void emailAndPasswordCreateTheCloudUserAndOpenStep2() throws Exception {
        SignUpActivity signUp = fromEntry(R.id.but_sign_up, SignUpActivity.class);
        ImageView back = (ImageView) signUp.findViewById(R.id.but_back);
        assertEquals(R.drawable.switch_lt_black, shadowOf(back.getDrawable()).getCreatedFromResId());

        next(signUp, "bob@example.com", "pass5");

        // Account creation goes to the cloud, so step 2 is awaited rather than checked at once.
        await("step 2", () -> onStage(signUp, SignUpStage2Fragment.class));
        assertEquals("bob@example.com", KiiUser.getCurrentUser().getEmail());
        assertEquals("bob@example.com", Common.kiiUser.getEmail());
        assertEquals("bob@example.com", signUp.getNewAccount().getEmail());
        // Logging in with the typed password proves the cloud stored it, not only the e-mail.
        assertNotNull("the cloud keeps the password", KiiUser.logIn("bob@example.com", "pass5"));
        assertEquals("no row before step 2", 0, Common.AccountDB.count());
    }

    @Test
    public void shortPasswordMalformedAndTakenEmailsGetTheAppsMessages() throws Exception {
        // Registers this e-mail first so the third attempt below finds it taken.
        cloudUser("ann@example.com", "secret1");
        SignUpActivity signUp = fromEntry(R.id.but_sign_up, SignUpActivity.class);

        // Four characters get the length tip, while the five of "pass5" pass it.
        next(signUp, "bob@example.com", "pw4!");
        assertEquals(signUp.getString(R.string.usersetup_password_length), text(signUp, R.id.text_password_tip_erorr));

        // An address with no "@" fails the e-mail check before any cloud call, so no wait is
        // needed.
        next(signUp, "bob.example.com", "pass5");
        assertEquals(signUp.getString(R.string.usersetup_unvalidemail), text(signUp, R.id.text_email_tip_erorr));

        // Only the cloud knows the e-mail is taken, so that tip arrives later and is awaited.
        next(signUp, "ann@example.com", "pass5");
        await("the taken e-mail message", () -> signUp.getString(R.string.usersetup_existedemail)
                .equals(text(signUp, R.id.text_email_tip_erorr)));

        // Every refusal leaves the user on step 1 with no account row written.
        assertTrue(onStage(signUp, SignUpStage1Fragment.class));
        assertEquals(0, Common.AccountDB.count());
    }
}
