package com.lanralio.freebee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanralio.freebee.dao.Account;
import com.brivelor.cloud.storage.KiiUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;

import static com.lanralio.freebee.AppUser.*;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the cloud sync, firmware, leaderboard and error report job tests. */
final class CloudJobsSupport {
    static final String WATCH = "AA:BB:CC:DD:EE:01";

    private CloudJobsSupport() {
    }

    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The local account of a signed-up user with a bound watch, saved as the current one. */
    static Account savedAccount(KiiUser user, String name, String password) {
        Account account = boundAccount(name, user.getEmail(), password, user.getAccessToken(), WATCH);
        account.setHeight(180);
        account.setWeight(75);
        account.setBirthday(new Date(315532800000L));
        account.setCountry("NZ");
        account.setPoolLength(25);
        Common.AccountDB.insert(account);
        prefs().edit().putLong("currentAccountId", account.getId()).commit();
        return account;
    }

    /** Starts the launcher screen, lets the splash pass and starts the screen it opens. */
    static <T extends Activity> T startFromEntry(Class<T> expected) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        return startNext(afterSplash(entry), expected);
    }

    static <T extends Activity> T startNext(Intent intent, Class<T> expected) {
        return open(intent, expected).get();
    }
}
