package com.callavel.ui.resources;

import java.io.InputStream;

import org.dom4j.Document;

/**
 * 资源管理器: 按资源路径("/config/properties.xml")取资源.
 */
public interface ResourceManager {

	/** 资源内容; 资源不存在时抛出 ResourceNotFoundException */
	public InputStream getContentAsStream(String key);

	public Document getContentAsDOM4J(String key);

	/** 资源的最后修改时间, 不知道时为 -1 */
	public long lastModified(String key);

	/** 资源对应的本地文件路径, 资源不在文件系统上时为 null */
	public String getRealPath(String key);
}
