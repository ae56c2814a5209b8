// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.blelibrary.config;

/**
 * Stand-in for the BLE lock library's settings (the lock maker's library is not served): the keys
 * of the lock about to be opened, set by the app from the bike's info before it connects.
 */
public class Config {
    /** The lock's open password (6 bytes), sent with the session token to open it. */
    public static byte[] password;
    /** The lock's AES-128 key (16 bytes); every frame to and from the lock is encrypted with it. */
    public static byte[] key;
}
