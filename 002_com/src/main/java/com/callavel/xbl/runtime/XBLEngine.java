/*
 * Expands XBL bindings in an XHTML page and prepares the page to start the bindings in the
 * browser. excute walks the tree with parser, which asks the owning container for a matching
 * binding, expands it through the template engine and recurses into the result. Each binding used
 * is kept in usedBindings and its JavaScript classes in usedJSComponents. After the walk, these
 * decide the link, style and script elements placed at the head and the generated __initXBL__
 * script. That script's component id tree is read back from the component attributes that
 * parserBinding wrote, and the temporary owner attributes are removed last.
 */
package com.callavel.xbl.runtime;

import com.callavel.xbl.XBLContainer;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.dom.BindingElement;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.dom.HandlerElement;
import com.callavel.xbl.dom.HandlersElement;
import com.callavel.xbl.dom.JavascriptComponent;
import com.callavel.xbl.dom.ResourcesElement;
import com.callavel.xbl.dom.ScriptElement;
import com.callavel.xbl.dom.StyleElement;
import com.callavel.xbl.dom.XblElement;
import com.steadystate.css.dom.CSSRuleListImpl;
import com.steadystate.css.dom.CSSStyleRuleImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

public class XBLEngine {

	/**
	 * The page being expanded; excute initializes it and returns this same object, changed in
	 * place.
	 */
	private DefaultXMLDocument doc;
	/**
	 * Each distinct binding applied during the walk, in order of first use; parser checks contains
	 * before adding, so no binding appears twice.
	 */
	private List<BindingElement> usedBindings;
	/**
	 * Filled by BindingElement.getAllJSComponent, only for bindings whose bound element is kept;
	 * its values become the class definitions in the generated script.
	 */
	private Map<String, JavascriptComponent> usedJSComponents; // 存储所有使用到的JS类
	private TemplateEngine templateEngine;
	/**
	 * Shared map passed to every parser and template call: the XBLContext under the xbl-context
	 * key, the optional sample master element under "context", and owner documents and bindings
	 * under hash-code string keys written by XBLEngineUtil.
	 */
	private Map<String, Object> runtimeContext; // xbl运行期所需要的一些上下文信息。
	private XBLErrors errors;
	/**
	 * Holds the XBLException from the last failed excute; stays null while runs succeed.
	 */
	private Exception rootException = null;

	public Exception getRootException() {
		return rootException;
	}

	/**
	 * Returns the live message set from errors, not a copy.
	 */
	public Set<String> getErrors() {
		return errors.getErrors();
	}

	public XBLEngine(DefaultXMLDocument doc) {
		// Uses no sample master element and lets the main constructor create a fresh XBLContext.
		this(doc, null, null);
	}

	public XBLEngine(DefaultXMLDocument doc, Element sampleMasterElement, XBLContext context) {
		super();
		this.doc = doc;
		this.usedBindings = new ArrayList<BindingElement>();
		this.usedJSComponents = new HashMap<String, JavascriptComponent>(); // 存储所有使用到的JS类
		this.errors = new XBLErrors();
		this.runtimeContext = new HashMap<String, Object>();
		// A null context is replaced, so the xbl-context entry is always present for the template
		// engine.
		if (context == null)
			context = new XBLContext();
		runtimeContext.put("http://www.callavel.com/x5/xbl#xbl-context", context);
		if (sampleMasterElement != null)
			runtimeContext.put("context", sampleMasterElement);
		this.templateEngine = new TemplateEngine();

	}

