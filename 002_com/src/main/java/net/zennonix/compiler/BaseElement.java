/*
 * Shared helpers for compiler elements that emit script. Script variable names follow one scheme:
 * id2jsVarName maps the element id onto identifier-safe characters, and getVarId prefixes the
 * result with the lowercased node name. The attribute readers come in two kinds. The getAttrValue
 * overloads that take an element return raw text or a default supplied by the caller.
 * getAttrValue(String), the toScriptParam overloads and toStriptBinding return script source, and
 * an absent value becomes the literal null. The list helpers scan nodes such as columns and join
 * one attribute per match with commas.
 */
package net.zennonix.compiler;

import java.util.List;

import net.zennonix.compiler.xxforms.Column;

public abstract class BaseElement extends XElement {

	/**
	 * For example, node name "Input" with id "f.name" gives "xf_input_f_name".
	 */
	public String getVarId() {
		return "xf_" + this.getNodeName().toLowerCase() + "_" + id2jsVarName(this.getId());
	}

	/**
	 * @param namespaceURI
	 * @param localName
	 */
	public BaseElement(String namespaceURI, String localName) {
		super(namespaceURI, localName);
	}
	
	/**
	 * How many elements of this name and namespace come before this one in the document.
	 */
	public int getNumber() {
		// Delegates to x, which climbs from this node to the root; a node with no parent counts 0.
		return x(this);
	}
	
	/**
	 * At each level, x adds the parent if it matches, then each sibling before node along with
	 * every descendant of those siblings, and then recurses on the parent. Together these cover
	 * every matching node ahead of this one in document order, ancestors included. A node matches
	 * when its name and namespace equal this element's own, not node's; null-named nodes fail the
	 * check.
	 */
	private int x(XNode node) {
		XNode p = node.getParentNode();
		if (p != null) {
			int r = 0;
			if ((p.getNodeName() != null) && (p.getNodeName().equals(this.getNodeName())) && (p.getNamespaceURI().equals(this.getNamespaceURI())))r++;
			for (XNode item : p.getChildNodes()) {
				if (item == node) {
					break;
				} else {
					if ((item.getNodeName() != null) && (item.getNodeName().equals(this.getNodeName())) && (item.getNamespaceURI().equals(this.getNamespaceURI()))) {
						r++;
					}
					// Counts the item's direct children here, and y adds the deeper descendants.
					for (XNode child : item.getChildNodes()) {
						if ((child.getNodeName() != null) && (child.getNodeName().equals(this.getNodeName())) && (child.getNamespaceURI().equals(this.getNamespaceURI())))r++;
						r = r + y(child);
					}
				}
			}
			return r + x(p);
		} else {
			return 0;
		}
	}
	
	/**
	 * Counts matching descendants of n at every depth, not n itself.
	 */
	private int y(XNode n) {
		int r = 0;
		for (XNode i : n.getChildNodes()) {
			if ((i.getNodeName() != null) && (i.getNodeName().equals(this.getNodeName())) && (i.getNamespaceURI().equals(this.getNamespaceURI())))r++;
			r = r + y(i);
		}
		return r;
	}
	
	/**
	 * Only Column instances named nodeName contribute, each giving attrName or defaultValue. For
	 * example, three matches with "100", no attribute and "50", with default "80", give
	 * "100,80,50". No match gives "". The flag b keeps a comma off the front.
	 */
	public String getValuesOn(List<XNode> nodes, String nodeName, String attrName, String defaultValue) {
		String str = "";
		boolean b = true;
		for (int i = 0; i < nodes.size(); i++) {
			XNode item = nodes.get(i);
			if ((item instanceof Column) && (nodeName.equals(item.getNodeName()))) {
				if (b) {
					str = getAttrValue((XElement)item, attrName, defaultValue);
					b = false;
				} else {
					str = str + "," + getAttrValue((XElement)item, attrName, defaultValue);	
				}
			}
		}
		return str;
	}
	
	/**
	 *  如果不存在attrName, 默认返回 noExist <br>
	 *  如果存在attrName, 如果该属性值为sure，则返回 isSure <br>
	 *  如果存在attrName, 如果该属性值不为sure，则返回notSure <br>
	 * @param element
	 * @param attrName
	 * @param sure
	 * @param isSure
	 * @param notSure
	 * @param noExist
	 * @return
	 */
	public String getAttrValue(XElement element, String attrName, String sure, String isSure, String notSure, String noExist) {
		if (element.getAttribute(attrName) == null)
			return noExist;
		else {
			if (element.getAttribute(attrName).getNodeValue().equals(sure))
				return isSure;
			else
				return notSure;
		}
	}
	
	
	/**
	 *  如果不存在attrName, 默认返回 notSure <br>
	 *  如果存在attrName, 如果该属性值为sure，则返回 isSure <br>
	 *  如果存在attrName, 如果该属性值不为sure，则返回notSure <br>
	 * @param element
	 * @param attrName
	 * @param sure
	 * @param isSure
	 * @param notSure
	 * @return
	 */
	public String getAttrValue(XElement element, String attrName, String sure, String isSure, String notSure) {
		if (element.getAttribute(attrName) == null)
			return notSure;
		else {
			if (element.getAttribute(attrName).getNodeValue().equals(sure))
				return isSure;
			else
				return notSure;
		}
	}
	
