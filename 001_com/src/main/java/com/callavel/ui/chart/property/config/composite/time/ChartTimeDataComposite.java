package com.callavel.ui.chart.property.config.composite.time;

import com.callavel.ui.chart.property.config.composite.bar.ChartBarDataComposite;

import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

/**
 * 时间序列图数据轴信息配置: the same settings as the bar chart's data panel.
 */
public class ChartTimeDataComposite extends ChartBarDataComposite {

	public ChartTimeDataComposite(Composite parent, int style, XuiElement chartElement, String chartType) {
		super(parent, style, chartElement, chartType);
	}
}
