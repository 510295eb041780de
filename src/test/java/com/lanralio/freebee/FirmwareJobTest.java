/*
 * Runs the app's firmware check end to end against the fake watch: a signed-in user on Wi-Fi, a
 * release uploaded to the cloud firmware bucket, and a nearby watch that reports its version. When
 * the online release is newer, the app downloads it into files/firmware and records it in
 * preferences. It then puts the older watch into DFU mode and opens a chain of screens:
 * DfuActivity, then DfuInitiatorActivity with its scanner dialog, then a DFU service notification.
 * The last test covers the cases where the check keeps what it has: nothing online, an older
 * release online, and a watch already up to date. The cloud release and the watch must exist
 * before the main screen starts, because the check runs at that start.
 */
package com.lanralio.freebee;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.dfu.DfuActivity;
import com.lanralio.freebee.dfu.DfuInitiatorActivity;
import com.lanralio.freebee.dfu.NotificationActivity;
import com.lanralio.freebee.watch.Watch;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import no.nordicsemi.android.dfu.DfuBaseService;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.CloudJobsSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The firmware check at the main screen's start on Wi-Fi, and the update screens it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class FirmwareJobTest {
    // Fixed file body used both as the uploaded release and as the expected content of the
    // downloaded file, so a byte-for-byte match shows that the stored file is the cloud one.
    private static final byte[] BODY = ":10000000000102030405060708090A0B0C0D0E0F78\n:00000001FF\n".getBytes();

    @Test
    public void newerFirmwareIsStoredAndAnOlderWatchIsUpdated() throws Exception {
        signedIn();
        // Version code 13 online against a watch reporting reflex-v12 makes the online release the
        // newer one, which is the case that leads to download and DFU.
        putFirmwareOnline("fw_reflex_v13.hex", "13");
        Watch watch = watchNearby("reflex-v12");

        startFromEntry(MainActivity.class);
        // The asserts below assume that the download and the preference writes are done by the
        // time the watch has entered DFU mode.
        Watch.runUntil(() -> watch.dfuMode, 30000);
        assertEquals("reflex-v13", prefs().getString("FIRMWARE_VERSION", null));
        assertEquals("fw_reflex_v13.hex", prefs().getString("FIRMWARE_FILE", null));
        assertFalse(prefs().getBoolean("FIRMWARE_LOCAL", true));
        File stored = new File(app().getFilesDir(), "firmware/fw_reflex_v13.hex");
        assertArrayEquals(BODY, Files.readAllBytes(stored.toPath()));

        // A one-element array lets the lambda hand out the intent it matched, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so earlier or unrelated started
        // activities are skipped until DfuActivity turns up or 10 s pass.
        Watch.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && DfuActivity.class.getName().equals(next[0].getComponent().getClassName()), 10000);
        DfuActivity dfuScreen = startNext(next[0], DfuActivity.class);
        Intent toInitiator = shadowOf(dfuScreen).getNextStartedActivity();
        // The path handed to the DFU service must be the very file downloaded above.
        assertEquals(stored.getAbsolutePath(), toInitiator.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        DfuInitiatorActivity initiator = startNext(toInitiator, DfuInitiatorActivity.class);

        // the scanner dialog lists the watch, now advertising in DFU mode; the user picks it
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Devices are added to the dialog's list as the scan finds them, so the test waits for
        // exactly one entry before clicking it.
        Watch.runUntil(() -> found.getAdapter().getCount() == 1, 10000);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Picking the device finishes the initiator at once; the transfer goes on in the DFU
        // service, whose notification is awaited next.
        assertTrue(initiator.isFinishing());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Watch.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10000);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The abort broadcast tells the DFU service to stop the transfer started above before the
        // test ends.
        app().sendBroadcast(new Intent(DfuBaseService.BROADCAST_ACTION)
                .putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_ABORT));
    }

    /** A watch that restarts into DFU mode at once drops the link with no answer: the update screen opens at that. */
    @Test
    public void aWatchDroppingTheLinkForDfuGetsTheUpdateScreenAtOnce() throws Exception {
        signedIn();
        putFirmwareOnline("fw_reflex_v13.hex", "13");
        Watch watch = watchNearby("reflex-v12").restartOnDfu();

        startFromEntry(MainActivity.class);
        // Entering DFU mode here comes from restartOnDfu, with no answer sent back over the link.
        Watch.runUntil(() -> watch.dfuMode, 30000);
        // well before the app gives up waiting for an answer (10 s)
        Watch.runUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && DfuActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000);
    }

    @Test
    public void checkBranchesNothingOnlineAndOlderOnline() throws Exception {
        signedIn();
        MainActivity main = openMainScreen();
        assertNull("nothing online: nothing stored", prefs().getString("FIRMWARE_VERSION", null));
        // The first screen is finished so that the second openMainScreen below starts a new one.
        main.finish();

        // v13 was downloaded before; the release online now is v12
        File v13 = new File(app().getFilesDir(), "firmware/fw_reflex_v13.hex");
        // Recreates what an earlier download leaves behind: the file under files/firmware plus the
        // three firmware preferences.
        v13.getParentFile().mkdirs();
        Files.write(v13.toPath(), BODY);
        prefs().edit().putString("FIRMWARE_VERSION", "reflex-v13").putString("FIRMWARE_FILE", "fw_reflex_v13.hex")
                .putBoolean("FIRMWARE_LOCAL", false).commit();
        // Version code 12 online is older than the stored reflex-v13.
        putFirmwareOnline("fw_reflex_v12.hex", "12");
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        // The check flag is set again for this second start, as signedIn did for the first.
        Common.NeedCheckFirmwareVersionFromOnline = true;
        openMainScreen();
        assertEquals("an older release is not taken", "reflex-v13", prefs().getString("FIRMWARE_VERSION", null));
        assertFalse(new File(app().getFilesDir(), "firmware/fw_reflex_v12.hex").exists());
        // AppConfig's latest version also stays v13, so the older release changed neither the
        // preference nor that value.
        assertEquals("reflex-v13", AppConfig.getInstance().getLastestFirmwareVersion().getFileVersion());

        // a watch already on that version is not put in DFU mode: the sync runs to its end
        Watch watch = watchNearby("reflex-v13");
        MainActivity synced = startFromEntry(MainActivity.class);
        TextView battery = (TextView) synced.findViewById(R.id.text_drawer_power_text);
        // A filled-in battery text in the drawer is taken as the end of the sync; DFU mode is
        // checked only after it.
        Watch.runUntil(() -> battery.getText().length() > 0, 20000);
        assertFalse(watch.dfuMode);
    }

    // Puts the phone on Wi-Fi, logs out any cloud user, registers a new one, saves it as the app's
    // account, and raises the firmware check flag.
    private static void signedIn() throws Exception {
        wifi();
        KiiUser.logOut();
        savedAccount(registerCloudUser("fw@example.com", "secret1"), "Fw", "secret1");
        Common.NeedCheckFirmwareVersionFromOnline = true;
    }

    /** The bound watch, in range, with Bluetooth on; the app checks its version at its next link. */
    private static Watch watchNearby(String version) {
        // Bluetooth must be on for the app to link to the watch; without it the main screen asks
        // to enable Bluetooth, which openMainScreen relies on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppConfig.getInstance().setNeedTestFirmwareVersion(true);
        return Watch.put("Reflex_T7", WATCH, 30, version);
    }

    /** A firmware release as the maker puts it in the application's firmware bucket. */
    private static void putFirmwareOnline(String name, String code) throws Exception {
        // Writes BODY to a cache file and uploads it as the body of a new firmware bucket object,
        // with the name and version code set as fields first.
        File hex = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(hex)) {
            out.write(BODY);
        }
        KiiObject firmware = Kii.bucket("firmware").object();
        firmware.set("versionName", name);
        firmware.set("versionCode", code);
        firmware.set("remark", "fixes");
        firmware.uploader(app(), hex).transfer((KiiRTransfer operator, long done, long total) -> {
        });
    }

    /** Starts the main screen and waits until the firmware check has let the watch sync go on. */
    private static MainActivity openMainScreen() throws Exception {
        MainActivity main = startFromEntry(MainActivity.class);
        // With Bluetooth still off, the request to enable it is the sync's next step after the
        // check, so its appearance marks the check as finished.
        await("the watch sync after the check", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction());
        });
        // Peek only looked; this takes the request off the queue so it does not show up as a later
        // test's next started activity.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    // The same preferences file the app writes, named by the app_name string, so the test reads
    // the app's own values.
    private static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
