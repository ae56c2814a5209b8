package com.az.kycfdc.older;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.az.kycfdc.AppTest;

import org.robolectric.Robolectric;

/** What the older screens' tests share: a screen started by its intent, rows of its list, a pull gesture. */
abstract class OlderTest extends AppTest {

    static final String PHONE = "13800000001";

    <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent i = new Intent(app, screen);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The text of a view in row n of the list, as its adapter binds it. */
    static String cell(ListView lv, int n, int id) {
        return ((TextView) lv.getAdapter().getView(n, null, lv).findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger drag over the view by dy pixels (positive = pull down; up from the list's end), then the 1 s the screens wait. */
    void pull(View v, int dy) {
        ListView lv = (ListView) ((ViewGroup) v).getChildAt(1);
        if (dy < 0) lv.setSelection(lv.getCount() - 1);
        later(100);
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
        later(1000);
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }
}
