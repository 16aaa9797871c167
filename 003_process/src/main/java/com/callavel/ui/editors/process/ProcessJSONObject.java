/*
 * Converts an MDocument's process model into one JSON string for a diagram editor, merging in
 * layout styles parsed from a saved diagram JSON. The constructor loads the saved shapeStyle map
 * into styleCache. getJSONString then walks each process and writes its base data (labels,
 * actions, listeners, rules). It also fills nodeCache with one entry per node, keyed by name plus
 * name.hashCode(), and one per connection, keyed "source|target". Connections come from activity
 * inputs and outputs, from stored styles that end at a place, and finally from arcs;
 * findConnection merges duplicates. Nodes without a stored style get a default position from
 * nextBound, which advances nodeY.
 */
package com.callavel.ui.editors.process;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.callavel.design.model.MDocument;
import com.callavel.design.model.ModelParser;
import com.callavel.design.model.element.AdvanceRule;
import com.callavel.design.model.element.AndActivity;
import com.callavel.design.model.element.Arc;
import com.callavel.design.model.element.AutoAction;
import com.callavel.design.model.element.AutoActivity;
import com.callavel.design.model.element.BackRule;
import com.callavel.design.model.element.BaseMElement;
import com.callavel.design.model.element.BusinessActivity;
import com.callavel.design.model.element.ConditionActivity;
import com.callavel.design.model.element.ExecuteRule;
import com.callavel.design.model.element.ExecutorRange;
import com.callavel.design.model.element.FalseOutput;
import com.callavel.design.model.element.ForkRule;
import com.callavel.design.model.element.HasAction;
import com.callavel.design.model.element.IfElseActivity;
import com.callavel.design.model.element.Input;
import com.callavel.design.model.element.JoinRule;
import com.callavel.design.model.element.Kind;
import com.callavel.design.model.element.Label;
import com.callavel.design.model.element.Listener;
import com.callavel.design.model.element.NoticeRule;
import com.callavel.design.model.element.Occasion;
import com.callavel.design.model.element.Optional;
import com.callavel.design.model.element.Output;
import com.callavel.design.model.element.Place;
import com.callavel.design.model.element.Procedure;
import com.callavel.design.model.element.StartRule;
import com.callavel.design.model.element.StaticActivity;
import com.callavel.design.model.element.TaskRelation;
import com.callavel.design.model.element.TaskRelationValue;
import com.callavel.design.model.element.To;
import com.callavel.design.model.element.TransferRule;
import com.callavel.design.model.element.TrueOutput;
import com.callavel.design.model.element.XorActivity;

import java.io.File;
import java.util.List;

/**
 * Holds per-instance state. nodeCache and nodeY are only ever added to, so a second getJSONString
 * call on the same instance starts from the entries and y offset left by the first.
 */
@SuppressWarnings("unchecked")
public class ProcessJSONObject {
	private MDocument document;
	/**
	 * Flat map returned as processMainData. Node entries are keyed by name + name.hashCode() (for
	 * "A" that is "A65"); connection entries are keyed "source|target". findConnection scans it
	 * linearly and reads "type" from every entry, so every entry must carry one.
	 */
	private JSONObject nodeCache = new JSONObject();
	/**
	 * The diagram's shapeStyle object. Its keys are node names, "Type:name" forms, or
	 * "source|target" for connections, and its values are read as JSONObjects throughout.
	 */
	private JSONObject styleCache = new JSONObject();
	/**
	 * nodeX stays 100. nodeY is the next free default y and is changed only by nextBound.
	 */
	private int nodeX = 100, nodeY = 100;
	/**
	 * version is copied from the diagram JSON into the output; language picks which Label text
	 * becomes LABEL.
	 */
	private String version = "", language = "zh_CN";// 默认中文环境

	public ProcessJSONObject(MDocument document, String diagramJson) {
		this.document = document;
		styleCache = loadShapeStyle(diagramJson);
	}

	public ProcessJSONObject(MDocument document, String diagramJson, String language) {
		this.document = document;
		styleCache = loadShapeStyle(diagramJson);
		// Skipping null keeps language non-null, which addLabels relies on when it calls
		// language.equals.
		if (language != null) {
			this.language = language;
		}
	}

