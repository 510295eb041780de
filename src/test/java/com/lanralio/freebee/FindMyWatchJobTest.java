package com.lanralio.freebee;

import android.os.Looper;
import android.view.View;

import com.lanralio.freebee.fragments.LocatorFragment;
import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find my watch, opened from the activity goal list; the locator service the main screen
 * starts turns the watch's locator on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class FindMyWatchJobTest {
    private final WatchSettingsUser user = new WatchSettingsUser();

    @After
    public void close() {
        user.close();
    }

    @Test
    public void theLocatorIsTurnedOnAndOffOnTheWatch() throws Exception {
        user.openMain();
        user.drawer(2);
        user.row(R.id.listView, 3);
        View screen = user.fragment(LocatorFragment.class).getView();

        WatchSettingsUser.click(screen, R.id.but_on);
        WatchSettingsUser.click(screen, R.id.but_set);
        user.notice(R.string.update_complete);
        assertTrue(AppUser.prefs().getBoolean("LOCATOR", false));
        Watch.runUntil(() -> user.watch.locator, 30000);

        WatchSettingsUser.click(screen, R.id.but_off);
        WatchSettingsUser.click(screen, R.id.but_set);
        user.notice(R.string.update_complete);
        assertFalse(AppUser.prefs().getBoolean("LOCATOR", true));
        Watch.runUntil(() -> !user.watch.locator, 30000);
    }

    /** Leaving the screen within the second that the set takes shows no notice on it afterwards. */
    @Test
    public void leavingRightAfterTheSetShowsNothingLater() throws Exception {
        user.openMain();
        user.drawer(2);
        user.row(R.id.listView, 3);
        WatchSettingsUser.click(user.fragment(LocatorFragment.class).getView(), R.id.but_set);
        user.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
