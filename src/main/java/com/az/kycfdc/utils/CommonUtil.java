package com.az.kycfdc.utils;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

public class CommonUtil {

    /** Opens the screen; finishes the current one when asked. */
    public static void gotoActivity(Activity from, Class<?> to, boolean finishFrom) {
        from.startActivity(new Intent(from, to));
        if (finishFrom) {
            from.finish();
        }
    }

    /** Fen as exact yuan, with no trailing zeros: 700 is "7" and 1550 is "15.5". */
    public static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }
}
