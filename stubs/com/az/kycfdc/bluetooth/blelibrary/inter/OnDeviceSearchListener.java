// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.blelibrary.inter;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the BLE lock library's scan listener; called on the main thread. */
public interface OnDeviceSearchListener {
    void onScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
}
