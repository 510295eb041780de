/*
 * Checks crash reporting across app restarts, where each restart calls the application's onCreate
 * again and the crash handler is reinstalled with the current settings. A crash on a separate
 * thread should leave a report in the error_reports folder under the files directory. A local HTTP
 * server receives what the app posts to the log service URL, and its reply status decides whether
 * the report is kept or deleted. The e-mail path is checked through the started chooser intent. A
 * third test runs a watch sync with the BLE log on and reads the dialog that is shown. All tests
 * share the AppConfig singleton's settings, so restoreSettings undoes them after each one.
 */
package com.lanralio.freebee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.lanralio.freebee.core.crash.CrashHandler;
import com.lanralio.freebee.core.misc.AppSetting;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.lanralio.freebee.watch.Watch;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.CloudJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crash reports kept and sent at the next start, by the log service or by e-mail; the BLE exchange log. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportJobTest {
    /**
     * This is the app-wide singleton's settings object, so a change made here lasts into later
     * tests unless restoreSettings undoes it.
     */
    private final AppSetting settings = AppConfig.getInstance().getSettings();
    private HttpServer server;

    /**
     * Runs after every test and resets the three settings the tests change. stop(0) waits no time
     * for open exchanges, and clearing the field lets a second call, such as the explicit one in
     * the e-mail test, skip the server.
     */
    @After
    public void restoreSettings() {
        settings.setLogServiceUrl("");
        settings.setSendEmailWhenError(false);
        settings.setEnableBleLog(false);
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Test
    public void crashIsKeptAndSentToLogServiceAtNextStart() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        // Held in a one-element array so the handler lambda can read a value the test changes
        // later. It starts at 500 so the first upload is refused.
        final int[] status = {500};
        // Port 0 lets the system pick a free port, which is read back when building the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            received.add(read(exchange.getRequestBody()));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        settings.setLogServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/log");
        // Restarting makes the app read the new URL and install its handler, which the next
        // assertion checks.
        restartApp();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        crash("boom in the watch thread");
        // Waits until the server has recorded exactly one request body.
        await("the first try", () -> received.size() == 1);
        assertTrue(received.get(0).contains("boom in the watch thread"));
        assertEquals("a report the service refused is kept", 1, reports().length);

        // From now on the server accepts uploads, so the report kept from the refused try should
        // be resent at start and then deleted; both conditions are checked in a single wait.
        status[0] = 200;
        restartApp();
        await("the report sent at the next start", () -> received.size() == 2 && reports().length == 0);
        assertTrue(received.get(1).contains("boom in the watch thread"));
    }

    @Test
    public void crashGoesByEmailOrNowhereWithoutLogService() throws Exception {
        // Called here so the log service URL is empty and e-mail is off before the first restart.
        restoreSettings();
        restartApp();
        crash("nowhere to go");
        assertEquals("with neither setting no report is kept", 0, reports().length);

        settings.setSendEmailWhenError(true);
        restartApp();
        crash("boom for the mail");
        final Intent[] mail = new Intent[1];
        // getNextStartedActivity hands each started intent back only once, so the lambda keeps it
        // in the array for the checks below.
        await("the mail", () -> (mail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The started intent is a chooser, and the ACTION_SEND intent it wraps sits in
        // EXTRA_INTENT.
        Intent send = mail[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("boom for the mail"));
        await("the mailed report removed", () -> reports().length == 0);
    }

    @Test
    @Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
    public void exchangeLogShownAtWatchSyncEndWhenEnabled() throws Exception {
        settings.setEnableBleLog(true);
        savedAccount(registerCloudUser("log@example.com", "secret1"), "Log", "secret1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Watch.put("Reflex_T27", WATCH, 80, "reflex-v12");

        startFromEntry(MainActivity.class);
        // ProgressDialog is a subclass of AlertDialog, so the check skips the sync's progress
        // dialog and waits, up to the 20000 limit, for the log dialog.
        Watch.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        String log = shadowOf(shown).getMessage().toString();
        // Passing the log as the assertion message prints the whole log text if the check fails.
        assertTrue(log, log.contains("Refresh procedure start\n"));
        assertTrue(log, log.contains("Next send watch command: 66,BT_CMD_GET_BATTERY_INFO"));
    }

    /** A process start as Robolectric does it, with the settings as they are now. */
    private static void restartApp() {
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * Throws on a thread named "watch" so the default uncaught-exception handler receives it. join
     * returns only after that thread has ended.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "watch");
        thread.start();
        thread.join();
    }

    private static File[] reports() {
        // listFiles returns null when the folder doesn't exist, for example before any crash, so
        // an empty array is returned instead.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "error_reports").listFiles();
        return files == null ? new File[0] : files;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read reports the end of the stream, then decodes all the
        // bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
