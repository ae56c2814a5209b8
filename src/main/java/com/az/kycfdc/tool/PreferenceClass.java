/*
 * Stores user and app state as strings in one private SharedPreferences file, named after the
 * package plus "_preferences". Each key has a getter and a setter. Every getter takes a fallback
 * that is returned when the key is absent. Every setter writes one key and commits it
 * synchronously before returning. getInstance lazily creates a single shared instance, but the
 * constructor is public, so other instances over the same file can also exist.
 */
package com.az.kycfdc.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceClass {

     //SharedPreferences
     private static PreferenceClass preference = null;
     /**
      * All accessors read and write through this one handle, which is opened once in the
      * constructor.
      */
     private SharedPreferences sharedPreference;

     //SharedPreferences Name
     private String packageName = "";

     //SharedPreferences Key
     public static final String TOKEN = "token";
     /**
      * These constants are the stored key strings. Changing one orphans the values already saved
      * under the old spelling.
      */
     public static final String USER_PN = "userpn";
     public static final String NICK_NAME = "nick_name";
     /**
      * The spelling "frist" is the real stored key and must stay as written to keep reading
      * existing data.
      */
     public static final String FRIST = "frist";
     public static final String FRIST2 = "frist2";
     public static final String AUTH_STATUS = "auth_status";
     public static final String PIC_URL = "pic_url";
     public static final String REAL_NAME_STATUS = "real_name_status";
     public static final String BIKE_QR = "bike_qr";
     public static final String FENCE_num = "fence_num";
    /**
     * Like every other key, amount is kept as a string, so any numeric use needs parsing by the
     * caller.
     */
    public static final String AMOUNT = "amount";

     //Construct function
     public PreferenceClass(Context context){
          // The file name depends only on the package name, so every instance in the app shares
          // the same file.
          packageName = context.getPackageName() + "_preferences";
          sharedPreference = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
     }

     /**
      * The method is synchronized, so concurrent first calls cannot create two instances. The
      * Context passed on later calls is ignored once the instance exists.
      */
     public synchronized static PreferenceClass getInstance(Context context){
          if(preference == null){
               preference = new PreferenceClass(context);
          }
          return preference;
     }

    /**
     * The argument is not stored. It is only the value returned when "userpn" has never been set.
     */
    public String getUserPn(String value){
          return sharedPreference.getString(USER_PN, value);
     }
    public void setUserPn(String value){
          // commit writes to disk on the calling thread, so each setter blocks until that write is
          // done. Each call saves only one key.
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(USER_PN, value);
          spEditor.commit();
     }
     /**
      * A caller can pass "" or null as the fallback to tell an absent token from a stored one.
      */
     public String getToken(String value){
          return sharedPreference.getString(TOKEN, value);
     }
     public void setToken(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(TOKEN, value);
          spEditor.commit();
     }

     public String getNickName(String value){
          return sharedPreference.getString(NICK_NAME, value);
     }
     public void setNickName(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(NICK_NAME, value);
          spEditor.commit();
     }

     public String getFrist(String value){
          return sharedPreference.getString(FRIST, value);
     }
     public void setFrist(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(FRIST, value);
          spEditor.commit();
     }
     public String getFrist2(String value){
          return sharedPreference.getString(FRIST2, value);
     }
     public void setFrist2(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(FRIST2, value);
          spEditor.commit();
     }

     public String getAuthStatus(String value){
          return sharedPreference.getString(AUTH_STATUS, value);
     }
     public void setAuthStatus(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(AUTH_STATUS, value);
          spEditor.commit();
     }

     public String getPicUrl(String value){
          return sharedPreference.getString(PIC_URL, value);
     }
     public void setPicUrl(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(PIC_URL, value);
          spEditor.commit();
     }

    public String getRealNameStatus(String value){
          return sharedPreference.getString(REAL_NAME_STATUS, value);
     }
    public void setRealNameStatus(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(REAL_NAME_STATUS, value);
          spEditor.commit();
     }

     public String getBikeQr(String value){
          return sharedPreference.getString(BIKE_QR, value);
     }
     public void setBikeQr(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(BIKE_QR, value);
          spEditor.commit();
     }

     public String getFENCE_num(String value){
          return sharedPreference.getString(FENCE_num, value);
     }
     /**
      * The fence number is stored and returned as a string, not as an integer.
      */
     public void setFENCE_num(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(FENCE_num, value);
          spEditor.commit();
     }

    public String getAmount(String value){
          return sharedPreference.getString(AMOUNT, value);
     }
     public void setAmount(String value){
          SharedPreferences.Editor spEditor = sharedPreference.edit();
          spEditor.putString(AMOUNT, value);
          spEditor.commit();
     }

}
