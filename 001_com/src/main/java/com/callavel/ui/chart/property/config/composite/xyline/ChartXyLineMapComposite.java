package com.callavel.ui.chart.property.config.composite.xyline;

import com.callavel.ui.chart.property.config.composite.line.ChartLineMapComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * XY折线图数据图示: the same settings as the line chart's map panel.
 */
public class ChartXyLineMapComposite extends ChartLineMapComposite {

	public ChartXyLineMapComposite(Composite parent, int style, XuiElement configElement, String chartKey) {
		super(parent, style, configElement, chartKey);
	}
}
