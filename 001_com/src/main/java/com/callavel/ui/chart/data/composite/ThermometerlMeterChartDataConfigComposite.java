package com.callavel.ui.chart.data.composite;

import com.callavel.studio.ui.editors.xui.XuiElement;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

/**
 * 温度计取数: the same data, bounds and ranges as the dial meter; a thermometer has no dial,
 * so its scale keeps only the bounds and the tick settings.
 */
public class ThermometerlMeterChartDataConfigComposite extends DialMeterChartDataConfigComposite {

	private XuiElement chartElement;

	public ThermometerlMeterChartDataConfigComposite(Composite parent, int style, XuiElement chartElement, String[] sourceNames,
			HashMap<String, String[]> fieldsBySource) {
		super(parent, style, chartElement, sourceNames, fieldsBySource);
		this.chartElement = chartElement;
	}

	/**
	 * Saves as the dial meter does, without the dial angles.
	 */
	public void saveSelfConfig() {
		super.saveSelfConfig();
		XuiElement dialScale = chartElement.getChildByTagName("config").getChildByTagName("dial-scale");
		dialScale.getXuiDataModel().setPropertyValue(dialScale, "start-angle", null);
		dialScale.getXuiDataModel().setPropertyValue(dialScale, "extent", null);
	}
}
