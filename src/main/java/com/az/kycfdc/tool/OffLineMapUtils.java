/*
 * Returns the external-storage path "amapsdk/offlineMap/", creating each missing folder one level
 * at a time. If storage is not mounted, it returns an empty string and creates nothing.
 */
package com.az.kycfdc.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {
	public static String getSdCacheDir(Context context) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			 File cacheDir =  Environment.getExternalStorageDirectory();

	        cacheDir = new File(cacheDir,"amapsdk");
	        if(!cacheDir.exists()){
	            cacheDir.mkdir();
	        }
	        cacheDir = new File(cacheDir,"offlineMap");
	        if(!cacheDir.exists()){
	            cacheDir.mkdir();
	        }

			// The trailing slash lets callers append a file name directly.
			String path =  cacheDir.toString() + "/";

			return path;
			} else {
			return "";
			}
		}
	}
