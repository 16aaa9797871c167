package com.callavel.ui.component;

import java.util.Map;

import org.dom4j.Element;

/**
 * 组件模板对象，根据组件名实例化该对象来执行
 * 
 */
public interface ComponentTemplate {
	/**
	 * 处理组件元素
	 * 
	 * @param control
	 * @param inBinds
	 * @param inProperties
	 * @param inEvent
	 * @param args
	 */
	void execute(Element control, Map<String, String> inBinds, Map<String, Object> inProperties, Map<String, String> inEvent, Map<String, Object> args);
}
