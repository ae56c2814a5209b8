// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.blelibrary.utils;

import android.content.Context;
import android.content.Intent;

import com.az.kycfdc.bluetooth.blelibrary.config.LockType;

/**
 * Stand-in for the BLE lock library's shared parameters: the type of lock being connected and
 * the broadcasts that carry the lock's replies (action, with the reply's data in the extra "data").
 */
public class GlobalParameterUtils {

    private static final GlobalParameterUtils INSTANCE = new GlobalParameterUtils();
    private LockType lockType = LockType.MTS;

    public static GlobalParameterUtils getInstance() {
        return INSTANCE;
    }

    public void setLockType(LockType lockType) {
        this.lockType = lockType;
    }

    public LockType getLockType() {
        return lockType;
    }

    public void sendBroadcast(String action, String data) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("data", data));
        } catch (ReflectiveOperationException e) {
            android.util.Log.e("GlobalParameterUtils", "no application for " + action, e);
        }
    }
}
