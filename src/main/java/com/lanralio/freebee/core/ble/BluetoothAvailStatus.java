/*
 * Lists Bluetooth availability results: Avail, or one of three reasons it is not available.
 */
package com.lanralio.freebee.core.ble;

public enum BluetoothAvailStatus {
    Avail,
    BluetoothManagerNotAvail,
    BluetoothAdapterNotAvail,
    BluetoothAdapterIsOff
}
