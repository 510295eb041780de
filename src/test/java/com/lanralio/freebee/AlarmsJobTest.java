/*
 * Drives the alarm screens against a simulated watch, then checks both the watch's alarm values
 * and the local database. Each test seeds the watch through the user's watch and opens the main
 * screen. It then works the list and edit fragments with clicks and picker dialogs, and waits for
 * the update-complete notice before comparing values. The daily alarm is one array of a bit mask,
 * an hour and a minute. Schedule alarms are arrays in a map keyed by group number, and after each
 * write the list is polled until it shows the change.
 */
package com.lanralio.freebee;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanralio.freebee.dao.DailyAlarmData;
import com.lanralio.freebee.dao.ScheduleAlarmData;
import com.lanralio.freebee.fragments.DailyAlarmEditFragment;
import com.lanralio.freebee.fragments.DailyAlarmFragment;
import com.lanralio.freebee.fragments.ScheduleAlarmEditFragment;
import com.lanralio.freebee.fragments.ScheduleAlarmFragment;
import com.lanralio.freebee.views.linearListLayout.MyLinearLayoutForListView;
import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static com.lanralio.freebee.WatchSettingsUser.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The daily alarm and the three schedule alarms are read from, edited on and deleted from the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class AlarmsJobTest {
    // JUnit creates a fresh test instance for each test method, so each test gets its own user and
    // watch.
    private final WatchSettingsUser user = new WatchSettingsUser();

    @After
    public void close() {
        // Runs after every test, including a failing one, so whatever the user opened is released
        // before the next test starts.
        user.close();
    }

    @Test
    public void theDailyAlarmIsReadAndEditedOnTheWatch() throws Exception {
        // repeat (bit 0) on Monday (bit 1) at 07:30
        user.watch.dailyAlarm = new int[]{0b11, 7, 30};
        user.openMain();
        ListView list = user.dailyAlarms();
        assertEquals("Repeat,Mon", text(list, 0, R.id.text_remark));
        assertEquals("07:30", text(list, 0, R.id.text_time));

        // Tapping the time of the first row opens the edit fragment for that alarm.
        list.getChildAt(0).findViewById(R.id.text_time).performClick();
        View edit = user.fragment(DailyAlarmEditFragment.class).getView();
        WatchSettingsUser.click(edit, R.id.but_picker_time);
        // The time button shows a TimePickerDialog; the latest shown dialog is taken, set to 06:45
        // and confirmed with its positive button.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(6, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Wednesday on
        ((MyLinearLayoutForListView) edit.findViewById(R.id.list_week_date)).getChildAt(3).findViewById(R.id.btn_icon).performClick();
        // The asserts come after the update-complete notice, so they see the finished write.
        WatchSettingsUser.click(edit, R.id.but_set_reminder);
        user.notice(R.string.update_complete);

        // Wednesday's bit 3 is added to the seeded mask, 0b0011 | 0b1000 = 0b1011, together with
        // the new hour and minute.
        assertArrayEquals(new int[]{0b1011, 6, 45}, user.watch.dailyAlarm);
        DailyAlarmData stored = Common.DailyAlarmDataDB.getDailyAlarm(user.account.getId());
        // The database keeps the time as seconds since midnight: 6 * 3600 + 45 * 60 = 24300.
        assertEquals(6 * 3600 + 45 * 60, (int) stored.getTime());
        assertEquals(0b1011, (int) stored.getWeekDaily());
        // back on the list, which shows the alarm as set
        ListView back = user.list(DailyAlarmFragment.class);
        // The list refreshes asynchronously, so the test polls for the new time (limit 10000)
        // before it reads the remark.
        Watch.runUntil(() -> "06:45".equals(text(back, 0, R.id.text_time)), 10000);
        assertEquals("Repeat,Mon,Wed", text(back, 0, R.id.text_remark));
    }

    @Test
    public void scheduleAlarmsAreReadAddedAndDeletedOnTheWatch() throws Exception {
        // group 2 holds an alarm on 24 December at 08:00
        user.watch.scheduleAlarms.put(2, new int[]{1, 12, 24, 8, 0});
        user.openMain();
        user.dailyAlarms();
        ListView list = user.scheduleAlarms(1);
        assertEquals("08:00", text(list, 0, R.id.text_time));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The seeded values carry no year, so the expected date text is built with the current
        // year.
        assertEquals(",24 Dec " + year, text(list, 0, R.id.text_date));

        // + adds one: 5 March, 09:15, in the first free group; it still works after a pause
        Watch.runUntil(() -> user.main.findViewById(R.id.buttonAddAlarm).getVisibility() == View.VISIBLE, 10000);
        user.opened.get(0).pause().resume();
        user.click(R.id.buttonAddAlarm);
        View edit = user.fragment(ScheduleAlarmEditFragment.class).getView();
        WatchSettingsUser.click(edit, R.id.but_picker_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchSettingsUser.click(edit, R.id.but_picker_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) edit.findViewById(R.id.edit_title)).setText("Dentist");
        WatchSettingsUser.click(edit, R.id.but_set_reminder);
        user.notice(R.string.update_complete);
        // Calendar.MARCH is 2, yet the watch gets 3, so months are sent one-based; day 5, hour 9
        // and minute 15 follow. The leading 1 is the value that switching off turns to 0 below.
        assertArrayEquals(new int[]{1, 3, 5, 9, 15}, user.watch.scheduleAlarms.get(1));
        // The title typed into the edit field is stored with the alarm and read back by account id
        // and group 1.
        ScheduleAlarmData added = Common.ScheduleAlarmDataDB.getScheduleAlarm(user.account.getId(), 1);
        assertEquals("Dentist", added.getTitle());

        // back on the list: swipe the December alarm away and delete it
        ListView back = user.list(ScheduleAlarmFragment.class);
        // Polls until both alarms are rows of the refreshed list.
        Watch.runUntil(() -> back.getChildCount() == 2, 10000);
        // The test does not fix the order of the two rows, so it picks the row whose date text
        // contains Dec.
        int december = text(back, 0, R.id.text_date).contains("Dec") ? 0 : 1;
        fling(back, back.getChildAt(december));
        // After the swipe, the row's layout gains a second child that holds the delete control;
        // the test waits for it, then clicks that child's first view.
        Watch.runUntil(() -> ((LinearLayout) back.getChildAt(december)).getChildCount() == 2, 10000);
        ((LinearLayout) ((LinearLayout) back.getChildAt(december)).getChildAt(1)).getChildAt(0).performClick();
        user.notice(R.string.update_complete);
        // Deleting writes 0xff as the first value of group 2 on the watch; the group stays in the
        // map.
        assertEquals(0xff, user.watch.scheduleAlarms.get(2)[0]);
        List<ScheduleAlarmData> left = Common.ScheduleAlarmDataDB.getScheduleAlarm(user.account.getId());
        // Locally the deleted row is gone, leaving only the group 1 alarm.
        assertEquals(1, left.size());
        assertEquals(1, (int) left.get(0).getGroup());

        // switching the March alarm off sends its own group, not the one deleted last
        ((Switch) back.getChildAt(0).findViewById(R.id.btnEnable)).setChecked(false);
        user.notice(R.string.update_complete);
        // Off is written as 0 in the first value of group 1.
        assertEquals(0, user.watch.scheduleAlarms.get(1)[0]);
    }

    /** A quick swipe to the left over the row. */
    private static void fling(View list, View row) throws InterruptedException {
        // All three events share the down time t and are stamped 10 ms apart, so the 200 px move
        // takes 20 ms, which makes it a fast swipe.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture starts 10 px in from the list's right edge, and y is the row's vertical
        // middle, so the touch lands on that row.
        float x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
        // Idling the main looper lets the list handle the gesture and post its layout changes
        // before the caller polls.
        WatchSettingsUser.idle();
    }
}
