/*
 * Feeds a JFace tree viewer: a List input becomes the root elements, and every element is cast to
 * IChartTree to read its children. No parent links are kept, so getParent always returns null.
 */
package com.callavel.ui.chart.property.config.treeviewer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ChartTreeContentProvider implements IStructuredContentProvider,
		ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof List<?>){
			return ((List<?>)inputElement).toArray();
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// The cast is unchecked, so every element in the tree must implement IChartTree. A null
		// child list is shown as a leaf, not an error.
		List<ChartTreeNode> children = ((IChartTree)parentElement).getChildren();
		if(children == null ){
			return new Object[0];
		}
		return children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		List<ChartTreeNode> children = ((IChartTree)element).getChildren();
		return children != null && !children.isEmpty();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
