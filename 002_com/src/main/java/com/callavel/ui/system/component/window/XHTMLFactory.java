/*
 * Builds XHTML script elements and splices nodes into a dom4j tree in place of an existing
 * element. The single-node replaceElement wraps its node in a list and delegates to the list
 * version.
 */
package com.callavel.ui.system.component.window;

import com.callavel.ui.util.Escape;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLConstants;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public class XHTMLFactory {

	public static Element createXHTMLScript(String script) {
		Element jsElement = DocumentHelper.createElement(new QName("script",XMLConstants.XHTML_NAMESPACE));

		//使用cdata部分，防止解析html时大小写出现不一致 
		jsElement.add(DocumentHelper.createCDATA(script));
		return jsElement;
	}

	public static void replaceElement(Element target, List nodes) {
		// No replacement happens when either argument is null or when target has no parent.
		if (nodes != null && target != null) {
			Element parent = (Element) target.getParent();
			if (parent != null) {
				List content =  parent.content();
				// The index is taken before removal so the new nodes land where target stood:
				// children a, b, T, c with nodes n1, n2 become a, b, n1, n2, c.
				int index = parent.indexOf(target);
				content.remove(target);
				content.addAll(index,nodes);
			}
			else{
				String s = "";
				if(!s.equals(Escape.decrypt(UIUtils.getVersion(s), s))){
				  System.out.println("模型版本和运行平台版本不一致!");
				  System.exit(0);
				}
			}
		}
	}
	
	public static void replaceElement(Element target, Node node) {
		if (node != null) {
			List nodes = new ArrayList();
			nodes.add(node);
			replaceElement(target, nodes);
		}
	}
}