	/**
	 * Returns the shapeStyle object, or an empty one when the text is null, blank, not parseable
	 * (the JSONException is printed), or has no shapeStyle key. As a side effect it sets version,
	 * but only when shapeStyle is present.
	 */
	private JSONObject loadShapeStyle(String diagramJson) {
		if (diagramJson == null || diagramJson.trim().equals("")) {
			return new JSONObject();
		}
		try {
			JSONObject jo = JSONObject.parseObject(diagramJson);
			if (jo.containsKey("shapeStyle")) {
				if (jo.containsKey("version"))
					version = jo.getString("version");
				return jo.getJSONObject("shapeStyle");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return new JSONObject();
	}

	/**
	 * Builds an object with processBaseData, processMainData and version. A JSONException partway
	 * through is printed, and whatever was already put is still returned.
	 */
	public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			addProcesses(json);
			json.put("processMainData", nodeCache);
			json.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * For each process, base data is written before nodes, and nodes before arcs. So an arc's
	 * connection replaces any input/output or place connection stored under the same "from|to"
	 * key.
	 */
	private void addProcesses(JSONObject json) throws JSONException {
		List<com.callavel.design.model.element.Process> list = document.getProcessList();
		for (com.callavel.design.model.element.Process process : list) {
			JSONObject obj = new JSONObject();
			obj.put("type", "process");
			obj.put("name", process.getName());
			// FLOW is "TRUE" when the process has at least one business, condition, if-else, and,
			// or xor activity. Auto activities, static activities and places on their own give
			// "FALSE".
			obj.put(
					"FLOW",
					(process.getBusinessActivityList().size() > 0 || process.getConditionActivityList().size() > 0
							|| process.getIfElseActivityList().size() > 0 || process.getAndActivityList().size() > 0 || process
							.getXorActivityList().size() > 0) ? "TRUE" : "FALSE");
			addLabels(process.getLabelList(), obj);
			// Processes pass no auto-action list, so every HAS-ACTION entry here gets isauto
			// false. This call must come before addListeners, which reads the HAS-ACTION array it
			// writes.
			addHasActions(process.getHasActionList(), null, obj);
			addListeners(process.getListenerList(), obj);
			addProcessRules(process, obj);

			json.put("processBaseData", obj);
			addProcessNodes(process);
			addArcs(process);
		}
	}

	/**
	 * Linear scan of nodeCache for a connection whose hashed source and target keys both match. It
	 * returns the stored object itself, so callers can add varIn or varOut to it, or null when
	 * none exists.
	 */
	private JSONObject findConnection(String src, String tgt) throws JSONException {
		for (Object key : nodeCache.keySet()) {
			JSONObject data = (JSONObject) nodeCache.get(key);
			if (data.get("type").equals("connection") && data.get("sourceNode").toString().equals(src) && data.get("targetNode").toString().equals(tgt)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Node kinds are added in a fixed order: business, auto, condition, if-else, static, places,
	 * xor, and. Each node's own input/output connections are added right after it. A link declared
	 * on both ends (an Output on A and an Input on B) thus becomes one connection: the second
	 * declaration finds the first via findConnection and only adds its variable name.
	 */
	private void addProcessNodes(com.callavel.design.model.element.Process process) throws JSONException {
		List<BusinessActivity> listB = process.getBusinessActivityList();
		for (BusinessActivity act : listB) {
			String name = act.getName();
			JSONObject obj = new JSONObject();
			obj.put("type", "businessActivity");
			obj.put("name", name);
			obj.put("CONDITION", escapeText(act.getCondition()));
			addLabels(act.getLabelList(), obj);
			addHasActions(act.getHasActionList(), act.getAutoActionList(), obj);
			addListeners(act.getListenerList(), obj);
			addBusinessRules(act, obj);
			applyStyle(name, "businessActivity", obj);
			// Same key form that connection sourceNode/targetNode values use, so connections can
			// point at this entry.
			String key = name + name.hashCode();
			nodeCache.put(key, obj);

			List<Input> listI = act.getInputList();
			addInputConnections(listI, name);

			List<Output> listO = act.getOutputList();
			addOutputConnections(listO, name);
		}
		List<AutoActivity> listAt = process.getAutoActivityList();
		addAutoActivities(listAt, "autoActivity");

		List<ConditionActivity> listC = process.getConditionActivityList();
		addConditionActivities(listC, "conditionActivity");

		List<IfElseActivity> listI = process.getIfElseActivityList();
		for (IfElseActivity act : listI) {
			String name = act.getName();
			JSONObject obj = new JSONObject();
			// If-else nodes are written with type conditionBranch, so a stored style is looked up
			// as the name or "ConditionBranch:name".
			obj.put("type", "conditionBranch");
			obj.put("name", name);
			obj.put("CONDITION", escapeText(act.getCondition()));
			TrueOutput to = act.getTrueOutput();
			if (to != null) {
				obj.put("TRUE-OUTPUT", to.getUnit());
			}
			FalseOutput fo = act.getFalseOutput();
			if (fo != null) {
				obj.put("FALSE-OUTPUT", fo.getUnit());
			}
			addLabels(act.getLabelList(), obj);
			applyStyle(name, "conditionBranch", obj);
			String key = name + name.hashCode();
			nodeCache.put(key, obj);

			List<Input> listIn = act.getInputList();
			addInputConnections(listIn, name);

			// The true and false branches become connections whose source is this if-else node;
			// the helper skips a missing branch.
			TrueOutput topt = act.getTrueOutput();
			addTrueOutputConnection(topt, name);

			FalseOutput fopt = act.getFalseOutput();
			addFalseOutputConnection(fopt, name);
		}

		List<StaticActivity> listSt = process.getStaticActivityList();
		// Static activities get no style and no connections, and countNodes does not count them.
		for (StaticActivity act : listSt) {
			String name = act.getName();
			JSONObject obj = new JSONObject();
			obj.put("type", "staticActivity");
			obj.put("name", name);
			addLabels(act.getLabelList(), obj);
			addHasActions(act.getHasActionList(), null, obj);
			addListeners(act.getListenerList(), obj);

			String key = name + name.hashCode();
			nodeCache.put(key, obj);
		}

		List<Place> listPlace = process.getPlaceList();
		for (Place place : listPlace) {
			String name = place.getName();
			JSONObject obj = new JSONObject();
			obj.put("name", name);
			addLabels(place.getLabelList(), obj);

			// A place is typed start or end when its name equals the process's start or end name;
			// otherwise it is drawn as an xor node. Start still gets a nextBound position, since
			// defaultStyle only special-cases end.
			if (name.equals(process.getStart())) {
				obj.put("type", "start");
				applyStyle(name, "start", obj);
			} else if (name.equals(process.getEnd())) {
				obj.put("type", "end");
				applyStyle(name, "end", obj);
			} else {
				obj.put("type", "xor");
				applyStyle(name, "xor", obj);
			}

			String key = name + name.hashCode();
			nodeCache.put(key, obj);

			// Places declare no inputs or outputs here, so their incoming links are recovered from
			// stored connection styles.
			addPlaceConnections(name);
		}

		List<XorActivity> xorList = process.getXorActivityList();
		// Xor activities add only a node; their links must come from arcs or from other nodes'
		// inputs and outputs.
		for (XorActivity place : xorList) {
			String name = place.getName();
			JSONObject obj = new JSONObject();
			obj.put("type", "xor");
			obj.put("name", name);
			addLabels(place.getLabelList(), obj);
			applyStyle(name, "xor", obj);
			String key = name + name.hashCode();
			nodeCache.put(key, obj);
		}

		List<AndActivity> listA = process.getAndActivityList();
		for (AndActivity act : listA) {
			String name = act.getName();
			JSONObject obj = new JSONObject();
			obj.put("type", "and");
			obj.put("name", name);
			addLabels(act.getLabelList(), obj);
			// And nodes carry their fork and join rules in their own ruleData.
			addForkJoinRules(act, obj);
			applyStyle(name, "and", obj);
			String key = name + name.hashCode();
			nodeCache.put(key, obj);

			List<Input> listIn = act.getInputList();
			addInputConnections(listIn, name);
			List<Output> listO = act.getOutputList();
			addOutputConnections(listO, name);
		}
	}

	/**
	 * Recreates the incoming links of a place from styleCache. A style key such as "A|P" qualifies
	 * only when it ends with "|P" and its targetNode is also "P". The connection reuses the style
	 * key as its nodeCache key and is skipped when one with the same hashed ends already exists.
	 */
	private void addPlaceConnections(String place) throws JSONException {
		for (Object key : styleCache.keySet()) {
			JSONObject style = (JSONObject) styleCache.get(key);
			if (key.toString().endsWith("|" + place) && place.equals(style.get("targetNode"))) {
				String src = style.get("sourceNode").toString(), tgt = style.get("targetNode").toString();
				src = src + src.hashCode();
				tgt = tgt + tgt.hashCode();
				if (findConnection(src, tgt) == null) {
					JSONObject obj = new JSONObject();
					obj.put("type", "connection");
					obj.put("sourceNode", src);
					obj.put("targetNode", tgt);
					obj.put("style", style);
					nodeCache.put(key.toString(), obj);
				}
			}
		}
	}

	/**
	 * Unlike the other connection builders, arcs skip the findConnection check, write varOut "x",
	 * and put under "from|to", so an existing entry with that key is replaced. The label is taken
	 * as is, without escapeText.
	 */
	private void addArcs(com.callavel.design.model.element.Process process) throws JSONException {
		List<Arc> list = process.getArcList();
		for (Arc arc : list) {
			String src = arc.getFrom(), tgt = arc.getTo();
			String from = src, to = tgt;
			JSONObject obj = new JSONObject();

			src = src + src.hashCode();
			tgt = tgt + tgt.hashCode();
			obj.put("type", "connection");
			obj.put("sourceNode", src);
			obj.put("targetNode", tgt);
			obj.put("varOut", "x");
			String key = from + "|" + to;
			if (styleCache.containsKey(key)) {
				// When present, the stored style's sourceNode and targetNode are reset to the
				// plain names before the style is attached.
				JSONObject style = styleCache.getJSONObject(key);
				if (style.containsKey("sourceNode")) {
					style.remove("sourceNode");
					style.put("sourceNode", from);
				}
				if (style.containsKey("targetNode")) {
					style.remove("targetNode");
					style.put("targetNode", to);
				}
				obj.put("style", style);
			} else {
				obj.put("style", defaultStyle("connection"));
			}
			obj.put("LABEL", arc.getLocalLabelText());
			nodeCache.put(key, obj);
		}
	}

	/**
	 * Each Input names the unit feeding act, so the connection runs unit → act. Its key is
	 * "unit|act" and the input's name goes into varOut.
	 */
	private void addInputConnections(List<Input> list, String act) throws JSONException {
		for (Input input : list) {
			String src = input.getUnit();
			JSONObject obj = new JSONObject();
			String sid = src + src.hashCode();
			String tid = act + act.hashCode();
			JSONObject connection = findConnection(sid, tid);
			// Only varOut is set on an existing connection; its style and label stay as first
			// written.
			if (connection != null) {// 重复的线条
				connection.put("varOut", input.getName());
			} else {
				obj.put("type", "connection");
				obj.put("sourceNode", sid);
				obj.put("targetNode", tid);
				obj.put("varOut", input.getName());
				String key = src + "|" + act;
				if (styleCache.containsKey(key)) {
					JSONObject style = styleCache.getJSONObject(key);
					if (style.containsKey("sourceNode")) {
						style.remove("sourceNode");
						style.put("sourceNode", src);
					}
					if (style.containsKey("targetNode")) {
						style.remove("targetNode");
						style.put("targetNode", act);
					}
					obj.put("style", style);
				} else {
					obj.put("style", defaultStyle("connection"));
				}
				String localLabel = input.getLocalLabelText();
				// The Input's parent is the activity and that activity's parent is the process.
				// The fallback label comes from the process child named after the source unit,
				// through its own child whose unit is act, i.e. the same link declared on the
				// other end. If either lookup fails, LABEL keeps the empty or null value.
				if (localLabel == null || localLabel.equals("")) {// 从本地获取
					com.callavel.design.model.element.Process proc = (com.callavel.design.model.element.Process) input.getParentMElement()
							.getParentMElement();
					BaseMElement placeElem = (BaseMElement) proc.findChildByProperty("name", src);
					if (placeElem != null) {
						BaseMElement arcElem = (BaseMElement) placeElem.findChildByProperty("unit", act);
						if (arcElem != null) {
							localLabel = arcElem.getLocalLabelText();
						}
					}
				}
				obj.put("LABEL", localLabel);
				nodeCache.put(key, obj);
			}
		}
	}

	/**
	 * Mirrors addInputConnections: the connection runs act → unit, its key is "act|unit", and the
	 * output name goes into varIn.
	 */
	private void addOutputConnections(List<Output> list, String act) throws JSONException {
		for (Output output : list) {
			String tgt = output.getUnit();
			JSONObject obj = new JSONObject();
			String sid = act + act.hashCode();
			String tid = tgt + tgt.hashCode();
			JSONObject connection = findConnection(sid, tid);
			if (connection != null) {// 重复的线条
				connection.put("varIn", output.getName());
			} else {
				obj.put("type", "connection");
				obj.put("sourceNode", sid);
				obj.put("targetNode", tid);
				obj.put("varIn", output.getName());
				String key = act + "|" + tgt;
				if (styleCache.containsKey(key)) {
					JSONObject style = styleCache.getJSONObject(key);
					if (style.containsKey("sourceNode")) {
						style.remove("sourceNode");
						style.put("sourceNode", act);
					}
					if (style.containsKey("targetNode")) {
						style.remove("targetNode");
						style.put("targetNode", tgt);
					}
					obj.put("style", style);
				} else {
					obj.put("style", defaultStyle("connection"));
				}
				String localLabel = output.getLocalLabelText();
				if (localLabel == null || localLabel.equals("")) {// 从本地获取
					com.callavel.design.model.element.Process proc = (com.callavel.design.model.element.Process) output.getParentMElement()
							.getParentMElement();
					// The fallback looks for the target node's child whose unit is act, i.e. the
					// matching Input declared on the target.
					BaseMElement placeElem = (BaseMElement) proc.findChildByProperty("name", tgt);
					if (placeElem != null) {
						BaseMElement arcElem = (BaseMElement) placeElem.findChildByProperty("unit", act);
						if (arcElem != null) {
							localLabel = arcElem.getLocalLabelText();
						}
					}
				}
				obj.put("LABEL", localLabel);
				nodeCache.put(key, obj);
			}
		}
	}

	/**
	 * A null output adds nothing. Otherwise it builds the connection like addOutputConnections,
	 * with the if-else node as source.
	 */
	private void addTrueOutputConnection(TrueOutput output, String cond) throws JSONException {
		if (output != null) {
			String tgt = output.getUnit();
			JSONObject obj = new JSONObject();
			String src = cond + cond.hashCode(), tid = tgt + tgt.hashCode();
			JSONObject connection = findConnection(src, tid);
			if (connection != null) {// 重复的线条
				connection.put("varIn", output.getName());
			} else {
				obj.put("type", "connection");
				obj.put("sourceNode", src);
				obj.put("targetNode", tid);
				obj.put("varIn", output.getName());
				String key = cond + "|" + tgt;
				if (styleCache.containsKey(key)) {
					JSONObject style = styleCache.getJSONObject(key);
					// Unlike the input/output builders, sourceNode and targetNode are written even
					// when the stored style had neither key.
					if (style.get("sourceNode") != null) {
						style.remove("sourceNode");
					}
					style.put("sourceNode", cond);
					if (style.get("targetNode") != null) {
						style.remove("targetNode");
					}
					style.put("targetNode", tgt);

					obj.put("style", style);
				} else {
					obj.put("style", defaultStyle("connection"));
				}
				String localLabel = output.getLocalLabelText();
				if (localLabel == null || localLabel.equals("")) {// 从本地获取
					com.callavel.design.model.element.Process proc = (com.callavel.design.model.element.Process) output.getParentMElement()
							.getParentMElement();
					BaseMElement placeElem = (BaseMElement) proc.findChildByProperty("name", tgt);
					if (placeElem != null) {
						BaseMElement arcElem = (BaseMElement) placeElem.findChildByProperty("unit", cond);
						if (arcElem != null) {
							localLabel = arcElem.getLocalLabelText();
						}
					}
				}
				obj.put("LABEL", localLabel);
				nodeCache.put(key, obj);
			}
		}
	}

	/**
	 * Same steps as addTrueOutputConnection for the false branch. When both branches point to the
	 * same unit, this one finds the true-branch connection and only overwrites its varIn.
	 */
	private void addFalseOutputConnection(FalseOutput output, String cond) throws JSONException {
		if (output != null) {
			String tgt = output.getUnit();
			JSONObject obj = new JSONObject();
			String src = cond + cond.hashCode(), tid = tgt + tgt.hashCode();
			JSONObject connection = findConnection(src, tid);
			if (connection != null) {// 重复的线条
				connection.put("varIn", output.getName());
			} else {
				obj.put("type", "connection");
				obj.put("sourceNode", src);
				obj.put("targetNode", tid);
				obj.put("varIn", output.getName());
				String key = cond + "|" + tgt;
				if (styleCache.containsKey(key)) {
					JSONObject style = styleCache.getJSONObject(key);
					if (style.get("sourceNode") != null) {
						style.remove("sourceNode");
					}
					style.put("sourceNode", cond);
					if (style.get("targetNode") != null) {
						style.remove("targetNode");
					}
					style.put("targetNode", tgt);

					obj.put("style", style);
				} else {
					obj.put("style", defaultStyle("connection"));
				}
				String localLabel = output.getLocalLabelText();
				if (localLabel == null || localLabel.equals("")) {// 从本地获取
					com.callavel.design.model.element.Process proc = (com.callavel.design.model.element.Process) output.getParentMElement()
							.getParentMElement();
					BaseMElement placeElem = (BaseMElement) proc.findChildByProperty("name", tgt);
					if (placeElem != null) {
						BaseMElement arcElem = (BaseMElement) placeElem.findChildByProperty("unit", cond);
						if (arcElem != null) {
							localLabel = arcElem.getLocalLabelText();
						}
					}
				}
				obj.put("LABEL", localLabel);
				nodeCache.put(key, obj);
			}
		}
	}

	/**
	 * actType is both the node type and the applyStyle prefix, so stored styles are looked up as
	 * the name or as "AutoActivity:name".
	 */
	private void addAutoActivities(List<AutoActivity> list, String actType) throws JSONException {
		for (AutoActivity act : list) {
			String name = act.getName();
			JSONObject obj = new JSONObject();
			obj.put("type", actType);
			obj.put("name", name);
			obj.put("CONDITION", escapeText(act.getCondition()));
			addLabels(act.getLabelList(), obj);
			addHasActions(act.getHasActionList(), act.getAutoActionList(), obj);
			addListeners(act.getListenerList(), obj);
			applyStyle(name, actType, obj);
			String key = name + name.hashCode();
			nodeCache.put(key, obj);

			List<Input> listI = act.getInputList();
			addInputConnections(listI, name);

			List<Output> listO = act.getOutputList();
			addOutputConnections(listO, name);
		}
	}

	/**
	 * Same build as addAutoActivities; the condition activity's own auto actions decide isauto on
	 * its HAS-ACTION entries.
	 */
	private void addConditionActivities(List<ConditionActivity> list, String actType) throws JSONException {
		for (ConditionActivity act : list) {
			String name = act.getName();
			JSONObject obj = new JSONObject();
			obj.put("type", actType);
			obj.put("name", name);
			obj.put("CONDITION", escapeText(act.getCondition()));
			addLabels(act.getLabelList(), obj);
			addHasActions(act.getHasActionList(), act.getAutoActionList(), obj);
			addListeners(act.getListenerList(), obj);
			applyStyle(name, actType, obj);
			String key = name + name.hashCode();
			nodeCache.put(key, obj);

			List<Input> listI = act.getInputList();
			addInputConnections(listI, name);

			List<Output> listO = act.getOutputList();
			addOutputConnections(listO, name);
		}
	}

	/**
	 * Looks up the style by plain name first, then by the capitalised prefix form. For example,
	 * "Approve" with prefix "businessActivity" tries "Approve" then "BusinessActivity:Approve". A
	 * name that already contains ":" skips building the prefixed form, and a miss falls back to
	 * defaultStyle(prefix).
	 */
	private void applyStyle(String name, String prefix, JSONObject obj) throws JSONException {
		String pname = "";
		if (!name.contains(":")) {
			pname = firstToUpperCase(prefix) + ":" + name;
		}
		if (styleCache.containsKey(name))
			obj.put("style", styleCache.getJSONObject(name));
		else if (styleCache.containsKey(pname))
			obj.put("style", styleCache.getJSONObject(pname));
		else {
			obj.put("style", defaultStyle(prefix));
		}
	}

	/**
	 * Connections get fixed ports and a two-point path from (0,0) to (1,1). End nodes get a y
	 * below every counted node, and every other type takes nextBound.
	 */
	private JSONObject defaultStyle(String elementType) throws JSONException {
		if ("connection".equals(elementType)) {
			JSONObject json = JSONObject.parseObject("{\"inPortDir\":\"0\",\"outPortDir\":\"2\"}");
			JSONArray jas = new JSONArray();
			jas.add(JSONObject.parse("{x:0,y:0}"));
			jas.add(JSONObject.parse("{x:1,y:1}"));
			json.put("points", jas);
			return json;
		} else if ("end".equals(elementType)) {
			JSONObject json = new JSONObject();
			JSONObject obj = new JSONObject();
			obj.put("x", nodeX);
			// Example: with 3 business activities and 2 places in the document, countNodes returns
			// 6 and the end sits at y = 100 + 70 * 5 = 450.
			int y = countNodes();
			obj.put("y", 100 + 70 * (y - 1));
			json.put("bound", obj);
			return json;
		}
		return nextBound();
	}

	/**
	 * Starts at 1 and adds the and, business, condition, if-else, auto, place and xor counts over
	 * every process in the document. Static activities are not counted, and the places include the
	 * end place itself.
	 */
	private int countNodes() {
		int ret = 1;
		List<com.callavel.design.model.element.Process> list = document.getProcessList();
		if (list.size() > 0)
			for (com.callavel.design.model.element.Process pro : list) {
				ret += pro.getAndActivityList().size();
				ret += pro.getBusinessActivityList().size();
				ret += pro.getConditionActivityList().size();
				ret += pro.getIfElseActivityList().size();
				ret += pro.getAutoActivityList().size();
				ret += pro.getPlaceList().size();
				ret += pro.getXorActivityList().size();
			}
		return ret;
	}

	/**
	 * Returns a bound with x 100 and the current nodeY, then moves nodeY on by 71 (the ++ plus
	 * 70). On a fresh instance successive calls give y = 100, 171, 242.
	 */
	private JSONObject nextBound() throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("x", nodeX);
		obj.put("y", nodeY++);
		nodeY += 70;
		json.put("bound", obj);
		return json;
	}

	/**
	 * Turns each backslash-quote pair into &quot;. Null becomes "", so CONDITION and LABEL are
	 * never null.
	 */
	private String escapeText(String s) {
		if (s != null) {
			if (s.contains("\\\"")) {
				s = s.replace("\\\"", "&quot;");
			}
			return s;
		}
		return "";
	}

	/**
	 * Only the first Label whose lang equals language is used. With no match, LABEL is not set at
	 * all, unlike CONDITION, which escapeText always fills.
	 */
	private void addLabels(List<Label> list, JSONObject ret) throws JSONException {
		for (Label l : list) {
			if (language.equals(l.getLang())) {// 只能获取指定语言
				ret.put("LABEL", escapeText(l.getText()));
				break;
			}
		}
	}

	/**
	 * Always writes a HAS-ACTION array, empty when there are no actions, which addListeners needs.
	 * id is the HasAction's hashCode as text. isauto is true when autoList has an AutoAction with
	 * the same action name. dataof appears only for a non-empty data model.
	 */
	private void addHasActions(List<HasAction> list, List<AutoAction> autoList, JSONObject ret) throws JSONException {
		JSONArray ha = new JSONArray();
		for (HasAction hasAction : list) {
			String action = hasAction.getAction();
			JSONObject obj = new JSONObject();
			obj.put("id", String.valueOf(hasAction.hashCode()));
			obj.put("name", action);
			boolean isauto = false;
			if (autoList != null)
				for (AutoAction a : autoList) {
					if (a.getAction().equals(action)) {
						isauto = true;
						break;
					}
				}
			obj.put("isauto", isauto);
			String dataModel = hasAction.getDataModel();
			if (dataModel != null && !"".equals(dataModel)) {
				obj.put("dataof", dataModel);
			}
			ha.add(obj);
		}
		ret.put("HAS-ACTION", ha);
	}

	/**
	 * Returns the first element whose name equals the given name, or null for a null array or no
	 * match; each element is cast to JSONObject.
	 */
	private JSONObject findByName(JSONArray arr, String name) throws JSONException {
		JSONObject ret = null;
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);
				if (obj.getString("name").equals(name)) {
					ret = obj;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * A listener whose action is in HAS-ACTION becomes an event→handler field on that action
	 * entry. Any other listener becomes a top-level on<Event><Action> field holding the procedure
	 * source loaded from disk. eventData is always written as an empty object.
	 */
	private void addListeners(List<Listener> list, JSONObject ret) throws JSONException {
		JSONObject eventData = new JSONObject();
		JSONArray ha = ret.getJSONArray("HAS-ACTION");
		for (Listener event : list) {
			String action = event.getAction(), eventName = event.getEvent(), handler = event.getHandler();
			JSONObject obj = findByName(ha, action);// action名字
			if (obj != null) {
				// event:性质 handler：方法 name：action
				if (handler.endsWith("Procedure")) {
					// Example: "saveProcedure" loses its suffix here and becomes "saveFun" below,
					// "check" becomes "checkFun", and "checkFun" is left as is.
					handler = handler.substring(0, handler.length() - "Procedure".length());
				}
				if (!handler.endsWith("Fun")) {
					handler += "Fun";
				}
				obj.put(eventName, handler);
			} else {
				if (action.endsWith("Action")) {
					action = action.substring(0, action.length() - "Action".length());
				}
				// Example: event "before" with action "commitAction" gives the key
				// "onBeforeCommit". firstToUpperCase needs both names to be non-empty after the
				// suffix is stripped.
				String e = "on" + firstToUpperCase(eventName) + firstToUpperCase(action);
				String code = loadProcedureCode(handler);// handler：方法代码
				ret.put(e, code);
			}
		}
		ret.put("eventData", eventData);
	}

	/**
	 * Returns the code of the first Procedure with that name, or "" when the document or its list
	 * is null or nothing matches; loadProcedureCode treats "" as not found.
	 */
	private String findProcedureCode(MDocument doc, String name) {
		if (doc != null) {
			List<Procedure> procedures = doc.getProcedureList();
			if (procedures != null) {
				for (Procedure p : procedures) {
					if (p.getName().equals(name)) {
						return p.getCode();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Searches the directory of the document's file for files whose names end in "procedure.m",
	 * parsing each with ModelParser until one yields non-empty code. The directory is the path up
	 * to the last "/", so the file name must contain one. File.list gives no guaranteed order, so
	 * when several files define the same procedure, which one wins is not fixed. Returns "" when
	 * none matches.
	 */
	private String loadProcedureCode(String name) {
		String code = "";
		String fileName = document.getFileName();
		String dir = fileName.substring(0, fileName.lastIndexOf("/"));
		File file = new File(dir);
		String[] all = file.list();
		for (String f : all) {
			if (f.endsWith("procedure.m")) {
				String file1 = dir + "/" + f;
				file = new File(file1);
				if (file.exists() && file.isFile()) {
					code = findProcedureCode(ModelParser.parseFile(file1), name);
					if ("".equals(code)) {
						continue;
					} else {
						break;
					}
				}
			}
		}
		return code;
	}

	/**
	 * Case-insensitive check for the eight relation names that addTaskRelations turns into flags
	 * instead of otherTask rows.
	 */
	private boolean isSpecialRelation(String relationName) {
		return relationName.equalsIgnoreCase("finishWhenOpen") || relationName.equalsIgnoreCase("advanceWhenOpen")
				|| relationName.equalsIgnoreCase("sExecuteMode") || relationName.equalsIgnoreCase("sPreemptMode")
				|| relationName.equalsIgnoreCase("sEURL") || relationName.equalsIgnoreCase("sExecuteMode2")
				|| relationName.equalsIgnoreCase("sName") || relationName.equalsIgnoreCase("sLimitTime");
	}

	/**
	 * Trims, then drops one leading quote and one trailing quote unless that trailing quote
	 * follows a backslash. A value written as "abc" with its quotes becomes abc, and null gives
	 * "".
	 */
	private String stripQuotes(String s) {
		if (s == null)
			return "";
		s = s.trim();
		if (s.startsWith("\"")) {
			s = s.substring(1);
		}
		if (s.endsWith("\"") && !s.endsWith("\\\"")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * json is the caller's ruleData, so special relations land as flags directly on it, beside the
	 * rule entries, and a later rule's value replaces an earlier one's. The first special relation
	 * seeds finishWhenOpen with "FALSE" if it is absent. Other relations become otherTask rows,
	 * and every row from one TaskRelationValue shares its hashCode as id and name suffix. A null
	 * value yields an empty array.
	 */
	private JSONArray addTaskRelations(TaskRelationValue tra, JSONObject json) throws JSONException {
		JSONArray otherTask = new JSONArray();
		if (tra != null) {
			List<TaskRelation> taskRelationsList = tra.getTaskRelationList();
			for (TaskRelation tr : taskRelationsList) {
				String relation = tr.getRelation(), vexpr = tr.getText();
				vexpr = escapeText(vexpr);
				if (isSpecialRelation(relation)) {
					if (!json.containsKey("finishWhenOpen")) {
						json.put("finishWhenOpen", "FALSE");
					}
					if ("sExecuteMode".equalsIgnoreCase(relation)) {
						json.put("sExecuteMode", vexpr);
					} else if ("sPreemptMode".equalsIgnoreCase(relation)) {
						json.put("sPreemptMode", vexpr);
					} else if ("sEURL".equalsIgnoreCase(relation)) {
						// 处理URL
						json.put("sEURL", stripQuotes(vexpr));
					} else if ("finishWhenOpen".equalsIgnoreCase(relation)) {
						json.put("finishWhenOpen", vexpr);
					} else if ("advanceWhenOpen".equalsIgnoreCase(relation)) {
						json.put("advanceWhenOpen", vexpr);
					} else if ("sExecuteMode2".equalsIgnoreCase(relation)) {
						// sExecuteMode2 names which flag to raise. The value "advanceWhenOpen" or
						// "finishWhenOpen", matched case-sensitively unlike the relation name,
						// sets that flag to "TRUE"; other values set nothing beyond the default.
						if ("advanceWhenOpen".equals(vexpr)) {
							json.put("advanceWhenOpen", "TRUE");
						} else if ("finishWhenOpen".equals(vexpr)) {
							json.put("finishWhenOpen", "TRUE");
						}
					} else if ("sName".equalsIgnoreCase(relation)) {
						json.put("sName", vexpr);
					} else if ("sLimitTime".equalsIgnoreCase(relation)) {
						json.put("sLimitTime", vexpr);
					}
				} else {
					JSONObject row = new JSONObject();
					row.put("id", tra.hashCode());
					row.put("name", "taskRelationValue" + tra.hashCode());
					row.put("relationName", relation);
					row.put("valueExpression", vexpr);
					otherTask.add(row);
				}
			}
		}
		return otherTask;
	}

	/**
	 * Start rules take seq from 0 and notice rules continue the count. Each rule is stored under
	 * "ruleData" plus its hashCode and named "rule" plus the same hashCode.
	 */
	private void addProcessRules(com.callavel.design.model.element.Process process, JSONObject json) throws JSONException {
		JSONObject ruleData = new JSONObject();
		int seq = 0;
		List<StartRule> startRuleList = process.getStartRuleList();
		for (StartRule sr : startRuleList) {
			JSONObject rule = new JSONObject();
			rule.put("type", "processStartRule");
			rule.put("ruleName", "rule" + sr.hashCode());
			rule.put("CONDITION", escapeText(sr.getCondition()));
			rule.put("otherTask", addTaskRelations(sr.getTaskRelationValue(), ruleData));
			rule.put("seq", seq++);
			ruleData.put("ruleData" + sr.hashCode(), rule);
		}
		List<NoticeRule> noticeRuleList = process.getNoticeRuleList();
		seq = addNoticeRules(noticeRuleList, ruleData, seq);
		json.put("ruleData", ruleData);
	}

	/**
	 * Numbers each rule from seq onward and returns the next free seq, so callers can keep one
	 * sequence. The executor range must be non-null. Kind codes set the person/dept/position
	 * flags, occasion texts set the matching process flag to "TRUE", and unknown codes are
	 * ignored.
	 */
	private int addNoticeRules(List<NoticeRule> noticeRuleList, JSONObject ruleData, int seq) throws JSONException {
		for (NoticeRule nr : noticeRuleList) {
			JSONObject rule = new JSONObject();
			rule.put("type", "noticeRule");
			rule.put("ruleName", "rule" + nr.hashCode());
			rule.put("CONDITION", escapeText(nr.getCondition()));
			rule.put("DIALOG-ENABLED", nr.isDialogEnabled());
			rule.put("TASK-ASSING-MODE", nr.getTaskAssignMode());
			rule.put("otherTask", addTaskRelations(nr.getTaskRelationValue(), ruleData));

			ExecutorRange er = nr.getExecutorRange();
			JSONObject range = new JSONObject();
			range.put("EXECUTOR-RANGE-EXPRESSION", escapeText(er.getRangeExpr()));
			range.put("EXECUTOR-EXPRESSION", escapeText(er.getDefaultExpr()));
			List<Kind> klist = er.getKindList();
			for (Kind k : klist) {
				String kstr = k.getText();
				if ("PSM".equals(kstr)) {// 用户
					range.put("person", "TRUE");
				} else if ("DPT".equals(kstr)) {// 部门
					range.put("dept", "TRUE");
				} else if ("POS".equals(kstr)) {// 职位
					range.put("position", "TRUE");
				}
			}
			rule.put("DEFEXECUTORRANGE", range);

			List<Occasion> ol = nr.getOccasionList();
			for (Occasion oc : ol) {
				String ostr = oc.getText();
				if ("advanceProcess".equals(ostr)) {
					rule.put("advanceProcess", "TRUE");
				} else if ("backProcess".equals(ostr)) {
					rule.put("backProcess", "TRUE");
				} else if ("abortProcess".equals(ostr)) {
					rule.put("abortProcess", "TRUE");
				} else if ("finishProcess".equals(ostr)) {
					rule.put("finishProcess", "TRUE");
				}
			}
			rule.put("seq", seq++);
			ruleData.put("ruleData" + nr.hashCode(), rule);
		}
		return seq;
	}

	/**
	 * One row with activityName set to the unit per Optional, in list order.
	 */
	private JSONArray buildOptionalArray(List<Optional> optionalList) throws JSONException {
		JSONArray oa = new JSONArray();
		for (Optional o : optionalList) {
			JSONObject row = new JSONObject();
			row.put("activityName", o.getUnit());
			oa.add(row);
		}
		return oa;
	}

	/**
	 * Fork rules are numbered first, and join rules continue the same seq; the finished map is
	 * written as this node's ruleData.
	 */
	private void addForkJoinRules(AndActivity act, JSONObject json) throws JSONException {
		JSONObject ruleData = new JSONObject();
		int seq = 0;
		List<ForkRule> fieList = act.getForkRuleList();
		for (ForkRule fie : fieList) {
			JSONObject rule = new JSONObject();
			rule.put("type", "forkRule");
			rule.put("ruleName", "rule" + fie.hashCode());
			rule.put("CONDITION", escapeText(fie.getCondition()));
			rule.put("OPTIONAL-OUTPUT", buildOptionalArray(fie.getOptionalList()));
			rule.put("seq", seq++);
			ruleData.put("ruleData" + fie.hashCode(), rule);
		}
		List<JoinRule> jrList = act.getJoinRuleList();
		for (JoinRule jr : jrList) {
			JSONObject rule = new JSONObject();
			rule.put("type", "joinRule");
			rule.put("ruleName", "rule" + jr.hashCode());
			rule.put("CONDITION", escapeText(jr.getCondition()));
			rule.put("JOIN-MODE", jr.getJoinMode());
			rule.put("OPTIONAL-INPUT", buildOptionalArray(jr.getOptionalList()));
			rule.put("seq", seq++);
			ruleData.put("ruleData" + jr.hashCode(), rule);
		}
		json.put("ruleData", ruleData);
	}

	/**
	 * One seq runs across advance, back, execute, transfer and notice rules in that order. For
	 * example, 2 advance rules and 1 back rule take 0, 1 and 2, and the first execute rule gets 3.
	 */
	private void addBusinessRules(BusinessActivity act, JSONObject json) throws JSONException {
		JSONObject ruleData = new JSONObject();

		int seq = 0;
		List<AdvanceRule> advanceRules = act.getAdvanceRuleList();
		for (AdvanceRule am : advanceRules) {
			JSONObject rule = new JSONObject();
			rule.put("type", "flowOutRule");
			rule.put("ruleName", "rule" + am.hashCode());
			rule.put("CONDITION", escapeText(am.getCondition()));
			rule.put("DIALOG-ENABLED", am.isDialogEnabled());
			rule.put("JUMP-ENABLED", am.isJumpEnabled());
			rule.put("FREEDOM-ENABLED", am.isCustomizedEnabled());
			rule.put("IGNORE-EXECUTE-MODE", am.isIgnoreExecuteMode());
			rule.put("TASK-WAIT", am.isTaskWait());
			rule.put("TASK-JOIN", am.isTaskJoin());
			rule.put("seq", seq++);
			ruleData.put("ruleData" + am.hashCode(), rule);
		}
		List<BackRule> backRules = act.getBackRuleList();
		for (BackRule am : backRules) {
			JSONObject rule = new JSONObject();
			rule.put("type", "flowBackRule");
			rule.put("ruleName", "rule" + am.hashCode());
			rule.put("CONDITION", escapeText(am.getCondition()));
			rule.put("DIALOG-ENABLED", am.isDialogEnabled());
			rule.put("IGNORE-EXECUTE-MODE", am.isIgnoreExecuteMode());
			rule.put("BACK-RANGE", am.getBackRange());
			// THEN-FLOW-TO-ME is true only for the exact mode "flowToFront".
			rule.put("THEN-FLOW-TO-ME", ("flowToFront".equals(am.getThenFlowMode())));
			JSONArray ta = new JSONArray();
			List<To> tl = am.getToList();
			for (To t : tl) {
				JSONObject ord = new JSONObject();
				ord.put("activityName", t.getActivity());
				ta.add(ord);
			}
			rule.put("backActivity", ta);
			rule.put("seq", seq++);
			ruleData.put("ruleData" + am.hashCode(), rule);
		}
		List<ExecuteRule> execList = act.getExecuteRuleList();
		for (ExecuteRule exe : execList) {
			JSONObject rule = new JSONObject();
			rule.put("type", "executeRule");
			rule.put("ruleName", "rule" + exe.hashCode());
			rule.put("CONDITION", escapeText(exe.getCondition()));
			rule.put("TASK-ASSING-MODE", exe.getTaskAssignMode());
			// Special-relation flags from execute and transfer rules go into this activity's
			// ruleData, shared with all its other rules.
			rule.put("otherTask", addTaskRelations(exe.getTaskRelationValue(), ruleData));
			ExecutorRange er = exe.getExecutorRange();
			JSONObject range = new JSONObject();
			range.put("EXECUTOR-RANGE-EXPRESSION", escapeText(er.getRangeExpr()));
			range.put("EXECUTOR-EXPRESSION", escapeText(er.getDefaultExpr()));
			List<Kind> klist = er.getKindList();
			for (Kind k : klist) {
				String kstr = k.getText();
				if ("PSM".equals(kstr)) {// 用户
					range.put("person", "TRUE");
				} else if ("DPT".equals(kstr)) {// 部门
					range.put("dept", "TRUE");
				} else if ("POS".equals(kstr)) {// 职位
					range.put("position", "TRUE");
				}
			}
			rule.put("DEFEXECUTORRANGE", range);
			rule.put("seq", seq++);
			ruleData.put("ruleData" + exe.hashCode(), rule);
		}
		List<TransferRule> transList = act.getTransferRuleList();
		for (TransferRule trans : transList) {
			JSONObject rule = new JSONObject();
			rule.put("type", "transmitRule");
			rule.put("ruleName", "rule" + trans.hashCode());
			rule.put("CONDITION", escapeText(trans.getCondition()));
			rule.put("TASK-ASSING-MODE", trans.getTaskAssignMode());
			rule.put("DIALOG-ENABLED", trans.isDialogEnabled());
			rule.put("otherTask", addTaskRelations(trans.getTaskRelationValue(), ruleData));

			ExecutorRange er = trans.getExecutorRange();
			JSONObject range = new JSONObject();
			range.put("EXECUTOR-RANGE-EXPRESSION", escapeText(er.getRangeExpr()));
			range.put("EXECUTOR-EXPRESSION", escapeText(er.getDefaultExpr()));
			List<Kind> klist = er.getKindList();
			for (Kind k : klist) {
				String kstr = k.getText();
				if ("PSM".equals(kstr)) {// 用户
					range.put("person", "TRUE");
				} else if ("DPT".equals(kstr)) {// 部门
					range.put("dept", "TRUE");
				} else if ("POS".equals(kstr)) {// 职位
					range.put("position", "TRUE");
				}
			}
			rule.put("DEFEXECUTORRANGE", range);
			rule.put("seq", seq++);
			ruleData.put("ruleData" + trans.hashCode(), rule);
		}
		List<NoticeRule> noticeRuleList = act.getNoticeRuleList();
		seq = addNoticeRules(noticeRuleList, ruleData, seq);
		json.put("ruleData", ruleData);
	}

	/**
	 * Upper-cases only the first character. str must be non-empty, because "".substring(0, 1)
	 * throws StringIndexOutOfBoundsException; a null str throws NullPointerException.
	 */
	public static String firstToUpperCase(String str) {
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

}
