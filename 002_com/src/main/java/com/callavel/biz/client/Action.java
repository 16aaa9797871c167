package com.callavel.biz.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * One action for the business server: its name, the process and activity it runs in, who runs
 * it, and its named parameters. Sent as
 * &lt;action name process activity executor executeContext&gt;&lt;parameter name&gt;value&lt;/parameter&gt;...&lt;/action&gt;.
 */
public class Action {
	private String name;
	private String process;
	private String activity;
	private String executor;
	private String executeContext;
	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public void setName(String name) {
		this.name = name;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public void setExecuteContext(String executeContext) {
		this.executeContext = executeContext;
	}

	/**
	 * An XML node value is sent as a copy of the node, any other value as its text; null sends an
	 * empty parameter. Setting a name again replaces its value.
	 */
	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	Element toElement() {
		Element action = DocumentHelper.createElement("action");
		addAttribute(action, "name", name);
		addAttribute(action, "process", process);
		addAttribute(action, "activity", activity);
		addAttribute(action, "executor", executor);
		addAttribute(action, "executeContext", executeContext);
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			Element parameter = action.addElement("parameter");
			parameter.addAttribute("name", entry.getKey());
			Object value = entry.getValue();
			if (value instanceof org.dom4j.Document) {
				parameter.add((Element) ((org.dom4j.Document) value).getRootElement().clone());
			} else if (value instanceof Node) {
				parameter.add((Node) ((Node) value).clone());
			} else if (value != null) {
				parameter.setText(value.toString());
			}
		}
		return action;
	}

	private static void addAttribute(Element e, String name, String value) {
		if (value != null) {
			e.addAttribute(name, value);
		}
	}
}
