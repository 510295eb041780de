package com.lanralio.freebee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.fragments.DailyAlarmFragment;
import com.lanralio.freebee.fragments.EventStartFragment;
import com.lanralio.freebee.fragments.ScheduleAlarmFragment;
import com.lanralio.freebee.watch.Watch;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

/**
 * Shared setup of the watch settings job tests (goals, pool length, display, alarms, event, find my
 * watch): a signed-in account bound to the stand-in watch, on the main screen after its first sync.
 */
class WatchSettingsUser {
    static final String ADDRESS = "C0:FF:EE:00:00:19";

    final Watch watch;
    final Account account;
    final List<ActivityController<?>> opened = new ArrayList<>();
    MainActivity main;

    WatchSettingsUser() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        account = AppUser.boundAccount("Watch Tester", "watch@example.com", "secret", null, ADDRESS);
        account.setHeight(172);
        account.setWeight(64);
        account.setBirthday(new Date(System.currentTimeMillis() - 30 * 365 * 24 * 3600 * 1000L));
        account.setInstallTime(Common.truncateTime(new Date()));
        AppUser.saveAndLogIn(account);
        watch = Watch.put("Reflex_T8", ADDRESS, 80, "reflex-v12");
    }

    /** Opens the main screen and waits for the sync it starts to end (the battery shows). */
    MainActivity openMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        main = controller.get();
        final TextView battery = (TextView) main.findViewById(R.id.text_drawer_power_text);
        Watch.runUntil(() -> battery.getText().length() > 0 && !BluetoothRefreshThread.isRefreshing(), 60000);
        return main;
    }

    /** Opens the drawer with the toolbar's menu button and taps the row at this position. */
    void drawer(int position) throws InterruptedException {
        AppUser.openDrawer(main);
        row(R.id.list_drawer_menu, position);
    }

    static void idle() throws InterruptedException {
        Watch.runUntil(() -> true, 0);
    }

    /** Taps the row at this position of a list on the screen. */
    void row(int listId, int position) throws InterruptedException {
        AppUser.tapRow((ListView) main.findViewById(listId), position);
        idle();
    }

    /** The shown fragment of this class, once it is there. */
    <T extends Fragment> T fragment(final Class<T> type) throws InterruptedException {
        Watch.runUntil(() -> shown(type) != null, 10000);
        return shown(type);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    void click(int viewId) throws InterruptedException {
        click(main.findViewById(android.R.id.content), viewId);
    }

    /** Taps the view with this id inside root (screens under the shown one have views of the same ids). */
    static void click(View root, int viewId) throws InterruptedException {
        root.findViewById(viewId).performClick();
        idle();
    }

    /** Opens the Event section from the drawer, then the event start from its drop-down; gives its screen. */
    View eventStart() throws InterruptedException {
        drawer(5);
        DataViewsUser.chooseType(main, R.id.layout_event_menu_start);
        return fragment(EventStartFragment.class).getView();
    }

    /** The list of the shown fragment of this class. */
    ListView list(Class<? extends Fragment> type) throws InterruptedException {
        return (ListView) fragment(type).getView().findViewById(R.id.layout_list_display);
    }

    /** Opens the alarms from the drawer: the daily alarm comes first and reads the watch's; gives its list. */
    ListView dailyAlarms() throws InterruptedException {
        drawer(6);
        final ListView daily = list(DailyAlarmFragment.class);
        Watch.runUntil(() -> read(0x49) && daily.getChildCount() == 1, 30000);
        return daily;
    }

    /** Then picks the schedule alarms in the drop-down; gives their list once it shows this many rows. */
    ListView scheduleAlarms(final int rows) throws InterruptedException {
        DataViewsUser.chooseType(main, R.id.layout_alarm_activity_schedule_alarm);
        final ListView schedule = list(ScheduleAlarmFragment.class);
        Watch.runUntil(() -> read(0xb9) && schedule.getChildCount() == rows, 30000);
        return schedule;
    }

    /** Whether the screen asked the watch with this command and its transfer is over (the progress is gone). */
    private boolean read(int command) {
        Dialog progress = ShadowDialog.getLatestDialog();
        return watch.written.stream().anyMatch(frame -> (frame[0] & 0xff) == command)
                && progress instanceof ProgressDialog && !progress.isShowing() && !BluetoothRefreshThread.isRefreshing();
    }

    /** The text of this view in the row at this position of the list, or null when there is no such row. */
    static String text(ListView list, int position, int viewId) {
        View row = list.getChildAt(position);
        return row == null ? null : ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** Picks the shown value in the number picker dialog the button opens, then OK. */
    void pick(int button, String shown) throws InterruptedException {
        click(button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.view_number_picker);
        int old = picker.getValue();
        int value = picker.getMinValue() + Arrays.asList(picker.getDisplayedValues()).indexOf(shown);
        picker.setValue(value);
        // what the picker reports when the user scrolls it to the value
        ((ShadowNumberPicker) extract(picker)).getOnValueChangeListener().onValueChange(picker, old, value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the notice a watch transfer ends with, checks its text and closes it. */
    void notice(int message) throws InterruptedException {
        Watch.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && main.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 30000);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** The account row as stored. */
    Account stored() {
        return Common.AccountDB.load(account.getId());
    }

    /**
     * Ends the main screen and the locator service it started, as the end of the app's process
     * would; they stay on the event bus otherwise.
     */
    void close() {
        AppUser.closeScreens(opened);
    }
}
