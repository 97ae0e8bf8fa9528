package com.fm.android.cache;

import android.util.LruCache;

/**
 * Downloaded image bytes in memory, keyed by URL. The least recently used entries go first once
 * the total passes maxBytes.
 */
public class ImageBytesCache {
	protected final LruCache<String, byte[]> bytes;

	public ImageBytesCache(int maxBytes) {
		bytes = new LruCache<String, byte[]>(maxBytes) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				return value.length;
			}
		};
	}

	public byte[] get(String url) {
		return bytes.get(url);
	}

	public void put(String url, byte[] data) {
		bytes.put(url, data);
	}
}
