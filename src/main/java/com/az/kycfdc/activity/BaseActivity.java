package com.az.kycfdc.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The app's activities. It answers clicks that a screen does not handle itself, and it
 * notes when the app leaves the foreground: {@link #wentToBackground} turns true then and
 * stays so until the home screen consumes it on its next resume.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    public static boolean wentToBackground = false;

    private static int started = 0;

    @Override
    protected void onStart() {
        super.onStart();
        started++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--started == 0) {
            wentToBackground = true;
        }
    }

    @Override
    public void onClick(View v) {
    }
}
