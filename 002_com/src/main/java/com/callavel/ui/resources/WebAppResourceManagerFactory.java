/*
 * Builds resource managers that read from the web application: each makeInstance call returns a
 * new WebAppResourceManagerImpl over the property map kept from construction.
 */
package com.callavel.ui.resources;

import java.util.Map;

/**
 * Web 应用资源管理器的工厂 (web.xml 的 oxf.resources.factory).
 */
public class WebAppResourceManagerFactory implements ResourceManagerFactoryFunctor {
	private Map props;

	public WebAppResourceManagerFactory(Map properties) {
		this.props = properties;
	}

	public ResourceManager makeInstance() {
		return new WebAppResourceManagerImpl(props);
	}
}
