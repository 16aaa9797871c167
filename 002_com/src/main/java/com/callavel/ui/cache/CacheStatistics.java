/*
 * Reports a cache's size limit, current size, and its hit, miss, add and expiration counts.
 */
package com.callavel.ui.cache;

public interface CacheStatistics {
	public int getMaxSize();

	public int getCurrentSize();

	public int getHitCount();

	public int getMissCount();

	public int getAddCount();

	public int getExpirationCount();
}
