// Stand-in for JPush's JPushInterface (the JPush push service is not served): the app's push
// registration. The registration id is made once and kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    /** The extra of a push broadcast that holds the notification's text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static boolean debug;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = p.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            p.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
