package com.example.hxchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.BaseAdapter;

import com.example.hxchat.bimp.ImageService;
import com.syrivel.image.loaderrunner.ImageNetworkCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the pictures of a list into ImageNetworkCache, keyed by their URL, and refreshes the list's
 * adapter on the UI thread as each one arrives. The adapter reads them from the cache.
 */
public class ImageLoaderBinder {
	private static final ExecutorService loader = Executors.newFixedThreadPool(3);
	/** URLs being downloaded now, with the adapters to refresh; one URL is fetched once even when many rows show it */
	private static final Map<String, Set<BaseAdapter>> loading = new HashMap<String, Set<BaseAdapter>>();
	private final ImageService service;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoaderBinder(Context context) {
		service = new ImageService(context);
	}

	public void setImageRefreshList(BaseAdapter adapter, List<String> urls) {
		for (final String url : new ArrayList<String>(urls)) {
			if (url == null || ImageNetworkCache.getInstance().getBitmapFromCache(url) != null) {
				continue;
			}
			synchronized (loading) {
				Set<BaseAdapter> adapters = loading.get(url);
				if (adapters != null) {
					adapters.add(adapter);
					continue;
				}
				adapters = new LinkedHashSet<BaseAdapter>();
				adapters.add(adapter);
				loading.put(url, adapters);
			}
			loader.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap bitmap = service.getImage(url);
						ImageNetworkCache.getInstance().addBitmapToCache(url, bitmap);
					} catch (Exception e) {
						Log.w("ImageLoaderBinder", url + ": " + e);
					}
					final Set<BaseAdapter> adapters;
					synchronized (loading) {
						adapters = loading.remove(url);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (BaseAdapter a : adapters) {
								a.notifyDataSetChanged();
							}
						}
					});
				}
			});
		}
	}
}
