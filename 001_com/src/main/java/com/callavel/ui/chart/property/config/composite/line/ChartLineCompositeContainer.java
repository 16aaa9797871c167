/*
 * Builds the five settings panels of a line chart and ties them to the property tree.
 * addParticularComposite hangs child nodes with ids 501 to 505 under a given node.
 * findParticularComposite maps a selected node id back to its panel, and saveConfig asks each
 * panel to write its own settings. All panels share the parent, style, config element and chart
 * key passed to the constructor.
 */
package com.callavel.ui.chart.property.config.composite.line;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ChartLineCompositeContainer implements IChartCompositeContainer {
	private Composite generalComposite;//常规
	private Composite classComposite;//分类
	private Composite dataComposite;//数据
	private Composite markerComposite;//警戒线
	private Composite mapComposite;//热点
	
	/**
	 * With this constructor every panel field stays null, so findParticularComposite returns null
	 * for every id and saveConfig throws NullPointerException; the four-argument form must be used
	 * before either is called.
	 */
	public ChartLineCompositeContainer(){
	}
	
	public ChartLineCompositeContainer(Composite parent, int style, XuiElement configElement, String chartKey){
		generalComposite = new ChartLineGeneralComposite(parent, style, configElement,chartKey);
		classComposite = new ChartLineClassComposite(parent, style, configElement,chartKey);
		dataComposite = new ChartLineDataComposite(parent, style, configElement,chartKey);
		markerComposite = new ChartLineMarkerComposite(parent, style, configElement,chartKey);
		mapComposite = new ChartLineMapComposite(parent, style, configElement,chartKey);
	}
	
	/**
	 * Replaces the node's children with five nodes in this order: category axis (502), value axis
	 * (503), marker line (504), hotspot (505), and Other (501) last. Each of these ids is one that
	 * findParticularComposite resolves.
	 */
	public void addParticularComposite(ChartTreeNode programNode){
    	ChartTreeNode otherNode = new ChartTreeNode("501", "其他");
    	ChartTreeNode axisNode = new ChartTreeNode("502", "分类轴");
    	ChartTreeNode valueNode = new ChartTreeNode("503", "数据轴");
    	ChartTreeNode markerNode = new ChartTreeNode("504", "警戒线");
    	ChartTreeNode mapNode = new ChartTreeNode("505" , "热点");
    	
    	List<ChartTreeNode> childrenNodeList = new ArrayList<ChartTreeNode>();
		childrenNodeList.add(axisNode);
		childrenNodeList.add(valueNode);
		childrenNodeList.add(markerNode);
		childrenNodeList.add(mapNode);
		childrenNodeList.add(otherNode);
		programNode.setChildren(childrenNodeList);
	}
	
	/**
	 * 找到对应的Composite
	 * @param id
	 * 			Composite 对应的标签id(树节点id)
	 * @return
	 * 			Composite 树节点名字对应的Composite
	 */
	public Composite findParticularComposite(String id){
		// Matching ignores case, and an id with no match yields null. A null id throws
		// NullPointerException at the first equalsIgnoreCase call. Example: "503" fails the first
		// test and then matches the data panel.
		Composite particularComposite = null;
		if(id.equalsIgnoreCase("50") || id.equalsIgnoreCase("502")){
			particularComposite = classComposite;
		}else{
			if(id.equalsIgnoreCase("501")){
				particularComposite = generalComposite;
			}
			if(id.equalsIgnoreCase("503")){
				particularComposite = dataComposite;
			}
			if(id.equalsIgnoreCase("504")){
				particularComposite = markerComposite;
			}
			if(id.equalsIgnoreCase("505")){
				particularComposite = mapComposite;
			}
		}
		return particularComposite;
	}
	/**
	 * Each panel is cast to IChartComposite, so a panel class that does not implement it throws
	 * ClassCastException here.
	 */
	public void saveConfig(){
		((IChartComposite)generalComposite).saveSelfConfig();
		((IChartComposite)classComposite).saveSelfConfig();
		((IChartComposite)dataComposite).saveSelfConfig();
		((IChartComposite)markerComposite).saveSelfConfig();
		((IChartComposite)mapComposite).saveSelfConfig();
	}
}
