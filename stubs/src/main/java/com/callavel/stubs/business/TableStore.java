// Stand-in for the business server's database (part of the business-server stand-in), which cannot be had.
package com.callavel.stubs.business;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the database behind the business server: named tables of rows held in memory,
 * loaded once from a data file of the shape
 * &lt;tables&gt;&lt;table name id-column&gt;&lt;row&gt;&lt;column&gt;value&lt;/column&gt;...&lt;/row&gt;...&lt;/table&gt;...&lt;/tables&gt;.
 * Changes live until the server stops; the file is never written.
 */
public class TableStore {
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	private final Map<String, String> idColumns = new LinkedHashMap<String, String>();
	private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	@SuppressWarnings("unchecked")
	public TableStore(InputStream data) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = reader.read(data);
		for (Element table : (List<Element>) doc.getRootElement().elements("table")) {
			String name = table.attributeValue("name");
			idColumns.put(name, table.attributeValue("id-column", "id"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Element row : (List<Element>) table.elements("row")) {
				Map<String, String> values = new LinkedHashMap<String, String>();
				for (Element column : (List<Element>) row.elements()) {
					values.put(column.getName(), column.getTextTrim());
				}
				rows.add(values);
			}
			tables.put(name, rows);
		}
	}

	public synchronized boolean hasTable(String table) {
		return tables.containsKey(table);
	}

	public synchronized String getIdColumn(String table) {
		return idColumns.get(table);
	}

	/**
	 * Copies of the rows whose columns equal every value in filter.
	 */
	public synchronized List<Map<String, String>> select(String table, Map<String, String> filter) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			boolean match = true;
			for (Map.Entry<String, String> f : filter.entrySet()) {
				if (!f.getValue().equals(row.get(f.getKey()))) {
					match = false;
					break;
				}
			}
			if (match) {
				result.add(new LinkedHashMap<String, String>(row));
			}
		}
		return result;
	}

	/**
	 * Replaces the row with the same id, or adds the row; a row without an id gets a new one.
	 * Returns the id.
	 */
	public synchronized String save(String table, Map<String, String> row) {
		String idColumn = getIdColumn(table);
		String id = row.get(idColumn);
		if (id == null || id.equals("")) {
			id = newId();
		}
		Map<String, String> copy = new LinkedHashMap<String, String>(row);
		copy.put(idColumn, id);
		List<Map<String, String>> rows = rows(table);
		for (int i = 0; i < rows.size(); i++) {
			if (id.equals(rows.get(i).get(idColumn))) {
				rows.set(i, copy);
				return id;
			}
		}
		rows.add(copy);
		return id;
	}

	/**
	 * Returns the number of rows removed (0 or 1).
	 */
	public synchronized int delete(String table, String id) {
		String idColumn = getIdColumn(table);
		List<Map<String, String>> rows = rows(table);
		for (int i = 0; i < rows.size(); i++) {
			if (id.equals(rows.get(i).get(idColumn))) {
				rows.remove(i);
				return 1;
			}
		}
		return 0;
	}

	public String newId() {
		return Long.toString(nextId.incrementAndGet(), 36).toUpperCase();
	}

	private List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			throw new IllegalArgumentException("unknown table: " + table);
		}
		return rows;
	}
}
