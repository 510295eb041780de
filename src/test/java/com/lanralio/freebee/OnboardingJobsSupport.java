package com.lanralio.freebee;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.UserFields;
import com.facebook.appevents.AppEventsLogger;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;

import org.robolectric.Robolectric;

import java.time.Duration;

import static com.lanralio.freebee.AppUser.*;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the login, Facebook, password reset and sign-up job tests. */
final class OnboardingJobsSupport {

    private OnboardingJobsSupport() {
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
        resetStatics();
    }

    /** A view of the screen's top fragment (the one the user sees), else of the activity. */
    static View find(Activity activity, int view) {
        Fragment top = activity.getFragmentManager().findFragmentById(R.id.layout_fragment_holder);
        return top != null ? top.getView().findViewById(view) : activity.findViewById(view);
    }

    /** A user's tap: the click, then the main looper's queue. */
    static void click(Activity activity, int view) {
        find(activity, view).performClick();
        idle();
    }

    /** A cloud user with the profile sign-up step 2 stores (height 172, weight 64, born 1990-01-01, DE, metric). */
    static KiiUser cloudUser(String email, String password) throws Exception {
        KiiUser registered = registerCloudUser(email, password);
        UserFields fields = new UserFields();
        fields.putDisplayName("Ann");
        fields.putCountry("DE");
        fields.set("height", 172);
        fields.set("weight", 64);
        fields.set("birth", 631152000000L);
        fields.set("unit", true);
        fields.set("productType", Common.Products.Reflex);
        registered.update(null, fields);
        KiiUser.logOut();
        return registered;
    }

    /** The launcher screen after its splash, with the given entry button clicked; the screen it opens. */
    static <T extends Activity> T fromEntry(int button, Class<T> expected) throws Exception {
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(entry, button);
        return open(shadowOf(entry).getNextStartedActivity(), expected).get();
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
        return prefs().getLong("currentAccountId", -1);
    }
}
