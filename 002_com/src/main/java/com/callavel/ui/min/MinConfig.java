/*
 * Holds one parsed bundle entry: its source files and components, its output url with extra output
 * attributes, and the entries it depends on.
 */
package com.callavel.ui.min;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MinConfig {

	public List<MinConfig> depends = new ArrayList<MinConfig>();
	public String outputUrl;
	public Map<String, String> outputAttrs = new HashMap<String, String>();
	public Set<String> files = new HashSet<String>();
	public Set<String> components = new HashSet<String>();
}
