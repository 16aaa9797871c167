// Stand-in for the design studio's class com.callavel.studio.data.ModelDataSourceManager (the host program cannot be had).
package com.callavel.studio.data;

import java.io.File;
import java.util.Arrays;

import com.callavel.studio.ui.editors.xui.XuiDataSourceManager;
import com.callavel.studio.util.StudioConfig;

/**
 * Stand-in for the design studio's ModelDataSourceManager: the model modules (folders under the
 * BIZ folder) as a tree data set, each row named by its module path ("/demo/order/data").
 */
public class ModelDataSourceManager {

	/**
	 * The modules below rootModule, or below the BIZ folder when it is null.
	 */
	public static DataSet getModelTreeDataSet(String rootModule) {
		DataSet dataSet = XuiDataSourceManager.createTreeDataSet();
		String root = rootModule == null ? "" : rootModule;
		File[] folders = new File(StudioConfig.getBizSrcPath() + root).listFiles();
		if (folders != null) {
			Arrays.sort(folders);
			for (File folder : folders) {
				if (folder.isDirectory()) {
					DataRecord record = dataSet.addRecord(new Object[] { "module", root + "/" + folder.getName(),
							folder.getName(), "false", "folder.gif" });
					addChildren(record, folder, root + "/" + folder.getName());
				}
			}
		}
		return dataSet;
	}

	private static void addChildren(DataRecord parent, File folder, String module) {
		File[] folders = folder.listFiles();
		if (folders == null) {
			return;
		}
		Arrays.sort(folders);
		for (File child : folders) {
			if (child.isDirectory()) {
				DataRecord record = new DataRecord(new Object[] { "module", module + "/" + child.getName(),
						child.getName(), "false", "folder.gif" }, parent);
				addChildren(record, child, module + "/" + child.getName());
			}
		}
	}
}
