/*
 * Root xbl:xbl node, typed as both XBLNode and XMLElement. It lists its bindings, scripts, styles
 * and includes and gives default script and style types; only the script and style lists may
 * throw.
 */
package com.callavel.xbl;

import com.callavel.xbl.runtime.XBLException;

import java.util.List;

public interface XBLXbl extends XBLNode, XMLElement {

	public String getScriptType();

	public String getStyleType();

	public List getBindingList();

	public List getScriptList() throws XBLException;

	public List getStyleList() throws XBLException;

	public List getIncludeList();
}
