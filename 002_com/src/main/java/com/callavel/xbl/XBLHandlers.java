/*
 * Handlers section of a binding, exposing its child handlers as an untyped List.
 */
package com.callavel.xbl;

import java.util.List;

public interface XBLHandlers extends XBLNode {

	public List getHandlerList();
}
