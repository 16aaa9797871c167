/*
 * Configures ChartGeneralTextComposite for the "subtitle" element, so its stored children are
 * "subtitle", "subtitle-font" and "subtitle-color".
 */
package com.callavel.ui.chart.property.config.composite.general;

import com.callavel.studio.ui.editors.xui.XuiElement;

import org.eclipse.swt.widgets.Composite;

/**
 * 副标题: the chart's subtitle; plain (index 0), size index 5 ("12").
 */
public class ChartGeneralSubTitleComposite extends ChartGeneralTextComposite {

	public ChartGeneralSubTitleComposite(Composite parent, int style, XuiElement configElement) {
		super(parent, style, configElement, "subtitle", "副标题：", 0, 5);
	}
}
