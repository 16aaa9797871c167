package com.callavel.ui;

/**
 * Settings of the packaging compile, which writes the windows of an app as static files: the
 * update mode written into the app's update script, whether the packaged app opens its index
 * page from the UI server, that index page, and the output folder of one language and skin.
 */
public class PackageWindowCompiler {
	private static String mode = "";
	private static boolean uiServerMode = false;
	private static String indexUrl = "";

	public static String getMode() {
		return mode;
	}

	public static boolean isUIServerMode() {
		return uiServerMode;
	}

	public static String getIndexUrl() {
		return indexUrl;
	}

	/**
	 * {output}/{suffixOutputDir}/{language}/{skin}; an empty skin adds no folder.
	 */
	public static String getOutput(String output, String suffixOutputDir, String language, String skin) {
		String result = output.replace('\\', '/');
		if (suffixOutputDir != null && suffixOutputDir.length() > 0)
			result = result + "/" + suffixOutputDir;
		result = result + "/" + language;
		if (skin != null && skin.length() > 0)
			result = result + "/" + skin;
		return result;
	}
}
