package com.az.kycfdc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.az.kycfdc.tool.PreferenceClass;

/**
 * The older screens' view of the app's preferences: the same file as tool.PreferenceClass, and the
 * phone they read is the one the current login stores there.
 */
public class PreferenceUtil {

    private final Context context;
    private final SharedPreferences sp;

    private PreferenceUtil(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context.getApplicationContext());
    }

    /** The logged-in user's phone (PreferenceClass "userpn"), or the fallback. */
    public String getUserTel(String value) {
        return PreferenceClass.getInstance(context).getUserPn(value);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
