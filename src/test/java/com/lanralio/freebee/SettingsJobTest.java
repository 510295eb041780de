/*
 * Tours the settings list and the screens its rows open, each test with a fresh
 * EventsSettingsTourUser whose main screen is opened first. openSetting goes through the drawer to
 * SettingsFragment, clicks a row by index and hands back the main fragment holder, so the helpers
 * below search whatever the row put there. The tests check what reaches the local account tables,
 * the cloud user, started intents, dialogs and the preferences, including a profile photo flow
 * across a recreated main screen. Row 7 shows a confirm dialog rather than a screen, and the other
 * rows each fill the holder with their own page.
 */
package com.lanralio.freebee;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivelor.cloud.storage.KiiUser;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.fragments.ProfileFragment;
import com.lanralio.freebee.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The settings list and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * Made inside each test; left null if a test fails before that, which is why tearDown checks
     * it.
     */
    private EventsSettingsTourUser user;

    @After
    public void tearDown() {
        if (user != null) user.close();
    }

    /** Opens the settings from the drawer and taps the row; gives the screen the row opened. */
    private View openSetting(int row) {
        // Settings sits at drawer position 7; fragment(SettingsFragment.class) gives the list page
        // once it is shown.
        user.drawer(7);
        ListView list = (ListView) user.fragment(SettingsFragment.class).getView().findViewById(R.id.listView);
        // performItemClick needs a view, a position and an id: the adapter makes the row's view
        // and the id is taken equal to the position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Lets the row's fragment transaction run before the holder is read.
        AppUser.idle();
        return user.main.findViewById(R.id.layout_main_fragment_holder);
    }

    private String title() {
        return ((TextView) user.main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Unlike the onboarding helpers, these take a root view instead of an activity and set no
     * focus; click idles the main looper afterwards.
     */
    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        AppUser.idle();
    }

    /** The text of a one-view page in the holder. */
    private static String pageText(View holder) {
        // Assumes the page's first child is a TextView.
        return ((TextView) ((ViewGroup) holder).getChildAt(0)).getText().toString();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null only when no dialog was ever shown; String.valueOf turns a null message into the
        // text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void changePasswordChangesItInTheCloudAndSignsInWithTheNewOne() throws Exception {
        user = new EventsSettingsTourUser();
        user.openMain();
        View screen = openSetting(8);
        assertEquals("Change Password", title());
        type(screen, R.id.edit_password_old, EventsSettingsTourUser.PASSWORD);
        type(screen, R.id.edit_password, "better2");
        type(screen, R.id.edit_password_confirm, "better2");
        click(screen, R.id.but_moving);
        AppUser.await("the done notice", () -> "Done.".equals(alertMessage()));

        KiiUser signedIn = KiiUser.getCurrentUser();
        assertEquals(EventsSettingsTourUser.EMAIL, signedIn.getEmail());
        // The row's stored token has to follow the cloud user's token after the change.
        assertEquals(signedIn.getAccessToken(), Common.AccountDB.load(user.account.getId()).getAccessToken());
        assertNotNull(KiiUser.logIn(EventsSettingsTourUser.EMAIL, "better2"));
        // Any exception from the old-password login counts as the refusal the test wants.
        try {
            KiiUser.logIn(EventsSettingsTourUser.EMAIL, EventsSettingsTourUser.PASSWORD);
            fail("the old password still signs in");
        } catch (Exception expected) {
        }
    }

    @Test
    public void changePasswordChecksTheFieldsAndShowsACloudRefusal() throws Exception {
        user = new EventsSettingsTourUser();
        user.openMain();
        View screen = openSetting(8);
        TextView oldTip = (TextView) screen.findViewById(R.id.text_password_tip_erorr_old);
        TextView newTip = (TextView) screen.findViewById(R.id.text_password_tip_erorr);
        TextView confirmTip = (TextView) screen.findViewById(R.id.text_password_tip_erorr_confirm);

        // Three characters are below the five-character minimum, so both the old and new fields
        // get the length tip, and "abcd" fails the match.
        type(screen, R.id.edit_password_old, "abc");
        type(screen, R.id.edit_password, "abc");
        type(screen, R.id.edit_password_confirm, "abcd");
        click(screen, R.id.but_moving);
        assertEquals("The password must be at least 5 characters.", oldTip.getText().toString());
        assertEquals("The password must be at least 5 characters.", newTip.getText().toString());
        assertEquals("The passwords do not match.", confirmTip.getText().toString());

        type(screen, R.id.edit_password_old, "same5");
        type(screen, R.id.edit_password, "same5");
        type(screen, R.id.edit_password_confirm, "same5");
        click(screen, R.id.but_moving);
        // Equal old and new passwords are stopped before any request: no dialog of any kind, not
        // even a progress one, has been shown.
        assertEquals("The new password must differ from the old one.", newTip.getText().toString());
        assertNull(alertMessage());

        // a wrong old password passes the checks here but the cloud refuses it
        type(screen, R.id.edit_password_old, "wrong-old");
        type(screen, R.id.edit_password, "better2");
        type(screen, R.id.edit_password_confirm, "better2");
        click(screen, R.id.but_moving);
        // The refusal text lands in the new-password tip; the panel holding the tips must be
        // visible too.
        AppUser.await("the failure tip", () -> "Something went wrong. Please try again.".equals(newTip.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_password_tip_panel).getVisibility());
        // A refused change leaves the original password working.
        assertNotNull(KiiUser.logIn(EventsSettingsTourUser.EMAIL, EventsSettingsTourUser.PASSWORD));
    }

    @Test
    public void changeDeviceUnbindsTheWatchEmptiesTheTablesAndOpensScanning() throws Exception {
        user = new EventsSettingsTourUser();
        // One walk, run and swim row for today under this account, so the counts dropping to zero
        // show the unbind emptied each table.
        long id = user.account.getId();
        Date today = Common.truncateTime(new Date());
        Common.WalkDataDayDB.insert(new WalkDataDay(id, today, 100L, 5L, 0.1f, 60L, false, false, null));
        RunDataDay run = new RunDataDay();
        run.setAccount(id);
        run.setTimeDay(today);
        run.setSteps(10L);
        run.setDurationSec(60L);
        run.setDistanceMeter(100L);
        run.setBurned(5L);
        Common.RunDataDayDB.insert(run);
        SwimDataDay swim = new SwimDataDay();
        swim.setAccount(id);
        swim.setTimeDay(today);
        swim.setLap(1L);
        swim.setSecond(60L);
        swim.setDistance(25L);
        swim.setCalories(5L);
        swim.setSwiping(20L);
        swim.setInWaterTime(60L);
        Common.SwimDataDayDB.insert(swim);
        MainActivity main = user.openMain();

        // The returned holder is ignored: this row answers with the confirm dialog.
        openSetting(7);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to unbind this watch and pair another one?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler finish before the started activity and the tables are
        // read.
        AppUser.idle();

        assertEquals(BluetoothScanningActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The account row stays, with its watch id and last upload cleared and the install time
        // back to the default.
        Account row = Common.AccountDB.load(id);
        assertNull(row.getProductUUid());
        assertNull(row.getLastUploadDate());
        assertEquals(Common.getDefaultInstallTime(), row.getInstallTime());
        assertEquals(0, Common.WalkDataDayDB.count());
        assertEquals(0, Common.RunDataDayDB.count());
        assertEquals(0, Common.SwimDataDayDB.count());
        // the cloud profile loses the watch too
        AppUser.await("the cloud profile without the watch", () -> {
            KiiUser cloud = KiiUser.logIn(EventsSettingsTourUser.EMAIL, EventsSettingsTourUser.PASSWORD);
            return cloud.has("uuid") && "".equals(cloud.getString("uuid"));
        });
    }

    @Test
    public void theInformationRowsShowTheirPagesAndSendTheirIntents() throws Exception {
        user = new EventsSettingsTourUser();
        MainActivity main = user.openMain();

        View units = openSetting(1);
        assertEquals("Units", title());
        assertEquals(R.id.but_meter_kg, ((RadioGroup) units.findViewById(R.id.seg_button_unit)).getCheckedRadioButtonId());
        assertEquals(R.id.but_24, ((RadioGroup) units.findViewById(R.id.seg_button_hour)).getCheckedRadioButtonId());
        // The back button lives outside the holder, so it is looked up in the activity's content
        // view.
        click(main.findViewById(android.R.id.content), R.id.buttonBackBig);
        assertEquals("Settings", title());

        View smart = openSetting(2);
        click(smart, R.id.text_more);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.example.com/smart"), web.getData());

        View about = openSetting(3);
        assertEquals("About Us", title());
        click(about, R.id.textWebsite);
        assertEquals(Uri.parse("https://www.example.com/"), shadowOf(main).getNextStartedActivity().getData());
        click(about, R.id.but_feedback);
        // Feedback sends a chooser; the mail intent is the one inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Rows 4 and 6 show a page made of one TextView, read through pageText.
        assertEquals("Version 1.4.0", pageText(openSetting(4)));
        View terms = openSetting(5);
        assertEquals("Terms of Use", title());
        ((ViewGroup) terms).getChildAt(0).performClick();
        assertEquals(Uri.parse("https://www.example.com/terms"), shadowOf(main).getNextStartedActivity().getData());
        assertEquals("https://www.example.com/privacy", pageText(openSetting(6)));
        assertEquals("Privacy Policy", title());
    }

    @Test
    public void profileShowsTheAccountAndItsPhotoFlowSurvivesARecreatedScreen() throws Exception {
        user = new EventsSettingsTourUser();
        MainActivity first = user.openMain();
        View profile = openSetting(0);
        assertEquals("Account Settings", title());
        assertEquals("Mia", text(profile, R.id.edit_name));
        assertEquals(EventsSettingsTourUser.EMAIL, text(profile, R.id.text_email_content));
        assertEquals("170 cm", text(profile, R.id.but_picker_height));
        assertEquals("60 kg", text(profile, R.id.but_picker_weight));
        assertEquals("United States", text(profile, R.id.but_picker_country));

        click(profile, R.id.user_logo);
        // Item 0 takes the camera path; both preferences are written before the camera starts, so
        // a recreated screen can read them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(AppUser.prefs().getBoolean("CAMERAING", false));
        assertEquals(Common.PhotoType.Profile.intValue(), AppUser.prefs().getInt("CAMERATYPE", 0));
        ShadowActivity.IntentForResult camera = shadowOf(first).getNextStartedActivityForResult();
        // The camera is asked to write to a file named after the account's e-mail.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(EventsSettingsTourUser.EMAIL + "_profile.png", shot.getName());
        // Clears the first screen's record so the camera intent is not mistaken for a later start.
        shadowOf(first).clearNextStartedActivities();

        // the system ends the screen while the camera is up and makes it again
        MainActivity again = user.recreateMain();
        assertEquals("Account Settings", title());
        assertNotNull(user.fragment(ProfileFragment.class));
        // While the camera flag is set, the recreated screen starts no other activity.
        assertNull("no watch sync while a photo is taken", shadowOf(again).peekNextStartedActivity());

        // Stands in for the camera by writing a 300 x 300 PNG to the requested path.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes to the first screen, the one that started the camera.
        shadowOf(first).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppUser.idle();
        // Default true, so false proves the flag was written back after the result.
        assertFalse(AppUser.prefs().getBoolean("CAMERAING", true));
        ImageView logo = (ImageView) profile.findViewById(R.id.user_logo);
        // profile belongs to the first screen; its logo must no longer come from the default
        // drawable.
        assertNotEquals(R.drawable.default_user_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The saved file is rewritten at 100 px wide: 300 becomes 100.
        assertEquals(100, BitmapFactory.decodeFile(shot.getPath()).getWidth());
    }

    @Test
    public void imperialProfileShowsFeetAndPoundsAndSavingWithBluetoothOffKeepsTheRow() throws Exception {
        user = new EventsSettingsTourUser();
        // Set before openMain so the profile reads the imperial units.
        user.account.setLengthUnit(Common.AccountTableDefault.UNIT_FEET);
        user.account.setWeightUnit(Common.AccountTableDefault.UNIT_LBS);
        Common.AccountDB.update(user.account);
        MainActivity main = user.openMain();
        BluetoothManager bluetooth = (BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter()).setEnabled(false);
        View profile = openSetting(0);
        // 170 cm is 66.9 in and 60 kg is 132.3 lb; "5'6" and "132" fit dropping the fractions.
        assertEquals("5'6 FT", text(profile, R.id.but_picker_height));
        assertEquals("132 lbs", text(profile, R.id.but_picker_weight));

        type(profile, R.id.edit_name, "Mila");
        click(profile, R.id.but_moving);
        // Saving with Bluetooth off asks to enable it instead of saving, so the row keeps the old
        // name.
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Mia", Common.AccountDB.load(user.account.getId()).getName());
    }
}
