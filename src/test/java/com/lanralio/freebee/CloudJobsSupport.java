package com.lanralio.freebee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanralio.freebee.dao.Account;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the cloud sync, firmware, leaderboard and error report job tests. */
final class CloudJobsSupport {
    static final String WATCH = "AA:BB:CC:DD:EE:01";

    private CloudJobsSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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

    /** The local account of a signed-up user with a bound watch, saved as the current one. */
    static Account savedAccount(KiiUser user, String name, String password) {
        Account account = Common.AccountTableDefault.newInstance();
        account.setName(name);
        account.setEmail(user.getEmail());
        account.setPassword(password);
        account.setAccessToken(user.getAccessToken());
        account.setHeight(180);
        account.setWeight(75);
        account.setBirthday(new Date(315532800000L));
        account.setCountry("NZ");
        account.setPoolLength(25);
        account.setProductUUid(WATCH);
        account.setInstallTime(Common.getDefaultInstallTime());
        Common.AccountDB.insert(account);
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putLong("currentAccountId", account.getId()).commit();
        return account;
    }

    /** Starts the launcher screen, lets the splash pass and starts the screen it opens. */
    static <T extends Activity> T startFromEntry(Class<T> expected) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        await("the screen after the splash", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next[0] = shadowOf(entry).getNextStartedActivity();
            return next[0] != null;
        });
        return startNext(next[0], expected);
    }

    static <T extends Activity> T startNext(Intent intent, Class<T> expected) {
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
