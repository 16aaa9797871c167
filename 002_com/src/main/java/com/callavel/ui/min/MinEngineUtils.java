/*
 * Works out which minified CSS and JS bundles a page or its components need, and writes a script
 * that loads them. getMinCss and getMinJs follow require statements in script content, or a stored
 * depends list when there is no content, and look up each url through MinCssEngine or MinJsEngine.
 * Visited sets passed down the recursion stop repeats and cycles. Results are keyed by bundle
 * output url so each bundle appears once, and getMinFiles and the loadMin methods list a config's
 * depends before the config itself.
 */
package com.callavel.ui.min;

import com.callavel.common.SystemUtils;
import com.callavel.min.depends.JsDepends;
import com.callavel.ui.Depends;
import com.callavel.ui.WindowCompiler;
import com.callavel.ui.WindowCompiler2;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.PageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class MinEngineUtils {

	/**
	 * Collects CSS bundle configs for a js url and, recursively, for every js it requires. Empty
	 * content is read from the file, and if it is still empty, getDependsFromConfig's list is
	 * split by extension instead. visitedJs and visitedCss are shared across the whole walk, so
	 * each url is handled once even when it is reached twice.
	 */
	public static Map<String, MinConfig> getMinCss(String comps, String url, String content, Set<String> visitedCss, Set<String> visitedJs) {
		Map<String, MinConfig> result = new LinkedHashMap<String, MinConfig>();
		if (SystemUtils.isEmptyString(url) || visitedJs.contains(url)) {
			return result;
		} else {
			visitedJs.add(url);
		}
		if (SystemUtils.isNotEmptyString(comps)) {
			result.putAll(getMinCssByComponents(comps, visitedCss));
		}
		if (SystemUtils.isEmptyString(content)) {
			String filePath = ResourceManagerWrapper.instance().getRealPath(url);
			if (WindowCompiler.hasFile(filePath)) {
				content = PageUtils.readFileToString(new File(filePath));
			}
		}
		Set<String> jsDepends = new HashSet<String>();
		Set<String> cssDepends = new HashSet<String>();
		if (SystemUtils.isEmptyString(content)) {
			for (String aDepend : MinEngine.getDependsFromConfig(url)) {
				if (aDepend.endsWith(".js")) {
					jsDepends.add(aDepend);
				} else if (aDepend.endsWith(".css")) {
					cssDepends.add(aDepend);
				}
			}
		} else {
			jsDepends.addAll(JsDepends.requireJs(content, url));
			cssDepends.addAll(JsDepends.requireCss(content, url));
		}
		for (String s : cssDepends) {
			if (SystemUtils.isEmptyString(s) || visitedCss.contains(s)) {
				continue;
			} else {
				visitedCss.add(s);
			}
			// Strips ".css" before lookup because MinCssEngine appends it again.
			MinConfig config = new MinCssEngine(s.substring(0, s.length() - 4)).getMinConfig();
			if (config != null) {
				result.put(config.outputUrl, config);
			}
		}
		for (String s : jsDepends) {
			// Required js files are walked with empty comps and content, so each one is read from
			// disk or from its depends list.
			result.putAll(getMinCss("", s, "", visitedCss, visitedJs));
		}
		require(content, url);
		return result;
	}
    
    /**
     * Records each dependency that JsDepends.execute returns for url in Depends, and does so only
     * while WindowCompiler2.isPackage() is true.
     */
    private static void require(String content, String url) {
    	if (WindowCompiler2.isPackage()) {
            Set<String> dependents = (Set<String>) (Set) JsDepends.execute(content, url);
            for (String d : dependents) {
                Depends.instance().addDepend(url, d);
            }
    	}
    }

	private static Map<String, MinConfig> getMinCssByComponents(String comps, Set<String> comp) {
		Map<String, MinConfig> result = new LinkedHashMap<String, MinConfig>();
		if (SystemUtils.isNotEmptyString(comps)) {
			Set<String> cssSet = new HashSet<String>();
			for (String url : comps.trim().split(",")) {
				String _url = url.trim();
				if (_url.equals("") || cssSet.contains(_url)) {
					continue;
				}
				// Inserts a css directory before the last segment, so "a/b/comp" becomes
				// "a/b/css/comp".
				String cssUrl = _url.substring(0, _url.lastIndexOf("/")) + "/css" + _url.substring(_url.lastIndexOf("/"));
				cssSet.add(cssUrl);
				MinConfig config = new MinCssEngine(cssUrl).getMinConfig();
				if (config != null) {
					result.put(config.outputUrl, config);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the output urls of the JS bundles reached from each component's ".js" file, depends
	 * first and without duplicates; jsSet is shared so a file reached twice is walked once.
	 */
	public static List<String> getMinJsByComponents(Set<String> comp) {
		Set<String> jsSet = new HashSet<String>();
		List<String> result = new ArrayList<String>();
		for (String s : comp) {
			Map<String, MinConfig> config = getMinJs(s + ".js", jsSet);
			for (MinConfig c : config.values()) {
				getMinFiles(c, result);
			}
		}
		return result;
	}
	
	/**
	 * Appends depth-first, depends before the config itself, so a bundle follows everything it
	 * needs; an output url already present is not added again.
	 */
	private static void getMinFiles(MinConfig config, List<String> files){
		if (config.depends != null) {
			for (MinConfig c : config.depends) {
				getMinFiles(c, files);
			}
		}
		if (SystemUtils.isNotEmptyString(config.outputUrl) && !files.contains(config.outputUrl)) {
			files.add(config.outputUrl);
		}
	}
	
	/**
	 * Like getMinJsByComponents, but for CSS bundles, found through getMinCss with empty content.
	 */
	public static List<String> getMinCssByComponents(Set<String> comp) {
		Set<String> jsSet = new HashSet<String>();
		Set<String> cssSet = new HashSet<String>();
		List<String> result = new ArrayList<String>();
		for (String s : comp) {
			Map<String, MinConfig> config = getMinCss("", s + ".js", "", cssSet, jsSet);
			for (MinConfig c : config.values()) {
				getMinFiles(c, result);
			}
		}
		return result;
	}

	/**
	 * One visited set serves every js that content requires, so a file shared by two requires is
	 * looked up once.
	 */
	public static Map<String, MinConfig> getMinJs(String url, String content) {
		Map<String, MinConfig> result = new LinkedHashMap<String, MinConfig>();
		Set<String> visited = new HashSet<String>();
		List<String> dependJs = JsDepends.requireJs(content, url);
		for (String s : dependJs) {
			Map<String, MinConfig> depends = getMinJs(s, visited);
			result.putAll(depends);
		}
		return result;
	}

	private static Map<String, MinConfig> getMinJs(String url, Set<String> visited) {
		Map<String, MinConfig> result = new LinkedHashMap<String, MinConfig>();
		if (SystemUtils.isEmptyString(url) || visited.contains(url)) {
			return result;
		} else {
			visited.add(url);
		}
		// A file covered by a bundle ends the walk there; the bundle's own files are not scanned.
		MinConfig config = (new MinJsEngine(url.substring(0, url.length() - 3)).getMinConfig());
		if (config != null) {
			result.put(config.outputUrl, config);
		} else {
			String filePath = ResourceManagerWrapper.instance().getRealPath(url);
			if (WindowCompiler.hasFile(filePath)) {
				String content = PageUtils.readFileToString(new File(filePath));
				if (SystemUtils.isNotEmptyString(content)) {
					List<String> dependJs = JsDepends.requireJs(content, url);
					for (String s : dependJs) {
						Map<String, MinConfig> depends = getMinJs(s, visited);
						result.putAll(depends);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Emits a loadCss call with one entry per CSS bundle, then a loadJs call with one quoted url
	 * per JS bundle, then content. Each map is keyed by output url, so a bundle is listed once
	 * after its depends; the map is cleared between the two passes.
	 */
	public static String loadMinResourceByJs(HttpServletRequest request, Collection<MinConfig> jsConfigs, Collection<MinConfig> cssConfigs, String content){
		StringBuffer sb = new StringBuffer();
		// load css
		Map<String, String> configs = new LinkedHashMap<String, String>();
		for (MinConfig c : cssConfigs) {
			loadMinCssByJs(request, configs, c);
		}
		sb.append("window.__callavel.__ResourceEngine.loadCss([");
		boolean first = true;
		for (String c : configs.values()) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(c.replaceAll("/UI2/", "/"));
		}
		sb.append("]);");
		// load js
		configs.clear();
		for (MinConfig c : jsConfigs) {
			loadMinJsByJs(request, configs, c);
		}
		sb.append("window.__callavel.__ResourceEngine.loadJs([");
		first = true;
		for (String c : configs.values()) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append("'" + SystemUtils.removeUI(c) + "'");
		}
		sb.append("]);");
		sb.append(content);
		return sb.toString();
	}
	
	private static void loadMinCssByJs(HttpServletRequest request, Map<String, String> configs, MinConfig config){
		if (config != null) {
			if (config.depends != null) {
				for (MinConfig c : config.depends) {
					loadMinCssByJs(request, configs, c);
				}
			}
			if (SystemUtils.isNotEmptyString(config.outputUrl) && !configs.containsKey(config.outputUrl)) {
				StringBuffer include = new StringBuffer();
				for (String s : config.files) {
					if (include.length() > 0) {
						include.append(",");
					}
					// Each file contributes its text up to the first ".", so "/a/b/x.css" gives
					// "/a/b/x".
					include.append(s.substring(0, s.indexOf(".")));
				}
				String url = NetUtils.addVLS(request, SystemUtils.removeModelVar(config.outputUrl));
				// The url has the model variable removed and passes through NetUtils.addVLS before
				// it is written into the object literal.
				configs.put(config.outputUrl, "{url: '" + url + "', include: '" + include.toString() + "'}");
			}
		}
	}
	
	private static void loadMinJsByJs(HttpServletRequest request, Map<String, String> configs, MinConfig config){
		if (config != null) {
			if (config.depends != null) {
				for (MinConfig c : config.depends) {
					loadMinJsByJs(request, configs, c);
				}
			}
			if (SystemUtils.isNotEmptyString(config.outputUrl) && !configs.containsKey(config.outputUrl)) {
				String url = NetUtils.addVLS(request, SystemUtils.removeModelVar(config.outputUrl));
				configs.put(config.outputUrl, url);
			}
		}
	}	
}
