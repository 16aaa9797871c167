/*
 * Generates the JavaScript class source for a binding. The output is a constructor function, named
 * by the owner's JS class name, that links the DOM node and the new object and embeds each
 * handler's script. Its prototype is built by extending an instance of the parent binding's class,
 * or callavel.XBLObject, with the evaluated implementation object. The class is then tagged with
 * ClassName and __code__. Handlers must be initialized beforehand, since each one's getJsHandler
 * result is used.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.runtime.XBLException;

import java.util.List;

public class JavascriptComponent {
	private BindingElement owner;

	public JavascriptComponent(BindingElement owner) {
		super();
		this.owner = owner;
	}

	public BindingElement getOwner() {
		return owner;
	}

	/**
	 * 将当前元素的js部分转换为String
	 * @return
	 * @throws XBLException
	 */
	public String convertToString() throws XBLException {
		// A binding with a custom JS class produces no generated code.
		if(owner.isCustomJSClass()){
			return "";
		}
		StringBuffer result = new StringBuffer();
		result.append("function ");
		result.append(owner.getJSClassName());
		result.append("(obj) {\r\n");
		result.append(" \tif (obj) {\r\n");
		result.append(" \t\tthis.domNode = obj;\r\n");
		// 使dom节点与 xblObject互相引用
		result.append("  \tobj.xblObject = this;\r\n");
		result.append(" \t}\r\n");
		
		HandlersElement handlers=owner.getHandlers();
		if(handlers!=null) {
			List handlerList=handlers.getHandlerList();
			if(handlerList!=null){
				for(Object o:handlerList) {
					result.append(((HandlerElement)o).getJsHandler().toString());
				}
			}
		}
		result.append("}\r\n");
		String implObject="({})";
		ImplementationElement impl=owner.getImplementation();
		if(impl!=null) {
			implObject=impl.getContent();
		}
		// Example: content " ({a:1}) " trims to "({a:1})" and becomes "eval({a:1})"; eval with a
		// non-string argument returns that object unchanged.
		implObject="eval"+implObject.trim();
		BindingElement parentBinding = owner.getExtendsBinding();
		// The prototype chains to the extended binding's class when there is one, otherwise to
		// callavel.XBLObject; the parent class must already be defined when this script runs.
		if(null != parentBinding) {
			result.append(owner.getJSClassName()+ ".prototype = callavel.Object.extend(new "+parentBinding.getJSClassName()+"(), "+implObject+");\n\n");
		} else {
			result.append(owner.getJSClassName()+ ".prototype = callavel.Object.extend(new callavel.XBLObject(), "+implObject+");\n\n");
		}
		result.append(owner.getJSClassName()+".prototype.ClassName='"+owner.getJSClassName()+"';\n");
		// The named global must be defined in script scope when this line runs, or the assignment
		// throws a ReferenceError.
		result.append(owner.getJSClassName()+".prototype.__code__=_j_xbl_b_"+owner.getJSClassName()+"_j_xbl_e_;\n");
		return result.toString();
	}

}
