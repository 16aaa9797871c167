// Stand-in for the design studio's class com.callavel.studio.data.DSUtil (the host program cannot be had).
package com.callavel.studio.data;

/**
 * Stand-in for the design studio's DSUtil: column helpers for DataSet.
 */
public class DSUtil {

	/**
	 * Adds a column; a read-only column is never edited, the others are edited when they get an
	 * editor.
	 */
	public static DataColumn createColumn(DataSet dataSet, String fieldName, String header, String dataType,
			boolean readOnly, boolean visible, int length) {
		return dataSet.addColumn(fieldName).setHeader(header).setDataType(dataType).setEditable(!readOnly)
				.setVisible(visible).setLength(length);
	}
}
