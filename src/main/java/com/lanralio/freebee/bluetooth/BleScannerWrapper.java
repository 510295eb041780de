/*
 * Hides the two Android BLE scanning APIs behind one Scanner type: getScanner returns the
 * BluetoothLeScanner-based scanner on API 21 and later, and the BluetoothAdapter.startLeScan one
 * below that. Each found advertisement becomes a BluetoothScanResult holding device, service
 * UUIDs, RSSI and arrival time, and goes to the ScanCallback passed to the most recent startScan.
 * stopScan must follow a startScan, because the newer scanner only obtains its platform scanner
 * there.
 */
package com.lanralio.freebee.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.lanralio.freebee.core.ble.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleScannerWrapper {
    private static final String TAG = BleScannerWrapper.class.getName();

    /**
     * Receives every scan result and, from the API 21 scanner only, the platform's scan failure
     * code.
     */
    public interface ScanCallback {
        void onResult(BluetoothScanResult result);
        void onScanError(int error_code);
    }
    
    public static Scanner getScanner(BluetoothAdapter paramBTAdapter) {
        Scanner ret;
        Log.d(TAG, "Current API Level: " + Build.VERSION.SDK_INT);
        // API 21 is where android.bluetooth.le scanning appeared; NewBleScanner is marked
        // @TargetApi(21) and is only built on this branch.
        if (Build.VERSION.SDK_INT >= 21) {
            Log.d(TAG, "Choose New Ble Scanner");
            ret = new NewBleScanner(paramBTAdapter);
        } else {
            Log.d(TAG, "Choose Old Ble Scanner");
            ret = new OldBleScanner(paramBTAdapter);
        }

        return ret;

    }
    
    public static abstract class Scanner {
        protected BluetoothAdapter mBTAdapter;
        /**
         * Set again by every startScan, so results always go to the latest caller.
         */
        protected ScanCallback mUserCallback;

        protected Scanner(BluetoothAdapter paramBTAdapter)
        {
            this.mBTAdapter = paramBTAdapter;
        }
        
        public abstract void startScan(ScanCallback paramScanCallback);
        public abstract void startScan(ScanCallback paramScanCallback, List<UUID> paramList);
        public abstract void stopScan();
    }


    @TargetApi(21)
    private static class NewBleScanner extends Scanner {
        private BluetoothLeScanner mScanner;
        /**
         * One callback object for the scanner's lifetime, because stopScan must hand the platform
         * the same instance that started the scan.
         */
        private BTCallback mBTCallback;

        public NewBleScanner(BluetoothAdapter paramBTAdapter) {
            super(paramBTAdapter);
            this.mBTCallback = new BTCallback();
        }

        @Override
        public void startScan(ScanCallback paramScanCallback) {
            mUserCallback = paramScanCallback;
            mScanner = mBTAdapter.getBluetoothLeScanner();
            mScanner.startScan(mBTCallback);
        }

        @Override
        public void startScan(ScanCallback paramScanCallback,
                List<UUID> paramList) {
            mUserCallback = paramScanCallback;
            mScanner = mBTAdapter.getBluetoothLeScanner();
            ScanSettings settings = new ScanSettings.Builder().
                           setScanMode(1).
                           build();

            List<ScanFilter> bleScanFilters = new ArrayList<ScanFilter>();
            // One builder is reused: each build takes the UUID just set, giving one filter per
            // service UUID, and the platform reports a device matching any of them.
            ScanFilter.Builder bleScanBuilder = new ScanFilter.Builder();
            for (UUID serviceUUID : paramList) {
                ScanFilter filter = bleScanBuilder.setServiceUuid(new ParcelUuid(serviceUUID)).build();
                bleScanFilters.add(filter);
            }
            mScanner.startScan(bleScanFilters, settings, mBTCallback);
        }
        
        @Override
        public void stopScan() {
            // Stops the scan started with mBTCallback; mScanner is only set by startScan.
            mScanner.stopScan(mBTCallback);
        }
        
        private class BTCallback extends android.bluetooth.le.ScanCallback {
            /**
             * Scan device found callback
             */
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // getServiceUuids can return null when the advertisement lists no service UUIDs,
                // so consumers may get a null list from this path.
                BluetoothScanResult scanResult =
                              new BluetoothScanResult(
                                      result.getDevice(),
                                      result.getScanRecord().getServiceUuids(),
                                      result.getRssi(),
                                      System.currentTimeMillis()
                              );
                mUserCallback.onResult(scanResult);
            }

            /**
             * Scan fail callback
             */
            @Override
            public void onScanFailed(int errorCode) {
                // Forwards the platform's failure code unchanged.
                mUserCallback.onScanError(errorCode);
            }

        }

    }

    
    private static class OldBleScanner extends Scanner {
        /**
         * Kept as a field so stopLeScan receives the callback instance that startLeScan
         * registered.
         */
        private BTCallback mBTCallback;

        public OldBleScanner(BluetoothAdapter paramBTAdapter) {
            super(paramBTAdapter);
            mBTCallback = new BTCallback();
        }

        @Override
        public void startScan(ScanCallback paramScanCallback) {
            mUserCallback = paramScanCallback;
            mBTAdapter.startLeScan(mBTCallback);
        }

        @Override
        public void startScan(ScanCallback paramScanCallback,
                List<UUID> paramList) {
            mUserCallback = paramScanCallback;
            mBTAdapter.startLeScan(mBTCallback);
        }

        @Override
        public void stopScan() {
            mBTAdapter.stopLeScan(mBTCallback);
        }

        private class BTCallback implements BluetoothAdapter.LeScanCallback {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi,
                    byte[] scanRecord) {
                
                // The legacy callback gives raw advertisement bytes, so UUIDs are parsed here and
                // wrapped as ParcelUuid to match the result shape the API 21 path delivers.
                final List<UUID> scanServiceUUIDs = BluetoothLeService.parseUUIDs(scanRecord);
                final List<ParcelUuid> parcelUuids = new ArrayList<>(scanServiceUUIDs.size());
                for(UUID uuid : scanServiceUUIDs) {
                    parcelUuids.add(new ParcelUuid(uuid));
                }
                BluetoothScanResult scanResult = new BluetoothScanResult(device, 
                                              parcelUuids, 
                                              rssi, 
                                              System.currentTimeMillis());
                mUserCallback.onResult(scanResult);
            }

        }

    }

}
