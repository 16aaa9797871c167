/*
 * Builds a class path resource manager from the given properties; each makeInstance call returns a
 * new one.
 */
package com.callavel.ui.resources;

import java.util.Map;

/**
 * 类路径资源管理器的工厂.
 */
public class ClassLoaderResourceManagerFactory implements ResourceManagerFactoryFunctor {
	private Map props;

	public ClassLoaderResourceManagerFactory(Map properties) {
		this.props = properties;
	}

	public ResourceManager makeInstance() {
		return new ClassLoaderResourceManagerImpl(props);
	}
}
