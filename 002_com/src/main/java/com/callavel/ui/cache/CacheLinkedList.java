package com.callavel.ui.cache;

/**
 * Doubly linked list of cache entries, most recently used first; an entry keeps its ListEntry so
 * it can be moved or removed at once.
 */
public class CacheLinkedList {
	public static class ListEntry {
		public Object element;
		ListEntry prev;
		ListEntry next;
	}

	private ListEntry first;
	private ListEntry last;
	private int size;

	public ListEntry addFirst(Object element) {
		ListEntry entry = new ListEntry();
		entry.element = element;
		entry.next = first;
		if (first != null)
			first.prev = entry;
		first = entry;
		if (last == null)
			last = entry;
		size++;
		return entry;
	}

	public void remove(ListEntry entry) {
		if (entry.prev != null)
			entry.prev.next = entry.next;
		else
			first = entry.next;
		if (entry.next != null)
			entry.next.prev = entry.prev;
		else
			last = entry.prev;
		entry.prev = entry.next = null;
		size--;
	}

	public Object getLast() {
		return last == null ? null : last.element;
	}

	public int size() {
		return size;
	}

	public void clear() {
		first = last = null;
		size = 0;
	}
}
