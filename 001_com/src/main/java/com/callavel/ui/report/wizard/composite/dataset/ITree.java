/*
 * Contract for a named tree node; a leaf implementation returns null children.
 */
package com.callavel.ui.report.wizard.composite.dataset;

import java.util.List;

/**
 * 树型节点接口
 *
 */
public interface ITree {
	public String getName();
	public void setName(String name);
	public void setChildren(List<?> children);
	public List<?> getChildren();
}