	public Document excute() {
		// The lock is on the class, so every engine in the process runs one at a time. The
		// document must be initialized before parser runs. Head and body changes happen only when
		// both elements are found, but temporary attributes are removed either way. An
		// XBLException is printed, recorded in errors and rootException, then rethrown; other
		// exceptions pass through without being recorded.
		synchronized (XBLEngine.class) {
			try {
				this.doc.initialize();
				parser(doc.getRootElement(), runtimeContext);

				// 在文档的合适的地方添加所需的样式文件、JavaScript等。
				Element head = doc.getRootElement().element(XMLConstant.XHTML_HEAD);
				// Falls back to any element whose local name is head, whatever its namespace, when
				// the root has no XHTML head child.
				if (head == null)
					head = (Element) this.doc.selectSingleNode("//*[local-name(.) = 'head']");
				Element body = (Element) this.doc.selectSingleNode("//*[local-name(.) = 'body']");
				if (head != null && body != null) {
					List<Element> styles = new ArrayList<Element>();
					// Scripts and styles of a binding's parent container are added once per
					// container, tracked in containers; each binding's own resource styles are
					// then appended after them.
					if (this.usedBindings.isEmpty() == false) {
						Set<String> urlSet = new HashSet<String>();
						Set<XblElement> containers = new HashSet<XblElement>();
						Set<String> srcs = new HashSet<String>();
						for (BindingElement be : this.usedBindings) {
							XblElement container = be.getParent();
							if (containers.contains(container) == false) {
								containers.add(container);
								addXBLScripts(urlSet, styles, container);
								addXBLStyles(srcs, styles, container);
							}
							ResourcesElement res = be.getResources();
							if (res != null) {
								for (StyleElement se : (List<StyleElement>) res.getStyleList()) {
									// A non-blank src becomes a link to the resolved getRealSrc;
									// otherwise the inline text is wrapped in a style element.
									if (se.getSrc() != null && !"".equals(se.getSrc().trim())) {
										Element sElement = DocumentHelper.createElement(new QName("link", XMLConstant.XHTML_NS));
										sElement.addAttribute("rel", "stylesheet");
										sElement.addAttribute("type", "text/css");
										sElement.addAttribute("href", se.getRealSrc());
										styles.add(sElement);
									} else {
										Element sElement = DocumentHelper.createElement(new QName("style", XMLConstant.XHTML_NS));
										sElement.addAttribute("rel", "stylesheet");
										sElement.addAttribute("type", "text/css");
										sElement.addText(se.getText());
										styles.add(sElement);
									}
								}
							}
						}
					}
					// 创建XBLObject方法
					StringBuffer xblFun = new StringBuffer();

					// 创建本页面所使用到的JS类的定义
					if (this.usedJSComponents.isEmpty() == false) {
						// Builds a _registerClasses function that maps each binding URL to its JS
						// class name, calls it, and then appends every class definition. For
						// example, a binding with URL u and class C adds
						// callavel.XBLObject._classes["u"] = C;.
						StringBuffer clss = new StringBuffer();
						xblFun.append("\tcallavel.XBLObject._registerClasses = function() {\r\n");
						for (JavascriptComponent script : this.usedJSComponents.values()) {
							clss.append(script.convertToString());
							xblFun.append("callavel.XBLObject._classes[\"" + script.getOwner().getURL() + "\"] = "
									+ script.getOwner().getJSClassName() + ";\r\n");
						}
						xblFun.append(" };\r\n");
						xblFun.append("callavel.XBLObject._registerClasses();");
						xblFun.append(clss.toString());
					}

					// Index 0 puts the gathered links, styles and scripts before the head's
					// existing content, in the order collected; initInJS then appends xbl_script
					// at the end of head.
					head.content().addAll(0, styles);
					initInJS(head, this.doc, xblFun);

					String bodyOnLoad = body.attributeValue("onload");
					if (bodyOnLoad == null)
						bodyOnLoad = "";
					// Puts the init call in front of any existing handler, guarded so the page
					// still loads without the runtime: onload="start()" becomes "if
					// (window.callavel && callavel.XBLObject)callavel.XBLObject.init();start()".
					body.addAttribute("onload", "if (window.callavel && callavel.XBLObject)callavel.XBLObject.init();" + bodyOnLoad);
				}

				deleteTempAttri(doc.getRootElement());
				return doc;
			} catch (XBLException e) {
				e.printStackTrace();
				errors.add(e.getMessage());
				rootException = e;
				throw e;
			}
		}
	}

