package com.lanralio.freebee;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.lanralio.freebee.dao.DailyAlarmData;
import com.lanralio.freebee.dao.ScheduleAlarmData;
import com.lanralio.freebee.fragments.ProfileFragment;
import com.lanralio.freebee.fragments.WalkGoalFragment;
import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.lanralio.freebee.WatchSettingsUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules the watch setting screens (jobs 19-24) rest on: a failed transfer, the profile sent
 * with no field focused, the alarm read-back and the event's end time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class WatchSettingsRulesTest {
    private final WatchSettingsUser user = new WatchSettingsUser();

    @After
    public void close() {
        user.close();
    }

    @Test
    public void aReplyFailingValidationShowsTheFailure() throws Exception {
        user.openMain();
        user.drawer(2);
        user.row(R.id.listView, 0);
        user.fragment(WalkGoalFragment.class);

        // the watch's answer to the goal fails the app's check: the transfer fails
        user.watch.garbleNext(0x65);
        user.pick(R.id.but_picker_walk_goal, "9000 steps");
        user.click(R.id.but_set_goal);
        user.notice(R.string.try_again);

        // the goal is kept in the account all the same, and a second try goes through
        assertEquals(9000, (int) user.stored().getWalkGoal());
        user.click(R.id.but_set_goal);
        user.notice(R.string.update_complete);
        assertEquals(2, user.watch.written.stream().filter(frame -> frame[0] == 0x65).count());
    }

    @Test
    public void aProfileSavedWithNoFieldFocusedReachesTheWatch() throws Exception {
        user.openMain();
        user.drawer(7);
        user.row(R.id.listView, 0);
        user.fragment(ProfileFragment.class);
        user.click(R.id.but_left);
        user.click(R.id.but_moving);
        user.notice(R.string.update_complete);
        assertFalse(user.stored().getIsRightHandedness());
        assertEquals(1, user.watch.basicData[3]);
    }

    @Test
    public void alarmsTheWatchHoldsOffOrEmptyAreReadAsSuch() throws Exception {
        long id = user.account.getId();
        Common.DailyAlarmDataDB.insert(new DailyAlarmData(null, id, 6 * 3600, true, 0b11, true));
        Common.ScheduleAlarmDataDB.insert(new ScheduleAlarmData(null, id, new Date(), 1, true, "gone"));
        // the daily alarm repeats on no day (off); group 1 was cleared on the watch, group 2 is off
        // on 1 June at 07:00, group 3 is off on 1 January at 00:00 (an empty slot)
        user.watch.dailyAlarm = new int[]{0b1, 9, 0};
        user.watch.scheduleAlarms.put(1, new int[]{0xff, 1, 1, 0, 0});
        user.watch.scheduleAlarms.put(2, new int[]{0, 6, 1, 7, 0});
        user.watch.scheduleAlarms.put(3, new int[]{0, 1, 1, 0, 0});
        user.openMain();

        // an alarm that is off keeps the time it had
        ListView daily = user.dailyAlarms();
        assertEquals("06:00", text(daily, 0, R.id.text_time));
        assertFalse(((Switch) daily.getChildAt(0).findViewById(R.id.btnEnable)).isChecked());
        DailyAlarmData stored = Common.DailyAlarmDataDB.getDailyAlarm(id);
        assertEquals(6 * 3600, (int) stored.getTime());
        assertFalse(stored.getEnable());

        ListView schedule = user.scheduleAlarms(1);
        assertEquals("07:00", text(schedule, 0, R.id.text_time));
        assertEquals(",01 Jun " + Calendar.getInstance().get(Calendar.YEAR), text(schedule, 0, R.id.text_date));
        assertFalse(((Switch) schedule.getChildAt(0).findViewById(R.id.btnEnable)).isChecked());
        List<ScheduleAlarmData> rows = Common.ScheduleAlarmDataDB.getScheduleAlarm(id);
        assertEquals(1, rows.size());
        assertEquals(2, (int) rows.get(0).getGroup());
        // reading sets nothing on the watch
        assertFalse(user.watch.written.stream().anyMatch(frame -> (frame[0] & 0xff) == 0xa9));
    }

    @Test
    public void anEventEndsFiveMinutesToFourHoursFromNow() throws Exception {
        user.openMain();
        View screen = user.eventStart();
        WatchSettingsUser.click(screen, R.id.event_control_button);
        user.notice(R.string.set_time_first);

        pickEnd(screen, 2);
        user.notice(R.string.less_5);
        pickEnd(screen, 5 * 60);
        user.notice(R.string.exceed_4);
        assertEquals("00:00", EventStartJobTest.text(screen, R.id.textViewPeriodEnd));
    }

    /** Picks an end this many minutes from now in the event screen's time picker. */
    private static void pickEnd(View screen, int minutes) throws InterruptedException {
        WatchSettingsUser.click(screen, R.id.textViewPeriod);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, minutes);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchSettingsUser.idle();
    }
}
