/*
 * Builds a resource manager over a local folder named by the sandbox property; each makeInstance
 * call makes a new one from the same properties map.
 */
package com.callavel.ui.resources;

import java.util.Map;

/**
 * 本地目录资源管理器的工厂; 目录由 oxf.resources.filesystem.sandbox-directory 给出.
 */
public class FilesystemResourceManagerFactory implements ResourceManagerFactoryFunctor {
	public static final String SANDBOX_DIRECTORY = "oxf.resources.filesystem.sandbox-directory";

	private Map props;

	public FilesystemResourceManagerFactory(Map properties) {
		this.props = properties;
	}

	public ResourceManager makeInstance() {
		return new FilesystemResourceManagerImpl(props);
	}
}
