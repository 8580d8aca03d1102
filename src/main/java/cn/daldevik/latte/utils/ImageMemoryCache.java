package cn.daldevik.latte.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存: the bitmaps RemoteImageView has loaded, by URL, least recently used first out
 * once they take an eighth of the app's memory class.
 */
public class ImageMemoryCache {
	private final LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int megabytes = am != null && am.getMemoryClass() > 0 ? am.getMemoryClass() : 16;
		cache = new LruCache<String, Bitmap>(megabytes * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public boolean isCached(String url) {
		return url != null && cache.get(url) != null;
	}

	public Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
