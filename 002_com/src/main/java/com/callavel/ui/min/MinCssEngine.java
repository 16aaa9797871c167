/*
 * Finds the CSS bundle config for a url by matching url plus ".css" against .min.css.xml files.
 */
package com.callavel.ui.min;

public class MinCssEngine extends MinEngine {

	private static final String MIN_CSS_CONFIG = ".min.css.xml";

	public MinCssEngine(String url) {
		super(url, url + ".css", MIN_CSS_CONFIG);
	}
}
