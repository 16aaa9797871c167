/*
 * Holds the handlers of a binding. Among element children only handler elements are accepted, and
 * addHandler and addElement both create a HandlerElement. initialize passes initialization on to
 * each handler so each builds its JavaScript handler before code generation reads it.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLHandlers;
import com.callavel.xbl.XMLConstant;

import java.util.List;

import org.dom4j.IllegalAddException;
import org.dom4j.Node;
import org.dom4j.QName;

public class HandlersElement extends AbstractXBLElement implements XBLHandlers {
	
	private static final long serialVersionUID = -7422702899346043662L;

	public HandlersElement() {
		super(XMLConstant.XBL_HANDLERS);
	}

	public short getXBLType() {
		return 9;
	}

	/**
	 * Non-element nodes such as text and comments are always accepted. An element is accepted only
	 * if it is an AbstractXBLElement reporting type 10.
	 */
	protected boolean checkAddNodeAllowed(org.dom4j.Node node) {
		if(node.getNodeType()==Node.ELEMENT_NODE){
			if(node instanceof AbstractXBLElement){
				// only handler elements may be added
				return ((AbstractXBLElement)node).getXBLType()==10;
			}else{
				return false;
			}			
		}
		return true;
	}
	public List getHandlerList(){
		return elements(XMLConstant.XBL_HANDLER);
	}
	public HandlerElement addHandler(){
		HandlerElement result=new HandlerElement();
		add(result);
		return result;
	}
	public AbstractXBLElement addElement(QName qname) {
		if (qname.equals(XMLConstant.XBL_HANDLER)) {
			HandlerElement handler = new HandlerElement();
			this.add(handler);
			return handler;
		}
		// Any other name is refused with IllegalAddException rather than being created.
		throw new IllegalAddException("The Node "+qname.getQualifiedName()+" not allow added.");
	}
	
	protected void initialize() {
		List handlerList=getHandlerList();
		if(handlerList!=null){
			// The cast relies on elements(XBL_HANDLER) returning HandlerElement instances.
			for(Object o:handlerList){
				((HandlerElement)o).initialize();
			}
		}
	}
}
