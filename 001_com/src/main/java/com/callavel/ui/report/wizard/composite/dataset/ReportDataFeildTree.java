package com.callavel.ui.report.wizard.composite.dataset;

import java.util.List;

/**
 * 数据集字段信息
 *
 */
public class ReportDataFeildTree implements ITree{
	
	/**
	 * One dataset field. label holds the raw label and may be null or empty; displayName is what
	 * the analyse methods fill with a fallback.
	 */
	private String name;		//字段code信息
	private String displayName; //字段显示信息
	private String label;		//字段label信息
	private String alias;		//别名
	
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
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}
	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		
	}
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
		
	}
	/**
	 * 字段节点没有子节点
	 */
	public List<?> getChildren() {
		// Always null, never an empty list; a field node has no children.
		return null;
	}
	/**
	 * 字段节点不持有子节点，忽略设置
	 */
	public void setChildren(List<?> children) {
		
	}

}
