// Stand-in for the design studio's class com.callavel.studio.StudioPlugin (the host program cannot be had).
package com.callavel.studio;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the design studio's plug-in object: where its icons are found (class-path folder
 * "studio/") and the item lists of the combo cell editors, by data-source name.
 */
public class StudioPlugin {
	private static StudioPlugin plugin = new StudioPlugin();

	private Map<String, String[]> editorItems = new HashMap<String, String[]>();

	private StudioPlugin() {
		// the aggregation functions that the report convertors turn into formulas
		editorItems.put("reportAggregationFunEditorType", new String[] { "SUM(求和)", "COUNT(计数)", "MAX(最大值)", "MIX(最小值)", "AVG(平均值)" });
	}

	public static StudioPlugin getDefault() {
		return plugin;
	}

	/**
	 * The studio's active shell, or null when none is up.
	 */
	public static Shell getShell() {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		return display.getActiveShell();
	}

	/**
	 * The plug-in resource at the path, or null.
	 */
	public URL getEntry(String path) {
		return StudioPlugin.class.getClassLoader().getResource("studio/" + path);
	}

	/**
	 * The items of a combo cell editor's data source; an unknown one has none.
	 */
	public String[] getEditorItems(String dataSource) {
		String[] items = editorItems.get(dataSource);
		return items == null ? new String[0] : items;
	}
}
