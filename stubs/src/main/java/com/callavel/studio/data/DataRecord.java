// Stand-in for the design studio's class com.callavel.studio.data.DataRecord (the host program cannot be had).
package com.callavel.studio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the design studio's DataRecord: one row of a DataSet (or, in a tree data set, one
 * node with its child rows), its values keyed by column name.
 */
public class DataRecord {
	private DataSet dataSet;
	private DataRecord parent;
	private Map<String, Object> values = new HashMap<String, Object>();
	private List childList = new ArrayList();
	private boolean visible = true;
	private boolean match = true;

	DataRecord(DataSet dataSet, Object[] data) {
		this.dataSet = dataSet;
		fill(data);
	}

	/**
	 * A child row of the parent, in the parent's data set.
	 */
	public DataRecord(Object[] data, DataRecord parent) {
		this.dataSet = parent.dataSet;
		this.parent = parent;
		fill(data);
		parent.childList.add(this);
	}

	/**
	 * Values go to the columns in order; columns past the data take their default.
	 */
	private void fill(Object[] data) {
		List<DataColumn> columns = dataSet.getDataColumns();
		for (int i = 0; i < columns.size(); i++) {
			DataColumn column = columns.get(i);
			values.put(column.getFieldName(), i < data.length ? data[i] : column.getDefaultValue());
		}
	}

	void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	public DataRecord getParent() {
		return parent;
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	/**
	 * The value as text; a missing value gives "".
	 */
	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? "" : value.toString();
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
		if (dataSet != null) {
			dataSet.fireChanged(DataSetChangedEvent.VALUE_CHANGED, this);
		}
	}

	public List getChildList() {
		return childList;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isMatch() {
		return match;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}
}
