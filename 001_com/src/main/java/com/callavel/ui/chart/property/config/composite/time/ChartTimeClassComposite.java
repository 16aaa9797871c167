package com.callavel.ui.chart.property.config.composite.time;

import com.callavel.ui.chart.property.config.composite.line.ChartLineClassComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * 时间轴：the time (category) axis settings, the same panel as the line chart's category axis.
 */
public class ChartTimeClassComposite extends ChartLineClassComposite {

	public ChartTimeClassComposite(Composite parent, int style, XuiElement configElement, String chartKey) {
		super(parent, style, configElement, chartKey);
	}
}
