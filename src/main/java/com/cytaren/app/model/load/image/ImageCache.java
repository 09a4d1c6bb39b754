/*
 * In-memory bitmap cache keyed by URL, guarded by locking on the map for all reads and writes. The
 * LinkedHashMap's access order plus removeEldestEntry keeps it bounded. Callers restart the purge
 * timer through resetPurgeTimer; a pending purge clears the whole map.
 */
package com.cytaren.app.model.load.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 列表图片的内存缓存：最多保留最近用过的HARD_CACHE_CAPACITY张，DELAY_BEFORE_PURGE内没有新请求时清空
 */
public class ImageCache {

	private static final int HARD_CACHE_CAPACITY = 40;
	private static final int DELAY_BEFORE_PURGE = 10 * 1000;

	/** 按访问顺序排列，超出容量时去掉最久未用的 */
	private final LinkedHashMap<String, Bitmap> hardCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Checked after each put: the 41st entry evicts the least recently accessed one,
			// keeping size at 40.
			return size() > HARD_CACHE_CAPACITY;
		}
	};

	/**
	 * Tied to the main looper, so the purge runs on the UI thread; clearCache still locks the map
	 * because puts and gets may come from other threads.
	 */
	private final Handler purgeHandler = new Handler(Looper.getMainLooper());

	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	/**
	 * 放入缓存，null图片不放
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (hardCache) {
				hardCache.put(url, bitmap);
			}
		}
	}

	/**
	 * 取缓存中的图片，没有时为null
	 */
	public Bitmap getBitmapFromCache(String url) {
		synchronized (hardCache) {
			return hardCache.get(url);
		}
	}

	/**
	 * 重新开始清空计时
	 */
	public void resetPurgeTimer() {
		// Removing first leaves one pending purge, and each call pushes it back. For example,
		// calls at 0 s and 6 s clear the cache at 16 s.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	private void clearCache() {
		synchronized (hardCache) {
			hardCache.clear();
		}
	}
}
