/*
 * Caches decoded pictures in an LRU memory cache measured in kilobytes, and names their files in a
 * folder under the app's cache dir. getInstance hands out one shared instance per folder path,
 * built from the first params seen for that path. ImageFetcher reads and fills both levels through
 * the package-private methods. ImageCacheParams picks the folder and the memory budget, which is 5
 * MB unless setMemCacheSizePercent changes it.
 */
package com.zb.secondary_market.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps downloaded pictures in a memory cache and in a folder under the app's cache dir.
 */
public class ImageCache {

	/** One cache per folder, so every screen that names the folder shares its pictures. */
	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> memCache;
	private final File diskCacheDir;

	private ImageCache(ImageCacheParams cacheParams) {
		diskCacheDir = cacheParams.diskCacheDir;
		// Creates the folder and its parents up front, so downloads can put their temp files
		// there.
		diskCacheDir.mkdirs();
		// Sized in kilobytes, like memCacheSize.
		memCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A bitmap of 76800 bytes counts as 75; anything under 1 KB still counts as 1, so
				// no entry is free.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	static synchronized ImageCache getInstance(ImageCacheParams cacheParams) {
		// Keyed by path, so params for a folder already in use are ignored, memory size included.
		String key = cacheParams.diskCacheDir.getPath();
		ImageCache imageCache = caches.get(key);
		if (imageCache == null) {
			imageCache = new ImageCache(cacheParams);
			caches.put(key, imageCache);
		}
		return imageCache;
	}

	Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		memCache.put(url, bitmap);
	}

	/** The file that holds, or will hold, the picture of url: its name is the MD5 of url. */
	File getDiskCacheFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x keeps the leading zeros that BigInteger drops, so every name is exactly 32 hex
			// digits long.
			return new File(diskCacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			// MD5 and UTF-8 are present on every Java platform, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public static class ImageCacheParams {
		private final File diskCacheDir;
		/** In kilobytes. */
		private int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Sizes the memory cache as a share (0.25 is a quarter) of the memory the app may use. */
		public void setMemCacheSizePercent(float percent) {
			// Example: 0.25 of a 268435456-byte limit gives 65536 KB. Call this before
			// getInstance, since an existing cache keeps its size.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
