/*
 * Checks the event screen, opened through WatchSettingsUser, against a simulated watch. In the
 * first test an end time half an hour ahead is picked with the time picker, the event is started,
 * and the test checks the payload the watch received and the flag kept in preferences. The stored
 * end time is then moved into the past and the screen is opened again, so it reads and shows the
 * totals the watch returns. The second test picks an end only two minutes ahead and checks that
 * both notices appear and that nothing reaches the watch.
 */
package com.lanralio.freebee;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The event screen: an event set to end in half an hour starts on the watch (0x6a), and
 * once it has ended the screen reads its totals from the watch (0x4e). The screen opens from the
 * Event section's drop-down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class EventStartJobTest {
    // Each test gets a new user, and close ends its screens after the test.
    private final WatchSettingsUser user = new WatchSettingsUser();

    @After
    public void close() {
        user.close();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anEventStartsOnTheWatchAndItsTotalsAreReadAtTheEnd() throws Exception {
        // Sets the totals the watch returns. The screen later shows 3456 as the steps, 120 as the
        // calories, 2500 as a distance of "2.5" and 1800 as "30m".
        user.watch.eventTotals(3456, 1800, 120, 2500);
        user.openMain();
        final View screen = user.eventStart();

        Calendar end = Calendar.getInstance();
        // Thirty minutes ahead is well past the limit that the second test's two minutes break.
        end.add(Calendar.MINUTE, 30);
        WatchSettingsUser.click(screen, R.id.textViewPeriod);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchSettingsUser.idle();
        // The expected text is the hour and minute, each padded to two digits and joined by a
        // colon.
        assertEquals(String.format("%02d:%02d", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)), text(screen, R.id.textViewPeriodEnd));

        WatchSettingsUser.click(screen, R.id.event_control_button);
        // The button turns into the cancel label once the event has started on the watch.
        Watch.runUntil(() -> user.main.getString(R.string.cancel_event).equals(text(screen, R.id.event_control_button)), 30000);
        // Waits until every link thread on the event bus has finished, and then expects none of
        // them to remain registered.
        Watch.runUntil(() -> AppUser.linksOnTheBus().stream().noneMatch(Thread::isAlive), 30000);
        assertEquals("the ended link stays on the event bus", 0, AppUser.linksOnTheBus().size());
        // The payload the watch should hold is a leading 1, then the month (Calendar months count
        // from 0, hence the +1), day, hour and minute of the end time.
        assertArrayEquals(new int[]{1, end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)}, user.watch.event);
        assertEquals(1, AppUser.prefs().getInt("ISEVENTING", 0));

        // half an hour on: the stored end has passed when the user comes back to the screen
        AppUser.prefs().edit().putLong("END_TIME", System.currentTimeMillis() - 60000).commit();
        // Because the stored end time is now a minute in the past, the screen opened again reads
        // the totals instead of showing a running event.
        final View later = user.eventStart();
        Watch.runUntil(() -> "3456".equals(text(later, R.id.TextViewSteps)), 30000);
        assertEquals("120", text(later, R.id.TextViewCal));
        assertEquals("2.5", text(later, R.id.TextViewDistance));
        assertEquals("30m", text(later, R.id.TextViewWalkTime));
        assertEquals(user.main.getString(R.string.new_btn), text(later, R.id.event_control_button));
    }

    @Test
    public void anEndTimeRejectedAsTooSoonIsNotSentToTheWatch() throws Exception {
        user.openMain();
        View screen = user.eventStart();
        Calendar end = Calendar.getInstance();
        // An end only two minutes ahead should be rejected with the less_5 notice.
        end.add(Calendar.MINUTE, 2);
        WatchSettingsUser.click(screen, R.id.textViewPeriod);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        user.notice(R.string.less_5);

        // The rejected time was not kept, so starting asks for a time first and the watch's event
        // stays null.
        WatchSettingsUser.click(screen, R.id.event_control_button);
        user.notice(R.string.set_time_first);
        assertNull(user.watch.event);
    }
}
