/*
 * Builds a PriorityResourceManagerImpl from the factory classes named by numbered properties,
 * keeping their order as priority.
 */
package com.callavel.ui.resources;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按优先级组合多个资源管理器: oxf.resources.priority.1, .2 ... 依次给出各工厂的类名,
 * 资源取自第一个有它的管理器.
 */
public class PriorityResourceManagerFactory implements ResourceManagerFactoryFunctor {
	public static final String PRIORITY_PROPERTY = "oxf.resources.priority.";

	private Map props;

	public PriorityResourceManagerFactory(Map properties) {
		this.props = properties;
	}

	public ResourceManager makeInstance() {
		List<ResourceManager> managers = new ArrayList<ResourceManager>();
		// Numbering starts at 1 and stops at the first gap: with .1 and .3 set, only .1 is used.
		for (int i = 1; props.get(PRIORITY_PROPERTY + i) != null; i++) {
			String name = (String) props.get(PRIORITY_PROPERTY + i);
			try {
				// Each factory class needs a public constructor that takes a Map; every factory
				// gets this same properties map.
				Constructor c = Class.forName(name).getConstructor(new Class[] { Map.class });
				managers.add(((ResourceManagerFactoryFunctor) c.newInstance(new Object[] { props })).makeInstance());
			} catch (Exception e) {
				// A failure in loading, building or making any one manager stops the whole build.
				throw new com.callavel.ui.exception.UIException("Can't instanciate factory " + name, e);
			}
		}
		return new PriorityResourceManagerImpl(managers);
	}
}
