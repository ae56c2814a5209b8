package com.az.kycfdc.bluetooth.blelibrary.inter;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the BLE lock library's scan listener; called on the main thread. */
public interface OnDeviceSearchListener {
    void onScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
}
