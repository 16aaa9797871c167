/*
 * Declares a named cache that stores content under a CacheKey with a validity object, looks
 * entries up against a current validity, and supports removal, iteration over keys and objects, a
 * size limit and statistics.
 */
package com.callavel.ui.cache;

import java.util.Iterator;

public interface Cache {
    public final static int EXPIRATION_NO_CACHE = 0;
    public final static int EXPIRATION_NO_EXPIRATION = -1;
    public final static int EXPIRATION_LAST_MODIFIED = -2;
    
    public String getCacheName();

    public void add(CacheKey cacheKey, Object content, Object validity);

    public void remove(CacheKey cacheKey);

    public int removeAll();

    public Object findValid(CacheKey cacheKey, Object currentValidity);

    public Iterator iterateCacheKeys();

    public Iterator iterateCacheObjects();

    public void setMaxSize(int newSize);

    public CacheStatistics getStatistics();
}
