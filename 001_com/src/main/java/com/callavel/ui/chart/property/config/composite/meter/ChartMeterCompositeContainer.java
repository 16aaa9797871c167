package com.callavel.ui.chart.property.config.composite.meter;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;

import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * 仪表盘: the meter charts' settings panel (background and transparency); the scale and ranges are set on the data page.
 */
public class ChartMeterCompositeContainer implements IChartCompositeContainer {
	private Composite generalComposite;//其他

	/**
	 * Every panel is built on the same parent and reads its stored config from the series
	 * element's "config" child when it is constructed.
	 */
	public ChartMeterCompositeContainer(Composite parent, int style, XuiElement configElement, String chartKey){
		generalComposite = new ChartMeterGeneralComposite(parent, style, configElement, chartKey);
	}

	/**
	 * List order sets the child order under the chart type's node; "其他" comes last.
	 */
	public void addParticularComposite(ChartTreeNode programNode){
		List<ChartTreeNode> childrenNodeList = new ArrayList<ChartTreeNode>();
		childrenNodeList.add(new ChartTreeNode("801", "其他"));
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
		// The chart type's own node ("80") opens the same panel as its first child.
		if(id.equalsIgnoreCase("80") || id.equalsIgnoreCase("801")){
			particularComposite = generalComposite;
		}
		return particularComposite;
	}

	public void saveConfig(){
		((IChartComposite)generalComposite).saveSelfConfig();
	}
}
