package com.callavel.ui.chart.util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Knows the default value of every chart setting, per chart type, from chart-config-default.xml
 * beside this class. A setting is written into the chart element only when it differs from the
 * default, so the config holds the user's changes only; the renderer falls back to the same
 * defaults for settings that are absent.
 */
public class ChartConfigHelper {

	private static ChartConfigHelper chartConfigHelper;

	private Element root;

	private ChartConfigHelper() {
		InputStream in = ChartConfigHelper.class.getResourceAsStream("chart-config-default.xml");
		try {
			Document document = new SAXReader().read(in);
			root = document.getRootElement();
		} catch (Exception e) {
			throw new IllegalStateException("chart-config-default.xml cannot be read", e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	public static synchronized ChartConfigHelper getChartConfigHelper() {
		if (chartConfigHelper == null) {
			chartConfigHelper = new ChartConfigHelper();
		}
		return chartConfigHelper;
	}

	/**
	 * Whether the setting differs from the chart type's default and so is to be written: true when
	 * the text or any of the attributes differs from the default element, or when the setting has
	 * no default.
	 */
	public boolean compare(String chartType, String tagName, String value, Map<String, String> attributes) {
		Element defaultElement = getDefaultElement(chartType, tagName);
		if (defaultElement == null) {
			return true;
		}
		if (!defaultElement.getText().equals(value == null ? "" : value)) {
			return true;
		}
		if (attributes != null) {
			Iterator<Map.Entry<String, String>> it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String defaultValue = defaultElement.attributeValue(entry.getKey());
				if (defaultValue == null || !defaultValue.equals(entry.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The default element of the setting: first from a "chart" section whose "types" lists the
	 * chart type, then from the section for all types ("*"); null when there is none.
	 */
	public Element getDefaultElement(String chartType, String tagName) {
		Element found = null;
		List<?> charts = root.elements("chart");
		for (int i = 0; i < charts.size() && found == null; i++) {
			Element chart = (Element) charts.get(i);
			String types = " " + chart.attributeValue("types") + " ";
			if (chartType != null && types.indexOf(" " + chartType + " ") != -1) {
				found = chart.element(tagName);
			}
		}
		for (int i = 0; i < charts.size() && found == null; i++) {
			Element chart = (Element) charts.get(i);
			if ("*".equals(chart.attributeValue("types"))) {
				found = chart.element(tagName);
			}
		}
		return found;
	}
}
