/*
 * Checks the event screens over day rows that each test inserts directly into the swim, run and
 * walk tables for the account that EventsSettingsTourUser signs in. After the main screen opens,
 * drawer row 5 leads to the events, with swim shown first and other types picked from the
 * drop-down. The test then reads the text of the fragments' views. The swim test also follows the
 * share button down to a JPEG file. The run test steps back through the days and attaches a photo
 * per day from the camera and from the gallery. The walk test switches the account to feet and
 * pounds and checks which day holds each best value.
 */
package com.lanralio.freebee;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.fragments.EventRunFragment;
import com.lanralio.freebee.fragments.EventSwimBestFragment;
import com.lanralio.freebee.fragments.EventSwimFragment;
import com.lanralio.freebee.fragments.EventWalkBestFragment;
import com.lanralio.freebee.fragments.EventWalkFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event screens over the day rows a watch sync writes, the day photo and the share. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {
    /**
     * Each test creates the user itself. tearDown checks for null so that a test failing before
     * that point does not throw again.
     */
    private EventsSettingsTourUser user;

    @After
    public void tearDown() {
        if (user != null) user.close();
    }

    /**
     * The date n days before now, passed through Common.truncateTime so that inserted rows and
     * expected labels use the same day value; day(0) is today.
     */
    private static Date day(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        return Common.truncateTime(cal.getTime());
    }

    /**
     * Formats the date as a two-digit day, a US short month name, a comma and a four-digit year,
     * with no space after the comma.
     */
    private static String label(Date date) {
        return new SimpleDateFormat("dd MMM,yyyy", Locale.US).format(date);
    }

    /**
     * The seconds value is stored as both the swim time and the in-water time, and every row
     * starts unsynced.
     */
    private void swimDay(int daysAgo, long lap, long second, long distance, long calories, long swiping) {
        SwimDataDay row = new SwimDataDay();
        row.setAccount(user.account.getId());
        row.setTimeDay(day(daysAgo));
        row.setLap(lap);
        row.setSecond(second);
        row.setInWaterTime(second);
        row.setDistance(distance);
        row.setCalories(calories);
        row.setSwiping(swiping);
        row.setSync(false);
        Common.SwimDataDayDB.insert(row);
    }

    private void runDay(int daysAgo, long steps, long seconds, long meters, long burned) {
        RunDataDay row = new RunDataDay();
        row.setAccount(user.account.getId());
        row.setTimeDay(day(daysAgo));
        row.setSteps(steps);
        row.setDurationSec(seconds);
        row.setDistanceMeter(meters);
        row.setBurned(burned);
        row.setSync(false);
        Common.RunDataDayDB.insert(row);
    }

    /** Taps the view, then lets the main looper run (the taps are debounced until it does). */
    private static void click(View root, int id) {
        // Without the idle call the debounced tap would not have run yet when the next line reads
        // the screen.
        root.findViewById(id).performClick();
        AppUser.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void swimEventShowsTheDayAndTheBestsAndSharesAJpeg() throws Exception {
        user = new EventsSettingsTourUser();
        // Worked values: today has 4 laps in 300 s, so the average lap is 75s and the swim time is
        // 5m 0s. Yesterday has 10 laps in 1250 s, an average of 125 s, so the best average lap is
        // today's 75s, while the best swim time is yesterday's 1250 s, shown as 20m 50s.
        swimDay(1, 10, 1250, 500, 80, 200);
        swimDay(0, 4, 300, 200, 30, 90);
        MainActivity main = user.openMain();
        user.drawer(5);

        assertEquals("Swim", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        View today = user.fragment(EventSwimFragment.class).getView();
        assertEquals("4", text(today, R.id.text_performance_lapcount_content));
        assertEquals("90 strokes", text(today, R.id.text_performance_stroke_content));
        assertEquals("200m", text(today, R.id.text_performance_distance_content));
        assertEquals("75s", text(today, R.id.text_performance_averagelaptime_content));
        assertEquals("30 kcal", text(today, R.id.text_performance_calories_content));
        assertEquals("5m 0s", text(today, R.id.text_performance_swimtime_content));

        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(1);
        // Page 1 holds the bests. Idling 500 ms lets the pager settle before the fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View best = user.fragment(EventSwimBestFragment.class).getView();
        assertEquals("10", text(best, R.id.text_performance_lapcount_content));
        assertEquals(label(day(1)), text(best, R.id.text_performance_lapcount_date));
        assertEquals("75s", text(best, R.id.text_performance_averagelaptime_content));
        assertEquals("80 kcal", text(best, R.id.text_performance_calories_content));
        assertEquals("20m 50s", text(best, R.id.text_performance_swimtime_content));

        // The share button is looked up from the activity's content root, not from a single
        // fragment's view.
        click(main.findViewById(android.R.id.content), R.id.buttonShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The stream URI's path is used directly as a file path to read the saved image.
        File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (FileInputStream in = new FileInputStream(jpeg)) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the shared file is a
            // JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** Opens the events from the drawer, then the event type from the drop-down. */
    private void openEvent(int menuRow) {
        user.drawer(5);
        DataViewsUser.chooseType(user.main, menuRow);
    }

    private static boolean showsPlaceholder(ImageView view) {
        // The photo is the placeholder only if its drawable was created from the
        // event_img_photograph_org resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.event_img_photograph_org;
    }

    @Test
    public void runEventStepsThroughTheRecordedDaysEachWithItsOwnPhoto() throws Exception {
        user = new EventsSettingsTourUser();
        // There are rows for two days ago and today; yesterday has no row.
        runDay(2, 3000, 1500, 5230, 200);
        runDay(0, 1000, 600, 1500, 70);
        user.openMain();
        openEvent(R.id.layout_event_menu_run);
        View run = user.fragment(EventRunFragment.class).getView();
        // Today's 1500 m shows as "1.50 km", and the next button is hidden because today is the
        // latest day.
        assertEquals("1000 steps", text(run, R.id.text_performance_run));
        assertEquals("1.50 km", text(run, R.id.text_performance_distance));
        assertEquals(View.GONE, run.findViewById(R.id.but_next_date).getVisibility());

        click(run, R.id.but_prev_date);
        // Yesterday has no row, so it shows zero steps and is still visited.
        assertEquals("0 steps", text(run, R.id.text_performance_run));
        click(run, R.id.but_prev_date);
        // The third step back reaches the older row: 5230 m shows as "5.23 km" and 1500 s as "25m
        // 0s". The previous button is hidden on that earliest recorded day.
        click(run, R.id.but_prev_date);
        assertEquals(label(day(2)), text(run, R.id.text_event_date_remark));
        assertEquals("3000 steps", text(run, R.id.text_performance_run));
        assertEquals("5.23 km", text(run, R.id.text_performance_distance));
        assertEquals("200 kcal", text(run, R.id.text_performance_calories));
        assertEquals("25m 0s", text(run, R.id.text_performance_activitytime));
        assertEquals(View.GONE, run.findViewById(R.id.but_prev_date).getVisibility());
        assertEquals(View.VISIBLE, run.findViewById(R.id.but_next_date).getVisibility());

        // the camera writes its picture where the app asked, then hands back OK
        click(run, R.id.btn_event_photo);
        // Item 0 of the photo dialog starts the camera; the gallery test below uses item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(user.main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the output file in EXTRA_OUTPUT. The test writes a 64x48 PNG there itself
        // before returning RESULT_OK.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(user.main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppUser.idle();
        ImageView photo = (ImageView) run.findViewById(R.id.imagev_event_pic);
        // The file name is the account e-mail, "_event_Run_", the shown day as yyyyMMdd and
        // ".png", so each day has its own photo.
        assertEquals(EventsSettingsTourUser.EMAIL + "_event_Run_"
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day(2)) + ".png", shot.getName());
        assertFalse(showsPlaceholder(photo));

        // The newer day has no photo and shows the placeholder; going back shows the saved photo
        // again.
        click(run, R.id.but_next_date);
        assertTrue(showsPlaceholder(photo));
        click(run, R.id.but_prev_date);
        assertFalse(showsPlaceholder(photo));

        // a gallery pick the media store has no row for leaves the day's photo as it is
        SignUpStage2JobTest.Gallery.picked = null;
        Robolectric.setupContentProvider(SignUpStage2JobTest.Gallery.class, "media");
        click(run, R.id.btn_event_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(user.main).getNextStartedActivityForResult();
        shadowOf(user.main).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
        AppUser.idle();
        // A pick that finds nothing leaves the day's saved photo in place instead of resetting it
        // to the placeholder.
        assertFalse(showsPlaceholder(photo));
    }

    @Test
    public void walkEventsFollowTheUnitAndKeepTheBestDayOfEachMeasure() throws Exception {
        user = new EventsSettingsTourUser();
        // Switches the account to feet and pounds and saves it before the main screen opens, so
        // the views use those units.
        user.account.setLengthUnit(Common.AccountTableDefault.UNIT_FEET);
        user.account.setWeightUnit(Common.AccountTableDefault.UNIT_LBS);
        Common.AccountDB.update(user.account);
        long id = user.account.getId();
        // Three walk days are inserted. Day 2 has the most calories (300) and time (3600 s), and
        // day 1 has the largest distance (6.5); both have 8000 steps.
        Common.WalkDataDayDB.insert(new WalkDataDay(id, day(2), 8000L, 300L, 6.0f, 3600L, false, false, null));
        Common.WalkDataDayDB.insert(new WalkDataDay(id, day(1), 8000L, 250L, 6.5f, 3000L, false, false, null));
        Common.WalkDataDayDB.insert(new WalkDataDay(id, day(0), 2000L, 100L, 1.602f, 900L, false, false, null));
        user.openMain();
        openEvent(R.id.layout_event_menu_step);

        View today = user.fragment(EventWalkFragment.class).getView();
        assertEquals("2000 steps", text(today, R.id.text_performance_step));
        // The stored 1.602 shows as "1.00 mile" and, on the best page, 6.5 as "4.06 mile"; both
        // fit a division by 1.602. 900 s shows as "15m 0s".
        assertEquals("1.00 mile", text(today, R.id.text_performance_distance));
        assertEquals("15m 0s", text(today, R.id.text_performance_activitytime));

        View best = user.fragment(EventWalkBestFragment.class).getView();
        assertEquals("8000 steps", text(best, R.id.text_performance_step));
        // Days 1 and 2 tie at 8000 steps, and the expected date for the best steps is day 1's.
        assertEquals(label(day(1)), text(best, R.id.text_performance_step_date));
        assertEquals("4.06 mile", text(best, R.id.text_performance_distance));
        assertEquals(label(day(1)), text(best, R.id.text_performance_distance_date));
        assertEquals("300 kcal", text(best, R.id.text_performance_calories));
        assertEquals(label(day(2)), text(best, R.id.text_performance_calories_date));
        // 3600 s is shown in hours and minutes as "1h 0m", unlike the minutes and seconds used for
        // shorter times.
        assertEquals("1h 0m", text(best, R.id.text_performance_activitytime));
        assertEquals(label(day(2)), text(best, R.id.text_performance_activitytime_date));
    }
}
