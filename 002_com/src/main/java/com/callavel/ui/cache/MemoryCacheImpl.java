/*
 * Keeps entries in a hash map for lookup and in a linked list for recency order. Each CacheEntry
 * holds its own list node, so moving or dropping it needs no search. add and findValid both move
 * an entry to the front, and eviction takes the list's last entry, so the map and the list must
 * change together under this object's lock. Counters record hits, misses, new keys and evictions.
 */
package com.callavel.ui.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cache held in memory: at most maxSize entries, the least recently used one dropped first. An
 * entry is found only while its validity equals the validity asked for.
 */
public class MemoryCacheImpl implements Cache, CacheStatistics {
	private String cacheName;
	private int maxSize;
	private Map<CacheKey, CacheEntry> keyToEntry = new HashMap<CacheKey, CacheEntry>();
	private CacheLinkedList linkedList = new CacheLinkedList();
	private int hitCount;
	private int missCount;
	private int addCount;
	private int expirationCount;

	public MemoryCacheImpl(String cacheName, int maxSize) {
		this.cacheName = cacheName;
		this.maxSize = maxSize;
	}

	public String getCacheName() {
		return cacheName;
	}

	public synchronized void add(CacheKey cacheKey, Object content, Object validity) {
		// Nothing is stored without a key and a validity, so findValid can compare entry.validity
		// without a null check; a size of 0 stores nothing.
		if (cacheKey == null || validity == null || maxSize == 0)
			return;
		CacheEntry entry = keyToEntry.get(cacheKey);
		if (entry != null) {
			// An existing key is unlinked and then re-added at the front below, keeping its map
			// slot; addCount grows only for new keys.
			linkedList.remove(entry.listEntry);
		} else {
			entry = new CacheEntry();
			entry.key = cacheKey;
			keyToEntry.put(cacheKey, entry);
			addCount++;
		}
		entry.object = content;
		entry.validity = validity;
		entry.listEntry = linkedList.addFirst(entry);
		// Example: with maxSize 2 holding B then A, adding C gives C, B, A, so A is removed and
		// expirationCount becomes 1. remove takes the same lock again, which Java's reentrant
		// monitors allow.
		while (linkedList.size() > maxSize) {
			CacheEntry oldest = (CacheEntry) linkedList.getLast();
			remove(oldest.key);
			expirationCount++;
		}
	}

	public synchronized void remove(CacheKey cacheKey) {
		CacheEntry entry = keyToEntry.remove(cacheKey);
		if (entry != null)
			linkedList.remove(entry.listEntry);
	}

	public synchronized int removeAll() {
		// Returns how many entries were dropped; the statistics counters keep their values.
		int count = keyToEntry.size();
		keyToEntry.clear();
		linkedList.clear();
		return count;
	}

	public synchronized Object findValid(CacheKey cacheKey, Object currentValidity) {
		CacheEntry entry = keyToEntry.get(cacheKey);
		// A different validity counts as a miss, but the entry stays until it is replaced or
		// evicted.
		if (entry != null && entry.validity.equals(currentValidity)) {
			// used again: now the most recent
			linkedList.remove(entry.listEntry);
			entry.listEntry = linkedList.addFirst(entry);
			hitCount++;
			return entry.object;
		}
		missCount++;
		return null;
	}

	public synchronized Iterator iterateCacheKeys() {
		// The keys are copied, so the returned iterator is unaffected by later changes to the
		// cache.
		return new ArrayList<CacheKey>(keyToEntry.keySet()).iterator();
	}

	public synchronized Iterator iterateCacheObjects() {
		List<Object> objects = new ArrayList<Object>();
		for (CacheEntry entry : keyToEntry.values())
			objects.add(entry.object);
		return objects.iterator();
	}

	public synchronized void setMaxSize(int newSize) {
		this.maxSize = newSize;
		// Shrinking evicts the least recently used entries at once and counts each as an
		// expiration.
		while (linkedList.size() > maxSize) {
			remove(((CacheEntry) linkedList.getLast()).key);
			expirationCount++;
		}
	}

	public CacheStatistics getStatistics() {
		return this;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public synchronized int getCurrentSize() {
		return keyToEntry.size();
	}

	public int getHitCount() {
		return hitCount;
	}

	public int getMissCount() {
		return missCount;
	}

	public int getAddCount() {
		return addCount;
	}

	public int getExpirationCount() {
		return expirationCount;
	}
}
