/*
 * Static helpers that read the columns and src attributes of a dataDef element by unqualified
 * name, returning null when the attribute is absent.
 */
package com.callavel.ui.system.component.data.commondata;

import org.dom4j.Element;
import org.dom4j.QName;

public class CommonDataUtils {

	/**
	 * 获取元素的columns属性
	 * 
	 * @param element
	 * @return
	 */
	public static final String getColumns(Element element) {
		return element.attributeValue(new QName("columns"));
	}

	/**
	 * 获取元素的src属性
	 * 
	 * @param element
	 * @return
	 */ 
	public static final String getSrc(Element element) {
		return element.attributeValue(new QName("src"));
	}
	
}
