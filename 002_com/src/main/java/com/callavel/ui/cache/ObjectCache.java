package com.callavel.ui.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's named object caches, each made on first use with the size given then.
 */
public class ObjectCache {
	private static final Map<String, Cache> caches = new HashMap<String, Cache>();

	public static synchronized Cache instance(String cacheName, int defaultSize) {
		Cache cache = caches.get(cacheName);
		if (cache == null) {
			cache = new MemoryCacheImpl(cacheName, defaultSize);
			caches.put(cacheName, cache);
		}
		return cache;
	}
}
