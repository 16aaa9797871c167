package com.callavel.classloader;

import com.callavel.filesystem.FileSystemWrapper;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The models of the server's folders, kept once loaded; a UI root's ".modified" marker drops the
 * models under that root.
 */
public class ModelLoader {
	private static final Map<String, Model> models = new ConcurrentHashMap<String, Model>();

	/**
	 * The model of a folder path of the file system, e.g. "/UI/demo/process/order".
	 */
	public static Model load(String path) {
		String realPath = new File(FileSystemWrapper.instance().getRealPath(path)).getAbsolutePath();
		Model model = models.get(realPath);
		if (model == null) {
			synchronized (models) {
				model = models.get(realPath);
				if (model == null) {
					model = new Model(new File(realPath));
					models.put(realPath, model);
				}
			}
		}
		return model;
	}

	/**
	 * Drops the models under the folder of a ".modified" marker file and removes the marker; no
	 * marker, nothing is dropped.
	 */
	public static void unLoadByConfig(String config) {
		File marker = new File(config);
		if (!marker.isFile())
			return;
		String root = marker.getAbsoluteFile().getParent();
		for (Iterator<String> it = models.keySet().iterator(); it.hasNext();) {
			String path = it.next();
			if (path.equals(root) || path.startsWith(root + File.separator))
				it.remove();
		}
		marker.delete();
	}
}
