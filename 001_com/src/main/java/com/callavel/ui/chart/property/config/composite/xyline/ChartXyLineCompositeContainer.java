/*
 * Groups the five property pages of an XY line chart and ties them to tree nodes.
 * addParticularComposite creates the node ids, findParticularComposite maps an id back to its
 * page, and saveConfig asks each page to write its settings into the shared configuration element.
 */
package com.callavel.ui.chart.property.config.composite.xyline;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

public class ChartXyLineCompositeContainer implements IChartCompositeContainer{

	private Composite generalComposite;
	
	private Composite classComposite;
	
	private Composite dataComposite;
	
	private Composite markerComposite;
	
	private Composite mapComposite;

	@Override
	public void addParticularComposite(ChartTreeNode treeNode) {
		// findParticularComposite matches these ids 401 to 405, so a change to one here must also
		// be made there; the children are added in the order category, data, marker, map, other.
		ChartTreeNode other = new ChartTreeNode("401", "其他");
		ChartTreeNode categoryAxiesNode = new ChartTreeNode("402", "分类轴");
		ChartTreeNode dataAxiesNode = new ChartTreeNode("403", "数据轴");
		ChartTreeNode markerNode = new ChartTreeNode("404", "警戒线");
		ChartTreeNode mapNode = new ChartTreeNode("405", "热点");
		ArrayList<ChartTreeNode> list = new ArrayList<ChartTreeNode>();
		list.add(categoryAxiesNode);
		list.add(dataAxiesNode);
		list.add(markerNode);
		list.add(mapNode);
		list.add(other);
		treeNode.setChildren(list);
	}
	
	/**
	 * Leaves every page null, so findParticularComposite returns null for any id.
	 */
	public ChartXyLineCompositeContainer() {
	}
	
	public ChartXyLineCompositeContainer(Composite parent, int style,XuiElement configElement,String path) {
		
		// All five pages get the same parent, style, element and path, so they all write under the
		// same configuration element.
		generalComposite = new ChartXyLineGeneralComposite(parent, style,configElement,path);
		
		classComposite = new ChartXyLineClassComposite(parent, style,configElement,path);
		
		dataComposite = new ChartXyLineDataComposite(parent, style,configElement,path);
		
		markerComposite = new ChartXyLineMarkerComposite(parent, style,configElement,path);
		
		mapComposite = new ChartXyLineMapComposite(parent, style,configElement,path);
	}

	public Composite findParticularComposite(String str) {
		Composite composite = null;
		// Matching ignores case; "40" also selects the category page, and any unknown id returns
		// null.
		if (str.equalsIgnoreCase("40") || str.equalsIgnoreCase("402"))
			composite = classComposite;
        else if (str.equalsIgnoreCase("401"))
        	composite = generalComposite;
        else if (str.equalsIgnoreCase("403"))
        	composite = dataComposite;
        else if (str.equalsIgnoreCase("404"))
        	composite = markerComposite;
        else if (str.equalsIgnoreCase("405"))
        	composite = mapComposite;

		return composite;
	}

	/**
	 * Each page must implement IChartComposite for these casts to succeed; the pages save in this
	 * fixed order.
	 */
	@Override
	public void saveConfig() {
		((IChartComposite) generalComposite).saveSelfConfig();
		((IChartComposite) classComposite).saveSelfConfig();
		((IChartComposite) dataComposite).saveSelfConfig();
		((IChartComposite) markerComposite).saveSelfConfig();
		((IChartComposite) mapComposite).saveSelfConfig();
	}
}
