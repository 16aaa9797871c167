/*
 * Signals a missing resource; PriorityResourceManagerImpl catches it to try the next manager.
 */
package com.callavel.ui.resources;

import com.callavel.ui.exception.UIException;

/**
 * 资源不存在.
 */
public class ResourceNotFoundException extends UIException {
	private static final long serialVersionUID = -3209471826583711452L;

	public ResourceNotFoundException(String key) {
		super("Cannot find resource: " + key);
	}
}
