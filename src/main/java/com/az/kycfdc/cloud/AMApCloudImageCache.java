/*
 * In-memory bitmap cache for Volley's ImageLoader, keyed by URL. The LruCache is bounded by bitmap
 * bytes, so the least recently used images are dropped once the total passes 5 MB.
 */
package com.az.kycfdc.cloud;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 内存优化缓存类
 * 
 */
public class AMApCloudImageCache implements ImageLoader.ImageCache {
	/**
	 * sizeOf counts each bitmap's bytes, so this holds up to 5 MB of bitmaps.
	 */
	final LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(
			5*1024*1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		if (url != null && !url.equals("")) {
			bitmap = mImageCache.get(url);
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			// An existing entry is never replaced: a second put for the same URL keeps the first
			// bitmap.
			if (getBitmap(url) == null) {
				mImageCache.put(url, bitmap);
			}
		}
	}

}
