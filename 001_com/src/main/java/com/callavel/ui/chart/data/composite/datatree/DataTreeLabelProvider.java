package com.callavel.ui.chart.data.composite.datatree;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of the data tree: a team row shows "区域" in its first column; an entry row
 * shows its first three values (for a dial range: lower bound, upper bound, colour).
 */
public class DataTreeLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof Team) {
			return columnIndex == 0 ? "区域" : "";
		}
		if (element instanceof DataEntry) {
			DataEntry dataEntry = (DataEntry) element;
			switch (columnIndex) {
			case 0:
				return dataEntry.getParam1();
			case 1:
				return dataEntry.getParam2();
			case 2:
				return dataEntry.getParam3();
			}
		}
		return "";
	}
}
