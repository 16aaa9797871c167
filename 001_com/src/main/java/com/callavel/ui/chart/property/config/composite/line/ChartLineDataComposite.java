package com.callavel.ui.chart.property.config.composite.line;

import com.callavel.ui.chart.property.config.composite.bar.ChartBarDataComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * 折线图数据轴信息配置: the same settings as the bar chart's data panel.
 */
public class ChartLineDataComposite extends ChartBarDataComposite {

	public ChartLineDataComposite(Composite parent, int style, XuiElement chartElement, String chartType) {
		super(parent, style, chartElement, chartType);
	}
}
