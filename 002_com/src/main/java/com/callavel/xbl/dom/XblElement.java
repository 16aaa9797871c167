/*
 * Represents the root XBL element, which holds binding, script, include and style children and
 * carries script-type and style-type attributes. getScriptList and getStyleList first resolve each
 * non-empty include src against this document's URL, load it through XBLLoader and take that
 * document root's matching list. They then append this element's own children, so included entries
 * come first, in include order. getBindingById and getBindingList look only at direct children of
 * this element.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLXbl;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.runtime.URLConvert;
import com.callavel.xbl.runtime.XBLException;
import com.callavel.xbl.runtime.XBLLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.IllegalAddException;
import org.dom4j.Node;
import org.dom4j.QName;

@SuppressWarnings("rawtypes")
public class XblElement extends AbstractXBLElement implements XBLXbl{
	
	private static final long serialVersionUID = -4560757476374916271L;
	// Attributes
    private static final String script_type = "script-type";
    private static final String style_type = "style-type";

	public XblElement() {
		super(XMLConstant.XBL_XBL);
	}

    public short getXBLType() {
    	return 0;
    }

	public String getScriptType() {
		return attributeValue(script_type);
	}

	public void setScriptType(String value) {
		addAttribute(script_type, value);
	}

	public String getStyleType() {
		return attributeValue(style_type);
	}

	public void setStyleType(String value) {
		addAttribute(style_type, value);
	}

	public List getBindingList() {
		return elements(XMLConstant.XBL_BINDING);
	}

	/**
	 * Only ScriptElement entries from included roots are kept. Because getIncludeDocuments runs on
	 * every call, the includes are resolved and loaded again each time.
	 */
	public List getScriptList() throws XBLException {
		List list = new ArrayList();
		for (DefaultXBLDocument document: getIncludeDocuments()) {
			for (Object o : document.getRootElement().getScriptList()) {
				if (o instanceof ScriptElement) {
					list.add((ScriptElement)o);
				}
			}
		}
		list.addAll(elements(XMLConstant.XBL_SCRIPT));
		return list;
	}

	public List getStyleList() throws XBLException {
		List list = new ArrayList();
		for (DefaultXBLDocument document: getIncludeDocuments()) {
			for (Object o : document.getRootElement().getStyleList()) {
				if (o instanceof StyleElement) {
					list.add((StyleElement)o);
				}
			}
		}
		list.addAll(elements(XMLConstant.XBL_STYLE));
		return list;
	}

	/**
	 * A null or empty src is skipped, but any include that fails to load aborts the whole call
	 * with an exception, so callers never get a partial list.
	 */
	private List<DefaultXBLDocument> getIncludeDocuments() throws XBLException {
		List<DefaultXBLDocument> documents = new ArrayList<DefaultXBLDocument>();
        for (IncludeElement include: (List<IncludeElement>) getIncludeList()) {
        	String location = include.getSrc();
        	// 忽略空的include
        	if (location == null || location.equals("")) continue;
        	location = URLConvert.convertorToReal(getDocument().getDocumentURL(), location);
        	// The include location is resolved against this document's URL before loading. A null
        	// load result throws CALLAVEL000048 with that resolved location.
        	DefaultXBLDocument document = (DefaultXBLDocument)XBLLoader.getInstance().load(location);
        	if (document != null) {
        		documents.add(document);
        	} else {
        		throw XBLException.create("CALLAVEL000048", location);
        	}
        }
		return documents;
	}
	
    protected boolean checkAddNodeAllowed(Node addedNode) {
		// Non-element nodes are admitted. Element children must be XBL subclasses with code 1, 2,
		// 12 or 14, where 2 and 12 are the codes ScriptElement and StyleElement return.
		if (addedNode.getNodeType() == ELEMENT_NODE) {
			if (addedNode instanceof AbstractXBLElement) {
				// 必须是XBLElement类型（binding、script、style或include）
				AbstractXBLElement xi = (AbstractXBLElement)addedNode;
				return (xi.getXBLType() == 1) || (xi.getXBLType() == 2)
					 || (xi.getXBLType() == 12) || (xi.getXBLType() == 14);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	public BindingElement addBinding() {
		BindingElement binding = new BindingElement();
		add(binding);
		return binding;
	}
	
	public ScriptElement addScript() {
		ScriptElement script = new ScriptElement();
		add(script);
		return script;
	}
	
	/**
	 * Each of the four accepted names creates its own XBL subclass before add; an unknown name
	 * throws IllegalAddException and leaves the children unchanged.
	 */
	public AbstractXBLElement addElement(QName qName) {
		if (qName.equals(XMLConstant.XBL_BINDING)){
			BindingElement binding = new BindingElement();
			add(binding);
			return binding;
		} else if (qName.equals(XMLConstant.XBL_SCRIPT)) {
			ScriptElement script = new ScriptElement();
			add(script);
			return script;
		} else if (qName.equals(XMLConstant.XBL_INCLUDE)) {
			IncludeElement include = new IncludeElement();
			add(include);
			return include;
		} else if (qName.equals(XMLConstant.XBL_STYLE)) {
			StyleElement style = new StyleElement();
			add(style);
			return style;
		} else {
			String error = "The Node " + qName.getQualifiedName() + " not allow added.";
			throw new IllegalAddException(error);
		}
	}
	
	/**
	 * Uses elementId.equals, so a null elementId throws NullPointerException, while a binding with
	 * no id simply fails to match. The first match in document order wins, and null means none was
	 * found.
	 */
	public BindingElement getBindingById(String elementId) {
		List bindingList = getBindingList();
		if (bindingList != null && (!bindingList.isEmpty())) {
			for(Iterator iter = bindingList.iterator(); iter.hasNext();) {
				BindingElement element = (BindingElement)iter.next();
				if (elementId.equals(element.getId())) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * Reads direct include children only; getIncludeDocuments casts each entry to IncludeElement.
	 */
	public List getIncludeList() {	
		return elements(XMLConstant.XBL_INCLUDE);
	}
	
}
