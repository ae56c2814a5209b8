// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.blelibrary.inter;

/** Stand-in for the BLE lock library's connection listener; called on the main thread. */
public interface OnConnectionListener {
    void onConnect();

    void onDisconnect(int status);

    /** The lock's services are ready: its name and address. */
    void onServicesDiscovered(String name, String address);
}
