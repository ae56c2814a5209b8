/*
 * Wraps the platform toast so a caller can ask for a time in milliseconds. show displays it, then
 * cancels it on the main looper once that time has passed.
 */
package com.az.kycfdc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A toast shown for a given number of milliseconds. */
public class Toast {

    private final android.widget.Toast toast;
    private final int duration;

    private Toast(android.widget.Toast toast, int duration) {
        this.toast = toast;
        this.duration = duration;
    }

    public static Toast makeText(Context context, CharSequence text, int durationMs) {
        // The platform offers only two lengths, so a request over 2000 ms takes the long one and
        // the timed cancel cuts it short; a toast still ends when the platform hides it, even if
        // that comes before the cancel.
        int length = durationMs > 2000 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT;
        return new Toast(android.widget.Toast.makeText(context, text, length), durationMs);
    }

    public void show() {
        toast.show();
        // The cancel always runs on the main thread, whichever thread called show.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
