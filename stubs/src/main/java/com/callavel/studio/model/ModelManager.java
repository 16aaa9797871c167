// Stand-in for the design studio's class com.callavel.studio.model.ModelManager (the host program cannot be had).
package com.callavel.studio.model;

import java.io.File;
import java.io.IOException;

import com.callavel.design.model.Model;
import com.callavel.design.model.ModelParser;
import com.callavel.studio.util.StudioConfig;

/**
 * Stand-in for the design studio's ModelManager: model look-ups for the editors.
 */
public class ModelManager {

	/**
	 * Whether the file lies in the extension space: a top folder of the model root whose name ends
	 * in "_ext" (BIZ_ext, UI_ext, ...), as ModelParser reads BIZ_ext for extension modules; with
	 * canonical, the paths are resolved first.
	 */
	public static boolean isInExtSpace(String filePath, boolean canonical) {
		String path = filePath;
		String root = StudioConfig.getModelPath();
		if (canonical) {
			try {
				path = new File(filePath).getCanonicalPath();
				root = new File(root).getCanonicalPath();
			} catch (IOException e) {
				return false;
			}
		}
		path = path.replace('\\', '/');
		root = root.replace('\\', '/') + "/";
		if (!path.startsWith(root)) {
			return false;
		}
		String top = path.substring(root.length()).split("/")[0];
		return top.endsWith("_ext");
	}

	public static Model parseModel(String bizPath, String moduleName) {
		return ModelParser.parseModel(bizPath, moduleName);
	}
}
