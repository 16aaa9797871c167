// Stand-in for the design studio's class com.callavel.studio.ui.exjface.DatasetTableLabelProvider (the host program cannot be had).
package com.callavel.studio.ui.exjface;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import com.callavel.studio.data.DataColumn;
import com.callavel.studio.data.DataRecord;

/**
 * Stand-in for the design studio's DatasetTableLabelProvider: a row's cell texts from the visible
 * columns of the viewer's data set.
 */
public class DatasetTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
	private DataSetTableViewer viewer;

	public DatasetTableLabelProvider(DataSetTableViewer viewer) {
		this.viewer = viewer;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		DataColumn column = viewer.getVisibleColumn(columnIndex);
		return column == null ? "" : ((DataRecord) element).getString(column.getFieldName());
	}

	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}
}
