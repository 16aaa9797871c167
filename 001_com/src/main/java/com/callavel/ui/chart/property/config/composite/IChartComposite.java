package com.callavel.ui.chart.property.config.composite;

/**
 * One settings panel of the chart wizard. The panel builds its widgets (initLayout), attaches its
 * listeners (registerEvent), shows the built-in defaults (initDefaultValue), then the values
 * stored in the chart element (initSelfDefaultValue); saveSelfConfig writes what is on screen
 * back into the element.
 */
public interface IChartComposite {

	public void initLayout();

	public void registerEvent();

	public void initDefaultValue();

	public void initSelfDefaultValue();

	public void saveSelfConfig();
}
