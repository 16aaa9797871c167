/*
 * Maps a resource url to the bundle config that covers it by reading XML config files in the url's
 * directory or its ancestors. readMinConfig parses each file's config elements into MinConfig sets
 * and caches them per file url in a static map. A per-thread map of files still being parsed stops
 * depend cycles from recursing forever. toUrl resolves the paths written in those files, and
 * getDependsFromConfig separately reads a bundle's .depends.xml into its own static cache.
 */
package com.callavel.ui.min;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.min.depends.JsDepends;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.PageUtils;
import com.callavel.xbl.runtime.URLConvert;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MinEngine {

	public final static String CONFIG = "config";
	public final static String FILE = "file";
	public final static String DEPEND = "depend";
	public final static String DEPEND_CONFIG_ATTR = "config";
	public final static String COMPONENT = "component";
	public final static String OUTPUT = "output";
	public final static String NAME_ATTR = "name";

	private MinConfig minConfig = null;
	/**
	 * Parsed config sets keyed by config file url; filled by readMinConfig and emptied only by
	 * clearConfigs.
	 */
	private static Map<String, Set<MinConfig>> configs = Collections.synchronizedMap(new HashMap<String, Set<MinConfig>>());

	/**
	 * Config sets this thread is still reading, keyed by config file url.
	 */
	private static final ThreadLocal<Map<String, Set<MinConfig>>> loading = new ThreadLocal<Map<String, Set<MinConfig>>>() {
		@Override
		protected Map<String, Set<MinConfig>> initialValue() {
			return new HashMap<String, Set<MinConfig>>();
		}
	};

    /**
     * Dependency lists read from .depends.xml files, keyed by file name after addModelVar.
     */
    private static Map<String, Set<String>> DEPENDS = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	/**
	 * Drops both static caches so later lookups read the XML files again.
	 */
	public static void clearConfigs(){
		configs.clear();
		DEPENDS.clear();
	}

    /**
     * One load stores entries for every file element in the .depends.xml beside the bundle's
     * output, not only for in. When in gets no entry, nothing is stored for it, so each later call
     * repeats the lookup. The set returned is the one held in DEPENDS, not a copy.
     */
    public static Set<String> getDependsFromConfig(String in) {
        if (SystemUtils.isEmptyString(in)) {
            return new HashSet<String>();
        } else if (DEPENDS.get(in) == null) {
        	// Drops the last three characters, so in is expected to end in ".js".
        	MinConfig mCfg = new MinJsEngine(in.substring(0, in.length() - 3)).getMinConfig();
        	if (null != mCfg && SystemUtils.isNotEmptyString(mCfg.outputUrl)) {
        		final String s = FileSystemWrapper.instance().getRealPath(mCfg.outputUrl + ".depends.xml");
        		if (SystemUtils.isNotEmptyString(s)) {
                	Document doc = PageUtils.readFile(new File(s));
                	for (Element fElement : (List<Element>) doc.getRootElement().elements(FILE)) {
    					final String name = SystemUtils.addModelVar(fElement.attributeValue(NAME_ATTR));
    					final String depends = fElement.attributeValue("depends");
    					final Set<String> ss = new HashSet<String>();
    					// Parts are trimmed and empty ones skipped; a part with "!" keeps only
    					// what follows the first "!", so "x!a/b.css" adds "a/b.css".
    					for (String s1 : depends.split(",")) {
    						final String s2 = s1.trim();
    						if (s2.contains("!")) {
    							int idx = s2.indexOf("!");
    							final String s3 = s2.substring(idx+1);
								if (SystemUtils.isNotEmptyString(s3)) {
									ss.add(SystemUtils.addModelVar(s3));
								}
    						} else if (SystemUtils.isNotEmptyString(s2)) {
								ss.add(SystemUtils.addModelVar(s2));
							}
    					}
    					DEPENDS.put(name, ss);
                	}
        		}
        	}
        }
        final Set<String> ss = DEPENDS.get(in);
        return null == ss ? new HashSet<String> () : ss;
    }

    /**
     * Walks from the url's directory upward one segment at a time and keeps the first match: for
     * "a/b/c/x" it tries "a/b/c", then "a/b", then "a", leaving minConfig null if none match. url
     * must contain "/", or substring gets -1 and throws.
     */
    public MinEngine(String url, String configUrl, String configExtName) {
		String _url = url.substring(0, url.lastIndexOf("/"));
		minConfig = null;
		while (_url != null) {
			MinConfig _minConfig = findMinConfig(_url, url, configUrl, configExtName);
			if (_minConfig != null) {
				minConfig = _minConfig;
				break;
			} else if (_url.contains("/")) {
				_url = _url.substring(0, _url.lastIndexOf("/"));
			} else {
				_url = null;
			}
		}
	}

	public MinConfig getMinConfig() {
		return minConfig;
	}

	/**
	 * Returns the first config, across every matching config file in this one directory, that
	 * lists configUrl among its files or itemUrl among its components.
	 */
	private MinConfig findMinConfig(String url, String itemUrl, String configUrl, String configExtName) {
		List<File> lConfig = FileSystemWrapper.instance().getFiles(SystemUtils.removeModelVar(url), configExtName, false);
		for (File f : lConfig) {
			Set<MinConfig> config = readMinConfig(url + "/" + f.getName());
			for (MinConfig c : config) {
				if (c.files.contains(configUrl) || c.components.contains(itemUrl)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * For each depend element, takes from the file named by its config attribute the configs whose
	 * output url ends with "/" plus the element text's last segment; "out\app.min.js" becomes
	 * "app.min.js". Empty text throws CALLAVEL002015, and a missing config attribute throws
	 * CALLAVEL002016.
	 */
	private List<MinConfig> loadDepend(String url, Element root) {
		List<MinConfig> result = new ArrayList<MinConfig>();
		for (Object obj : root.elements(DEPEND)) {
			String value = ((Element) obj).getTextTrim();
			String xmlValue = ((Element) obj).attributeValue(DEPEND_CONFIG_ATTR);
			if (SystemUtils.isEmptyString(value)) {
				throw UIException.create("CALLAVEL002015", url);
			} else if (SystemUtils.isEmptyString(xmlValue)) {
				throw UIException.create("CALLAVEL002016", url);
			} else {
				value = value.replaceAll("\\\\", "/");
				if (value.contains("/")) {
					value = value.substring(value.lastIndexOf("/") + 1);
				}
				for (MinConfig c : readMinConfig(toUrl(url, xmlValue))) {
					if (SystemUtils.isNotEmptyString(c.outputUrl) && c.outputUrl.endsWith("/" + value)) {
						result.add(c);
					}
				}
			}
		}
		return result;
	}

	/**
	 * A file that is not cached but is already being parsed on this thread, as in a depend cycle,
	 * yields its partly filled set, so the cyclic depend sees only configs added before it.
	 */
	private Set<MinConfig> readMinConfig(String url) {
		Set<MinConfig> result = configs.get(url);
		if (result == null) {
			result = loading.get().get(url);
		}
		if (result != null) {
			return result;
		} else {
			result = Collections.synchronizedSet(new HashSet<MinConfig>());
		}
		if (URLConvert.isExist(url)) {
			String path = url.substring(0, url.lastIndexOf("/"));
			String filePath = ResourceManagerWrapper.instance().getRealPath(url);
			try {
				// Registered before parsing so recursive reads through loadDepend find this set;
				// the finally block removes it even when parsing throws.
				loading.get().put(url, result);
				File f = new File(filePath);
				if (f.exists() && f.isFile()) {
					SAXReader sax = new SAXReader();// 创建一个SAXReader对象
					Document doc = sax.read(f);// 获取document对象,如果文档无节点，则会抛出Exception提前结束
					for (Object configObj : doc.getRootElement().elements(CONFIG)) { // 遍历config节点
						MinConfig config = new MinConfig();
						Element configRoot = (Element) configObj;
						// Depends are read recursively while this file's set is still being filled.
						config.depends = loadDepend(url, configRoot);
						for (Object o : configRoot.elements(FILE)) {
							String fileValue = ((Element) o).getTextTrim();
							config.files.add(toUrl(url, fileValue));
						}
						for (Object o : configRoot.elements(COMPONENT)) {
							String componentValue = ((Element) o).getTextTrim();
							config.components.add(toUrl(url, componentValue));
						}
						Element outputNode = configRoot.element(OUTPUT);
						if (outputNode != null) {
							String outputValue = outputNode.attributeValue(NAME_ATTR);
							if (outputValue == null) {
								throw UIException.create("CALLAVEL002003", url);
							} else {
								// The output name is resolved against the config file's directory,
								// not through toUrl.
								config.outputUrl = path + "/" + outputValue;
								// configs whose output file does not exist are skipped
								if (!URLConvert.isExist(config.outputUrl)) {
									continue;
								}
								for (Object o : outputNode.attributes()) {
									if (!((Attribute) o).getName().equals(NAME_ATTR)) {
										config.outputAttrs.put(((Attribute) o).getName(), ((Attribute) o).getValue());
									}
								}
							}
						}
						result.add(config);
					}
				}
			} catch (DocumentException e) {
				throw UIException.create(e, "CALLAVEL000027", filePath);
			} finally {
				loading.get().remove(url);
			}
		}
		// A url that does not exist is cached with an empty set as well, so it is not checked
		// again until clearConfigs; an exception leaves nothing cached.
		configs.put(url, result);
		return result;
	}

	/**
	 * Names in JsDepends.MAPPING are first swapped for their mapped value plus ".js". MODEL_VAR-
	 * and "/"-prefixed urls stay as they are, UI_VAR-prefixed ones get MODEL_VAR and "/" in front,
	 * and others are joined to parentUrl's directory. The result then goes through processUIVar
	 * with that directory's UI value.
	 */
	public static String toUrl(String parentUrl, String url) {
		if (JsDepends.MAPPING.containsKey(url)) {
			url = JsDepends.MAPPING.get(url) + ".js";
		}
		String path = parentUrl.substring(0, parentUrl.lastIndexOf("/"));
		String ui = CallavelConfig.getUIValue(path);
		String fullUrl;
		if (url.startsWith(SystemUtils.MODEL_VAR)) {
			fullUrl = url;
		} else if (url.startsWith(SystemUtils.UI_VAR)) {
			fullUrl = SystemUtils.MODEL_VAR + "/" + url;
		} else if (url.startsWith("/")) {
			fullUrl = url;
		} else {
			fullUrl = path + "/" + url;
		}
		// Dot segments are folded, so parentUrl "$model/UI2/p/c.xml" with url "../r/a.js" gives
		// "$model/UI2/r/a.js". A ".." with nothing left to remove, or a folded result not starting
		// with "$model", throws CALLAVEL002004.
		if (fullUrl.contains("/./") || fullUrl.contains("/../")) {
			List<String> urls = new ArrayList<String>();
			for (String _url : fullUrl.split("/")) {
				if (_url.equals(".")) {
					continue;
				} else if (_url.equals("..")) {
					if (urls.size() > 0) {
						urls.remove(urls.size()-1);
					} else {
						throw UIException.create("CALLAVEL002004", parentUrl, url);
					}
				} else {
					urls.add(_url);
				}
			}
			fullUrl = "";
			for (int j = 0; j < urls.size(); j++){
				if (fullUrl.length() > 0) {
					fullUrl += "/";
				}
				fullUrl += urls.get(j);
			}
			if (!fullUrl.startsWith("$model")) {
				throw UIException.create("CALLAVEL002004", parentUrl, url);
			}
		}
		return SystemUtils.processUIVar(fullUrl, ui);
	}

}
