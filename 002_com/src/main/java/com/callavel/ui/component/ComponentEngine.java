/*
 * Rewrites a page's XML, turning attributes of elements that name a component into data-bind,
 * data-events and data-config values. execute runs three passes in order. First it rewrites the
 * URLs of every element against the document URL. Then a depth-first walk records component names
 * and folds their attributes into those values. Last it removes elements marked
 * __delete_node__="true". For components with a server part, a ComponentTemplate is loaded and run
 * first, and its binds, events and properties override those taken from attributes; the init and
 * init2 lists reach templates through the context.
 */
package com.callavel.ui.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callavel.classloader.Model;
import com.callavel.classloader.ModelLoader;
import com.callavel.common.SystemUtils;
import com.callavel.ui.ReleaseURLEngine;
import com.callavel.xbl.dom.DefaultXMLDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class ComponentEngine {
	private DefaultXMLDocument doc;
	private ComponentContext context;
	/**
	 * The init lists are the same objects put into the context, so entries added through the
	 * context appear in getInit and getInit2.
	 */
	private Set<String> usedComponents = Collections.synchronizedSet(new HashSet<String>());
	private List<String> init = Collections.synchronizedList(new ArrayList<String>());
	private List<String> init2 = Collections.synchronizedList(new ArrayList<String>());

	public ComponentEngine(DefaultXMLDocument doc, ComponentContext context) {
		this.doc = doc;
		this.context = context;
		this.context.put(ComponentContext.INIT, init);
		this.context.put(ComponentContext.INIT2, init2);
	}

	public Set<String> getUsedComponents() {
		return usedComponents;
	}

	public List<String> getInit() {
		return init;
	}

	public List<String> getInit2() {
		return init2;
	}

	public Document execute() {
		rewriteURL(this.doc.getRootElement(), doc.getDocumentURL());
		parser(this.doc.getRootElement());
		// Deletion runs after the walk, so any element carrying the marker by then is removed,
		// including the root, which is taken off the document when it has no parent element.
		deleteNodes(doc);
		return doc;
	}

	private void deleteNodes(Document document) {
		List _nodes = document.selectNodes("//*[@__delete_node__='true']");
		for (int i = 0; i < _nodes.size(); i++) {
			if (_nodes.get(i) instanceof Element) {
				Element _node = (Element) _nodes.get(i);
				if ("true".equalsIgnoreCase(_node.attributeValue("__delete_node__"))) {
					Element parent = _node.getParent();
					if (parent != null) {
						parent.remove(_node);
					} else {
						_node.getDocument().remove(_node);
					}
				}
			}
		}
	}

	private void parser(Element element) {
		String componentValue = element.attributeValue("component");
		if (componentValue != null) {
			usedComponents.add(componentValue);
			processServerTemplate(element, componentValue);
		}
		String inlineValue = element.attributeValue("inline");
		// Only an inline value of exactly true after trimming stops descent into children; the
		// child list is read after processServerTemplate, so children added by a template are
		// walked too.
		if (!"true".equals(inlineValue == null ? null : inlineValue.trim())) {
			List children = element.content();
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof Element)
					parser((Element) children.get(i));
			}
		}
	}

	private void processServerTemplate(Element element, String component) {
		Map<String, Object> properties = new HashMap<String, Object>();
		Map<String, String> binds = new HashMap<String, String>();
		Map<String, String> events = new HashMap<String, String>();
		if (ComponentUtils.hasServer(component)) {
			ComponentTemplate template = buildJavaTemplateClass(component);
			if (template != null) {
				// The template fills the three maps first; the process methods below merge them
				// over the attribute-derived values, so a template entry wins on the same key.
				template.execute(element, binds, properties, events, context);
				// The subtree is rewritten again, now with the component name as the base.
				rewriteURL(element, component);
			}
		}
		processComponentBinds(element, component, binds);
		processEvents(element, component, events);
		processProperties(element, component, properties);
	}

	private void processComponentBinds(Element element, String component, Map<String, String> binds) {
		if (ComponentUtils.hasClient(component)) {
			ComponentConfig config = ComponentConfig.getConfig(component);
			Map<String, String> cbinds = new HashMap<String, String>();
			// The name is wrapped in quotes so it reads as a string literal; a template bind named
			// name overrides it.
			cbinds.put("name", "'" + component + "'");
			if (config != null) {
				Map<String, String> configBinds = config.getBinds();
				if (configBinds != null) {
					for (String bindName : configBinds.keySet()) {
						Attribute xattr = element.attribute(bindName);
						if (xattr != null) {
							String value = xattr.getValue();
							if (SystemUtils.isNotEmptyString(value)) {
								cbinds.put(configBinds.get(bindName), value);
							}
							// The source attribute is removed even when its value is empty, so it
							// never reaches the output.
							element.remove(xattr);
						}
					}
				}
			}
			cbinds.putAll(binds);
			StringBuffer buffer = new StringBuffer();
			for (String name : cbinds.keySet()) {
				String value = cbinds.get(name);
				if (SystemUtils.isNotEmptyString(value)) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(name + ":" + value);
				}
			}
			// Example: component a/b, config binds {"ref":"data"}, attribute ref="x" and an
			// existing data-bind="visible:v" give component:{name:'a/b',data:x},visible:v; HashMap
			// order means the pairs inside the braces have no fixed order.
			String bd = "component:{" + buffer.toString() + "}";
			String databind = element.attributeValue("data-bind");
			if (SystemUtils.isNotEmptyString(databind)) {
				bd += "," + databind;
			}
			element.addAttribute("data-bind", bd.toString());
		}
	}

	private void processEvents(Element element, String component, Map<String, String> events) {
		Map<String, String> cevents = new HashMap<String, String>();
		ComponentConfig config = ComponentConfig.getConfig(component);
		if (config != null) {
			Set<String> configBinds = config.getEvents();
			for (String bindName : configBinds) {
				Attribute xattr = element.attribute(bindName);
				if (xattr != null) {
					String value = xattr.getValue();
					if (SystemUtils.isNotEmptyString(value)) {
						cevents.put(bindName, value);
					}
					element.remove(xattr);
				}
			}
		}
		cevents.putAll(events);
		// Pairs are joined by semicolons, so attribute onClick="f" gives onClick:f; if every
		// merged value is empty, data-events is still added with an empty value.
		if (!cevents.keySet().isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			for (String name : cevents.keySet()) {
				String value = cevents.get(name);
				if (SystemUtils.isNotEmptyString(value)) {
					if (buffer.length() > 0) {
						buffer.append(";");
					}
					buffer.append(name + ":" + value);
				}
			}
			element.addAttribute("data-events", buffer.toString());
		}
	}

	private void processProperties(Element element, String component, Map<String, Object> properties) {
		Map<String, Object> cproperties = new HashMap<String, Object>();
		ComponentConfig config = ComponentConfig.getConfig(component);
		if (config != null) {
			Map<String, String> configBinds = config.getProperties();
			if (configBinds != null) {
				for (String bindName : configBinds.keySet()) {
					Attribute xattr = element.attribute(bindName);
					if (xattr != null) {
						Object value = null;
						String xvalue = xattr.getValue();
						String type = configBinds.get(bindName);

						if (ComponentConfig.ARRAY_TYPE.equals(type)) {
							value = JSON.parse(xvalue);
						} else if (ComponentConfig.NUMBER_TYPE.equals(type)) {
							// Numbers try the narrowest parse first: "3" gives Integer 3,
							// "3000000000" overflows int and gives Long, and "1.5" gives Float; a
							// value no parse accepts ends with a NumberFormatException from the
							// last attempt.
							try {
								value = Integer.parseInt(xvalue);
							} catch (Exception e) {
								try {
									value = Long.parseLong(xvalue);
								} catch (Exception e1) {
									try {
										value = Float.parseFloat(xvalue);
									} catch (Exception e2) {
										value = Double.parseDouble(xvalue);
									}
								}
							}
						} else if (ComponentConfig.OBJECT_TYPE.equals(type)) {
							value = JSON.parse(xvalue);
						} else if (ComponentConfig.BOOLEAN_TYPE.equals(type)) {
							// Booleans: an empty value is false, and any value other than false in
							// any case is true, so "no" gives true.
							if (SystemUtils.isEmptyString(xvalue)) {
								value = Boolean.FALSE;
							} else {
								value = !"false".equalsIgnoreCase(xvalue);
							}
						} else {
							value = xvalue;
						}
						cproperties.put(bindName, value);
						element.remove(xattr);
					}
				}
			}
		}
		cproperties.putAll(properties);
		if (!cproperties.isEmpty()) {
			JSONObject obj = new JSONObject();
			// The merged map is written as one JSON object, for example data-config={"count":3}.
			obj.putAll(cproperties);
			element.addAttribute("data-config", obj.toString());
		}
	}

	/**
	 * Recurses through child elements depth-first, running a new ReleaseURLEngine on each element;
	 * a null element ends that branch.
	 */
	private static void rewriteURL(Element element, String baseUrl) {
		if (element == null)
			return;
		ReleaseURLEngine handler = new ReleaseURLEngine(baseUrl);
		handler.doExecute(null, null, element);

		List<Element> children = element.elements();
		for (Element child : children) {
			rewriteURL(child, baseUrl);
		}
	}

	/**
	 * A new template instance is created on every call; any failure, including a class that does
	 * not implement ComponentTemplate, becomes CALLAVEL000051.
	 */
	private ComponentTemplate buildJavaTemplateClass(String componentName) {
		// ModelLoader.load sits outside the try, so a failure there is not wrapped as
		// CALLAVEL000051.
		Model model = ModelLoader.load(SystemUtils.removeModelVar(ComponentUtils.getServerPath(componentName)));
		try {
			String className = ComponentUtils.getJavaName(componentName);
			Class clazz = model.getModelClass(className);
			return (ComponentTemplate) clazz.newInstance();
		} catch (Throwable e) {
			throw ComponentException.create(e, "CALLAVEL000051", componentName);
		}
	}
}
