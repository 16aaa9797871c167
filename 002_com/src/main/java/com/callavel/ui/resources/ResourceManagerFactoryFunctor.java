package com.callavel.ui.resources;

/**
 * 资源管理器工厂; 实现类须有一个以 Map(属性) 为参数的公共构造函数.
 */
public interface ResourceManagerFactoryFunctor {
	public ResourceManager makeInstance();
}