	/**
	 * Writes a script with id xbl_script that defines __initXBL__. That function runs the class
	 * registration, then passes the component id tree to callavel.XBLObject.initXBL.
	 */
	private void initInJS(Element head, Document doc, StringBuffer fun) {
		// 遍历组件树
		List<AObject> list = new ArrayList<AObject>();
		// The tree is gathered from the component attributes and ids present after the expansion.
		queryBoundElementIDs(doc.getRootElement(), list);
		Element script = DocumentHelper.createElement(XMLConstant.XHTML_SCRIPT);
		script.addAttribute("id", "xbl_script");
		script.addAttribute("language", "javascript");
		head.add(script);

		StringBuffer scripText = new StringBuffer();
		scripText.append("__initXBL__ = function(){");
		scripText.append(fun.toString());
		String tree = getElementIDTree(list);
		// For example, one component a1 bound to u gives var ids=[{id:'a1', name:'u'}];.
		scripText.append("\tvar ids=[" + tree + "]; \n");
		scripText.append("callavel.XBLObject.initXBL(ids);\n");

		scripText.append("}; \n");
		scripText.append("callavel.XBLObject.code='_xbl_code_';\n");
		script.addCDATA(scripText.toString());
	}

	/**
	 * 遍历组件树
	 * 
	 * @param bElement
	 * @param list
	 */
	private void queryBoundElementIDs(Element bElement, List list) {
		String xblInited = bElement.attributeValue(new QName("xbl_inited"));
		if ("true".equalsIgnoreCase(xblInited))
			return;

		// Read without a namespace, so only a no-namespace component attribute is found here.
		String componentName = bElement.attributeValue(new QName("component"));

		// 过滤掉xforms元素
		if ((componentName == null || componentName.equals(""))
				&& bElement.getNamespace().equals(XMLConstant.XFORMS_NS)) {
			// For XForms elements without such an attribute, the lowercased qualified name is used
			// instead, e.g. XFORMS_NS input gives "xforms:input". The five names listed are
			// dropped together with their whole subtree.
			componentName = bElement.getQualifiedName().toLowerCase();
			if (componentName.equals("xforms:column") || componentName.equals("xforms:model")
					|| componentName.equals("xforms:script") || componentName.equals("xforms:action")
					|| componentName.equals("xforms:itemset")) {
				return;
			}
		}

		if (componentName != null && !componentName.equals("")) {
			String id = bElement.attributeValue(new QName("id"));
			if (id == null || id.equals("")) {
				// An element with no id gets a random UUID with its dashes removed, written back
				// so the tree's id matches the element.
				id = UUID.randomUUID().toString().replaceAll("-", "");
				// 添加id
				bElement.addAttribute(new QName("id"), id);
			}
			// Joins id and name with ":::" so getElementIDTree can split them apart again.
			AObject xblElemet = new AObject(id + ":::" + componentName);
			list.add(xblElemet);
			// Component descendants nest under this node. Elements without a component pass the
			// current list down, so their component descendants attach to the nearest component
			// ancestor.
			list = xblElemet.children;
		}
		List<Element> elements = bElement.elements();
		for (Element element : elements) {
			queryBoundElementIDs(element, list);
		}
	}

	/**
	 * 获取Element树
	 * 
	 * @param list
	 * @return
	 */
	private String getElementIDTree(List list) {
		// Builds the JavaScript array contents recursively, adding a children key only when the
		// list is non-empty and commas only between siblings. For example, a with child b gives
		// {id:'a', name:'x', children:[{id:'b', name:'y'}]}.
		String tree = "";
		for (int i = 0; i < list.size(); i++) {
			AObject element = (AObject) list.get(i);
			String[] strs = element.id.split(":::");
			tree += "{id:'" + strs[0] + "', name:'" + strs[1] + "'";
			List children = element.children;
			if (children != null && children.size() > 0) {
				tree += ", children:[";
				tree += getElementIDTree(children);
				tree += "]";
			}
			tree += "}";
			if (list.size() != i + 1) {
				tree += ",";
			}
		}
		return tree;
	}

