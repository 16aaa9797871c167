package com.callavel.ui.report.wizard.composite.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集名称信息
 *
 */
public class ReportDataSourceTree implements ITree {
	
	private String name; 
	private List children;
	
	public ReportDataSourceTree() {
		// Starts empty, so a tree returned early still has a non-null child list.
		children = new ArrayList();
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the children
	 */
	public List getChildren() {
		return children;
	}
	/**
	 * @param children the children to set
	 */
	public void setChildren(List children) {
		// Keeps the given list itself, so later changes to it show in the tree.
		this.children = children;
	}
	

}
