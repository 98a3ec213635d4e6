package com.syrivel.image.loaderrunner;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

/***
 * 采用内置LruCache进行缓存管理<br>
 * 此缓存管理器采用强引用类型进行缓存<br>
 * 内置锁;在多线程中使用的时候，需要同步
 * @see SoftBitmapCache ImageNetworkCache
 */
public final class LruBitmapCache implements BitmapCacheInterface{
	private LruCache<Object, Bitmap> mMemoryCache;
	private Object LOCK = new Object();

	LruBitmapCache() {
		initialize();
	}

	@SuppressLint("NewApi")
	private void initialize() {
		// Set up memory cache
		// Use 1/4th of the available memory for this memory cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 4;

		mMemoryCache=new LruCache<Object,Bitmap>(cacheSize){
			@Override
			protected int sizeOf(Object key, Bitmap value) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * 必须在锁内
	 */
	@Override
	@SuppressLint("NewApi")
	public void addBitmapToCache(Object data, Bitmap bitmap) {
		assert Thread.holdsLock(LOCK);
		mMemoryCache.put(data, bitmap);
	}

	/**
	 * 必须在锁内
	 */
	@Override
	@SuppressLint("NewApi")
	public Bitmap getBitmapFromCache(Object data) {
		assert Thread.holdsLock(LOCK);
		return mMemoryCache.get(data);
	}

	@Override
	@SuppressLint("NewApi")
	public void clear() {
		mMemoryCache.evictAll();
	}

	@SuppressLint("NewApi")
	public int getMaxCacheSize() {
		return mMemoryCache.maxSize();
	}

	@Override
	@SuppressLint("NewApi")
	public void remove(Object data) {
		mMemoryCache.remove(data);
	}
}
