/*
 * Shows course_dialog in a dialog with no title, and its course_ok view dismisses it. The title
 * feature is requested before the content view is set, as Dialog requires.
 */
package com.az.kycfdc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.az.kycfdc.R;

/** The one-time tutorial: how to find, unlock, ride and return a bike. */
public class CourseDialog extends Dialog {

    public CourseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_dialog);
        findViewById(R.id.course_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
