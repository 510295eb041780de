package com.lanralio.freebee;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.UserFields;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;
import com.facebook.appevents.AppEventsLogger;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the login, Facebook, password reset and sign-up job tests. */
final class OnboardingJobsSupport {

    private OnboardingJobsSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app as a device holds it: installed with a signature and its normal permission INTERNET
     * (the host gives neither), and, as the app's statics outlive one test's App, signed out.
     * ButterKnife takes clicks again once its posted runnable runs; a test's end drops that
     * runnable, so it is done here. The events the Facebook SDK logs (its buttons log their
     * creation and clicks) are kept unsent: nothing leaves this machine.
     */
    static void freshApp() throws Exception {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf((Application) app()).grantPermissions(Manifest.permission.INTERNET);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        KiiUser.logOut();
        Common.kiiUser = null;
        Common.CurrentAccount = null;
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** A view of the screen's top fragment (the one the user sees), else of the activity. */
    static View find(Activity activity, int view) {
        Fragment top = activity.getFragmentManager().findFragmentById(R.id.layout_fragment_holder);
        return top != null ? top.getView().findViewById(view) : activity.findViewById(view);
    }

    /** A user's tap: the click, then the main looper's queue. */
    static void click(Activity activity, int view) {
        find(activity, view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** A cloud user with the profile sign-up step 2 stores (height 172, weight 64, born 1990-01-01, DE, metric). */
    static KiiUser cloudUser(String email, String password) throws Exception {
        final KiiUser[] registered = new KiiUser[1];
        KiiUser.builderWithEmail(email).build().register(new KiiUserCallBack() {
            @Override
            public void onRegisterCompleted(int token, KiiUser user, Exception e) {
                registered[0] = user;
            }
        }, password);
        await("register", () -> registered[0] != null);
        UserFields fields = new UserFields();
        fields.putDisplayName("Ann");
        fields.putCountry("DE");
        fields.set("height", 172);
        fields.set("weight", 64);
        fields.set("birth", 631152000000L);
        fields.set("unit", true);
        fields.set("productType", Common.Products.Reflex);
        registered[0].update(null, fields);
        KiiUser.logOut();
        return registered[0];
    }

    /** The launcher screen after its splash, with the given entry button clicked; the screen it opens. */
    static <T extends Activity> T fromEntry(int button, Class<T> expected) throws Exception {
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(entry, button);
        return start(shadowOf(entry).getNextStartedActivity(), expected);
    }

    static <T extends Activity> T start(Intent intent, Class<T> expected) {
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the screen the activity starts next. */
    static Intent nextScreen(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Types into a field the way a user does: focus (told to the activity, as a window does), then text. */
    static void type(Activity activity, int field, String text) {
        EditText edit = (EditText) find(activity, field);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    static String text(Activity activity, int view) {
        return ((TextView) find(activity, view)).getText().toString();
    }

    static Account storedAccount(String email) {
        return Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(email)).unique();
    }

    static long currentAccountId() {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE)
                .getLong("currentAccountId", -1);
    }
}
