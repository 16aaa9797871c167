/*
 * Mutable tree node with an optional id, a display name and a child list, read by both providers
 * through IChartTree.
 */
package com.callavel.ui.chart.property.config.treeviewer;

import java.util.ArrayList;
import java.util.List;

public class ChartTreeNode implements IChartTree {

	private String id;
	private String name;
	/**
	 * Starts empty, so a new node is a leaf. setChildren may replace it with null, which the
	 * content provider also shows as a leaf.
	 */
	private List<ChartTreeNode> children = new ArrayList<ChartTreeNode> ();

	public ChartTreeNode(){}
	public ChartTreeNode(String id,String name){
		this.id = id;
		this.name = name;
	}
	public ChartTreeNode(String name){
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		
	}

	@Override
	public void setChildren(List<ChartTreeNode> children) {
		this.children = children;
	}

	@Override
	public List<ChartTreeNode> getChildren() {
		return this.children;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
