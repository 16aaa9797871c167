package net.zennonix.compiler.ajx;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.XFormsElement;
import net.zennonix.compiler.xforms.XPath;

/**
 * 树控件
 * 
 */
@ElementAnnotation(requiredId = true, childs = "xf:label?, xf:treeitem, $actions", attributes = "[ref | bind], filter?, model?")
public class Tree extends XFormsElement {

	/**
	 * The constructor only passes the element name to the superclass; which element names reach it
	 * depends on CREATOR's namespace.
	 */
	public Tree(String name) {
		super(name);
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms",
			Tree.class);

	@Override
	public String toScript() {
		XNode filter = getAttribute("filter");
		String filterValue = null;
		// A missing filter attribute is emitted as a bare JavaScript null. Otherwise the attribute
		// value becomes a double-quoted string argument, written as the filter's xf._b key is:
		// backslashes doubled, double quotes turned into single quotes.
		if (filter == null) {
			filterValue = "null";
		} else {
			filterValue = "\"" + XPath.toScriptKey(filter.getNodeValue()) + "\"";
		}

		StringBuffer strBuffer = new StringBuffer();
		// The emitted statement is "var <varId>=new AJXTree(<id>,<ref binding>,<filter>);" and the
		// arguments keep that order.
		strBuffer.append("var ").append(getVarId()).append("=new AJXTree(");
		strBuffer.append(toScriptParam(getId())).append(",");
		strBuffer.append(toStriptBinding("ref")).append(",");
		strBuffer.append(filterValue);
		strBuffer.append(");");
		return strBuffer.toString();
	}
}
