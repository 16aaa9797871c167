/*
 * Holds process-wide static locks, a read-write lock and a reentrant lock, and derives a
 * per-process lock string by passing the process through Escape.encrypt with a fixed key.
 */
package com.callavel.model.impl;

import com.callavel.ui.util.Escape;

import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ModelGlobalLock {

	private static final String lockKey = "533.4500.ui";

	public static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

	public static final ReentrantLock lock = new ReentrantLock();

	public static String getLock(String process) {
		return Escape.encrypt(process, lockKey);
	}
}
