package com.lanralio.freebee.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.List;

/**
 * One advertisement seen in a scan: the device, the service UUIDs it advertised, the signal
 * strength and the time the phone received it.
 */
public class BluetoothScanResult {
    private final BluetoothDevice mDevice;
    private final List<ParcelUuid> mServiceUuids;
    private final int mRssi;
    private final long mTimestamp;

    public BluetoothScanResult(BluetoothDevice device, List<ParcelUuid> serviceUuids, int rssi, long timestamp) {
        mDevice = device;
        mServiceUuids = serviceUuids;
        mRssi = rssi;
        mTimestamp = timestamp;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public List<ParcelUuid> getServiceUuids() {
        return mServiceUuids;
    }
}
