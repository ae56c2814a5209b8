/*
 * Gives the wallet tests their shared helpers, built on AppTest's app, server and waitFor. open
 * runs an activity through Robolectric's full setup, the text methods read a TextView on a screen
 * or at one list position, and rows counts list items without header and footer views. started
 * waits for the app's next launched intent, and last returns a server table's final row; that row
 * lookup throws a JSONException on an empty table.
 */
package com.az.kycfdc.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.az.kycfdc.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** What the wallet tests share: opening screens, reading them, the next started screen, the server's last row. */
abstract class WalletBase extends AppTest {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The next screen the app starts, waited for. */
    Intent started() {
        // A one-slot array lets the lambda hand out the intent. getNextStartedActivity removes it
        // from Robolectric's list, so each call yields the following one.
        Intent[] next = new Intent[1];
        waitFor("a screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    JSONObject last(String table) throws Exception {
        JSONArray t = server.table(table);
        return t.getJSONObject(t.length() - 1);
    }
}
