/*
 * Represents an XBL resources element that holds prefetch and style children. The add methods
 * create PrefetchElement or StyleElement instances and attach them through add, which is checked
 * by checkAddNodeAllowed, and the list getters read the children back by qualified name.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLResources;
import com.callavel.xbl.XMLConstant;

import java.util.List;

import org.dom4j.IllegalAddException;
import org.dom4j.Node;
import org.dom4j.QName;

@SuppressWarnings("rawtypes")
public class ResourcesElement extends AbstractXBLElement implements XBLResources{

	private static final long serialVersionUID = 8090919635051953862L;

	public ResourcesElement() {
		super(XMLConstant.XBL_RESOURCES);
	}
	
    public short getXBLType() {
    	return 11;
    }
	
    /**
     * The cast expects a BindingElement parent; any other parent type throws ClassCastException.
     */
    public BindingElement getParent() {
    	return (BindingElement)super.getParent();
    }
	
	protected boolean checkAddNodeAllowed(Node addedNode) {
		// Non-element nodes such as text and comments are admitted. Element children must be XBL
		// subclasses with code 13 (PrefetchElement) or 12 (StyleElement), so a plain dom4j element
		// with the same name is refused.
		if (addedNode.getNodeType() == ELEMENT_NODE) {
			if (addedNode instanceof AbstractXBLElement) {
				// 必须是XBLElement类型（prefetch或style）
				short type = ((AbstractXBLElement)addedNode).getXBLType();
				return (type == 13) || (type == 12);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	public List getPrefetchList() {
		return elements(XMLConstant.XBL_PREFETCH);
	}
	
	public List getStyleList() {
		return elements(XMLConstant.XBL_STYLE);
	}
	
	public PrefetchElement addPrefetch() {
		PrefetchElement prefetch = new PrefetchElement();
		add(prefetch);
		return prefetch;
	}
	
	public StyleElement addStyle() {
		StyleElement style = new StyleElement();
		add(style);
		return style;
	}
	
	public AbstractXBLElement addElement(QName qName) {
		if (qName.equals(XMLConstant.XBL_STYLE)){
			StyleElement style = new StyleElement();
			add(style);
			return style;
		} else if (qName.equals(XMLConstant.XBL_PREFETCH)) {
			PrefetchElement prefetch = new PrefetchElement();
			add(prefetch);
			return prefetch;
		} else {
			String error = "The Node " + qName.getQualifiedName() + " not allow added.";
			throw new IllegalAddException(error);
		}
	}
		
}
