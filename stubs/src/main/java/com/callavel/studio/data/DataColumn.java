// Stand-in for the design studio's class com.callavel.studio.data.DataColumn (the host program cannot be had).
package com.callavel.studio.data;

import java.util.Map;

/**
 * Stand-in for the design studio's DataColumn: one column of a DataSet, with how the table viewer
 * shows and edits it (editor "TextCellEditor", "ComboboxEditor" fed by the named data source, or
 * "DialogEditor" running the "action" of its ds params).
 */
public class DataColumn {
	private String fieldName;
	private String header;
	private String dataType;
	private boolean editable;
	private boolean visible = true;
	private int length;
	private String editor;
	private String dataSource;
	private Map dsParams;
	private Object defaultValue;

	public DataColumn(String fieldName) {
		this.fieldName = fieldName;
		this.header = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public DataColumn setFieldName(String fieldName) {
		this.fieldName = fieldName;
		return this;
	}

	public String getHeader() {
		return header;
	}

	public DataColumn setHeader(String header) {
		this.header = header;
		return this;
	}

	public String getDataType() {
		return dataType;
	}

	public DataColumn setDataType(String dataType) {
		this.dataType = dataType;
		return this;
	}

	public boolean isEditable() {
		return editable;
	}

	public DataColumn setEditable(boolean editable) {
		this.editable = editable;
		return this;
	}

	public boolean isVisible() {
		return visible;
	}

	public DataColumn setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public int getLength() {
		return length;
	}

	public DataColumn setLength(int length) {
		this.length = length;
		return this;
	}

	public String getEditor() {
		return editor;
	}

	public DataColumn setEditor(String editor) {
		this.editor = editor;
		return this;
	}

	public String getDataSource() {
		return dataSource;
	}

	public DataColumn setDataSource(String dataSource) {
		this.dataSource = dataSource;
		return this;
	}

	public Map getDsParams() {
		return dsParams;
	}

	public DataColumn setDsParams(Map dsParams) {
		this.dsParams = dsParams;
		return this;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public DataColumn setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}
}
