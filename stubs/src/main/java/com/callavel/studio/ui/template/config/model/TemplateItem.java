// Stand-in for the design studio's class com.callavel.studio.ui.template.config.model.TemplateItem (the host program cannot be had).
package com.callavel.studio.ui.template.config.model;

import java.util.Map;

/**
 * Stand-in for the design studio's TemplateItem: one template of the template folder (its id, its
 * folder on disk, and the parameters its wizard pages and handler read).
 */
public class TemplateItem {
	private String id;
	private String dirPath;
	private Map<String, String> params;

	public TemplateItem(String id, String dirPath, Map<String, String> params) {
		this.id = id;
		this.dirPath = dirPath;
		this.params = params;
	}

	public String getId() {
		return id;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getParam(String name) {
		return params.get(name);
	}
}
