/*
 * Gives the line chart a marker-line panel that is the time-series chart's marker panel unchanged,
 * passing the parent, style, config element and config path straight through.
 */
package com.callavel.ui.chart.property.config.composite.line;

import com.callavel.ui.chart.property.config.composite.time.ChartTimeMarkerComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * 折线图标记线: the same settings as the time-series chart's marker panel.
 */
public class ChartLineMarkerComposite extends ChartTimeMarkerComposite {

	public ChartLineMarkerComposite(Composite parent, int style, XuiElement configElement, String configPath) {
		super(parent, style, configElement, configPath);
	}
}
