// Stand-in for the design studio's class com.callavel.studio.preference.config.DatasourceModel (the host program cannot be had).
package com.callavel.studio.preference.config;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.callavel.studio.util.StudioConfig;

/**
 * Stand-in for the design studio's data-source preferences, read from the model's
 * config/datasource.xml:
 * &lt;datasources&gt;&lt;datasource name="" type="" driver="" url="" user="" password=""/&gt;
 * &lt;template ds-type="" templateRef="ORACLE|MSSQL|DB2|SYBASE|DEFAULT"/&gt;&lt;/datasources&gt;.
 */
public class DatasourceModel {
	private Document document;

	public DatasourceModel() {
		File file = new File(StudioConfig.getModelPath() + "/config/datasource.xml");
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = file.exists() ? reader.read(file) : null;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	/**
	 * The data source's element, or null.
	 */
	public Element getDatasource(String dsName) {
		return find("datasource", "name", dsName);
	}

	public String getDsTypeByDsName(String dsName) {
		Element datasource = getDatasource(dsName);
		return datasource == null ? null : datasource.attributeValue("type");
	}

	/**
	 * The SQL template element of the database type (its templateRef names the dialect), or null.
	 */
	public Element getDatasourceTemplateByDsType(String dsType) {
		return find("template", "ds-type", dsType);
	}

	private Element find(String tag, String attribute, String value) {
		if (document == null || value == null) {
			return null;
		}
		for (Object o : document.getRootElement().elements(tag)) {
			Element element = (Element) o;
			if (value.equals(element.attributeValue(attribute))) {
				return element;
			}
		}
		return null;
	}
}
