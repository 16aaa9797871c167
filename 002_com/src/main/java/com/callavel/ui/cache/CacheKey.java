package com.callavel.ui.cache;

/**
 * Key of a cache entry; subclasses add the values that tell entries apart.
 */
public abstract class CacheKey {
	private Class<?> clazz;

	protected CacheKey(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public boolean equals(Object other) {
		return other instanceof CacheKey && clazz.equals(((CacheKey) other).clazz);
	}

	public int hashCode() {
		return clazz.hashCode();
	}
}
