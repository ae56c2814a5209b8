// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.blelibrary.config;

import java.util.UUID;

/**
 * Stand-in for the BLE lock library's lock types: each names the GATT service of the lock and its
 * characteristics, one the app writes frames to and one the lock notifies its replies on.
 */
public enum LockType {
    MTS("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", "0000ffe2-0000-1000-8000-00805f9b34fb");

    public final UUID service;
    public final UUID write;
    public final UUID notify;

    LockType(String service, String write, String notify) {
        this.service = UUID.fromString(service);
        this.write = UUID.fromString(write);
        this.notify = UUID.fromString(notify);
    }
}
