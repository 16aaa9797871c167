package com.callavel.ui.chart.data.composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

/**
 * 简单仪表盘取数: the same data, scale and ranges as the dial meter; the needle sweeps 270
 * degrees.
 */
public class SimpleMeterChartDataConfigComposite extends DialMeterChartDataConfigComposite {

	private XuiElement chartElement;

	public SimpleMeterChartDataConfigComposite(Composite parent, int style, XuiElement chartElement, String[] sourceNames,
			HashMap<String, String[]> fieldsBySource) {
		super(parent, style, chartElement, sourceNames, fieldsBySource);
		this.chartElement = chartElement;
	}

	/**
	 * Saves as the dial meter does, with the 270 degree sweep of a simple meter.
	 */
	public void saveSelfConfig() {
		super.saveSelfConfig();
		XuiElement dialScale = chartElement.getChildByTagName("config").getChildByTagName("dial-scale");
		dialScale.getXuiDataModel().setPropertyValue(dialScale, "start-angle", "-135");
		dialScale.getXuiDataModel().setPropertyValue(dialScale, "extent", "-270");
	}
}
