/*
 * Runs the watch scanning screen against simulated watches for three outcomes. In the first, a
 * scan finds nothing and times out. In the second, the picked product's single match is bound,
 * either after a tap or without one. In the third, a preview goes on with no watch. Setup signs in
 * an account without a bound watch, builds the screen and waits for its service connection before
 * any test acts. Each test then checks the started main screen and the account saved in the
 * database.
 */
package com.lanralio.freebee;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.util.WatchProductDataSource;
import com.lanralio.freebee.util.WatchProductInfo;
import com.lanralio.freebee.watch.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanning screen finds the watch, binds the one the user picks, or previews without one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class BluetoothScanningJobTest {
    // The address the simulated watch advertises; binding is checked by finding it stored as the
    // account's product UUID.
    private static final String ADDRESS = "C0:FF:EE:00:00:07";
    private BluetoothScanningActivity screen;

    @Before
    public void signedInWithoutAWatch() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Account account = Common.AccountTableDefault.newInstance();
        account.setName("Scan Tester");
        account.setEmail("scan@example.com");
        account.setPassword("secret");
        // The account starts with the POLLUX product type; the first test checks that the picked
        // product replaces it.
        account.setProductType(Common.Products.POLLUX);
        Common.AccountDB.insert(account);
        Common.login(account);
        screen = Robolectric.buildActivity(BluetoothScanningActivity.class).setup().get();
        // the screen binds to the service once the service reports that it runs
        Watch.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith(BluetoothScanningActivity.class.getName())), 10000);
        // Drains what the binding posted, so the screen has settled when a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextScreen() throws InterruptedException {
        // Peeking waits without consuming; the following get then takes the intent off the queue.
        Watch.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        return shadowOf(screen).getNextStartedActivity();
    }

    private void scanTimesOutToTheEmptyState() throws InterruptedException {
        final ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Waits until a scan is active before moving the clock, so the timeout runs from a started
        // scan.
        Watch.runUntil(() -> !scanner.getActiveScans().isEmpty(), 10000);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.connect_error_tip_panel).getVisibility());
        // Advances the main looper clock 21 s, past the scan's timeout, instead of waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Watch.runUntil(() -> screen.findViewById(R.id.connect_error_tip_panel).getVisibility() == View.VISIBLE, 10000);
        assertEquals(screen.getString(R.string.no_deveice), ((TextView) screen.findViewById(R.id.connect_error_tip_erorr)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_retry).getVisibility());
    }

    @Test
    public void findsThePickedWatchAndBindsIt() throws Exception {
        Watch watch = Watch.put("Reflex_T7", ADDRESS, 80, "reflex-v12");
        // While out of range, the watch is not found by scans until the flag is set again below.
        watch.inRange = false;
        List<WatchProductInfo> products = WatchProductDataSource.getInstance().getAvailProducts();
        // The product's index is looked up by key, so the click does not depend on the list's
        // order.
        int reflex = products.indexOf(WatchProductDataSource.getInstance().getProductByKey("reflex"));
        ListView productList = (ListView) screen.findViewById(R.id.list_watch_product);
        productList.performItemClick(productList.getChildAt(reflex), reflex, reflex);

        // nothing in range: the scan, and a retry, time out to the empty state
        scanTimesOutToTheEmptyState();
        screen.findViewById(R.id.btn_retry).performClick();
        // A retry must behave like the first scan and reach the same empty state.
        scanTimesOutToTheEmptyState();

        watch.inRange = true;
        screen.findViewById(R.id.btn_retry).performClick();
        final ListView devices = (ListView) screen.findViewById(R.id.list_view_scanned_device);
        // Two adapter rows: a header for the product, then the found watch.
        Watch.runUntil(() -> devices.getAdapter().getCount() == 2, 10000);
        // a header row for the product, then the watch
        View row = devices.getAdapter().getView(1, null, devices);
        assertEquals(ADDRESS, ((TextView) row.findViewById(R.id.text_product)).getText().toString());
        // Tapping the watch row binds it and moves on to the main screen.
        devices.performItemClick(row, 1, 1);

        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account stored = Common.AccountDB.load(Common.CurrentAccount.getId());
        assertEquals(ADDRESS, stored.getProductUUid());
        assertEquals("reflex", stored.getProductType());
        // The read's default is true, so false proves the screen wrote the flag.
        assertFalse(screen.getSharedPreferences(screen.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("is-a07-a09", true));
    }

    @Test
    public void theSingleMatchOfThePickedProductIsBoundWhenAnotherWatchWasFoundFirst() throws Exception {
        Watch.put("Reflex_T7", ADDRESS, 80, "reflex-v12");
        // A second watch of another product is in range too; only the reflex match is expected to
        // be bound.
        Watch.alsoInRange("Pollux_A1", "C0:FF:EE:00:00:01");
        int reflex = WatchProductDataSource.getInstance().getAvailProducts()
                .indexOf(WatchProductDataSource.getInstance().getProductByKey("reflex"));
        ListView productList = (ListView) screen.findViewById(R.id.list_watch_product);
        productList.performItemClick(productList.getChildAt(reflex), reflex, reflex);

        // the scan ends with one reflex watch, which is picked without a tap
        Watch.runUntil(() -> {
            // Each poll moves the clock 1 s, so the scan can run to its end within the 30000
            // limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(screen).peekNextStartedActivity() != null;
        }, 30000);
        // No row was tapped, yet the account holds the reflex watch's address.
        assertEquals(ADDRESS, Common.AccountDB.load(Common.CurrentAccount.getId()).getProductUUid());
    }

    @Test
    public void previewOpensTheMainScreenWithoutAWatch() throws Exception {
        // Preview starts from this button and asks for confirmation in an alert dialog.
        screen.findViewById(R.id.but_ask_buy_product).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is told that the service was already started.
        assertTrue(main.getBooleanExtra(Common.INTENT_EXTRA_SERVICE_STARTED, false));
        // No watch address is stored for the account.
        assertNull(Common.AccountDB.load(Common.CurrentAccount.getId()).getProductUUid());
    }
}