	/**
	 * Node of the component tree: id holds "id:::name" and children holds nested AObject nodes.
	 */
	public class AObject {
		public String id;
		public List children;

		public AObject(String id) {
			this.id = id;
			this.children = new ArrayList();
		}
	}

	/**
	 * 删除临时属性
	 * 
	 * @param element
	 */
	private void deleteTempAttri(Element element) {
		// Walks the whole subtree and removes both owner marker attributes from every element; a
		// null root does nothing.
		if (element == null)
			return;
		Attribute attr = element.attribute("__owner__document__");
		if (attr != null)
			element.remove(attr);
		attr = element.attribute("__owner__binding__");
		if (attr != null)
			element.remove(attr);
		List<Element> childeElements = element.elements();
		for (Element child : childeElements) {
			deleteTempAttri(child);
		}
	}

	/**
	 * A link for a src style is added only the first time its resolved source appears in srcs
	 * across all containers, and one whose getRealSrc is null is dropped. Inline styles are added
	 * every time.
	 */
	private void addXBLStyles(Set<String> srcs, List<Element> elements, XblElement container) throws XBLException {
		for (StyleElement sti : (List<StyleElement>) container.getStyleList()) {
			if (sti.getSrc() != null && !"".equals(sti.getSrc().trim())) {
				String src = sti.getRealSrc();
				if (src != null && !srcs.contains(src)) {
					srcs.add(src);
					Element link = DocumentHelper.createElement(new QName("link", XMLConstant.XHTML_NS));
					link.addAttribute("rel", "stylesheet");
					link.addAttribute("type", "text/css");
					link.addAttribute("href", src);
					elements.add(link);
				}
			} else {
				Element sElement = DocumentHelper.createElement(new QName("style", XMLConstant.XHTML_NS));
				sElement.addAttribute("rel", "stylesheet");
				sElement.addAttribute("type", "text/css");
				sElement.addText(sti.getText());
				elements.add(sElement);
			}
		}
	}

	/**
	 * A src is resolved against the script's own document URL and added only once across
	 * containers through urlSet. An inline script carries its trimmed text as CDATA.
	 */
	private void addXBLScripts(Set<String> urlSet, List<Element> elements, XblElement container) throws XBLException {
		List<ScriptElement> sis = container.getScriptList();
		if (sis.size() == 0)
			return;
		Element script;
		for (ScriptElement si : sis) {
			String url = si.getSrc();
			if (url != null) {
				url = URLConvert.convertorToReal(si.getDocument().getDocumentURL(), url);
				if (!urlSet.contains(url)) {
					urlSet.add(url);
					script = DocumentHelper.createElement(XMLConstant.XHTML_SCRIPT);
					elements.add(script);
					script.addAttribute("language", "javascript");
					script.addAttribute("src", url);
				}
			} else {
				script = DocumentHelper.createElement(XMLConstant.XHTML_SCRIPT);
				elements.add(script);
				script.addAttribute("language", "javascript");
				script.addCDATA(si.getTextTrim());
			}
		}
	}

	private void parser(Element element, Map<String, Object> context) throws XBLException {
		// The container comes from the element's owner-document marker if it has one, otherwise
		// the page document itself.
		XBLContainer container = XBLEngineUtil.getXBLContainer(doc, element, context);
		BindingElement be = (BindingElement) container.findMatchedBinding(element, context);
		if (be != null) {
			if (this.usedBindings.contains(be) == false)
				this.usedBindings.add(be);
			// With order "inner", children are expanded before the binding runs on their parent.
			// Otherwise the binding runs first and the walk continues into the elements the
			// template returned, skipping any non-Element items.
			if ("inner".equals(be.getOrder())) {
				for (Object child : element.elements()) {
					parser((Element) child, context);
				}
				parserBinding(element, context, be);
			} else {
				List<Element> children = parserBinding(element, context, be);
				for (Object child : children) {
					if (child instanceof Element)
						parser((Element) child, context);
				}
			}
		} else {
			// No binding matched, so only the children are searched.
			for (Object child : element.elements()) {
				parser((Element) child, context);
			}
		}
	}