	/**
	 * Matches are exact and case-sensitive, so "False" does not hide a column.
	 */
	public boolean isHiddenColumn (XElement item) {
		return (((item.getAttribute("visable") != null) && (item.getAttribute("visable").getNodeValue().equals("false"))) 
				|| ((item.getAttribute("visible") != null) && (item.getAttribute("visible").getNodeValue().equals("false")))
				|| ((item.getAttribute("_system_invisible") != null) && (item.getAttribute("_system_invisible").getNodeValue().equals("true"))));
	}
	
	/**
	 * Appends the ref value of every XElement named nodeName that isHiddenColumn accepts. Such an
	 * element must carry ref, because the value is read without a null check. A comma goes in
	 * whenever str is already non-empty.
	 */
	public String getHiddenon(List<XNode> nodes, String nodeName) {
		String str = "";
		for (XNode i : nodes) {
			if ((i instanceof XElement) && (nodeName.equals(i.getNodeName())) && (isHiddenColumn((XElement)i))) {
				if (str.equals("")) {
					str = ((XElement)i).getAttribute("ref").getNodeValue();
				} else {
					str = str + "," + ((XElement)i).getAttribute("ref").getNodeValue();
				}
			}
		}
		return str;
	}
	
	
	
	/**
	 * 如果不存在attrName, 默认返回defaultValue
	 * @param element
	 * @param attrName
	 * @param defaultValue
	 * @return
	 */
	public String getAttrValue(XElement element, String attrName, String defaultValue) {
		if (element.getAttribute(attrName) != null)
			return element.getAttribute(attrName).getNodeValue();
		else {
			return defaultValue;
		}
	}
	
	/**
	 * Each colon, hyphen and dot becomes an underscore, so "name-12:1.value" gives
	 * "name_12_1_value"; other characters pass through.
	 */
	public static String id2jsVarName(String id) {
		return id.replaceAll("[:\\-\\.]", "_");
	}
	public static void main(String[] args) {
		System.out.println(id2jsVarName("name-12:1.value"));
	}
	
	/**
	 * A missing attribute yields the four-letter script literal null, not a Java null, so the
	 * result can be spliced straight into generated script.
	 */
	public String getAttrValue(String name) {
		if (getAttribute(name) == null) {
			return "null";
		} else {
			return toScriptParam(getAttribute(name).getNodeValue());
		}
	} 

	/**
	 * The value as a single-quoted script string (XNode.toScriptString).
	 */
	public String toScriptParam(String param) {
		return toScriptString(param);
	}
	
	/**
	 * Wraps param, or def when param is null, in single quotes without escaping; def is quoted
	 * too.
	 */
	public String toScriptParam(String param, String def) {
		return "'" + ((param == null) ? def : param) + "'";
	}
	
	public String toScriptParam(XNode param) {
		return (param == null) ? "null" : param.toScript();
	}
	
	/**
	 * Unlike the one-argument form, def comes back as given, so the caller supplies any quoting.
	 */
	public String toScriptParam(XNode param, String def) {
		return (param == null) ? def : param.toScript();
	}

	/**
	 * bind takes precedence and gives xf._q(null, null, B), where B is bind's script. Otherwise
	 * the value is the attribute named valueAttr, falling back to "value". With value script V and
	 * model script M the result is xf._q(V,M), and without a model it is xf._q(V). When neither
	 * attribute exists the result is "null".
	 */
	public String toStriptBinding(String valueAttr) {

		XNode bind = getAttribute("bind");
		if (bind != null) {
			return "xf._q(null, null, " + bind.toScript() + ")";
		} else {
			XNode ref = getAttribute(valueAttr);
			XNode model = getAttribute("model");
			XNode value = ref;

			if (ref == null)
				value = getAttribute("value");
			if  (value == null)
				return "null";
			else
				return "xf._q(" + value.toScript() + ((model != null ? "," + model.toScript() : "")) + ")";
		}
	}

	/**
	 * An absent attribute gives false rather than an exception.
	 */
	public boolean testAttrValue(XElement item, String attrName, String attrValue) {
		return ((item.getAttribute(attrName) != null) && (item.getAttribute(attrName).getNodeValue().equals(attrValue)));
	}
	
	
}
