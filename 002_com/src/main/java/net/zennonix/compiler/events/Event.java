/*
 * Keeps a fixed registry of known event names, each with the element kinds it may target and
 * whether the framework handles it. Every registration happens inside the static block through the
 * private constructor, which stores the new instance in a shared static map, so lookups by name
 * through get see the full set as soon as the class is loaded. Target lists are written as
 * comma-space separated strings and split once at construction.
 */
package net.zennonix.compiler.events;

import java.util.HashMap;

public class Event {
	public static final String NAMESPACE = "http://www.w3.org/2001/xml-events";

	/**
	 * Shared by several registrations; the constructor splits on exactly ", ", so any other
	 * spacing would leave spaces inside the element names.
	 */
	private static final String SELECTABLES = "case, item, itemset";
	private static final String CONTROLS = "input, secret, textarea, output, upload, range, trigger, submit, select1, select";

	private String name;
	private String[] targets;
	private boolean implemented;
	/**
	 * Must stay declared above the static block: static initializers run in source order, so the
	 * map exists before the first constructor call puts into it; declared below, the constructor
	 * would meet a null map.
	 */
	private static HashMap<String, Event> MAP = new HashMap<String, Event>();

	static {
		// model
		new Event("xforms-model-construct", "model", true);
		new Event("xforms-model-construct-done", "model", true);
		new Event("xforms-ready", "model", true);
		new Event("xforms-model-destruct", "model", true);

		// Control Events
		new Event("xforms-next", CONTROLS, false);
		new Event("xforms-previous", CONTROLS, false);
		new Event("xforms-focus", CONTROLS, true);
		new Event("xforms-help", CONTROLS, true);
		new Event("xforms-alert", CONTROLS, true);

		// Model Events
		new Event("xforms-refresh", "model", true);
		new Event("xforms-revalidate", "model", true);
		new Event("xforms-recalculate", "model", true);
		new Event("xforms-rebuild", "model", true);
		new Event("xforms-reset", "model", true);
		new Event("xforms-submit", "submission", true);

		// User Interface Events
		new Event("DOMActivate", CONTROLS, true);
		new Event("xforms-value-changed", CONTROLS, true);
		new Event("xforms-select", SELECTABLES, true);
		new Event("xforms-deselect", SELECTABLES, true);
		new Event("xforms-scroll-first", "repeat", false);
		new Event("xforms-scroll-last", "repeat", false);

		// Structure Events
		new Event("xforms-insert", "instance", true);
		new Event("xforms-delete", "instance", true);

		// Validation Events
		new Event("xforms-valid", CONTROLS, true);
		new Event("xforms-invalid", CONTROLS, true);

		// Focus Events
		new Event("DOMFocusIn", CONTROLS, true);
		new Event("DOMFocusOut", CONTROLS, true);

		// Read-Only Events
		new Event("xforms-readonly", CONTROLS, true);
		new Event("xforms-readwrite", CONTROLS, true);

		// Required Events
		new Event("xforms-required", CONTROLS, true);
		new Event("xforms-optional", CONTROLS, true);
		new Event("xforms-enabled", CONTROLS, true);
		new Event("xforms-disabled", CONTROLS, true);

		// Range Events
		new Event("xforms-in-range", CONTROLS, false);
		new Event("xforms-out-of-range", CONTROLS, false);

		// Submission Events
		new Event("xforms-submit-done", "submission", true);
		new Event("xforms-submit-error", "submission", true);

		// Control Exceptions
		new Event("xforms-binding-exception", null, true);
		new Event("xforms-link-exception", "model", true);
		new Event("xforms-link-error", "model", false);
		new Event("xforms-compute-exception", "model", false);
		new Event("xforms-index-changed", "repeat", true);

		// 扩充事件
		new Event("xforms-closedialog", CONTROLS, true);
		new Event("ajx-show", "dialog", true);
		new Event("ajx-hide", "dialog", true);
		new Event("ajx-start", "timer", true);
		new Event("ajx-stop", "timer", true);
		new Event("ajx-time", "timer", true);
		new Event("ajx-aid", "input", true);
		
		new Event("xforms-node-checkstate-changed", "tree", true);
		new Event("xforms-node-clicked", "tree", true);
		new Event("xforms-node-collapsed", "tree", true);
		new Event("xforms-node-expanded", "tree", true);
		new Event("xforms-node-select-changed", "tree", true);
		new Event("xforms-node-drag-end", "tree", true);
	}

	private Event(String name, String targets, boolean implemented) {
		this.name = name;
		// For example "case, item, itemset" becomes the three-element array case, item, itemset; a
		// null list stays null.
		this.targets = targets == null ? null : targets.split(", ");
		this.implemented = implemented;
		// Registration is a side effect of construction; a later event with the same name would
		// replace the earlier one in the map.
		MAP.put(name, this);
	}

	/**
	 * 判断事件类型当前框架是否实现(即当前框架是否处理该事件)
	 */
	public boolean isImplemented() {
		return implemented;
	}

	public String getName() {
		return name;
	}

	public String[] getTargets() {
		return targets;
	}

	/**
	 * Returns null for any name not registered in the static block.
	 */
	public static Event get(String name) {
		return MAP.get(name);
	}
}
