package com.callavel.ui.chart.property.config.composite.pie;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.composite.line.ChartLineGeneralComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineMapComposite;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * 饼图: the pie chart's settings panels (background and transparency, hot-spot tool tips).
 */
public class ChartPieCompositeContainer implements IChartCompositeContainer {
	private Composite generalComposite;//其他
	private Composite mapComposite;//热点

	/**
	 * Every panel is built on the same parent and reads its stored config from the series
	 * element's "config" child when it is constructed.
	 */
	public ChartPieCompositeContainer(Composite parent, int style, XuiElement configElement, String chartKey){
		generalComposite = new ChartLineGeneralComposite(parent, style, configElement, chartKey);
		mapComposite = new ChartLineMapComposite(parent, style, configElement, chartKey);
	}

	/**
	 * List order sets the child order under the chart type's node; "其他" comes last.
	 */
	public void addParticularComposite(ChartTreeNode programNode){
		List<ChartTreeNode> childrenNodeList = new ArrayList<ChartTreeNode>();
		childrenNodeList.add(new ChartTreeNode("202", "热点"));
		childrenNodeList.add(new ChartTreeNode("201", "其他"));
		programNode.setChildren(childrenNodeList);
	}

	/**
	 * 找到对应的Composite
	 * @param id
	 * 			Composite 对应的标签id(树节点id)
	 * @return
	 * 			Composite 树节点名字对应的Composite, or null for an unlisted id
	 */
	public Composite findParticularComposite(String id){
		Composite particularComposite = null;
		// The chart type's own node ("20") opens the same panel as its first child.
		if(id.equalsIgnoreCase("20") || id.equalsIgnoreCase("202")){
			particularComposite = mapComposite;
		}else if(id.equalsIgnoreCase("201")){
			particularComposite = generalComposite;
		}
		return particularComposite;
	}

	public void saveConfig(){
		((IChartComposite)generalComposite).saveSelfConfig();
		((IChartComposite)mapComposite).saveSelfConfig();
	}
}
