package com.az.kycfdc.utils;

import android.app.Activity;
import android.content.Intent;

public class CommonUtil {

    /** Opens the screen; finishes the current one when asked. */
    public static void gotoActivity(Activity from, Class<?> to, boolean finishFrom) {
        from.startActivity(new Intent(from, to));
        if (finishFrom) {
            from.finish();
        }
    }
}
