// Stand-in for the design studio's class com.callavel.studio.data.DataSetChangedEvent (the host program cannot be had).
package com.callavel.studio.data;

/**
 * Stand-in for the design studio's DataSetChangedEvent: what changed in a DataSet.
 */
public class DataSetChangedEvent {
	public static final int RECORD_ADDED = 1;
	public static final int SELECTION_CHANGED = 2;
	public static final int RECORD_DELETED = 3;
	public static final int RECORDS_CLEARED = 4;
	public static final int RECORD_DOUBLE_CLICKED = 5;
	public static final int VALUE_CHANGED = 6;

	private DataSet dataSet;
	private int eventType;
	private DataRecord record;

	public DataSetChangedEvent(DataSet dataSet, int eventType, DataRecord record) {
		this.dataSet = dataSet;
		this.eventType = eventType;
		this.record = record;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public int getEventType() {
		return eventType;
	}

	public DataRecord getRecord() {
		return record;
	}
}
