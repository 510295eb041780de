/*
 * Runs sign-up step 2 end to end under Robolectric with native graphics, so the picked photo is
 * decoded by real image code. signUp drives the entry screen, step 1, the step 2 form, its date
 * and number-picker dialogs and a gallery pick answered by the Gallery provider, then submits;
 * each test reads where the screen moved. The first test checks the local Account row, the cloud
 * user's fields, the uploaded photo object and a restart that resumes the session. The second
 * clears local data, logs in again and checks that the profile comes back from the cloud.
 */
package com.lanralio.freebee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;

import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.query.KiiClause;
import com.brivelor.cloud.storage.query.KiiQuery;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.fragments.SignUpStage2Fragment;
import com.lanralio.freebee.util.PhotoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNumberPicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.OnboardingJobsSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

/**
 * Sign-up step 2, the profile, and its restore from the cloud at a later login; in the
 * start's graphics mode, where the picked photo is decoded by the native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpStage2JobTest {
    private static final String EMAIL = "cleo@example.com";
    private static final String PHOTO = EMAIL + "_profile.png";

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the restore test calls it again after wiping the local rows and
        // preferences.
        freshApp();
    }

    /**
     * The graphics mode makes this test's app in a sandbox of its own, whose crash handler stays
     * the default one; the next sandbox's app would hand crashes on to it, and it back.
     */
    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The system's media store as the gallery answers it: the picked image's file, or no row while none is set. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so signUp can point it at a file before Robolectric creates the provider
         * instance; while it is null, query returns a cursor with the projection's columns and no
         * rows.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, so it fits a one-column projection; the same path comes
            // back whatever uri or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (picked != null) {
                cursor.addRow(new Object[]{picked.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a PNG image.
            return "image/png";
        }

        /**
         * Writes are not supported: insert gives null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the shown value in the number picker dialog the button opens, then OK. */
    private static void pick(Activity screen, int button, String shown) {
        // Precondition: the button opens an alert dialog holding a picker with this id, and it is
        // the latest alert dialog shown.
        click(screen, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.view_number_picker);
        ShadowNumberPicker shadow = extract(picker);
        String[] labels = picker.getDisplayedValues();
        int old = picker.getValue();
        // With no labels the shown text is the number itself, so "150" gives 150; with labels it
        // is the label's position offset by the minimum, so with a minimum of 0 and "Germany"
        // third in the list the value is 2. The text must be one of the labels, or indexOf's -1
        // lands one below the minimum.
        int value = labels == null ? Integer.parseInt(shown) : picker.getMinValue() + Arrays.asList(labels).indexOf(shown);
        // setValue on its own does not notify the change listener, which is why the listener is
        // called explicitly below with the old and new values.
        picker.setValue(value);
        // what the picker reports when the user scrolls it to the value
        shadow.getOnValueChangeListener().onValueChange(picker, old, value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main looper before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps 1 and 2 from the entry screen, with a gallery photo; returns step 2's screen once it moved on. */
    private static SignUpActivity signUp() throws Exception {
        SignUpActivity signUp = fromEntry(R.id.but_sign_up, SignUpActivity.class);
        type(signUp, R.id.edit_email, EMAIL);
        type(signUp, R.id.edit_password, "pass5");
        click(signUp, R.id.but_next);
        // The move from step 1 to step 2 is not finished when the click returns, so this waits
        // until the fragment holder shows step 2.
        await("step 2", () -> signUp.getFragmentManager().findFragmentById(R.id.layout_fragment_holder)
                instanceof SignUpStage2Fragment);
        // step 2 is added over step 1 and covers it
        View stage2 = signUp.getFragmentManager().findFragmentById(R.id.layout_fragment_holder).getView();
        // Clickable and opaque means touches and drawing stop at step 2 instead of reaching step 1
        // underneath.
        assertTrue(stage2.isClickable() && stage2.getBackground().getOpacity() == PixelFormat.OPAQUE);

        type(signUp, R.id.edit_name, "Cleo");
        click(signUp, R.id.but_female);
        click(signUp, R.id.but_right);
        // The feet and pounds choice; the tests expect "feet" and "lbs" in the row and a false
        // "unit" flag in the cloud.
        click(signUp, R.id.but_feet_lbs);
        click(signUp, R.id.but_picker_date_of_birth);
        DatePickerDialog birthday = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Checked later by year, month and day only, so the time of day the dialog stores does not
        // matter.
        birthday.updateDate(1988, Calendar.MAY, 17);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Height and weight are picked in feet and pounds; the stored row is expected to hold 177
        // and 67.
        pick(signUp, R.id.but_picker_height, "5'10");
        pick(signUp, R.id.but_picker_weight, "150");
        pick(signUp, R.id.but_picker_country, "Germany");

        Gallery.picked = new File(app().getCacheDir(), "beach.png");
        // A blank 400x300 image written by the JVM's image writer, for the app to decode and
        // scale.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", Gallery.picked);
        // "media" is the media store's authority, so queries on MediaStore.Images uris reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(signUp, R.id.user_logo);
        // The second item of the photo-source dialog, which the next assertion shows starts a pick
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // the host keeps a screen started for a result among the started ones too
        shadowOf(signUp).clearNextStartedActivities();
        // Answers the pick the way the gallery would, with an image uri; Gallery resolves any uri
        // to the picked file, so the id 7 selects nothing of its own.
        shadowOf(signUp).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));

        // Submits step 2; each test reads the screen it moves to through nextScreen.
        click(signUp, R.id.but_moving);
        return signUp;
    }

    @Test
    public void profileIsStoredLocallyAndInTheCloudWithThePhotoThenScanning() throws Exception {
        SignUpActivity signUp = signUp();

        Intent next = nextScreen(signUp);
        assertEquals(BluetoothScanningActivity.class.getName(), next.getComponent().getClassName());
        Account row = storedAccount(EMAIL);
        // The saved row must also be the one marked as the current account.
        assertEquals(row.getId().longValue(), currentAccountId());
        assertEquals("Cleo", row.getName());
        assertEquals(Integer.valueOf(177), row.getHeight());
        assertEquals(Integer.valueOf(67), row.getWeight());
        assertEquals("feet", row.getLengthUnit());
        assertEquals("lbs", row.getWeightUnit());
        assertFalse(row.getIsMale());
        assertTrue(row.getIsRightHandedness());
        assertEquals("DE", row.getCountry());
        assertEquals(PHOTO, row.getUserPhotoPath());
        // Compared by calendar fields so the time of day stored with the date does not matter.
        Calendar born = Calendar.getInstance();
        born.setTime(row.getBirthday());
        assertEquals(Arrays.asList(1988, Calendar.MAY, 17),
                Arrays.asList(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH)));

        KiiUser cloud = KiiUser.getCurrentUser();
        // refresh fetches the user's fields from the server, so these checks see what was uploaded
        // rather than what the app set locally.
        cloud.refresh();
        assertEquals("Cleo", cloud.getDisplayname());
        assertEquals("DE", cloud.getCountry());
        assertEquals(177, cloud.getInt("height"));
        assertEquals(67, cloud.getInt("weight"));
        assertFalse(cloud.getBoolean("gender"));
        assertTrue(cloud.getBoolean("hand"));
        // False for the feet and pounds choice made in signUp.
        assertFalse(cloud.getBoolean("unit"));
        // The cloud keeps the birthday as the same epoch milliseconds as the local row.
        assertEquals(row.getBirthday().getTime(), cloud.getLong("birth", 0));

        // The photo upload finishes after the screen has moved on; the row's photo reference is
        // set only once it is done.
        await("the photo upload", () -> storedAccount(EMAIL).getKiiUserPhoto() != null);
        // Exactly one photo object is expected for the email, and the row keeps that object's uri.
        List<KiiObject> photos = Kii.bucket("UserPhoto").query(new KiiQuery(KiiClause.equals("email", EMAIL))).getResult();
        assertEquals(1, photos.size());
        assertEquals(photos.get(0).toUri().toString(), storedAccount(EMAIL).getKiiUserPhoto());
        assertEquals("Cleo", photos.get(0).getString("title"));
        File body = new File(app().getCacheDir(), "body.png");
        photos.get(0).downloadBody(body);
        assertTrue(body.length() > 0);
        // The uploaded body must equal the scaled file saved under PHOTO byte for byte, not the
        // 400x300 original.
        assertArrayEquals("the scaled photo", Files.readAllBytes(new File(PhotoHelper.getFullPath(PHOTO)).toPath()),
                Files.readAllBytes(body.toPath()));

        // the next start signs in with the stored cloud token and goes on by itself
        resetStatics();
        // A new entry screen after resetStatics must skip login and reach scanning.
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        assertEquals(BluetoothScanningActivity.class.getName(), afterSplash(entry).getComponent().getClassName());
        // Getting the same access token as before shows the session was resumed rather than a new
        // login made.
        assertEquals(cloud.getAccessToken(), KiiUser.getCurrentUser().getAccessToken());
    }

    @Test
    public void loginAfterLocalDataIsClearedRestoresTheProfileFromTheCloud() throws Exception {
        nextScreen(signUp());
        // Waiting for the upload makes sure the cloud holds the photo before local data is
        // removed.
        await("the photo upload", () -> storedAccount(EMAIL).getKiiUserPhoto() != null);
        // Wipes every local account row and the app's preferences file, named after app_name, so
        // login has nothing local to fall back on.
        Common.AccountDB.deleteAll();
        app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();
        freshApp();

        LoginActivity login = fromEntry(R.id.but_login, LoginActivity.class);
        type(login, R.id.edit_email, EMAIL);
        type(login, R.id.edit_password, "pass5");
        click(login, R.id.but_next);

        assertEquals(BluetoothScanningActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        Account row = storedAccount(EMAIL);
        assertEquals(row.getId().longValue(), currentAccountId());
        // The boxed height and weight compare equal to the int literals through Integer.equals,
        // and the gender and hand flags compare to false and true.
        assertEquals(Arrays.asList("Cleo", 177, 67, "feet", "lbs", false, true, "DE"),
                Arrays.asList(row.getName(), row.getHeight(), row.getWeight(), row.getLengthUnit(), row.getWeightUnit(),
                        row.getIsMale(), row.getIsRightHandedness(), row.getCountry()));
        Calendar born = Calendar.getInstance();
        born.setTime(row.getBirthday());
        assertEquals(Arrays.asList(1988, Calendar.MAY, 17),
                Arrays.asList(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH)));
    }
}
