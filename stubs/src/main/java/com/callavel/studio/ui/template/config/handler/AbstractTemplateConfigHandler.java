// Stand-in for the design studio's class com.callavel.studio.ui.template.config.handler.AbstractTemplateConfigHandler (the host program cannot be had).
package com.callavel.studio.ui.template.config.handler;

import java.io.File;

import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;

/**
 * Stand-in for the design studio's AbstractTemplateConfigHandler: finishes a template wizard on
 * the window of the running wizard (newFileDir is that window's folder).
 */
public abstract class AbstractTemplateConfigHandler {
	protected XuiDataModel xuiDataModel;
	protected TemplateItem template;
	protected String newFileDir;

	public AbstractTemplateConfigHandler() {
		XuiTemplateEngine engine = XuiTemplateEngine.getInstance();
		this.xuiDataModel = engine.getXuiDataModel();
		this.template = engine.getTemplate();
		this.newFileDir = new File(engine.getNewFilePath()).getParent();
	}

	public String getParam(String name) {
		return template.getParam(name);
	}

	/**
	 * An error message, or null when the wizard can finish.
	 */
	public abstract String isValidation();

	public abstract void doFinish();
}
