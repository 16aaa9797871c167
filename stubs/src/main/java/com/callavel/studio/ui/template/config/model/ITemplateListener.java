// Stand-in for the design studio's class com.callavel.studio.ui.template.config.model.ITemplateListener (the host program cannot be had).
package com.callavel.studio.ui.template.config.model;

import java.util.Map;

/**
 * Stand-in for the design studio's ITemplateListener: a wizard page's listener for the events
 * that other pages of the same template fire.
 */
public interface ITemplateListener {
	void execute(String eventName, Map<String, Object> data);
}
