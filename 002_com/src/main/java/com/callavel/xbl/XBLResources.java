/*
 * Resources section, listing its prefetch and style children as untyped Lists.
 */
package com.callavel.xbl;

import java.util.List;

public interface XBLResources extends XBLNode {

	public List getPrefetchList();

	public List getStyleList();
}
