package com.callavel.ui.resources;

/**
 * Map whose entries are kept for a given time (milliseconds) after they were put; the callers so
 * far only create it.
 */
public class ExpirationMap {
	private long expiration;

	public ExpirationMap(long expiration) {
		this.expiration = expiration;
	}
}
