package com.lanralio.freebee;

import android.app.Service;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;

import com.lanralio.freebee.bluetooth.BluetoothLocatorService;
import com.lanralio.freebee.fragments.LocatorFragment;
import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    /** Opens find my watch from the main screen after its sync; gives its screen. */
    private View locatorScreen() throws InterruptedException {
        user.openMain();
        user.drawer(2);
        user.row(R.id.listView, 3);
        return user.fragment(LocatorFragment.class).getView();
    }

    /** Picks on or off, sets it and closes the notice that follows. */
    private void set(View screen, int onOrOff) throws InterruptedException {
        WatchSettingsUser.click(screen, onOrOff);
        WatchSettingsUser.click(screen, R.id.but_set);
        user.notice(R.string.update_complete);
    }

    @Test
    public void theLocatorIsTurnedOnAndOffOnTheWatch() throws Exception {
        View screen = locatorScreen();

        set(screen, R.id.but_on);
        assertTrue(AppUser.prefs().getBoolean("LOCATOR", false));
        Watch.runUntil(() -> user.watch.locator, 30000);

        set(screen, R.id.but_off);
        assertFalse(AppUser.prefs().getBoolean("LOCATOR", true));
        Watch.runUntil(() -> !user.watch.locator, 30000);
    }

    /** Leaving the screen within the second that the set takes shows no notice on it afterwards. */
    @Test
    public void leavingRightAfterTheSetShowsNothingLater() throws Exception {
        WatchSettingsUser.click(locatorScreen(), R.id.but_set);
        user.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * With the locator on, each reconnect of the locator service lets the binding of the one
     * before go, and once the service ends with the main screen it reconnects no more.
     */
    @Test
    public void theLocatorServiceKeepsOneBindingAndEndsWithTheMainScreen() throws Exception {
        set(locatorScreen(), R.id.but_on);
        Watch.runUntil(() -> user.watch.locator, 30000);
        // the 30 s cycle links once more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Watch.runUntil(() -> user.watch.written.stream().filter(frame -> (frame[0] & 0xff) == 0x66).count() == 2, 30000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(1, locatorConnections(app.getUnboundServiceConnections()));

        user.close();
        app.clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertNull(app.getNextStartedService());
    }

    /**
     * How many of these connections are this app's locator service's (earlier tests' apps may
     * still have theirs; a connection bound again counts once, as on a phone).
     */
    private static long locatorConnections(List<ServiceConnection> connections) throws Exception {
        Set<ServiceConnection> ours = new HashSet<>();
        for (ServiceConnection connection : connections) {
            if (connection.getClass().getEnclosingClass() == BluetoothLocatorService.class) {
                Field service = connection.getClass().getDeclaredField("this$0");
                service.setAccessible(true);
                if (((Service) service.get(connection)).getApplication() == RuntimeEnvironment.getApplication()) {
                    ours.add(connection);
                }
            }
        }
        return ours.size();
    }
}
