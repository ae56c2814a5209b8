// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.blelibrary.inter;

/**
 * Stand-in for the BLE lock library's lock interface (see BLEService): scan for locks, connect
 * to one, ask it for a session token and open it with Config.password and that token.
 */
public interface IBLE {
    /** Sends the open command; false when there is no connection or no token yet. */
    boolean openLock();

    boolean connect(String address, OnConnectionListener listener);

    void close();

    boolean startScan(OnDeviceSearchListener listener);

    void stopScan();

    /** Asks the connected lock for its session token, which its reply stores. */
    boolean getToken();
}
