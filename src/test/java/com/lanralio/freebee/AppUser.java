package com.lanralio.freebee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;

import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;
import com.lanralio.freebee.bluetooth.BluetoothLocatorService;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.dao.Account;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps every job test's user takes: a fresh app, a registered cloud user with a saved account
 * bound to a watch, the launcher and the screens it opens, the drawer, and waiting.
 */
public final class AppUser {

    private AppUser() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's preferences. */
    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * The app's statics outlive one test's App: signed out, the shown day is today, and ButterKnife
     * takes clicks again (its one-click-per-frame guard is static and a test that ends before the
     * frame leaves it shut).
     */
    public static void resetStatics() throws Exception {
        KiiUser.logOut();
        Common.kiiUser = null;
        Common.CurrentAccount = null;
        AppConfig.getInstance().currentLoadDataDate = Common.truncateTime(new Date());
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** A user of the cloud replacement, registered the way sign-up registers one. */
    static KiiUser registerCloudUser(String email, String password) throws Exception {
        final KiiUser[] registered = new KiiUser[1];
        KiiUser.builderWithEmail(email).build().register(new KiiUserCallBack() {
            @Override
            public void onRegisterCompleted(int token, KiiUser user, Exception e) {
                registered[0] = user;
            }
        }, password);
        await("register", () -> registered[0] != null);
        return registered[0];
    }

    /** The local account row of a signed-up user bound to this watch, not yet saved. */
    public static Account boundAccount(String name, String email, String password, String accessToken, String watch) {
        Account account = Common.AccountTableDefault.newInstance();
        account.setName(name);
        account.setEmail(email);
        account.setPassword(password);
        account.setAccessToken(accessToken);
        account.setProductUUid(watch);
        account.setInstallTime(Common.getDefaultInstallTime());
        return account;
    }

    /** Saves the account and makes it the current one, as the login does. */
    static void saveAndLogIn(Account account) {
        Common.AccountDB.insert(account);
        Common.login(account);
    }

    /** Waits for the screen the activity starts next. */
    static Intent nextScreen(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits, letting the launcher's splash time pass, for the screen it opens. */
    static Intent afterSplash(Activity entry) throws Exception {
        final Intent[] next = new Intent[1];
        await("the screen after the splash", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return (next[0] = shadowOf(entry).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Starts the screen the intent names, which must be of the expected class. */
    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> expected) {
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Opens the drawer with the toolbar's menu button. */
    static void openDrawer(Activity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_main);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
    }

    /** Taps the row at this position of the list. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** This test's app's watch links (refresh threads) on the event bus now; earlier tests' apps may leave theirs. */
    static List<Thread> linksOnTheBus() {
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            Field context = BluetoothRefreshThread.class.getDeclaredField("mContext");
            context.setAccessible(true);
            List<Thread> links = new ArrayList<>();
            for (Object subscriber : ((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet()) {
                if (subscriber instanceof BluetoothRefreshThread
                        && ((Context) context.get(subscriber)).getApplicationContext() == app()) {
                    links.add((Thread) subscriber);
                }
            }
            return links;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the screens opened and the locator service the main screen starts, as the end of the app's
     * process would: the main screen stays on the event bus otherwise, so it is taken off.
     */
    static void closeScreens(List<ActivityController<?>> opened) {
        for (ActivityController<?> controller : opened) {
            Activity screen = controller.get();
            screen.stopService(new Intent(screen, BluetoothLocatorService.class));
            controller.pause().stop().destroy();
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        opened.clear();
    }
}
