package com.callavel.ui.chart.property.config.composite.gantt;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.composite.line.ChartLineClassComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineDataComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineGeneralComposite;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * 甘特图: the gantt chart's settings panels, shared with the line chart; its data axis is a date axis.
 */
public class ChartGanttCompositeContainer implements IChartCompositeContainer {
	private Composite generalComposite;//其他
	private Composite classComposite;//分类轴
	private Composite dataComposite;//数据轴

	/**
	 * Every panel is built on the same parent and reads its stored config from the series
	 * element's "config" child when it is constructed.
	 */
	public ChartGanttCompositeContainer(Composite parent, int style, XuiElement configElement, String chartKey){
		generalComposite = new ChartLineGeneralComposite(parent, style, configElement, chartKey);
		classComposite = new ChartLineClassComposite(parent, style, configElement, chartKey);
		dataComposite = new ChartLineDataComposite(parent, style, configElement, chartKey);
	}

	/**
	 * List order sets the child order under the chart type's node; "其他" comes last.
	 */
	public void addParticularComposite(ChartTreeNode programNode){
		List<ChartTreeNode> childrenNodeList = new ArrayList<ChartTreeNode>();
		childrenNodeList.add(new ChartTreeNode("902", "分类轴"));
		childrenNodeList.add(new ChartTreeNode("903", "数据轴"));
		childrenNodeList.add(new ChartTreeNode("901", "其他"));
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
		// The chart type's own node ("90") opens the same panel as its first child.
		if(id.equalsIgnoreCase("90") || id.equalsIgnoreCase("902")){
			particularComposite = classComposite;
		}else if(id.equalsIgnoreCase("901")){
			particularComposite = generalComposite;
		}else if(id.equalsIgnoreCase("903")){
			particularComposite = dataComposite;
		}
		return particularComposite;
	}

	public void saveConfig(){
		((IChartComposite)generalComposite).saveSelfConfig();
		((IChartComposite)classComposite).saveSelfConfig();
		((IChartComposite)dataComposite).saveSelfConfig();
	}
}
