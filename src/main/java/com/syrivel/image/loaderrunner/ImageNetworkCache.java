/*
 * Keeps bitmaps in two tiers at once, a size-bounded LRU cache holding strong references and a
 * soft-reference map, behind one lazily created process-wide instance. Adding writes to both
 * tiers, while a lookup tries the LRU tier first and falls back to the soft tier, refreshing
 * whichever one hits. Each tier is guarded by synchronizing on that tier object itself, so the two
 * locks are never held together.
 */
package com.syrivel.image.loaderrunner;

import android.graphics.Bitmap;

/***
 * 采用双缓存方式进行
 */
public class ImageNetworkCache implements BitmapCacheInterface {
	/** 基于POJO的LRU缓存 */
	private static LruBitmapCache lrucache;
	/** 基于SoftRefrence软引用的缓存 */
	private static SoftBitmapCache softreference;
	private static ImageNetworkCache cache;

	/***
	 * 双重检查的懒加载单例
	 */
	public static ImageNetworkCache getInstance() {
		if (cache == null) {
			synchronized (ImageNetworkCache.class) {
				if (cache == null)
					cache = new ImageNetworkCache();
			}
		}
		return cache;
	}

	private ImageNetworkCache() {
		lrucache = new LruBitmapCache();
		softreference = new SoftBitmapCache();
	}

	@Override
	public void addBitmapToCache(Object data, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (lrucache) {
				lrucache.addBitmapToCache(data, bitmap);
			}
			synchronized (softreference) {
				softreference.addBitmapToCache(data, bitmap);
			}
		}
	}

	/***
	 * 先从LRU缓存中获取，获取不到再从软引用缓存中获取；命中时重新add，否则remove掉
	 */
	@Override
	public Bitmap getBitmapFromCache(Object data) {
		synchronized (lrucache) {
			Bitmap bmp = lrucache.getBitmapFromCache(data);
			if (bmp != null) {
				// A hit is removed and put back so it becomes the most recently used entry; a miss
				// also removes the key.
				lrucache.remove(data);
				lrucache.addBitmapToCache(data, bmp);
				return bmp;
			} else {
				lrucache.remove(data);
			}
		}
		synchronized (softreference) {
			Bitmap bmp = softreference.getBitmapFromCache(data);
			if (bmp != null) {
				// Removing first is needed because SoftBitmapCache only stores a key that has no
				// live bitmap.
				softreference.remove(data);
				softreference.addBitmapToCache(data, bmp);
				return bmp;
			} else {
				softreference.remove(data);
				return null;
			}
		}
	}

	@Override
	public void clear() {
		synchronized (lrucache) {
			lrucache.clear();
		}
		synchronized (softreference) {
			softreference.clear();
		}
	}

	@Override
	public void remove(Object data) {
		synchronized (lrucache) {
			lrucache.remove(data);
		}
		synchronized (softreference) {
			softreference.remove(data);
		}
	}

}
