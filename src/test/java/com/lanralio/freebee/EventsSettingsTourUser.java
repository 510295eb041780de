package com.lanralio.freebee;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;
import com.lanralio.freebee.dao.Account;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the events, settings and app tour job tests: a cloud user with a saved account
 * bound to a watch, signed in through the launcher as the app does it, on the main screen.
 */
class EventsSettingsTourUser {
    static final String EMAIL = "swimmer@example.com";
    static final String PASSWORD = "secret1";

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    Account account;
    MainActivity main;

    /** Registers the cloud user and saves the account row, bound to a watch, as the login stores it. */
    EventsSettingsTourUser() throws Exception {
        KiiUser.logOut();
        Common.kiiUser = null;
        final AtomicReference<KiiUser> registered = new AtomicReference<>();
        KiiUser.builderWithEmail(EMAIL).build().register(new KiiUserCallBack() {
            @Override
            public void onRegisterCompleted(int token, KiiUser user, Exception e) {
                registered.set(user);
            }
        }, PASSWORD);
        waitFor(() -> registered.get() != null);
        KiiUser.logOut();
        account = Common.AccountTableDefault.newInstance();
        account.setEmail(EMAIL);
        account.setName("Mia");
        account.setPassword(PASSWORD);
        account.setCountry("US");
        account.setHeight(170);
        account.setWeight(60);
        account.setAccessToken(registered.get().getAccessToken());
        account.setProductUUid("C0:FF:EE:00:00:01");
        account.setInstallTime(Common.truncateTime(new Date()));
        Common.AccountDB.insert(account);
        Common.login(account);
    }

    /** Starts the launcher and follows it to the main screen. */
    MainActivity openMain() throws Exception {
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        controllers.add(entry);
        final AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next.set(shadowOf(entry.get()).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(MainActivity.class.getName(), next.get().getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next.get()).setup();
        controllers.add(controller);
        main = controller.get();
        idle();
        // with Bluetooth off (the host's default) the sync only asks to turn it on
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** A new main screen, as the system makes it again after it was ended in the background. */
    MainActivity recreateMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        main = controller.get();
        idle();
        return main;
    }

    /** The shown fragment of this class. */
    <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the drawer with the toolbar's menu button and taps the row at this position. */
    void drawer(int position) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_main);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        idle();
        ListView list = (ListView) main.findViewById(R.id.list_drawer_menu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The app's preferences. */
    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Ends every screen opened, as the end of the app's process would: their fragments leave the
     * event bus, and the main screen, which stays subscribed, is taken off it.
     */
    void close() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
            EventBus.getDefault().unregister(c.get());
        }
    }
}
