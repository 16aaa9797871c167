/*
 * Serializes an XNode tree to markup text in two passes. loadNS first walks the whole tree and
 * assigns one prefix per namespace URI. toString then writes elements, attributes and text
 * recursively using that map, declaring every namespace on the outermost element only.
 */
package net.zennonix.compiler;

import java.util.HashMap;
import java.util.Map;

public class Writer {
	public static String toString(XNode xdoc) {
		Map<String,String> map = new HashMap<String,String>() ;
		loadNS(map,xdoc) ;
		StringBuffer buffer = new StringBuffer() ;
		toString(buffer,xdoc,map,true) ;
		return buffer.toString() ;
	}

	/**
	 * Only an element reached with writeNS true declares namespaces; that is the starting element,
	 * or each child of a document. A null prefix becomes a default xmlns declaration. Attributes
	 * and child elements get false, and node types other than these four write nothing.
	 */
	private static void toString(StringBuffer buffer,XNode node,Map<String,String> map,boolean writeNS) {
		XNode.Type type = node.getNodeType() ;
		if (type == XNode.Type.element) {
			String qname = name(map,node) ;
			buffer.append("<").append(qname) ;
			if (writeNS) {
				boolean first = true ;
				for(Map.Entry<String,String> entry : map.entrySet()) {
					String prefix = entry.getValue() ;
					buffer.append(" xmlns") ;
					if (prefix != null)
						buffer.append(":").append(prefix) ;
					buffer.append("=\"") ;
					buffer.append(entry.getKey()) ;
					buffer.append("\"") ;
				}
			}
			for(XNode attribute : ((XElement)node).getAttributes()) {
				toString(buffer,attribute,map,false) ;
			}
			buffer.append(">") ;
			for(XNode child : node.getChildNodes()) 
				toString(buffer,child,map,false) ;
			buffer.append("</").append(qname).append(">") ;
		} else if (type == XNode.Type.attribute) {
			buffer.append(" ") ;
			buffer.append(name(map,node)) ;
			buffer.append("=\"") ;
			buffer.append(encoding(node.getNodeValue())) ;
			buffer.append("\"") ;
		} else if (type == XNode.Type.text) {
			buffer.append(encoding(node.getNodeValue()));
		} else if (type == XNode.Type.document) {
			for(XNode child : node.getChildNodes()) 
				toString(buffer,child,map,true) ;
		}		
	}
	
	/**
	 * XHTML names are always written without a prefix. Other namespaced names get their mapped
	 * prefix, so "pre0" with "input" gives "pre0:input". Unmapped names stay bare.
	 */
	private static String name(Map<String,String> map,XNode node) {
		String namespace = node.getNamespaceURI() ;
		String name = node.getNodeName() ;
		if (namespace != null) {
			String prefix = null ;
			if (!XDocument.HTML_NS.equals(namespace))
				prefix = map.get(namespace) ;
			if (prefix != null) 
				name = prefix + ":" + name ;
		}
		return name ;
	}
	
	/**
	 * Walks up the parents while the looked-up prefix is empty, stopping at the document. If no
	 * prefix is found, it stores "pre" plus the current map size, so with two URIs already mapped
	 * the next gets "pre2". The first mapping for a URI wins, and the empty namespace is never
	 * mapped.
	 */
	private static void loadNS(Map<String,String> map,XNode node) {
		XNode.Type type = node.getNodeType() ;
		String namespace = node.getNamespaceURI() ;
		if (namespace != null) {
			if (!map.containsKey(namespace) && !"".equals(namespace) ) {
				XNode current = node ;
				String prefix = current.lookupPrefix(namespace) ;
				while("".equals(prefix)) {
					prefix = current.lookupPrefix(namespace) ;
					if (prefix != "" || (current.getNodeType() == XNode.Type.document))
						break ;
					current = current.getParentNode() ;
				}
				if ("".equals(prefix)) 
					map.put(namespace,"pre" + map.size()) ;
				else
					map.put(namespace,prefix) ;
			}
		}
		if (type == XNode.Type.element) {
			for(XNode attribute : ((XElement)node).getAttributes()) {
				loadNS(map,attribute) ;
			}
		}
		for(XNode child : node.getChildNodes()) 
			loadNS(map,child) ;
	}
	
	/**
	 * Drops newlines and tabs, and escapes the characters that could break markup or a
	 * double-quoted attribute value. Single quotes pass through unchanged.
	 */
	private static String encoding(String text) {
		StringBuffer sbuffer = new StringBuffer() ;
		for(int n=0;n<text.length();n++) {
			char c = text.charAt(n) ;
			switch (c) {
			case '\n' : break ;
			case '\t': break ;
			case '<' : sbuffer.append("&lt;") ; break ;
			case '>' : sbuffer.append("&gt;") ; break ;
			case '"' : sbuffer.append("&quot;") ; break ;
			case '&' : sbuffer.append("&amp;") ; break ;
			default: sbuffer.append((char)c) ;
			}
		}
		return sbuffer.toString() ;
	}
}
