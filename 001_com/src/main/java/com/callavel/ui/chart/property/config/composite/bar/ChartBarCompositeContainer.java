package com.callavel.ui.chart.property.config.composite.bar;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.composite.line.ChartLineClassComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineGeneralComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineMapComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineMarkerComposite;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * 柱图: the bar chart's settings panels; the data axis panel is the bar chart's own, the others are shared with the line chart.
 */
public class ChartBarCompositeContainer implements IChartCompositeContainer {
	private Composite generalComposite;//其他
	private Composite classComposite;//分类轴
	private Composite dataComposite;//数据轴
	private Composite markerComposite;//警戒线
	private Composite mapComposite;//热点

	/**
	 * Every panel is built on the same parent and reads its stored config from the series
	 * element's "config" child when it is constructed.
	 */
	public ChartBarCompositeContainer(Composite parent, int style, XuiElement configElement, String chartKey){
		generalComposite = new ChartLineGeneralComposite(parent, style, configElement, chartKey);
		classComposite = new ChartLineClassComposite(parent, style, configElement, chartKey);
		dataComposite = new ChartBarDataComposite(parent, style, configElement, chartKey);
		markerComposite = new ChartLineMarkerComposite(parent, style, configElement, chartKey);
		mapComposite = new ChartLineMapComposite(parent, style, configElement, chartKey);
	}

	/**
	 * List order sets the child order under the chart type's node; "其他" comes last.
	 */
	public void addParticularComposite(ChartTreeNode programNode){
		List<ChartTreeNode> childrenNodeList = new ArrayList<ChartTreeNode>();
		childrenNodeList.add(new ChartTreeNode("302", "分类轴"));
		childrenNodeList.add(new ChartTreeNode("303", "数据轴"));
		childrenNodeList.add(new ChartTreeNode("304", "警戒线"));
		childrenNodeList.add(new ChartTreeNode("305", "热点"));
		childrenNodeList.add(new ChartTreeNode("301", "其他"));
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
		// The chart type's own node ("30") opens the same panel as its first child.
		if(id.equalsIgnoreCase("30") || id.equalsIgnoreCase("302")){
			particularComposite = classComposite;
		}else if(id.equalsIgnoreCase("301")){
			particularComposite = generalComposite;
		}else if(id.equalsIgnoreCase("303")){
			particularComposite = dataComposite;
		}else if(id.equalsIgnoreCase("304")){
			particularComposite = markerComposite;
		}else if(id.equalsIgnoreCase("305")){
			particularComposite = mapComposite;
		}
		return particularComposite;
	}

	public void saveConfig(){
		((IChartComposite)generalComposite).saveSelfConfig();
		((IChartComposite)classComposite).saveSelfConfig();
		((IChartComposite)dataComposite).saveSelfConfig();
		((IChartComposite)markerComposite).saveSelfConfig();
		((IChartComposite)mapComposite).saveSelfConfig();
	}
}
