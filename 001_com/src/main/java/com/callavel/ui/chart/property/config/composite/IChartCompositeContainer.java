package com.callavel.ui.chart.property.config.composite;

import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import org.eclipse.swt.widgets.Composite;

/**
 * The settings panels of one chart type: it hangs its tree nodes under the type's node, gives the
 * panel for a node id and saves all its panels.
 */
public interface IChartCompositeContainer {

	public void addParticularComposite(ChartTreeNode node);

	public Composite findParticularComposite(String id);

	public void saveConfig();
}
