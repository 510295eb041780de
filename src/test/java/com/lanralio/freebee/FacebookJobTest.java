/*
 * Checks the Facebook buttons of the login and sign-up screens by running the SDK's own
 * FacebookActivity under Robolectric. facebookLogin taps the button, builds that activity from the
 * requested intent, and finds the web view in the SDK's dialog. The given page callback then
 * either reports a failed host lookup or redirects with a token. The activity's result is handed
 * back to the screen, and the alert message the app shows is returned. setUp replaces the SDK's
 * static executor with one that drops every task, and tearDown puts the old one back. Each case
 * ends by checking that nothing is signed in, started or saved.
 */
package com.lanralio.freebee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivelor.cloud.storage.KiiUser;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.OnboardingJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook login buttons of the login and sign-up screens, with Facebook's real SDK
 * and no Facebook server: the login page it opens can't be reached, or, when it gives a token,
 * the cloud's social sign-in fails.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobTest {
    /**
     * Holds the SDK's original executor, which is static state, so tearDown can restore it for
     * later tests.
     */
    private Executor sdkExecutor;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // no request of the SDK leaves this machine: the profile request after a login stays unsent
        sdkExecutor = FacebookSdk.getExecutor();
        // An executor that discards every task, so no background request of the SDK runs.
        FacebookSdk.setExecutor(task -> { });
    }

    @After
    public void tearDown() {
        FacebookSdk.setExecutor(sdkExecutor);
    }

    /** The host cannot be resolved, as the login page's web view reports it. */
    private static final BiConsumer<WebView, WebViewClient> UNREACHABLE = (view, client) ->
            client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                    ((ShadowWebView) shadowOf(view)).getLastLoadedUrl());

    /** The login page redirects with a token for Facebook user 4242. */
    private static final BiConsumer<WebView, WebViewClient> TOKEN_GIVEN = (view, client) -> {
        // Encodes the JSON with user_id 4242 as URL-safe Base64 with no padding or line breaks. It
        // becomes the part after the dot in signed_request, from which the SDK takes the user id
        // that the log check at the end looks for.
        String payload = Base64.encodeToString("{\"user_id\":\"4242\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        client.shouldOverrideUrlLoading(view, "fbconnect://success#access_token=fb-token-1&expires_in=3600"
                + "&signed_request=sig." + payload);
    };

    /**
     * Taps the screen's Facebook button, runs the SDK's login screen until its page answers, hands
     * its result back to the screen as the system does, and returns the message the app shows.
     */
    private static String facebookLogin(Activity screen, BiConsumer<WebView, WebViewClient> page) {
        click(screen, R.id.but_sign_up_by_facebook);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        // Checks that the same intent was also recorded as a started activity, and takes it off
        // that list so assertStillSignedOut only sees activities started later.
        assertEquals(request.intent, shadowOf(screen).getNextStartedActivity());
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, request.intent);
        // Gives the activity a caller, as a start for result would, before setup runs its
        // lifecycle.
        shadowOf(facebook.get()).setCallingActivity(screen.getComponentName());
        facebook.setup();
        // The SDK shows its login page in a dialog, so the web view is searched for in that
        // dialog's decor view.
        WebView view = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        page.accept(view, shadowOf(view).getWebViewClient());
        // Idling lets the SDK handle the page's answer and finish its activity, as the next line
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(facebook.get().isFinishing());
        // Forwards the activity's result code and intent to the screen as the system would on
        // return.
        shadowOf(screen).receiveResult(request.intent, shadowOf(facebook.get()).getResultCode(),
                shadowOf(facebook.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // Makes sure the latest dialog is the app's message and not a progress dialog still shown.
        assertFalse(message instanceof ProgressDialog);
        return shadowOf(message).getMessage().toString();
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null when there
     * is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop checks for ViewGroup on every pass, so a view that is not a group returns null
        // without looping.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertStillSignedOut(Activity screen) {
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(KiiUser.getCurrentUser());
        // A count of 0 means no account row was saved.
        assertEquals(0, Common.AccountDB.count());
    }

    @Test
    public void unreachableFacebookShowsTheAppsMessageOnLoginAndSignUp() throws Exception {
        LoginActivity login = fromEntry(R.id.but_login, LoginActivity.class);
        // When the page can't be reached, the app's failure text is followed by the error
        // description the web view reported.
        assertEquals(login.getString(R.string.sign_up_by_facebook_fail) + "net::ERR_NAME_NOT_RESOLVED",
                facebookLogin(login, UNREACHABLE));
        assertStillSignedOut(login);

        SignUpActivity signUp = fromEntry(R.id.but_sign_up, SignUpActivity.class);
        assertEquals(signUp.getString(R.string.sign_up_by_facebook_fail) + "net::ERR_NAME_NOT_RESOLVED",
                facebookLogin(signUp, UNREACHABLE));
        assertStillSignedOut(signUp);
    }

    @Test
    public void tokenGivenByFacebookReachesTheCloudSocialSignInWhoseFailureIsShown() throws Exception {
        LoginActivity login = fromEntry(R.id.but_login, LoginActivity.class);
        // Here the token reaches the cloud's social sign-in, which fails. The login screen shows
        // only its own failure text, with no error appended.
        assertEquals(login.getString(R.string.login_by_facebook_fail), facebookLogin(login, TOKEN_GIVEN));
        assertStillSignedOut(login);

        SignUpActivity signUp = fromEntry(R.id.but_sign_up, SignUpActivity.class);
        assertEquals(signUp.getString(R.string.sign_up_by_facebook_fail), facebookLogin(signUp, TOKEN_GIVEN));
        assertStillSignedOut(signUp);

        // Each screen logs the Facebook success once with user id 4242 taken from the signed
        // request, so the count is 2.
        assertEquals(2, ShadowLog.getLogs().stream()
                .filter(log -> log.msg.startsWith("facebook login success,user id:4242")).count());
    }
}
