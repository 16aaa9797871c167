/*
 * Labels each tree element with its IChartTree name and gives it no icon; an element of any other
 * type fails the cast.
 */
package com.callavel.ui.chart.property.config.treeviewer;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ChartTreeLabelProvider extends LabelProvider implements ILabelProvider {

	@Override
	public String getText(Object element) {
		return ((IChartTree)element).getName();
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

}
