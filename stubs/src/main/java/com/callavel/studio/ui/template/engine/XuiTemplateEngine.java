// Stand-in for the design studio's class com.callavel.studio.ui.template.engine.XuiTemplateEngine (the host program cannot be had).
package com.callavel.studio.ui.template.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;

/**
 * Stand-in for the design studio's XuiTemplateEngine: the one running template wizard, holding
 * the window being created, the user data that its pages and handler share, and the pages'
 * listeners.
 */
public class XuiTemplateEngine {
	private static XuiTemplateEngine instance = new XuiTemplateEngine();

	private TemplateItem template;
	private XuiDataModel xuiDataModel;
	private String newFilePath;
	private Map<String, Object> userData = new HashMap<String, Object>();
	private List<ITemplateListener> listeners = new ArrayList<ITemplateListener>();
	private String warring;

	public static XuiTemplateEngine getInstance() {
		return instance;
	}

	/**
	 * Starts a wizard run for the template on the window at newFilePath; the user data and
	 * listeners of an earlier run are dropped.
	 */
	public void start(TemplateItem template, XuiDataModel xuiDataModel, String newFilePath) {
		this.template = template;
		this.xuiDataModel = xuiDataModel;
		this.newFilePath = newFilePath.replace('\\', '/');
		this.userData.clear();
		this.listeners.clear();
		this.warring = null;
	}

	public TemplateItem getTemplate() {
		return template;
	}

	public XuiDataModel getXuiDataModel() {
		return xuiDataModel;
	}

	public String getNewFilePath() {
		return newFilePath;
	}

	public Object getUserData(String key) {
		return userData.get(key);
	}

	public void setUserData(String key, Object value) {
		userData.put(key, value);
	}

	public void addTemplateListener(ITemplateListener listener) {
		listeners.add(listener);
	}

	public void fireEvent(String eventName, Map<String, Object> data) {
		for (ITemplateListener listener : new ArrayList<ITemplateListener>(listeners)) {
			listener.execute(eventName, data);
		}
	}

	/**
	 * The last warning a page gave; the host shows it in its message line.
	 */
	public String getWarring() {
		return warring;
	}

	public void setWarring(String warring) {
		this.warring = warring;
	}
}
