package com.callavel.ui.chart.data.composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

/**
 * 弧角仪表盘取数: the same data, scale and ranges as the dial meter, on the upper half circle.
 */
public class ArcDialMeterChartDataConfigComposite extends DialMeterChartDataConfigComposite {

	private XuiElement chartElement;

	public ArcDialMeterChartDataConfigComposite(Composite parent, int style, XuiElement chartElement, String[] sourceNames,
			HashMap<String, String[]> fieldsBySource) {
		super(parent, style, chartElement, sourceNames, fieldsBySource);
		this.chartElement = chartElement;
	}

	/**
	 * Saves as the dial meter does; the scale runs from 180 degrees (left) clockwise over the
	 * upper half circle.
	 */
	public void saveSelfConfig() {
		super.saveSelfConfig();
		XuiElement dialScale = chartElement.getChildByTagName("config").getChildByTagName("dial-scale");
		dialScale.getXuiDataModel().setPropertyValue(dialScale, "start-angle", "180");
		dialScale.getXuiDataModel().setPropertyValue(dialScale, "extent", "-180");
	}
}
