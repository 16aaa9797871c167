package com.callavel.ui.chart.common;

import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * What the chart wizard's pages share: the template's config folder, the chart type images, the
 * font names offered, and the property page's tree.
 */
public class ChartConstant {

	/**
	 * The template's config folder; set by the type page before initImages.
	 */
	public static String basePath;

	/**
	 * Chart type → its picture, "images/&lt;chart type&gt;.gif" under basePath. Types without a
	 * picture have no entry.
	 */
	public static Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * The chart types the wizard offers, by group: the group name, then its types and their
	 * names.
	 */
	public static final String[][] CHART_TYPES = {
		{ "饼图", "pie", "饼图", "pie-3d", "3D饼图" },
		{ "柱图", "vertical-bar", "垂直柱图", "vertical-bar-3d", "3D垂直柱图", "stacked-vertical-bar", "堆积垂直柱图",
			"stacked-vertical-bar-3d", "3D堆积垂直柱图", "cylinder-vertical-bar", "垂直圆柱图", "cylinder-vertical-bar-3d", "3D垂直圆柱图",
			"horizontal-bar", "水平柱图", "horizontal-bar-3d", "3D水平柱图", "stacked-horizontal-bar", "堆积水平柱图",
			"stacked-horizontal-bar-3d", "3D堆积水平柱图", "cylinder-horizontal-bar", "水平圆柱图", "cylinder-horizontal-bar-3d", "3D水平圆柱图" },
		{ "折线图", "vertical-line", "垂直折线图", "vertical-line-3d", "3D垂直折线图", "horizontal-line", "水平折线图",
			"horizontal-line-3d", "3D水平折线图", "vertical-xy-line", "垂直XY折线图", "horizontal-xy-line", "水平XY折线图" },
		{ "面积图", "vertical-area", "垂直面积图", "vertical-area-3d", "3D垂直面积图", "horizontal-area", "水平面积图",
			"horizontal-area-3d", "3D水平面积图" },
		{ "时间序列图", "time-series", "时间序列图" },
		{ "仪表盘", "simple-meter", "简单仪表盘", "dial-meter", "圆盘表", "arc-dial-meter", "弧角仪表盘", "thermometer-meter", "温度计" },
		{ "甘特图", "vertical-gantt", "垂直甘特图", "horizontal-gantt", "水平甘特图" },
		{ "雷达图", "radar", "雷达图" } };

	/**
	 * Loads the picture of every chart type that has one; pictures loaded before are disposed.
	 */
	public static void initImages() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
		for (int i = 0; i < CHART_TYPES.length; i++) {
			for (int j = 1; j < CHART_TYPES[i].length; j += 2) {
				File file = new File(basePath, "images/" + CHART_TYPES[i][j] + ".gif");
				if (file.isFile()) {
					images.put(CHART_TYPES[i][j], new Image(Display.getDefault(), file.getAbsolutePath()));
				}
			}
		}
	}

	/**
	 * The font names the panels offer; the last one is the default. The logical Java fonts exist
	 * on every system the chart is drawn on.
	 */
	public static String[] getSYSFontList() {
		return new String[] { "Dialog", "DialogInput", "Monospaced", "SansSerif", "Serif", "宋体" };
	}

	/**
	 * The property page's tree: the general node ("10") with title, subtitle, legend, comment and
	 * other, then the chart type's node with the children its container adds.
	 */
	public static List<ChartTreeNode> createDefaultTree(String chartType, IChartCompositeContainer container) {
		List<ChartTreeNode> roots = new ArrayList<ChartTreeNode>();
		ChartTreeNode generalNode = new ChartTreeNode("10", "常规");
		List<ChartTreeNode> generalChildren = new ArrayList<ChartTreeNode>();
		generalChildren.add(new ChartTreeNode("101", "标题"));
		generalChildren.add(new ChartTreeNode("103", "副标题"));
		generalChildren.add(new ChartTreeNode("105", "图例"));
		generalChildren.add(new ChartTreeNode("107", "注释"));
		generalChildren.add(new ChartTreeNode("109", "其他"));
		generalNode.setChildren(generalChildren);
		roots.add(generalNode);
		if (container != null) {
			// Same keyword order as the property page: "xy-line" before "line".
			String[] typeNode;
			if (chartType.indexOf("pie") != -1) typeNode = new String[] { "20", "饼图" };
			else if (chartType.indexOf("bar") != -1) typeNode = new String[] { "30", "柱图" };
			else if (chartType.indexOf("area") != -1) typeNode = new String[] { "60", "面积图" };
			else if (chartType.indexOf("xy-line") != -1) typeNode = new String[] { "40", "XY折线图" };
			else if (chartType.indexOf("line") != -1) typeNode = new String[] { "50", "折线图" };
			else if (chartType.indexOf("time") != -1) typeNode = new String[] { "70", "时间序列图" };
			else if (chartType.indexOf("meter") != -1) typeNode = new String[] { "80", "仪表盘" };
			else if (chartType.indexOf("gantt") != -1) typeNode = new String[] { "90", "甘特图" };
			else typeNode = new String[] { "11", "雷达图" };
			ChartTreeNode chartNode = new ChartTreeNode(typeNode[0], typeNode[1]);
			container.addParticularComposite(chartNode);
			roots.add(chartNode);
		}
		return roots;
	}
}