	private List<Element> parserBinding(Element element, Map<String, Object> context, BindingElement be) throws XBLException {
		// Marks the element with the binding URL as component (in the XHTML namespace for XForms
		// elements) and adds both the style selector name and the binding id to its class, before
		// the template runs.
		be.initialize();
		QName qn = null;
		// xforms元素的component属性使用xhtml命名空间
		if (element.getNamespace().equals(XMLConstant.XFORMS_NS))
			qn = new QName("component", XMLConstant.XHTML_NS);
		else
			qn = new QName("component");
		element.addAttribute(qn, be.getURL());
		XBLEngineUtil.addClassAttribute(element, be.getStyleSelectorName());
		// 将binding的id也加入class
		XBLEngineUtil.addClassAttribute(element, be.getId());
		List<Element> children = templateEngine.exeucte(element, be, context);

		// Only a kept bound element gets handlers and contributes JS classes. Each handler event e
		// sets on+e, e.g. click gives onclick="this.xblObject.__clickHandler__(event)".
		if (be.getDeleteBound() == false) {
			HandlersElement hs = be.getHandlers();
			if (hs != null) {
				for (HandlerElement h : (List<HandlerElement>) hs.getHandlerList()) {
					StringBuffer sb = new StringBuffer();
					sb.append("this.xblObject.__");
					sb.append(h.getEvent());
					sb.append("Handler__(event)");
					element.addAttribute("on" + h.getEvent(), sb.toString());
				}
			}
			// 将该binding及从属的子binding所使用到的JS类加入到集合中。
			BindingElement.getAllJSComponent(be, this.usedJSComponents);
		}

		// part 部分使用惰性加载
		try {
			// Each xforms:part below the element that is not yet lazy is marked lazy, and its id
			// is collected in document order into xforms:depend on the bound element, e.g. parts
			// p1 and p2 give depend="p1,p2".
			List<Element> lazyParts = element.selectNodes(".//xforms:part[not(@xforms:lazy = 'true')]");
			if (lazyParts.size() > 0) {
				String depend = "";
				for (int index = 0; index < lazyParts.size(); index++) {
					Element part = lazyParts.get(index);
					Attribute a = part.attribute("lazy");
					if (a == null)
						part.addAttribute("xforms:lazy", "true");// 惰性加载
					else
						a.setValue("true");// 惰性加载
					String id = part.attribute("id").getValue();
					if (index == 0)
						depend = id;
					else
						depend += "," + id;
				}
				element.addAttribute("xforms:depend", depend);
			}
		} catch (Exception e) {

		}

		// The template's output; parser recurses into it when the order is not inner.
		return children;
	}

	private void parserBindingStyle(BindingElement be, StringBuffer sb) throws XBLException {
		ResourcesElement ri = be.getResources();
		if (ri != null) {
			for (StyleElement si : (List<StyleElement>) ri.getStyleList()) {
				CSSRuleListImpl stys = (CSSRuleListImpl) si.getCSSRuleList();
				int sc = stys.getLength();
				for (int j = 0; j < sc; j++) {
					CSSStyleRuleImpl ruleInner = (CSSStyleRuleImpl) stys.item(j);
					SelectorList selectorList = ruleInner.getSelectors();
					int n = selectorList.getLength();
					for (int y = 0; y < n; y++) {
						Selector selector = selectorList.item(y);
						if (y > 0)
							sb.append(",");
						String sval = selector.toString().trim();
						sb.append("." + be.getStyleSelectorName());
						sb.append(" ");
						if (sval.startsWith("*"))
							sb.append(sval.substring(1));
						else
							sb.append(sval);
					}
					sb.append(ruleInner.getStyle().getCssText());
				}
			}
		}

	}

}
