/*
 * Wraps one private SharedPreferences file, named from the package name plus "_preferences",
 * behind a lazily built singleton that reads and writes strings. BluetoothUtlis keeps its "duank"
 * flag here. Only the first context passed to getInstance builds the instance, and later contexts
 * are ignored.
 */
package com.az.kycfdc.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

public class mainBean {
  private SharedPreferences sharedPreference;
  private String packageName = "";
  private static mainBean mainbean = null;
  
  /**
   * The constructor is public, so callers can also build separate instances, and those open the
   * same file.
   */
  public mainBean(Context context) {
      this.packageName = context.getPackageName() + "_preferences";
      sharedPreference = context.getSharedPreferences(packageName,
      Context.MODE_PRIVATE);
  }
  
  public synchronized static mainBean getInstance(Context context) {
      
      if (mainbean == null) {
          mainbean = new mainBean(context);
      }
      return mainbean;
  }
  
  // 读取string类型的键值对
  public String getString(String name, String defString) {
      return sharedPreference.getString(name, defString);
  }
  
  
  // 保存string类型的键值对
  public void setString(String name, String values) {
      
      SharedPreferences.Editor e = sharedPreference.edit();
      e.putString(name, values);
      // commit writes synchronously, so the value is stored before the next openlock reads it.
      e.commit();
  }
}
