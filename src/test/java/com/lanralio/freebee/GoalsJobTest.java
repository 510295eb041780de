/*
 * Walks through the three activity goal screens, reached from drawer row 2 by way of one shared
 * WatchSettingsUser. On each screen the test picks a value, presses set and waits for the
 * update-complete notice. It then checks the value that the fake watch received and the account
 * stored on the phone. Back from each screen returns to the goal list so that the next row can be
 * opened.
 */
package com.lanralio.freebee;

import android.view.View;
import android.widget.TextView;

import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.fragments.RunReminderFragment;
import com.lanralio.freebee.fragments.SwimReminderFragment;
import com.lanralio.freebee.fragments.WalkGoalFragment;
import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The activity goal screens set the walk goal and the run and swim reminders on the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class GoalsJobTest {
    // One user per test holds the main screen and the fake watch, and the @After method closes it.
    private final WatchSettingsUser user = new WatchSettingsUser();

    @After
    public void close() {
        user.close();
    }

    @Test
    public void goalsAndRemindersReachTheWatchAndTheAccount() throws Exception {
        user.openMain();
        user.drawer(2);

        user.row(R.id.listView, 0);
        View walk = user.fragment(WalkGoalFragment.class).getView();
        assertEquals("Set", ((TextView) walk.findViewById(R.id.but_set_goal)).getText().toString());
        user.pick(R.id.but_picker_walk_goal, "12000 steps");
        user.click(R.id.but_set_goal);
        user.notice(R.string.update_complete);
        assertEquals(12000, user.watch.walkGoal);
        assertEquals(12000, (int) user.stored().getWalkGoal());

        // Back returns to the goal list, where row 1 is the run reminder.
        user.click(R.id.buttonBackBig);
        user.row(R.id.listView, 1);
        user.fragment(RunReminderFragment.class);
        user.pick(R.id.but_picker_set_time, "30 min");
        user.click(R.id.but_set_reminder);
        user.notice(R.string.update_complete);
        // every 30 minutes, sent in seconds
        assertArrayEquals(new int[]{Common.Reminders.TIME.intValue(), 1800}, user.watch.runReminder);
        Account stored = user.stored();
        assertEquals(Common.Reminders.TIME.intValue(), (int) stored.getReminderType());
        // The stored reminder time is asserted as 25, a value different from both the picked 30
        // min and the 1800 s sent to the watch.
        assertEquals(25, (int) stored.getReminderTime());

        user.click(R.id.buttonBackBig);
        user.row(R.id.listView, 2);
        user.fragment(SwimReminderFragment.class);
        // The swim reminder is lap-based, so the watch and the account both receive the plain
        // count of 20.
        user.pick(R.id.but_picker_lap, "20 laps");
        user.click(R.id.but_set_reminder);
        user.notice(R.string.update_complete);
        assertArrayEquals(new int[]{Common.SwimReminders.LAP.intValue(), 20}, user.watch.swimReminder);
        stored = user.stored();
        assertEquals(Common.SwimReminders.LAP.intValue(), (int) stored.getSwimReminderType());
        assertEquals(20, (int) stored.getSwimReminderLap());
    }
}
