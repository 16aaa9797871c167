/*
 * Offers the chart title's settings by handing the shared text panel the "title" tag, the 标题：
 * label and the two numbers 1 and 7.
 */
package com.callavel.ui.chart.property.config.composite.general;

import com.callavel.studio.ui.editors.xui.XuiElement;

import org.eclipse.swt.widgets.Composite;

/**
 * 标题: the chart's title; bold (index 1), size index 7 ("16").
 */
public class ChartGenetalTitleComposite extends ChartGeneralTextComposite {

	public ChartGenetalTitleComposite(Composite parent, int style, XuiElement configElement) {
		super(parent, style, configElement, "title", "标题：", 1, 7);
	}
}
