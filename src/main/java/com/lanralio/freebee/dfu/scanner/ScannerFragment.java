/*
 * Shows a list dialog that runs a Bluetooth LE scan from onStart to onStop and adds each newly
 * found device as a row, optionally only devices that advertise a given service UUID. Scan results
 * arrive off the main thread and are posted to it. There, addDevice keeps mDevices and the adapter
 * rows in the same order, so a tapped row index picks the right device. The chosen device, or a
 * cancel, is reported to the hosting activity through OnDeviceSelectedListener.
 */
package com.lanralio.freebee.dfu.scanner;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BleScannerWrapper;
import com.lanralio.freebee.bluetooth.BluetoothScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Dialog that scans while it is shown and lists each device found once. Tapping one hands it to
 * the host activity's OnDeviceSelectedListener; Cancel or Back calls onDialogCanceled.
 */
public class ScannerFragment extends DialogFragment {
    private static final String TAG = ScannerFragment.class.getName();
    private static final String PARAM_UUID = "param_uuid";

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device, String name);

        void onDialogCanceled();
    }

    private OnDeviceSelectedListener mListener;
    private BleScannerWrapper.Scanner mScanner;
    private ParcelUuid mUuid;
    /**
     * Parallel to mAdapter: row n of the list shows mDevices.get(n), so both must only ever be
     * appended together.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Bound to the main looper, so posted scan results are handled on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param uuid service the device must advertise; null lists every device found
     */
    public static ScannerFragment getInstance(UUID uuid) {
        ScannerFragment fragment = new ScannerFragment();
        Bundle args = new Bundle();
        // With no UUID the key is absent, so onCreateDialog reads null and no service filter
        // applies.
        if (uuid != null)
            args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnDeviceSelectedListener; otherwise this cast throws
        // ClassCastException.
        mListener = (OnDeviceSelectedListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInstance always sets an arguments Bundle, so this is non-null for fragments made
        // there.
        mUuid = getArguments().getParcelable(PARAM_UUID);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scanning)
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and it is valid in mDevices because rows and
                        // devices are appended together.
                        BluetoothDevice device = mDevices.get(which);
                        mListener.onDeviceSelected(device, device.getName());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing routes through onCancel, so the
                        // listener hears onDialogCanceled.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mScanner = BleScannerWrapper.getScanner(manager.getAdapter());
        mScanner.startScan(new BleScannerWrapper.ScanCallback() {
            @Override
            public void onResult(final BluetoothScanResult result) {
                // The legacy scan API calls back on a binder thread; the list changes on the main one.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addDevice(result);
                    }
                });
            }

            @Override
            public void onScanError(int error_code) {
                Log.w(TAG, "scan failed: " + error_code);
            }
        });
    }

    @Override
    public void onStop() {
        // Stops the scan begun in onStart whenever the dialog leaves the screen, so scanning does
        // not go on in the background.
        mScanner.stopScan();
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.onDialogCanceled();
    }

    private void addDevice(BluetoothScanResult result) {
        BluetoothDevice device = result.getDevice();
        // Skips a device already listed, since BluetoothDevice equality compares addresses; when a
        // filter is set, it also skips results that do not advertise mUuid.
        if (mDevices.contains(device) || (mUuid != null && !result.getServiceUuids().contains(mUuid)))
            return;
        mDevices.add(device);
        // Devices with no name are shown by their address.
        mAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
    }
}
