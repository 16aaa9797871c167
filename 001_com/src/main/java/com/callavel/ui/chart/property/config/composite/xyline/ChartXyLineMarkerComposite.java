/*
 * Gives the XY line chart its marker-line panel by reusing the time-series chart's marker panel as
 * it is, handing it the parent, style, config element and config path.
 */
package com.callavel.ui.chart.property.config.composite.xyline;

import com.callavel.ui.chart.property.config.composite.time.ChartTimeMarkerComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * XY折线图标记线: the same settings as the time-series chart's marker panel.
 */
public class ChartXyLineMarkerComposite extends ChartTimeMarkerComposite {

	public ChartXyLineMarkerComposite(Composite parent, int style, XuiElement configElement, String configPath) {
		super(parent, style, configElement, configPath);
	}
}
