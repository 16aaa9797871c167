package com.callavel.ui.chart.property.config.composite.xyline;

import com.callavel.ui.chart.property.config.composite.bar.ChartBarDataComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * XY折线图数据轴信息配置: the same settings as the bar chart's data panel.
 */
public class ChartXyLineDataComposite extends ChartBarDataComposite {

	public ChartXyLineDataComposite(Composite parent, int style, XuiElement chartElement, String chartType) {
		super(parent, style, chartElement, chartType);
	}
}
