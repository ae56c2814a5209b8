// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.sunshinelibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Stand-in for the BLE lock library's toasts: shown over the app from any thread. */
public class ToastUtils {

    public static void showMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (ReflectiveOperationException e) {
                    android.util.Log.e("ToastUtils", message, e);
                }
            }
        });
    }
}
