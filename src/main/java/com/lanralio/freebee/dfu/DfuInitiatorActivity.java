/*
 * Lets the user pick a Bluetooth device to receive a file whose settings arrive in this activity's
 * launch intent. onCreate shows a ScannerFragment dialog whose callbacks return here.
 * onDeviceSelected copies those settings, plus the chosen address and name, into an intent that
 * starts DfuService. Either callback then closes the activity.
 */
package com.lanralio.freebee.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanralio.freebee.R;
import com.lanralio.freebee.dfu.scanner.ScannerFragment;

public class DfuInitiatorActivity extends AppCompatActivity implements ScannerFragment.OnDeviceSelectedListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (!intent.hasExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH")) {
            // no file specified, finish
            finish();
            return;
        }

        // The dialog is created only on first creation: after a configuration change the fragment
        // manager restores it, so creating it again would stack a second dialog.
        if (savedInstanceState == null) {
            // create the dialog
            final ScannerFragment dialog = ScannerFragment.getInstance(null);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onDeviceSelected(final BluetoothDevice device, final String name) {
        final Intent intent = getIntent();
        final String deviceName = intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME");
        final String filePath = intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH");
        final String initFilePath = intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH");
        final String address = device.getAddress();
        // The name comes first from the launch intent's extra, then from the scanner's name, then
        // from the not_available string; for example, with no extra and a null scanner name, the
        // service receives the not_available text.
        final String realName = deviceName != null ? deviceName : name != null ? name : getString(R.string.not_available);
        final int fileType = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
        final boolean keepBond = intent.getBooleanExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);

        final Intent service = new Intent(this, DfuService.class);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", realName);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", fileType);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", filePath);
        if (intent.hasExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH"))
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH", initFilePath);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", keepBond);

        startService(service);
        finish();
    }

    @Override
    public void onDialogCanceled() {
        finish();
    }
}
