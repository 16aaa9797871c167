/*
 * Finds the JS bundle config for a url by matching url plus ".js" against .min.js.xml files.
 */
package com.callavel.ui.min;

public class MinJsEngine extends MinEngine {
	
	private static final String MIN_JS_CONFIG = ".min.js.xml";

	public MinJsEngine(String url) {
		super(url, url + ".js", MIN_JS_CONFIG);
	}
}
