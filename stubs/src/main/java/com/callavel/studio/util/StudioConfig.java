// Stand-in for the design studio's class com.callavel.studio.util.StudioConfig (the host program cannot be had).
package com.callavel.studio.util;

import java.io.File;

/**
 * Stand-in for the design studio's StudioConfig: the folders of the model being designed, under
 * the model root given by the system property "studio.model" (default: the working folder's
 * "model"). Paths use "/".
 */
public class StudioConfig {

	public static String getModelPath() {
		String path = System.getProperty("studio.model", "model");
		return new File(path).getAbsolutePath().replace('\\', '/');
	}

	public static String getUIPath() {
		return getModelPath() + "/UI";
	}

	public static String getMobileUIPath() {
		return getModelPath() + "/mobileUI";
	}

	public static String getBizSrcPath() {
		return getModelPath() + "/BIZ";
	}
}
