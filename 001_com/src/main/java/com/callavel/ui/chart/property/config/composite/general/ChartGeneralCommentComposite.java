package com.callavel.ui.chart.property.config.composite.general;

import com.callavel.studio.ui.editors.xui.XuiElement;

import org.eclipse.swt.widgets.Composite;

/**
 * 注释: the comment shown under the chart; plain (index 0), size index 3 ("10").
 */
public class ChartGeneralCommentComposite extends ChartGeneralTextComposite {

	public ChartGeneralCommentComposite(Composite parent, int style, XuiElement configElement) {
		super(parent, style, configElement, "comment", "注释：", 0, 3);
	}
}
