/*
 * Maps arbitrary keys to soft references to bitmaps in a HashMap, so the garbage collector may
 * clear any value under memory pressure. A cleared entry keeps its key until remove or clear is
 * called, but lookups then return null.
 */
package com.syrivel.image.loaderrunner;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/***
 * 采用软引用进行缓存管理（同java GC机制）<br>
 * 此缓存管理器采用软引用类型<br>
 * 在多线程中使用的时候，需要同步
 * @see LruBitmapCache ImageNetworkCache
 */
public final class SoftBitmapCache implements BitmapCacheInterface {

	private Object LOCK = new Object();
	private Map<Object, SoftReference<Bitmap>> imageCache;

	SoftBitmapCache() {
		imageCache = new HashMap<Object, SoftReference<Bitmap>>();
	}

	@Override
	public void addBitmapToCache(Object data, Bitmap bitmap) {
		assert Thread.holdsLock(LOCK);
		// Only a key with no live bitmap is stored, so a second add for a cached key keeps the
		// first bitmap.
		if (getBitmapFromCache(data) == null) {
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
			imageCache.put(data, softBitmap);
		}
	}

	@Override
	public Bitmap getBitmapFromCache(Object data) {
		assert Thread.holdsLock(LOCK);
		SoftReference<Bitmap> softBitmap = imageCache.get(data);
		if (softBitmap == null)
			return null;
		return softBitmap.get();
	}

	@Override
	public void clear() {
		imageCache.clear();
	}

	@Override
	public void remove(Object data) {
		imageCache.remove(data);
	}

}
