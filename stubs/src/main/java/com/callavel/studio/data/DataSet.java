// Stand-in for the design studio's class com.callavel.studio.data.DataSet (the host program cannot be had).
package com.callavel.studio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design studio's DataSet: columns and rows behind a table or tree viewer, with
 * the selected rows and change listeners. getDataRecords() is the live row list.
 */
public class DataSet {
	private List<DataColumn> columns = new ArrayList<DataColumn>();
	private List records = new ArrayList();
	private List selectedRecords = new ArrayList();
	private List<DataSetChangedListener> listeners = new ArrayList<DataSetChangedListener>();

	public List<DataColumn> getDataColumns() {
		return columns;
	}

	public DataColumn addColumn(String fieldName) {
		DataColumn column = new DataColumn(fieldName);
		columns.add(column);
		return column;
	}

	public DataColumn addColumn(String fieldName, String defaultValue, String dataType) {
		return addColumn(fieldName).setDefaultValue(defaultValue).setDataType(dataType);
	}

	public DataColumn getDataColumn(int index) {
		return columns.get(index);
	}

	/**
	 * Removes the column; the rows keep their values.
	 */
	public void deleteColumn(int index) {
		columns.remove(index);
	}

	public List getDataRecords() {
		return records;
	}

	/**
	 * Same rows as getDataRecords(), typed.
	 */
	public List<DataRecord> getData() {
		return records;
	}

	public DataRecord getDataRecord(int index) {
		return (DataRecord) records.get(index);
	}

	public DataRecord addRecord(Object[] data) {
		DataRecord record = new DataRecord(this, data);
		return addRecord(record);
	}

	public DataRecord addRecord(DataRecord record) {
		record.setDataSet(this);
		records.add(record);
		fireChanged(DataSetChangedEvent.RECORD_ADDED, record);
		return record;
	}

	public void deleteRecord(DataRecord record) {
		records.remove(record);
		selectedRecords.remove(record);
		fireChanged(DataSetChangedEvent.RECORD_DELETED, record);
	}

	public void removeAll() {
		records.clear();
		selectedRecords.clear();
		fireChanged(DataSetChangedEvent.RECORDS_CLEARED, null);
	}

	public List getSelectedRecord() {
		return selectedRecords;
	}

	/**
	 * Set by the viewer showing this data set when its selection changes.
	 */
	public void setSelectedRecords(List selection) {
		selectedRecords = new ArrayList(selection);
		fireChanged(DataSetChangedEvent.SELECTION_CHANGED, selectedRecords.isEmpty() ? null : (DataRecord) selectedRecords.get(0));
	}

	public void addDataSetChangedListener(DataSetChangedListener listener) {
		listeners.add(listener);
	}

	public void fireChanged(int eventType, DataRecord record) {
		DataSetChangedEvent event = new DataSetChangedEvent(this, eventType, record);
		for (DataSetChangedListener listener : new ArrayList<DataSetChangedListener>(listeners)) {
			listener.dataSetChanged(event);
		}
	}
}
