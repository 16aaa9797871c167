/*
 * Builds a dom4j document of sample records for a chart definition element, so a chart can be
 * drawn without real data. buildDataMap sends each series child to a handler chosen by its
 * chart-type. Each handler groups the field names it finds by dataset ref and tags each one with
 * the kind of sample value it needs. generateTempDataDoc then writes one dataset per ref, with
 * TEMP_DATA_NUMBER records whose values come from that tag and the record index.
 */
package com.callavel.ui.chart.runtime.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class ChartTempDataHelper {
	
	/**
	 * Only the datasets root and each dataset element get this namespace; the datas, record and
	 * field elements below them are created without it.
	 */
	public static final Namespace RDL_NS = new Namespace("rdl", "http://www.callavel.com/RDL");
	/**
	 * Number of sample records written for every dataset.
	 */
	public static final int TEMP_DATA_NUMBER = 3;
	
	public static Document generateTempDataDoc(Element chart) {
		Document tmpDoc = DocumentHelper.createDocument();
		Element datasets = tmpDoc.addElement(new QName("datasets", RDL_NS));
		// A null chart still yields a document, holding only the empty datasets root.
		if (chart == null) return tmpDoc;
		
		// Keys are dataset refs. A HashMap keeps no fixed order, so datasets come out in no set
		// order.
		HashMap<String, ArrayList<DataFeild>> dataMap = buildDataMap(chart);
		
		Iterator<Map.Entry<String, ArrayList<DataFeild>>> iter = dataMap.entrySet().iterator();
		while (iter.hasNext()) {
			
			Map.Entry<String, ArrayList<DataFeild>> entry = iter.next();
			String _ref = entry.getKey();
			ArrayList<DataFeild> list = entry.getValue();
			
			Element dataset = datasets.addElement(new QName("dataset", RDL_NS));
			dataset.addAttribute("id", _ref);
			Element datas = dataset.addElement("datas");
			
			// The record index i drives the sample values, so the records differ: for i from 0 to
			// 2, a categoryAxis field reads Category0 to Category2 and a numberAxis field reads
			// 10, 20, 30.
			for (int i=0; i<TEMP_DATA_NUMBER; i++) {
				Element record = DocumentHelper.createElement("record");
				
				for (int j=0; j<list.size(); j++) {
					
					DataFeild dataFeild = list.get(j);
					String feildName = dataFeild.getFeildName();
					String feildType = dataFeild.getFeildType();
					
					// The field name becomes the element name, so it must be a legal XML name.
					Element feild = record.addElement(feildName);
					// A type outside this chain leaves the element empty. startDate and endDate
					// use month i+1, so the records get consecutive months.
					if (feildType.equalsIgnoreCase("categoryAxis")) feild.setText("Category" + i);
					else if (feildType.equalsIgnoreCase("numberAxis")) feild.setText("" + (10 * (i + 1)));
					else if (feildType.equalsIgnoreCase("title")) feild.setText("Group" + i);
					else if (feildType.equalsIgnoreCase("value")) feild.setText("" + (10* (i + 1)));
					else if (feildType.equalsIgnoreCase("startDate")) feild.setText("2010-" + (i + 1) + "-01");
					else if (feildType.equalsIgnoreCase("endDate")) feild.setText("2010-" + (i + 1) + "-30");
				}
				datas.add(record);
			}
		}
		return tmpDoc;
	}
	
	/**
	 * A series whose chart-type is missing or not listed adds no fields.
	 */
	private static HashMap<String, ArrayList<DataFeild>> buildDataMap(Element chart) {
		HashMap<String, ArrayList<DataFeild>> dataMap = new HashMap<String, ArrayList<DataFeild>>();
		if (chart == null) return dataMap;
		
		List<?> serieses = chart.elements("series");
		for (int i=0; i<serieses.size(); i++) {
			Element series = (Element) serieses.get(i);
			String chartType = series.attributeValue("chart-type");
			// Wrapping the type in pipes makes each search match a whole list entry, so
			// vertical-bar cannot match inside stacked-vertical-bar.
			String flagStr = "|" + chartType + "|";
			if ("|pie|pie-3d|".indexOf(flagStr) != -1) {
				addPieData(dataMap, series);
			} else if ("|vertical-bar|vertical-bar-3d|stacked-vertical-bar|stacked-vertical-bar-3d|cylinder-vertical-bar|cylinder-vertical-bar-3d|horizontal-bar|horizontal-bar-3d|stacked-horizontal-bar|stacked-horizontal-bar-3d|cylinder-horizontal-bar|cylinder-horizontal-bar-3d|".indexOf(flagStr) != -1) {
				addBarData(dataMap, series);
			} else if ("|vertical-line|vertical-line-3d|horizontal-line|horizontal-line-3d|".indexOf(flagStr) != -1) {
				addBarData(dataMap, series);
			} else if ("|vertical-xy-line|horizontal-xy-line|".indexOf(flagStr) != -1) {
				addBarData(dataMap, series);
			} else if ("|vertical-area|vertical-area-3d|horizontal-area|horizontal-area-3d|".indexOf(flagStr) != -1) {
				addBarData(dataMap, series);
			} else if ("|time-series|".indexOf(flagStr) != -1) {
				addBarData(dataMap, series);
			} else if ("|radar|".indexOf(flagStr) != -1) {
				addBarData(dataMap, series);
			} else if ("|simple-meter|dial-meter|arc-dial-meter|thermometer-meter|".indexOf(flagStr) != -1) {
				addMeterData(dataMap, series);
			} else if ("|vertical-gantt|horizontal-gantt|".indexOf(flagStr) != -1) {
				addGanttData(dataMap, series);
			}
		}
		
		return dataMap;
	}
	
	/**
	 * Reads only the first data child. A non-empty ref on it overrides the series ref, and it adds
	 * one category field and one number field.
	 */
	private static void addPieData(HashMap<String, ArrayList<DataFeild>> dataMap, Element series) {
		String _ref = series.attributeValue("ref");
		Element data = series.element("data");
		if (data == null) return;
		
		String s = data.attributeValue("ref");
		if (s != null && !s.equals("")) _ref = s;
		String categoryAxis = data.attributeValue("categoryAxis");
		String numberAxis = data.attributeValue("numberAxis");
		
		ArrayList<DataFeild> list = dataMap.get(_ref);
		if (list == null) {
			list = new ArrayList<DataFeild>();
			dataMap.put(_ref, list);
		}
		
		if (!containsFeildName(list, categoryAxis)) {
			list.add(new DataFeild(categoryAxis, "categoryAxis"));
		}
		if (!containsFeildName(list, numberAxis)) {
			list.add(new DataFeild(numberAxis, "numberAxis"));
		}
	}
	
	/**
	 * Each data child adds fields under its own ref, or under the series ref when its own ref is
	 * absent or empty.
	 */
	private static void addBarData(HashMap<String, ArrayList<DataFeild>> dataMap, Element series) {
		String seriesRef = series.attributeValue("ref");
		String chartType = series.attributeValue("chart-type");
		
		List<?> datas = series.elements("data");
		for (int i=0; i<datas.size(); i++) {
			Element data = (Element) datas.get(i);
			
			String _ref = data.attributeValue("ref");
			if (_ref == null || _ref.equals("")) _ref = seriesRef;
			
			ArrayList<DataFeild> list = dataMap.get(_ref);
			if (list == null) {
				list = new ArrayList<DataFeild>();
				dataMap.put(_ref, list);
			}
			
			String autoData = data.attributeValue("autoData");
			String title = data.attributeValue("title");
			String categoryAxis = data.attributeValue("categoryAxis");
			String numberAxis = data.attributeValue("numberAxis");
			
			// With autoData true, the title field is added as well.
			if (autoData != null && autoData.equalsIgnoreCase("true")) {
				if (!containsFeildName(list, title)) {
					list.add(new DataFeild(title, "title"));
				}
			}
			if (!containsFeildName(list, categoryAxis)) {
				// chartType can't be null here, because buildDataMap routes only listed types.
				// Xy-line charts get numeric categories, and time-series gets a start date in
				// place of a category label.
				if ("|vertical-xy-line|horizontal-xy-line|".indexOf(chartType) != -1) {
					list.add(new DataFeild(categoryAxis, "numberAxis"));
				} else if ("|time-series|".indexOf(chartType) != -1) {
					list.add(new DataFeild(categoryAxis, "startDate"));
				} else {
					list.add(new DataFeild(categoryAxis, "categoryAxis"));
				}
			}
			if (!containsFeildName(list, numberAxis)) {
				list.add(new DataFeild(numberAxis, "numberAxis"));
			}
			
			// With autoData true, only the first data child is read.
			if (autoData != null && autoData.equalsIgnoreCase("true")) break;
		}
	}
	
	/**
	 * Like addPieData, reads only the first data child, but adds a single value field.
	 */
	private static void addMeterData(HashMap<String, ArrayList<DataFeild>> dataMap, Element series) {
		String _ref = series.attributeValue("ref");
		Element data = series.element("data");
		if (data == null) return;
		
		String s = data.attributeValue("ref");
		if (s != null && !s.equals("")) _ref = s;
		
		ArrayList<DataFeild> list = dataMap.get(_ref);
		if (list == null) {
			list = new ArrayList<DataFeild>();
			dataMap.put(_ref, list);
		}
		
		String value = data.attributeValue("value");
		if (!containsFeildName(list, value)) {
			list.add(new DataFeild(value, "value"));
		}
	}
	
	/**
	 * Each data child adds a category field, a start-date field and an end-date field. There is no
	 * autoData early stop here.
	 */
	private static void addGanttData(HashMap<String, ArrayList<DataFeild>> dataMap, Element series) {
		String seriesRef = series.attributeValue("ref");
		List<?> datas = series.elements("data");
		for (int i=0; i<datas.size(); i++) {
			Element data = (Element) datas.get(i);
			
			String _ref = data.attributeValue("ref");
			if (_ref == null || _ref.equals("")) _ref = seriesRef;
			
			ArrayList<DataFeild> list = dataMap.get(_ref);
			if (list == null) {
				list = new ArrayList<DataFeild>();
				dataMap.put(_ref, list);
			}
			
			String categoryAxis = data.attributeValue("categoryAxis");
			String startDate = data.attributeValue("startDate");
			String endDate = data.attributeValue("endDate");
			if (!containsFeildName(list, categoryAxis)) {
				list.add(new DataFeild(categoryAxis, "categoryAxis"));
			}
			if (!containsFeildName(list, startDate)) {
				list.add(new DataFeild(startDate, "startDate"));
			}
			if (!containsFeildName(list, endDate)) {
				list.add(new DataFeild(endDate, "endDate"));
			}
		}
	}
	
	/**
	 * The match ignores case, so Amount and amount count as one field, and the first spelling
	 * added is kept.
	 */
	private static boolean containsFeildName(ArrayList<DataFeild> list, String feildName) {
		// Treating a null name as present keeps a missing attribute from being added as a field.
		if (feildName == null) return true;
		boolean contains = false;
		for (int i=0; i<list.size(); i++) {
			if (((DataFeild)list.get(i)).getFeildName().equalsIgnoreCase(feildName)) {
				contains = true;
				break;
			}
		}
		return contains;
	}
}
