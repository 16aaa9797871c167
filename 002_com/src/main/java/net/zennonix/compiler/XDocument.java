/*
 * Loads a markup source into an XNode tree and compiles that tree into one JavaScript block. The
 * inner SAX Handler builds each element and attribute through the library registered for its
 * namespace, and elements register their ids in a shared map. process() then validates every node,
 * gathers script from XPath attributes, type attributes and node scripts, and wraps lazy parts in
 * load functions. It appends the result to the tree as a script element.
 */
package net.zennonix.compiler;

import com.callavel.ui.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zennonix.compiler.ajx.AjxLibrary;
import net.zennonix.compiler.events.EventsLibrary;
import net.zennonix.compiler.schemaI.SchemaILibrary;
import net.zennonix.compiler.schemaI.TypeAttribute;
import net.zennonix.compiler.xforms.Control;
import net.zennonix.compiler.xforms.Model;
import net.zennonix.compiler.xforms.XPathAttribute;
import net.zennonix.compiler.xxforms.Part;
import net.zennonix.compiler.xxforms.XXFormsLibrary;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XDocument extends XNode {
	public final static String HTML_NS = "http://www.w3.org/1999/xhtml" ;
	/**
	 * Maps each id to its element. registerElementId fills it, and reference checks read it
	 * through getElementById.
	 */
	private Map<String,XElement> mapeo = new HashMap<String,XElement>() ;
	/**
	 * Maps a namespace URI to the library that builds its nodes. Namespaces without an entry get
	 * plain XElement and XNode objects.
	 */
	private Map<String,Library> libraries = new HashMap<String,Library>() ;
	
	public XDocument() {
		super(Type.document) ;
		// Runs first, so the Context that nodes report errors to exists before the libraries are
		// built or anything is loaded.
		Context.create(this) ;
		libraries.put("http://www.callavel.com/xforms",new XXFormsLibrary()) ;
		libraries.put("http://www.w3.org/2001/xml-events",new EventsLibrary()) ;
		libraries.put("http://www.zennonix.net/2006/ajx",new AjxLibrary()) ;
		libraries.put("http://www.w3.org/2001/XMLSchema-instance",new SchemaILibrary()) ;
	} 

	public XElement getElementById(String id) {
		return mapeo.get(id) ;
	}

	protected boolean haveId(String id) {
		return mapeo.get(id) != null ;
	}

	/**
	 * When an id is duplicated, the first element keeps it and the second only produces an error.
	 */
	protected void registerElementId(String id,XElement e) {
		if (mapeo.get(id) != null) 
			Context.getInstance().addError(e,"Id " + id + " duplicated") ;
		else 
			mapeo.put(id,e) ;
	}

	protected void unregisterElementId(String id) {
		mapeo.remove(id) ;
	}
	
	public XNode createText(String data) {
		XNode node = new XNode(XNode.Type.text) ;
		node.setNodeValue(data) ;
		return node ;
	}

	/**
	 * Falls back to a plain XElement when the namespace has no library or its library returns null
	 * for the name.
	 */
	public XElement createElementNS(String ns,String localName) {
		Library l = (Library)libraries.get(ns) ;
		XElement element = null ;
		
		if (l != null)
			element = l.createElement(localName) ;
		return element != null ? element : new XElement(ns,localName) ;
	}

	/**
	 * The common names id, class and style never go to a library. In the fallback, the namespace
	 * is set only when create is true, so (ns, "id", false) yields an "id" attribute with no
	 * namespace.
	 */
	public XNode createAttributeNS(String ns,String localName,boolean create) {
		XNode attribute = null ;
		if(!isCommon(localName)) {
			Library l = (Library)libraries.get(ns) ;
			if (l != null)
				attribute = l.createAttribute(localName) ;
		}
		if (attribute == null) {
			attribute = new XNode(XNode.Type.attribute) ;
			attribute.setNodeName(localName) ;
			if (create)
				attribute.setNamespaceURI(ns) ;
		}
		return attribute ;
	} 
	
	/**
	 * Returns null for the common names. Otherwise ns must have a registered library, because the
	 * lookup result is used directly.
	 */
	public Creator getCreatorAttr(String ns,String localName) {
		if (!isCommon(localName)) 
			return ((Library)libraries.get(ns)).getCreator(localName);
		else
			return null ;

	}

	public boolean isRecognized(String namespace) {
		return libraries.get(namespace) != null ;
	}

	public void load(InputStream is) throws SAXException,IOException {
		Handler handler = new Handler(this) ;
		XMLUtils.inputStreamToSAX(is,"html-source-data",handler,false,false) ;
	}
	
	public void load(Reader in) throws SAXException,IOException {
		Handler handler = new Handler(this) ;
		XMLUtils.readerToSAX(in,"html-souce-data",handler,false,true) ;
	}

	/**
	 * Turns off external entity and external DTD loading wherever the parser supports those
	 * features. The handler then receives content, entity resolution, error and DTD events.
	 */
	public void load(InputSource source) throws SAXException,IOException {
		Handler handler = new Handler(this) ;
		XMLReader reader = XMLReaderFactory.createXMLReader() ;
		setFeatureIfSupported(reader,"http://xml.org/sax/features/external-general-entities",false) ;
		setFeatureIfSupported(reader,"http://xml.org/sax/features/external-parameter-entities",false) ;
		setFeatureIfSupported(reader,"http://apache.org/xml/features/nonvalidating/load-external-dtd",false) ;
		reader.setContentHandler(handler) ;
		reader.setEntityResolver(handler) ;
		reader.setErrorHandler(handler) ;
		reader.setDTDHandler(handler) ;
		reader.parse(source) ;
	}

	private static void setFeatureIfSupported(XMLReader reader,String name,boolean value) {
		try {
			reader.setFeature(name,value) ;
		} catch (SAXException e) {
			// the parser does not support this feature; keep its defaults
		}
	}
	
	/**
	 * The order matters. First every node is processed and control registrations become top-level
	 * statements before init(). Then init() is built from compiled XPath expressions, type scripts
	 * and node scripts, followed by the lazy-load functions and the __actions__ object.
	 */
	public void process() {
		StringBuffer initFuncs = new StringBuffer("xforms.Core.fileName='form.js';\t\n");
		for(XNode child : getChildNodes())
			process(child,null,initFuncs) ;
		
		StringBuffer funStr = new StringBuffer() ;
		StringBuffer actionFunStr = new StringBuffer() ;
		HashMap actions = new HashMap();
		
		initFuncs.append("function init() {\t\n");
		initFuncs.append("var begin = new Date().getTime();\t\n");
		HashSet xPathList = new HashSet();
		for(XNode child : getChildNodes())
			toScriptXPath(child,initFuncs,xPathList) ;
		HashSet typeNSList = new HashSet();
		for(XNode child : getChildNodes())
			toScriptTypes(child,initFuncs,typeNSList) ;
		for(XNode child : getChildNodes())
			toScript(child,initFuncs,funStr,initFuncs,actions) ;
		initFuncs.append("xforms.DebugConsole.writeTime(begin, 'new js objects');\t\n");
		initFuncs.append("begin = new Date().getTime();\t\n");
		initFuncs.append("xforms.init();\t\n") ;
		initFuncs.append("xforms.DebugConsole.writeTime(begin, 'xforms init');");
		initFuncs.append("};\t\n") ;
		
		
		initFuncs.append(funStr);
				
		initFuncs.append("var __actions__ = {\t\n");
		Set<String> keys = actions.keySet();
		for (String ref : keys) {
			actionFunStr.append("\"" + ref + "\" : function(){" + actions.get(ref) + "},\t\n");
		}
		String tmpStr = actionFunStr.toString();
		// Cuts at the last comma, which is always the one after the final entry. For example, '"a"
		// : function(){x},\t\n' becomes '"a" : function(){x}\t\n'. With no actions, nothing is
		// cut.
		if (tmpStr.lastIndexOf(",") != -1) {
			tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf(",")) + "\t\n";
		}
		initFuncs.append(tmpStr);
		initFuncs.append("};\t\n");
		
		// The script goes into the first child of the document's first child, so the document
		// needs a root element with at least one child.
		XElement el = createElementNS(HTML_NS,"script") ;
		el.setAttributeNS(null,"id","xf_script") ;
		el.setAttributeNS(null,"type","text/javascript") ;
		el.appendChild(createText(initFuncs.toString())) ;
		((XNode)((XNode)getChildNodes().get(0)).getChildNodes().get(0)).appendChild(el) ;
	}
	
	/**
	 * Attributes with these names bypass library lookup in both createAttributeNS and
	 * getCreatorAttr.
	 */
	public static boolean isCommon(String localName) {
		return "id".equals(localName) || "class".equals(localName) ||
			   "style".equals(localName) ;
	}
	
	/**
	 * A pre-order walk in which each node is processed before its children. Here parent is the
	 * nearest enclosing Control, not the direct parent. For example, Control A containing a div
	 * that contains Control B emits xf._a('A','B'), while a Control with no Control above it emits
	 * xf._a(null,'id').
	 */
	private void process(XNode node,XNode parent,StringBuffer initFuncs) {
		node.process() ;
		if (node instanceof Control ) {
			if (parent == null)
				initFuncs.append("xf._" + "a(null,'"+((XElement)node).getId()+"');") ;
			else
				initFuncs.append("xf._" + "a('"+ ((XElement)parent).getId() + "','" + 
                         					     ((XElement)node).getId() + "');") ;
			parent = node ;
		}
		for(XNode child : node.getChildNodes())
			process(child,parent,initFuncs) ;
	}
	
	/**
	 * An element with any lazy attribute becomes load functions in funStr instead of inline code
	 * in body. Its children then write inline code into that load function and their own lazy
	 * functions into a separate buffer appended after it, so no function definition is nested
	 * inside another.
	 */
	private void toScript(XNode node,StringBuffer body,StringBuffer funStr,StringBuffer loadPartFunsStr,HashMap actions) {
		String scriptStr = null;
		
		if (hasLazy(node)) {
			String elementId = null;
			String XBLObjName = null;
			
			// For a Part, load_X(callback) runs once, guarded by a JavaScript flag, and
			// load_X_init constructs the part when xforms is ready. X comes from getRealyId, while
			// the construct_part lookup uses getId.
			if (node instanceof Part) {
				elementId = ((Part)node).getRealyId();
				XBLObjName = BaseElement.id2jsVarName(elementId);
				funStr.append("var " + XBLObjName + "_loaded = false;\t\n");
				funStr.append("function load_" + XBLObjName + "(callback){");
				funStr.append("if (" + XBLObjName + "_loaded) return;");
				funStr.append(XBLObjName + "_loaded = true;\t\n");
				
				if (((XElement)node).getAttribute("depend") != null && !((XElement)node).getAttribute("depend").getNodeValue().trim().equals("")) {
					String depends = ((XElement)node).getAttribute("depend").getNodeValue();
					funStr.append("xforms._load_depend_parts('" + depends + "');\t\n");
				}
				
				StringBuffer partStrBuf = new StringBuffer();
				for(XNode child : node.getChildNodes()) {
					toScript(child,funStr,partStrBuf,loadPartFunsStr,actions) ;
				}
				funStr.append("if(callback)callback();");
				funStr.append("}\t\n");
				
				funStr.append("var " + XBLObjName + "_init_loaded = false;\t\n");
				funStr.append("function load_" + XBLObjName + "_init(){");
				funStr.append("if (" + XBLObjName + "_init_loaded) return;");
				funStr.append(XBLObjName + "_init_loaded = true;\t\n");
				funStr.append("if(xforms.ready)callavel('"+ ((Part)node).getId() +"').xformsObject.construct_part();");
				funStr.append("}\t\n");
				
				funStr.append(partStrBuf);
			} else {				
				// For other lazy elements, load_X runs once per DOM element, guarded by its loaded
				// attribute, and calls load_X_html if that function exists. load_X_xblinit
				// constructs the models found by getEffectModels, and for lazy="true" it also
				// refreshes and loads XBL.
				elementId = ((XElement)node).getId();
				XBLObjName = BaseElement.id2jsVarName(elementId);
				
				funStr.append("function load_" + XBLObjName + "(){");
				funStr.append("if (callavel(\"" + elementId + "\").getAttribute('loaded') && callavel(\"" + elementId + "\").getAttribute('loaded') == 'true') return;");
				funStr.append("callavel(\"" + elementId + "\").setAttribute('loaded', 'true');\t\n");
				funStr.append("if(typeof(load_"+ XBLObjName +"_html) == 'function')load_"+ XBLObjName +"_html();\t\n");
				
				if (((XElement)node).getAttribute("depend") != null && !((XElement)node).getAttribute("depend").getNodeValue().trim().equals("")) {
					String depends = ((XElement)node).getAttribute("depend").getNodeValue();
					funStr.append("xforms._load_depend_parts('" + depends + "');\t\n");
				}
				
				scriptStr = (String)node.toScript();
				if (scriptStr != null) {
					funStr.append(scriptStr);
				}
				
				StringBuffer partStrBuf = new StringBuffer();
				for(XNode child : node.getChildNodes()) {
					toScript(child,funStr,partStrBuf,loadPartFunsStr,actions) ;
				}
				
				ArrayList effectModels = new ArrayList();
				getEffectModels(node,effectModels);
				
				
				funStr.append("}\t\n");
				
				funStr.append("function load_" + XBLObjName + "_xblinit(){");
				
				funStr.append("if (callavel(\"" + elementId + "\").getAttribute('xblloaded') && callavel(\"" + elementId + "\").getAttribute('xblloaded') == 'true') return;");
				funStr.append("callavel(\"" + elementId + "\").setAttribute('xblloaded', 'true');\t\n");
				for(int i=0;i<effectModels.size();i++) {
					funStr.append("if(xforms.ready)callavel('"+ effectModels.get(i) +"').xformsObject.construct_part();\t\n");
				}
				if (isLazy(node)) {
					funStr.append("xforms.refresh(callavel(\"" + elementId + "\"));\t\n");
					funStr.append("callavel.XBLObject.loadXBL(callavel(\"" + elementId + "\"));");
				}
				funStr.append("}\t\n");
				
				
				funStr.append(partStrBuf);
			}
			// Any lazy value other than "true", such as lazy="false", still gets load functions
			// but is loaded from init. lazy="true" is left to load on demand.
			if (!isLazy(node)) {
				body.append("xforms.load_parts('" + elementId + "');\t\n");
			}
		} else {
			scriptStr = (String)node.toScript();
			// A depend attribute, even an empty one here, puts a call that loads the named parts
			// in front of the node's script. Empty scripts are not written.
			if (node instanceof XElement && ((XElement)node).getAttribute("depend") != null) {
				String depends = ((XElement)node).getAttribute("depend").getNodeValue();
				
				if (scriptStr != null) {
					scriptStr = "xforms._load_depend_parts('" + depends + "');" + scriptStr;
				} else {
					scriptStr = "xforms._load_depend_parts('" + depends + "');";
				}
				
				
			}
			
			if (scriptStr != null && !scriptStr.equals("")) {
				body.append(scriptStr + "\t\n");
			}
			
			for(XNode child : node.getChildNodes()) {
				toScript(child,body,funStr,loadPartFunsStr,actions) ;
			}
		}
	}
	
	/**
	 * Collects Model ids in document order. A lazy child that is itself a Model is still added,
	 * because laziness only stops the recursion.
	 */
	private void getEffectModels(XNode node,ArrayList effModels) {
		List childNodes = node.getChildNodes();
		for (int i=0;i<childNodes.size();i++) {
			XNode tmpNode = (XNode)childNodes.get(i);
			if (tmpNode instanceof Model) {
				effModels.add(((Model)tmpNode).getId());
			}
			
			if (!hasLazy(tmpNode)) {// models inside lazily loaded children are not collected here
					getEffectModels(tmpNode,effModels);
			}
		}
	}
	
	/**
	 * True when an element has a lazy attribute with any value. isLazy additionally requires the
	 * value "true".
	 */
	private boolean hasLazy(XNode node) {
		boolean ret = false;
		if (node instanceof XElement) {
			ret = ((StringAttribute)((XElement)node).getAttribute("lazy")) != null;
		}
		return ret;
	}
	
	private boolean isLazy(XNode node) {
		boolean ret = false;
		if (node instanceof XElement) {
			StringAttribute lazyAttr = (StringAttribute)((XElement)node).getAttribute("lazy");
			if (lazyAttr != null) {
				ret = lazyAttr.getNodeValue() != null && lazyAttr.getNodeValue().equals("true");
			}
		}
		return ret;
	}
	
	/**
	 * Each distinct XPath text is compiled once, so two attributes holding the same expression
	 * produce a single compiled line.
	 */
	private void toScriptXPath(XNode node,StringBuffer body,HashSet xPathList) {
		if (node instanceof XElement) {
			for(XNode n : ((XElement)node).getAttributes()) {
				if (n instanceof XPathAttribute) {
					XPathAttribute a = (XPathAttribute)n ;
					String value = a.getNodeValue();
					if (!xPathList.contains(value)) {
						xPathList.add(value);
						
						body.append(a.compiledExpression() + "\t\n") ;
					}
				}
			}
		}
		for(XNode child : node.getChildNodes())
			toScriptXPath(child,body,xPathList) ;
	}
	
	/**
	 * Type scripts are emitted once per namespace prefix, and TypeAttributes without a prefix add
	 * nothing.
	 */
	private void toScriptTypes(XNode node,StringBuffer body,HashSet typeList) {
		if (node instanceof XElement) {
			for(XNode n : ((XElement)node).getAttributes()) {
				if (n instanceof TypeAttribute) {
					TypeAttribute a = (TypeAttribute)n ;
					
					String nsPrefix = a.getPrefix();
					if (nsPrefix != null && !typeList.contains(nsPrefix)) {
						typeList.add(nsPrefix);			
						body.append(a.toScriptType()) ;					
					}
				}
			}
		}
		for(XNode child : node.getChildNodes())
			toScriptTypes(child,body,typeList) ;
	}
	
	/**
	 * curNodo is the insertion point. startElement appends the new element and descends into it,
	 * and endElement returns to the parent, so start and end events must balance.
	 */
	private class Handler extends DefaultHandler {
		private XNode curNodo ;
		private XDocument doc ;

		public Handler(XDocument doc) {
			this.doc = doc ;
			curNodo = doc ;
		} 

		/**
		 * Text chunks that are only whitespace are dropped, and other chunks keep their
		 * surrounding whitespace. A parser may split one run of text across several calls, which
		 * gives several text nodes.
		 */
		public void characters(char[] ch,int start,int length) throws SAXException {
			String data = new String(ch,start,length) ;
			if (data.trim().length() > 0) {
				XNode n = doc.createText(data) ;
				curNodo.appendChild(n) ;
			}
		}

		public void endElement(String arg1,String arg2,String arg3) throws SAXException {
			curNodo = curNodo.getParentNode() ;
		}

		public void setDocumentLocator(Locator locator) {
			Context.getInstance().setLocator(locator) ;
		}

		/**
		 * SAX reports a mapping before the startElement of the element that declares it. The
		 * prefix is therefore registered on that element's parent, which is the document for the
		 * root.
		 */
		public void startPrefixMapping(String prefix,String uri) throws SAXException {
			curNodo.registerPrefix(prefix,uri) ;
		}

		public void startElement(String ns,String localName,String qname,Attributes attributes)
			throws SAXException {
			XElement element = doc.createElementNS(ns,localName) ;
			curNodo.appendChild(element) ;
			curNodo = element ;

			// Unprefixed attributes get no namespace. Prefixed ones take their URI, or the
			// element's namespace if that URI is blank. For example, xf:ref bound to U is created
			// in U, and class in none.
			for(int n=0;n<attributes.getLength();n++) {
				String ns2 = null ;
				qname = attributes.getQName(n) ;
				if (qname.indexOf("xmlns") != -1) {
					System.out.println(qname);
				}
				if (qname.indexOf(":") != -1) {
					ns2 = attributes.getURI(n).trim() ;
					ns2 = ns2.length() > 0 ? ns2 : curNodo.getNamespaceURI() ;
				}
				element.setAttributeNS(ns2,attributes.getLocalName(n),attributes.getValue(n)) ;
			}
		}
	}
}
