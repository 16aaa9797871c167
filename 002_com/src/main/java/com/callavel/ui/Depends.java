/*
 * Holds a per-thread dependency graph that maps each root resource path to an ordered list of
 * distinct dependency paths, with the model variable removed from both. instance() creates the
 * graph lazily for each thread; the graph keeps its entries until clear() is called.
 * getAllResources pulls paths of a given suffix out of both keys and values, which lets callers
 * iterate until no new files appear.
 */
package com.callavel.ui;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callavel.common.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Depends {

	private Map<String, List<String>> depends = new HashMap<String, List<String>>();

	/**
	 * Starts as null so that instance() can create the graph on first use in each thread.
	 */
	private static ThreadLocal<Depends> instance = new ThreadLocal<Depends>() {
		protected Depends initialValue() {
			return null;
		}
	};

	public static synchronized Depends instance() {
		Depends deps = instance.get();
		if (deps == null) {
			deps = new Depends();
			instance.set(deps);
		}
		return deps;
	}

	public void clear() {
		depends.clear();
	}

	/**
	 * Ignores empty roots and empty dependencies. Adding "$model/a.css" as a dependency of "/p.w"
	 * twice stores "/a.css" once under "/p.w", assuming removeModelVar strips the "$model" prefix.
	 */
	public void addDepend(String root, String dep) {
		if (SystemUtils.isNotEmptyString(root) && SystemUtils.isNotEmptyString(dep)) {
			root = SystemUtils.removeModelVar(root);
			dep = SystemUtils.removeModelVar(dep);
			List<String> list = this.depends.get(root);
			if (list == null) {
				list = new ArrayList<String>();
				this.depends.put(root, list);
			}
			if (!list.contains(dep)) {
				list.add(dep);
			}
		}
	}

	/**
	 * Matches the suffix against the raw key or value, then drops any prefix up to the first "!".
	 * For example, "res!/x/b.css" is reported as "/x/b.css" for suffix ".css".
	 */
	public Set<String> getAllResources(String suffix) {
		Set<String> result = new HashSet<String>();
		for (String key : this.depends.keySet()) {
			if (key.endsWith(suffix)) {
				result.add(key.contains("!") ? key.substring(key.indexOf("!") + 1) : key);
			}
			for (String str : this.depends.get(key)) {
				if (str.endsWith(suffix)) {
					// value支持res!
					result.add(str.contains("!") ? str.substring(str.indexOf("!") + 1) : str);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the map's live key set, not a copy, so adding a new root during iteration changes
	 * it.
	 */
	public Set<String> getResources() {
		return this.depends.keySet();
	}

	public boolean hasResources(String root) {
		return this.depends.containsKey(root);
	}

	/**
	 * An unknown root gets a new empty list that is not stored in the graph.
	 */
	public List<String> getDepends(String root) {
		List<String> list = this.depends.get(root);
		if (list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * Each key becomes a JSON array of its dependencies, in insertion order.
	 */
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		for (String key : this.depends.keySet()) {
			JSONArray arr = new JSONArray();
			arr.addAll(this.depends.get(key));
			result.put(key, arr);
		}
		return result;
	}

	public void print() {
		StringBuffer sb = new StringBuffer();
		for (String key : this.depends.keySet()) {
			sb.append("\n");
			sb.append("key:" + key);
			sb.append("\n\t[");
			for (String str : this.depends.get(key)) {
				sb.append(str + ",");
			}
			sb.append("]");
		}
		System.out.println(sb.toString());
	}
}
