/*
 * Writes debug messages to Logcat, all under the one tag "kycfdc".
 */
package com.az.kycfdc.tool;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "kycfdc";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
