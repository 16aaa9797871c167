// Stand-in for the design studio's class com.callavel.studio.ui.editors.xui.XuiDataSourceManager (the host program cannot be had).
package com.callavel.studio.ui.editors.xui;

import com.callavel.studio.data.DataSet;

/**
 * Stand-in for the design studio's XuiDataSourceManager: the data sets behind the studio's
 * selectors and the fields of a window's data element.
 */
public class XuiDataSourceManager {

	/**
	 * An empty tree data set: columns type, name, label, expanded and image; child rows are made
	 * with new DataRecord(values, parent).
	 */
	public static DataSet createTreeDataSet() {
		DataSet dataSet = new DataSet();
		dataSet.addColumn("type");
		dataSet.addColumn("name");
		dataSet.addColumn("label");
		dataSet.addColumn("expanded", "false", "string");
		dataSet.addColumn("image");
		return dataSet;
	}

	/**
	 * One row (name, label, alias) per field of a data element: the comma-separated "columns"
	 * attribute, or else its "relations" attribute. Labels and aliases are left empty.
	 */
	public static DataSet getDataRelationDataSet(XuiElement dataElement) {
		DataSet dataSet = new DataSet();
		dataSet.addColumn("name");
		dataSet.addColumn("label");
		dataSet.addColumn("alias");
		String fields = dataElement.getProperyValue("columns");
		if (fields == null || fields.trim().equals("")) {
			fields = dataElement.getProperyValue("relations");
		}
		if (fields != null) {
			for (String field : fields.split(",")) {
				if (!field.trim().equals("")) {
					dataSet.addRecord(new Object[] { field.trim(), null, null });
				}
			}
		}
		return dataSet;
	}
}
