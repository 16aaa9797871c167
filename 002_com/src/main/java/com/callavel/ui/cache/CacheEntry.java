/*
 * One cached key with its content, validity and linked-list node.
 */
package com.callavel.ui.cache;

public class CacheEntry {
	public CacheKey key;
	public Object object;
	public Object validity;
	public CacheLinkedList.ListEntry listEntry;
}
