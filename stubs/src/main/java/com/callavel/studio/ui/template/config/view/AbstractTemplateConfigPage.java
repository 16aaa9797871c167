// Stand-in for the design studio's class com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage (the host program cannot be had).
package com.callavel.studio.ui.template.config.view;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;

/**
 * Stand-in for the design studio's AbstractTemplateConfigPage: one page of a template wizard. The
 * host calls show() when the page comes up, hide() when leaving it (false keeps it up),
 * isValidation() and finishHandler() on finish.
 */
public abstract class AbstractTemplateConfigPage extends Composite {
	protected XuiDataModel xuiDataModel;
	protected TemplateItem template;

	public AbstractTemplateConfigPage(Composite parent, TemplateItem template) {
		super(parent, SWT.NONE);
		this.template = template;
		this.xuiDataModel = XuiTemplateEngine.getInstance().getXuiDataModel();
	}

	public String getParam(String name) {
		return template.getParam(name);
	}

	public Object getUserData(String key) {
		return XuiTemplateEngine.getInstance().getUserData(key);
	}

	public void setUserData(String key, Object value) {
		XuiTemplateEngine.getInstance().setUserData(key, value);
	}

	public void addTemplateListener(ITemplateListener listener) {
		XuiTemplateEngine.getInstance().addTemplateListener(listener);
	}

	public void fireEvent(String eventName, Map<String, Object> data) {
		XuiTemplateEngine.getInstance().fireEvent(eventName, data);
	}

	public void showWarring(String message) {
		XuiTemplateEngine.getInstance().setWarring(message);
	}

	public void show() {
	}

	public boolean hide() {
		return true;
	}

	public String isValidation() {
		return null;
	}

	public void finishHandler() {
	}
}
