/*
 * Builds the chosen activity through Robolectric. It then moves the main looper's clock on in 100
 * ms steps for -Dwait milliseconds of real time, 3000 by default, so that posted work and the test
 * server's replies run. After that it lays the window's decor view out at 480 by 800 and draws it
 * on white. It prints the text of each visible, non-empty TextView in depth-first order.
 */
package com.az.kycfdc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's Run command: opens one screen (-Dscreen=Name, MainActivity by default) against the
 * server stand-in, lets its replies land, writes target/screens/Name.png and prints its texts.
 * -Dlogin=phone logs that seeded user in first; -Dextras=key=value,key=value gives the intent String
 * extras. The default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunScreen extends AppTest {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("screen", "MainActivity");
        // An empty or absent property means no login. Any phone given must belong to a seeded
        // user, because loginAs looks it up.
        if (!System.getProperty("login", "").isEmpty()) loginAs(System.getProperty("login"));
        // A name without a dot is taken as a class in the activity package, so "LoginActivity"
        // works. A dotted name is used as a full class name.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                name.contains(".") ? name : "com.az.kycfdc.activity." + name);
        android.content.Intent intent = new android.content.Intent(app, type);
        // Each entry is split at its first '=', so "a=b=c" gives key a with value "b=c". Entries
        // without '=', including the empty default, are skipped.
        for (String kv : System.getProperty("extras", "").split(",")) {
            if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The loop is bounded by real time, while each step moves the looper's own clock 100 ms.
        // How much looper time passes therefore depends on how fast the steps run.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) later(100);
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out by hand gives the window a fixed size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View v) {
        // A view that is not visible skips its whole subtree, even children that are themselves
        // marked visible.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
