/*
 * Serves as the host XML document for XBL bindings. initialize() declares the XBL and XHTML
 * namespaces on the root and fills inlineBinding from every xbl element in the tree. It then
 * loads, initializes and stores each XBL document named by an "xbl" processing instruction.
 * Lookups go through getBindingById: ids containing "#" are loaded by URL, and other ids search
 * local bindings and then imported ones. The CSS path is separate: loadStyle and addCSSRuleList
 * fill ruleList, and findMatchBindingWithCss tries inline style, then the owner binding's styles,
 * then that list. setDocumentURL must be called before initialize, because relative hrefs and "#"
 * ids resolve against it.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLBinding;
import com.callavel.xbl.XBLContainer;
import com.callavel.xbl.XBLResources;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.XMLDocument;
import com.callavel.xbl.runtime.CSSSelectorEngine;
import com.callavel.xbl.runtime.URLConvert;
import com.callavel.xbl.runtime.XBLEngineUtil;
import com.callavel.xbl.runtime.XBLException;
import com.callavel.xbl.runtime.XBLLoader;
import com.steadystate.css.dom.CSSRuleListImpl;
import com.steadystate.css.dom.CSSStyleRuleImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentFactory;
import org.dom4j.DocumentType;
import org.dom4j.Element;
import org.dom4j.ProcessingInstruction;
import org.dom4j.QName;
import org.dom4j.tree.DefaultDocument;
import org.w3c.dom.css.CSSRuleList;

public class DefaultXMLDocument extends DefaultDocument implements XMLDocument, XBLContainer {

	private static final long serialVersionUID = 3575260723183109904L;

	/**
	 * Base URL for resolving import hrefs in loadImportBinding and "#" ids in getBindingById; it
	 * stays null until setDocumentURL is called.
	 */
	private String documentURL = null;

	/**
	 * Bindings declared in this document's own xbl elements, keyed by binding id; when two
	 * bindings share an id, the one loaded last replaces the earlier. Every constructor creates
	 * it.
	 */
	private HashMap<String, BindingElement> inlineBinding = null;
	
	/**
	 * Imported XBL documents, each already initialized before it is added. A HashSet keeps no
	 * defined order, so when two imports declare the same id, which one getBindingById finds is
	 * not fixed.
	 */
	private Set<DefaultXBLDocument> importXBLDocument = new HashSet<DefaultXBLDocument>();

	private DocumentFactory nativeFac = DocumentFactory.getInstance();
	
	/**
	 * Document-wide CSS rules that have passed filterXBLBindingRule; appended to by addCSSRuleList
	 * and never cleared.
	 */
	private CSSRuleListImpl ruleList = new CSSRuleListImpl();

	public DefaultXMLDocument() {
		super();
		this.setDocumentFactory(nativeFac);
		inlineBinding = new HashMap<String, BindingElement>();
	}

	public DefaultXMLDocument(String name) {
		super(name);
		this.setDocumentFactory(nativeFac);
		inlineBinding = new HashMap<String, BindingElement>();
	}

	public DefaultXMLDocument(XblElement rootElement) {
		super(rootElement);
		this.setDocumentFactory(nativeFac);
		inlineBinding = new HashMap<String, BindingElement>();
	}

	public DefaultXMLDocument(DocumentType docType) {
		super(docType);
		this.setDocumentFactory(nativeFac);
		inlineBinding = new HashMap<String, BindingElement>();
	}

	public DefaultXMLDocument(XblElement rootElement, DocumentType docType) {
		super(rootElement, docType);
		this.setDocumentFactory(nativeFac);
		inlineBinding = new HashMap<String, BindingElement>();
	}

	public DefaultXMLDocument(String name, XblElement rootElement, DocumentType docType) {
		super(name, rootElement, docType);
		this.setDocumentFactory(nativeFac);
		inlineBinding = new HashMap<String, BindingElement>();
	}

	public DefaultXMLDocument getDocument() {
		return this;
	}

	public DefaultXMLElement getRootElement() {
		return (DefaultXMLElement) super.getRootElement();
	}

	/**
	 * An XBL_XBL name yields an XblElement so that loadInlineBinding can later cast the nodes it
	 * finds to XblElement; any other name yields a DefaultXMLElement. The new element is attached
	 * to this document before it is returned.
	 */
	public DefaultXMLElement addElement(QName qname) {
		if (qname.equals(XMLConstant.XBL_XBL)) {
			XblElement element = new XblElement();
			this.add(element);
			return element;
		}
		DefaultXMLElement element = new DefaultXMLElement(qname);
		this.add(element);
		return element;
	}
	
	/**
	 * 找到element匹配的binding运行指定的方法
	 * 
	 */
	public XBLBinding findMatchedBinding(Element element, Map<String, Object> styleContext) throws XBLException {
		// Only the component attribute is consulted. The result is null when the element has no
		// such attribute, and an exception when the attribute names no known binding.
		XBLBinding binding = findMatchBindingWithComponent(element);

		return binding;
	}

	/**
	 * 从元素上的component属性中查找
	 * @param element 
	 * @return
	 * @throws XBLException
	 */
	protected XBLBinding findMatchBindingWithComponent(Element element) throws XBLException {
		// getBindingById already throws CALLAVEL000043 for an unknown id, so a component attribute
		// that is present but unresolvable ends in that error either way.
		XBLBinding binding = null;
		String bindingId = XBLEngineUtil.getComponentAttribute(element);
		if (bindingId != null) {
			binding = getBindingById(bindingId);
			if (binding != null) {
				return binding;
			} else {
				throw XBLException.create("CALLAVEL000043", bindingId);
			}
		}
		return null;
	}
	
	/**
	 * 根据match中的style规则查找
	 * @param element 
	 * @return
	 * @throws XBLException
	 */
	protected XBLBinding findMatchBindingWithElement(Element element) throws XBLException {
		// Scans getAllVisibleBindings in order, local bindings before imported ones, and returns
		// the first whose element selector matches. Bindings with no selector are skipped. An
		// IOException from the selector engine becomes CALLAVEL000044.
		try {
			Iterator iter = getAllVisibleBindings().iterator();
			while (iter.hasNext()) {
				XBLBinding xBLBinding = (XBLBinding) iter.next();
				String selector = xBLBinding.getElement();
				if (selector != null && CSSSelectorEngine.selecorMatchesEle(selector, element)) {
					return xBLBinding;
				}
			}
		} catch (IOException e) {
			throw XBLException.create(e, "CALLAVEL000044");
		}
		return null;
	}

	/**
	 * 获取元素在当前document中的有效规则
	 * 
	 * @param element
	 * @return
	 */
	protected CSSRuleListImpl getStyleInDocument(Element element) {
		// The element is not consulted; every element sees the same document-wide ruleList.
		return ruleList;
	}
	
	/**
	 * Precedence is the element's own style attribute, then style elements of the binding that
	 * owns the element, then the document's rules; the first non-null result wins.
	 */
	protected XBLBinding findMatchBindingWithCss(Element element, Map<String, Object> styleContext) throws XBLException {
		
		XBLBinding binding = findMatchBindingWithCssInElement(element);
		if (binding == null) {
			binding = findMatchBindingWithCssInBindingDefine(element, styleContext);
		}
		if (binding == null) {
			binding = findMatchBindingWithCssInDocument(element);
		}
		return binding;
	}
	
	/**
	 * 获取元素内联style中的有效规则
	 * 
	 * @param element
	 * @return
	 */
	protected XBLBinding findMatchBindingWithCssInElement(Element element) throws XBLException {
		// Example: style="color:red; -xbl-binding: url(a.xml#b)" splits into two declarations. The
		// second, after its first ":", is "url(a.xml#b)", giving start 4 and end 11, so "a.xml#b"
		// goes to the loader as is, not resolved against documentURL. A declaration with no
		// closing parenthesis has end -1 and is skipped. Later declarations are tried only if
		// earlier ones find nothing.
		XBLBinding result = null;
		String styleText = element.attributeValue("style");
		if (styleText != null) {
			String[] style = styleText.split(";");
			for (int i = 0; i < style.length; i++) {
				String s = style[i].trim();
				if (s.startsWith("-xbl-binding")) {
					String bindingUrl = s.substring(s.indexOf(":") + 1)
							.trim();
					int start = bindingUrl.indexOf("(") + 1;
					int end = bindingUrl.lastIndexOf(")");
					if (end < start) {
						continue;
					}
					String bindingId = bindingUrl.substring(start, end);
					XBLLoader loader = XBLLoader.getInstance();
					result = loader.getBinding(bindingId);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 从binding中style属性中定义的规则中查找
	 * @param element
	 * @param styleContext
	 * @return
	 * @throws XBLException
	 */
	protected XBLBinding findMatchBindingWithCssInBindingDefine(Element element, Map<String, Object> styleContext) throws XBLException {
		// The owner binding comes from XBLEngineUtil using styleContext. Its style elements are
		// tried in list order, and the first rule list that yields a binding wins. The result is
		// null when there is no owner or the owner has no resources.
		XBLBinding result = null;
		XBLBinding binding = XBLEngineUtil.getOwnerBinding(element, styleContext);
		if (binding != null) {
			XBLResources rs = binding.getResources();
			if (rs != null) {
				List styleElementList = rs.getStyleList();
				for (int k = 0; k < styleElementList.size(); k++) {
					CSSRuleList rl = ((StyleElement)styleElementList.get(k)).getCSSRuleList();
					result = XBLEngineUtil.getXBLBinding(element, rl);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取元素在当前document中的有效规则
	 * 
	 * @param element
	 * @return
	 */
	protected XBLBinding findMatchBindingWithCssInDocument(Element element) throws XBLException {
		XBLBinding result = null; 
		CSSRuleList rl = getStyleInDocument(element);
		result = XBLEngineUtil.getXBLBinding(element, rl);
		return result;
	}
	
	/**
	 * Removes every top-level processing instruction with this name through the iterator of the
	 * content list. It returns true even when nothing matched.
	 */
	public boolean removeProcessingInstruction(String piName) {
		List list = this.contentList();
		for (Iterator it = list.iterator(); it.hasNext(); ) {
			Object o = it.next();
			if (o instanceof ProcessingInstruction) {
				ProcessingInstruction pi = (ProcessingInstruction) o;
				if (piName.equals(pi.getName())) {
					it.remove();
				}
			}
		}
		return true;
	}


	/**
	 * Returns a new list with this document's bindings first, then each import's own inline
	 * bindings. Bindings that imports pull in from further imports are not included, and equal ids
	 * from different documents both appear.
	 */
	public Collection getAllVisibleBindings() {
		Collection binds = new ArrayList();
		binds.addAll(inlineBinding.values());
		for (Iterator iterator = importXBLDocument.iterator(); iterator.hasNext();) {
			DefaultXBLDocument xBLDocument = (DefaultXBLDocument) iterator.next();
			binds.addAll(xBLDocument.getInlineBindings());
		}
		return binds;
	}
	
	/**
	 * Returns the map's values view, so bindings added to the map later show through it.
	 */
	public Collection getInlineBindings() {
		return inlineBinding.values();
	}

	/**
	 * The url goes to the loader unchanged; unlike getBindingById it is not resolved against
	 * documentURL.
	 */
	public XBLBinding getBindingByURL(String url) throws XBLException {
		XBLLoader loader = XBLLoader.getInstance();
		return loader.getBinding(url);
	}

	public XBLBinding getBindingById(String id) throws XBLException {
		if (id == null) {
			return null;
		}
		XBLBinding result = null;
		// An id containing "#" is resolved against this document's URL and loaded; otherwise local
		// inline bindings are searched first, then imported documents. An unknown id throws
		// CALLAVEL000043; only a null id returns null.
		if (id.contains("#")) {
			result = XBLLoader.getInstance().getBinding(URLConvert.convertorToReal(getDocumentURL(), id));
		} else {
			result = getInlineBindingById(id);
			if (result == null) {
				// The first import in the set's iteration order that holds the id wins.
				for (Iterator iterator = importXBLDocument.iterator(); iterator.hasNext();) {
					DefaultXBLDocument xBLDocument = (DefaultXBLDocument) iterator.next();
					result = xBLDocument.getInlineBindingById(id);
					if (result != null) {
						break;
					}
				}
			}
		}
		if (result != null) {
			return result;
		} else {
			throw XBLException.create("CALLAVEL000043", id);
		}
	}

	/**
	 * Searches only this document's own bindings; the result is null when the id is absent.
	 */
	public XBLBinding getInlineBindingById(String id) {
		return inlineBinding.get(id);
	}

	/**
	 * 加载xml文档
	 */
	public void initialize() throws XBLException {
		DefaultXMLElement root = getRootElement();
		root.add(XMLConstant.XBL_NS);
		root.add(XMLConstant.XHTML_NS);
		loadInlineBinding();
		loadImportBinding();
	}

	protected void loadStyle() throws XBLException {
		// Each style body and each linked .css file adds its rules in document order. An
		// IOException stops with CALLAVEL000045, and rules added before it stay in ruleList.
		List es = this.getRootElement().selectNodes("//xhtml:style");
		if (es != null) {
			for (Iterator it = es.iterator(); it.hasNext();) {
				Element e = (Element) it.next();
				try {
					addCSSRuleList(CSSSelectorEngine.getCSSRuleList(e.getText()));
				} catch (IOException ex) {
					throw XBLException.create(ex, "CALLAVEL000045");
				}
			}
		}
		
		es = this.getRootElement().selectNodes("//xhtml:link");
		if (es != null) {
			for (Iterator it = es.iterator(); it.hasNext();) {
				Element e = (Element) it.next();
				String href = e.attributeValue("href");
				// The check is case-insensitive on the trimmed href, so "Theme.CSS" qualifies but
				// "a.css?v=1" does not. The href passed to convertorToURL is the original,
				// untrimmed value.
				if ( href != null && href.trim().toLowerCase().endsWith(".css")) {
					try {
						addCSSRuleList(CSSSelectorEngine.getCSSRuleList(URLConvert.convertorToURL(href)));
					} catch (IOException ex) {
						throw XBLException.create(ex, "CALLAVEL000045");
					}
				}
			}
		}
		
	}
	
	/**
	 * The incoming list is first reduced by filterXBLBindingRule. Each remaining item is cast to
	 * CSSStyleRuleImpl and appended, with no duplicate check, so adding the same sheet twice
	 * doubles its rules.
	 */
	public void addCSSRuleList(CSSRuleList rl) {
	    rl=CSSSelectorEngine.filterXBLBindingRule(rl);
	    
		for(int i=0, len=rl.getLength(); i<len; i++) {
		    this.ruleList.add((CSSStyleRuleImpl)rl.item(i));
		}
	}


	/**
	 * Binds a private prefix to the XBL namespace URI on the root so the XPath finds xbl elements
	 * anywhere in the tree, whatever prefix the source uses. The cast relies on those nodes having
	 * been created as XblElement. Each binding is stored under its id, and a later binding with
	 * the same id replaces an earlier one.
	 */
	private void loadInlineBinding() {
		DefaultXMLElement root = getRootElement();
		
		root.addNamespace("xblcompliexblns", "http://www.w3.org/ns/xbl");
		
		List<XblElement> xbls = (List<XblElement>) (List) root.selectNodes("//xblcompliexblns:xbl");
		for (XblElement element : xbls) {
			List<BindingElement> bindings = element.getBindingList();
			if (bindings != null) {
				for (BindingElement binding : bindings) {
					inlineBinding.put(binding.getId(), binding);
				}
			}
		}
	}

	/**
	 * Example: <?xbl href="widgets.xml"?> is resolved against documentURL, loaded, initialized and
	 * stored. A missing or empty href is skipped, and so is a null load result. An exception from
	 * load or initialize propagates, and imports stored before it stay in the set.
	 */
	private void loadImportBinding() throws XBLException {
		XBLLoader loader = XBLLoader.getInstance();
		List processingList = processingInstructions("xbl");
		if (processingList == null || processingList.isEmpty()) {
			return;
		}
		for (Iterator iterator = processingList.iterator(); iterator.hasNext();) {
			ProcessingInstruction processing = (ProcessingInstruction) iterator.next();
			String href = processing.getValue("href");
			if (href != null && !href.equals("")) { // 默认按照xbl文档处理
				String url = URLConvert.convertorToReal(this.getDocumentURL(), href);
				DefaultXBLDocument doc = loader.load(url);
				if (doc != null) {
					doc.initialize();
					importXBLDocument.add(doc);
				}
			}
		}
		
	}

	public String getDocumentURL() {
		return documentURL;
	}

	/**
	 * Must be called before initialize for relative import hrefs to resolve.
	 */
	public void setDocumentURL(String documentURL) {
		this.documentURL = documentURL;
	}
}
