/*
 * Writes a JavaScript file that assigns window.__callavel.__callavelMeta, stored at
 * /{folder}/system/config/meta.js under the file system base. getMeta splits the configured UI
 * roots into newUI and classicUI arrays by CallavelConfig.isClassicUI and adds a versions map from
 * getVersions; in debug mode the value is null instead.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.system.component.window.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 生成新旧、版本等JS信息的META文件的执行器。
 */
public class MetaEngine {
	
	public static String getMetaPath(String relativeFolder) {
		return "/" + relativeFolder + "/system/config/meta.js";
	}

	/**
	 * 根据相对目录生成meta文件。
	 * @param relativeFolder 应用定制的容器目录。
	 */
	public static void execute(String relativeFolder) {
		String metaPath = getMetaPath(relativeFolder);
		//经典版的不需要执行meta
		if (!CallavelConfig.isClassicUI(metaPath)) {
			String meta = getMeta();
			FileHelper.writeFile(FileSystemWrapper.instance().getBase() + metaPath, meta, "UTF-8");
		}
	}
	
	private static String getMeta() {
		StringBuffer metaBuf = new StringBuffer();
		metaBuf.append("window.__callavel.__callavelMeta = ");
		if (SystemUtils.isDebug()) 
			metaBuf.append("null;");
		else {
			metaBuf.append("{");
			List<String> newUIs = new ArrayList<String>();
			List<String> classicUIs = new ArrayList<String>();
			for (String rpath : CallavelConfig.getUIRoots()) {
				String newUI = "/" + rpath;
				if (CallavelConfig.isClassicUI(newUI)) {
					classicUIs.add(newUI);
				} else {
					newUIs.add(newUI);
				}
			}
			metaBuf.append("newUI: " + array2String(newUIs));
			metaBuf.append(", classicUI: " + array2String(classicUIs));
			metaBuf.append(", versions: " + getVersions());
			metaBuf.append("};");
		}
		return metaBuf.toString();
	}

	/**
	 * Builds a JS object that starts with the platform version, then adds one
	 * "/root/dir":"version" entry per subdirectory of each UI root whose name does not start with
	 * '.'; the set stops a path from being emitted twice when roots repeat.
	 */
	private static String getVersions(){
		StringBuffer verBuf = new StringBuffer();
		Set<String> fullPaths = new HashSet<String>();
		verBuf.append("{__platform: \"" + CallavelConfig.getVersion() + "\"");
		for (String rpath : CallavelConfig.getUIRoots()) {
			String uiRootPath = "/" + rpath;
			List<String> allCompPaths = FileSystemWrapper.instance().getDirs(uiRootPath);
			for (String path : allCompPaths) {
				File file = new File(path);
				if (file.isDirectory() && !file.getName().startsWith(".")) {
					String fullPath = "/" + rpath + "/" + file.getName();
					if (!fullPaths.contains(fullPath)) {
						fullPaths.add(fullPath);
						String ver = CallavelConfig.getApplicationResourceVersion(fullPath);
						verBuf.append(",\"" + fullPath + "\":\"" + ver + "\"");
					}
				}
			}
		}
		verBuf.append("}");
		return verBuf.toString();
	}
	
	/**
	 * Renders strings as a JS array literal; for example /a and /b give ["/a","/b"], and an empty
	 * collection gives [].
	 */
	private static String array2String(Collection<String> urls) {
		StringBuffer urlBuf = new StringBuffer();
		for (String url : urls) {
			if (urlBuf.length() != 0)
				urlBuf.append(",");
			urlBuf.append("\"" + url + "\"");
		}
		return "[" + urlBuf.toString() + "]";
	}
}
