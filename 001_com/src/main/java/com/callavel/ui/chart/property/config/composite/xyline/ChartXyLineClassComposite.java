package com.callavel.ui.chart.property.config.composite.xyline;

import com.callavel.ui.chart.property.config.composite.line.ChartLineClassComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * X轴：the x axis settings, the same panel as the line chart's category axis.
 */
public class ChartXyLineClassComposite extends ChartLineClassComposite {

	public ChartXyLineClassComposite(Composite parent, int style, XuiElement configElement, String chartKey) {
		super(parent, style, configElement, chartKey);
	}
}
