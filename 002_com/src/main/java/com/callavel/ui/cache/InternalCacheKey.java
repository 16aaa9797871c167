package com.callavel.ui.cache;

/**
 * Key of an object the server caches for itself: a type (such as "xbl") and a key within it.
 */
public class InternalCacheKey extends CacheKey {
	private String type;
	private String key;

	public InternalCacheKey(String type, String key) {
		super(InternalCacheKey.class);
		this.type = type;
		this.key = key;
	}

	public boolean equals(Object other) {
		return other instanceof InternalCacheKey && type.equals(((InternalCacheKey) other).type)
				&& key.equals(((InternalCacheKey) other).key);
	}

	public int hashCode() {
		return type.hashCode() * 31 + key.hashCode();
	}

	public String toString() {
		return "InternalCacheKey [" + type + ", " + key + "]";
	}
}
