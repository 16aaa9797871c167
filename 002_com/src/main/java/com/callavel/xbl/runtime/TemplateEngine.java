/*
 * Expands a bound element by running its binding's template and splicing the result into the live
 * DOM. exeucte runs under a class-wide lock and picks a compute method by template type: xbl, xslt
 * or java, while xpl always throws and any other type falls back to xbl. It then localizes the
 * result with LanguageEngine. Next it either replaces the bound element with the result's element
 * and text children, or refills the bound element in place and copies attributes in the XBL
 * namespace. The xbl path clones the template and processes xbl:attr, xbl:div and xbl:inherited
 * recursively up the extends chain, then replaces xbl:content markers with the bound element's
 * children. Every compute path that returns an element ends in initElements, which tags the tree
 * with its owner document and binding and rewrites relative img src values.
 */
package com.callavel.xbl.runtime;

import com.callavel.classloader.Model;
import com.callavel.classloader.ModelLoader;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.resources.ExpirationMap;
import com.callavel.ui.xml.TransformerUtils;
import com.callavel.xbl.JavaTemplate;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.dom.BindingElement;
import com.callavel.xbl.dom.TemplateElement;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.Text;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

/**
 * 按绑定的模板类型（xbl、xslt、java、xpl）执行模板，并把结果放入realtimeDocument
 */
public class TemplateEngine {
	private static final ExpirationMap lastModifiedMap = new ExpirationMap(1000);
	static Logger logger = Logger
	.getLogger(TemplateEngine.class);
	// 解析xsl的xslt模板文件
	private static Document xsltTemplate = null;
	private static String xsltConstant = "";
	static {
		// Identity stylesheet that copies every attribute and node, with a client parameter
		// defaulting to the string 'false'. Template content is prepended to its root, so template
		// rules with a more specific match win over the identity copy for the nodes they match.
		xsltConstant = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<xsl-custom:stylesheet version=\"2.0\" xmlns:xsl-custom=\"http://www.w3.org/1999/XSL/Transform\" >"
				+ "<xsl-custom:param name=\"client\" select=\"'false'\"/>"
			+ "<xsl-custom:template match=\"@*|node()\">"
			+ "<xsl-custom:copy>"
			+ "<xsl-custom:apply-templates select=\"@*|node()\"/>"
			+ "</xsl-custom:copy>" + "</xsl-custom:template>"
			+ "</xsl-custom:stylesheet>";
	}

	public TemplateEngine() {
	}

	/**
	 * 关键方法,执行realtimeDocument的模版将结果展现到realtimeDocument中,
	 * 
	 * @return 有模板时返回模板执行结果的子元素,否则返回realtimeDocument的子元素
	 */
	public List exeucte(Element realtimeDocument,
			BindingElement bindingElement, Map<String, Object> context) throws XBLException {
		// The class lock serializes every expansion, which also guards the lazy parse of
		// xsltTemplate.
		synchronized (TemplateEngine.class) {
			Element result = null;
			if (bindingElement.getTemplate() != null) {
				String templateType = bindingElement.getTemplate()
						.getTemplateType();
				// 判断模版类型
				if ("xpl".equals(templateType)) {
					result = computeXPLTemplate(realtimeDocument, bindingElement, context);
				} else if ("xslt".equals(templateType)) {
					result = computeXSLTTemplate(realtimeDocument,
							bindingElement, context);
				} else if ("xbl".equals(templateType)) {
					result = computeXBLTemplate(realtimeDocument, bindingElement, context);
				} else if ("java".equals(templateType)) {
					result = computeJavaTemplate(realtimeDocument, bindingElement, context);
				} else {
					// A missing or unrecognized template type is handled as xbl.
					result = computeXBLTemplate(realtimeDocument, bindingElement, context);
				}
				
				// A null result, for example from a Java template whose execute returns null, is
				// reported as CALLAVEL000049.
				if(result == null)
					throw XBLException.create("CALLAVEL000049", bindingElement.getURL());

				// The context must hold an XBLContext under XBL_CONTEXT; if it is absent, the get
				// call on the null cast throws a NullPointerException.
				String language = (String)((XBLContext)context.get(XBLContext.XBL_CONTEXT)).get(XBLContext.LANGUAGE);
			
				// Localization runs on the result before its nodes are moved into the live tree,
				// using the properties file found from the binding document's URL and the
				// language.
				LanguageEngine.execute(result, LanguageEngine.getComponentPropertiesFile(bindingElement.getDocument().getDocumentURL(),language));

				// With deleteBound the bound element disappears: its parent receives the result's
				// element and text children at the bound element's old position. For example, [a,
				// bound, b] becomes [a, r1, r2, b]. Comments and other node types are dropped.
				if (bindingElement.getDeleteBound()) {
					Element parent = realtimeDocument.getParent();
					// The index is taken before inserting, and the bound element is later removed
					// by reference, so the shift caused by the insertion does not matter.
					int index = parent.indexOf(realtimeDocument);
					List list = new ArrayList();
					for (Object object : result.content()) {
						if (object instanceof Element || object instanceof Text)
							list.add(object);
					}
					parent.content().addAll(index, list);
					parent.remove(realtimeDocument);
				} else {
					// In place, the bound element keeps its own attributes, but its children are
					// replaced by only the element and text children of the result.
					realtimeDocument.clearContent();
					for (Object object : result.content()) {
						if (object instanceof Element || object instanceof Text)
							realtimeDocument.content().add(object);
					}
					// 添加属性
					List<Attribute> attrs = result.attributes();
					for (Attribute attr : attrs) {
						// Only XBL-namespace attributes of the result are copied, and they are
						// written without a namespace, under their local name.
						if (attr.getNamespaceURI().equals(
								"http://www.w3.org/ns/xbl")) {
							// 放入realtimeDocument
							String name = attr.getName();
							String value = attr.getValue();
							// class values are joined with the template value first. For example,
							// template 'btn' with original 'big' gives 'btn big'.
							if("class".equals(name)){
								// 追加原来的class
								String origin = realtimeDocument.attributeValue(new QName(name));
								if(origin != null)
									value += " " + origin;
							}
							realtimeDocument.addAttribute(new QName(name),
									value);
						}
					}
				}
				// Callers get the result's child elements, not the result itself; without a
				// template they get the bound element's current children unchanged.
				return result.elements();
			}else 
				return realtimeDocument.elements();
		}
	}

	public static void main(String args[]){
		Element root = DocumentHelper.createElement("root");
		root.addAttribute("a", "b");
		root.clearContent();
		System.out.println(root.asXML());
	}

	/**
	 * Returns null when the binding has no template, which exeucte reports as CALLAVEL000049.
	 */
	private Element computeJavaTemplate(Element realtimeDocument, BindingElement bindingElement, Map<String,Object> context) throws XBLException{
		JavaTemplate jt = buildJavaTemplateClass(bindingElement);
		if(jt != null){
			// The Java template builds its result element from the live element and the
			// XBLContext; that result then goes through the same initElements pass as the other
			// types.
			Element result = jt.execute(realtimeDocument, (XBLContext)context.get(XBLContext.XBL_CONTEXT));
			initElements(result, bindingElement, context);
			return result;
		}else 
			return null;
	}
	
	/**
	 * Returns null only when the binding has no template; otherwise it returns a new instance or
	 * throws.
	 */
	private JavaTemplate buildJavaTemplateClass( BindingElement bindingElement) throws XBLException{
		TemplateElement template = bindingElement.getTemplate();
		JavaTemplate javaTemplate = null;
		if(template != null){
			// The class named by src is loaded from the template's source path and needs an
			// accessible no-argument constructor. Every load or instantiation failure becomes
			// CALLAVEL000051.
			Model mc = ModelLoader.load(template.getSourcePath());
			try {
				Class modelClass = mc.getModelClass(template.getSrc());
				javaTemplate = (JavaTemplate)modelClass.newInstance();
			} catch (ClassNotFoundException e) {
				throw XBLException.create(e, "CALLAVEL000051", bindingElement.getURL());
			} catch (IOException e) {
				throw XBLException.create(e, "CALLAVEL000051", bindingElement.getURL());
			} catch (InstantiationException e) {
				throw XBLException.create(e, "CALLAVEL000051", bindingElement.getURL());
			} catch (IllegalAccessException e) {
				throw XBLException.create(e, "CALLAVEL000051", bindingElement.getURL());
			}
		} 
		return javaTemplate;
	}
	
	/**
	 * 在xbl模版的副本上执行继承过程,并将realtimeDocument的内容链接到xbl:content元素上
	 * 
	 * @param realtimeDocument
	 *            元素所代表的脚本控件实例
	 * @param bindingElement
	 *            模板所属的绑定
	 * @return 执行绑定之后在clone出来的模板上生成的结果
	 * @throws XBLException 
	 */
	private Element computeXBLTemplate(Element realtimeDocument,
			BindingElement bindingElement, Map<String, Object> context) throws XBLException {
		// clone一份
		TemplateElement templateElement = bindingElement.getTemplate().clone();
		// The clone keeps the binding's own template unchanged. top=true leaves this level's
		// xbl:content markers in place so computeXBLContent can fill them afterwards.
		templateElement = computeXBLInherited(realtimeDocument, templateElement, bindingElement.getExtendsBinding(),true);
		templateElement = computeXBLContent(realtimeDocument, templateElement);
		initElements(templateElement, bindingElement, context);
		return templateElement;
	}

	/** 对xbl:inherited 的无边框处理 */
	private TemplateElement computeXBLInherited(Element realtimeDocument, TemplateElement templateElement, BindingElement extendsBinding, boolean top) throws XBLException {
		// Binds the XBL namespace to a fixed prefix on the template root before any processing.
		templateElement.add(new Namespace("xblcompilexblns",
				"http://www.w3.org/ns/xbl"));
		// 使模板上的div变成真的div
		templateElement.add(XMLConstant.XHTML_NS);
		
		// Each level resolves its own xbl:attr and xbl:div before its xbl:inherited markers are
		// replaced, so a parent's template is already processed when it is spliced in.
		templateElement = computeXBLAttr(realtimeDocument,templateElement);
		templateElement = computeXBLPseudo(realtimeDocument,templateElement);
		templateElement = computeXBLDiv(realtimeDocument,templateElement);
		
		if(extendsBinding != null){
			Element script = null ;
			if(extendsBinding.getTemplate() != null){
				TemplateElement extendsTemplate = extendsBinding.getTemplate();
				TemplateElement clone = extendsTemplate.clone();
				// A chain A extends B extends C resolves C first, then B, then A, each time on a
				// fresh clone with top=false.
				extendsTemplate = computeXBLInherited(realtimeDocument, clone, extendsBinding.getExtendsBinding(), false);
				script = extendsTemplate;
			}
			List list = templateElement.getXblInheritedElements();
			if( list != null && !list.isEmpty()){
				int size = list.size();
				for(int i=0 ;i <size ; i++){
					// 替换所有的xbl:inherited
					Element xblInherited = (Element)list.get(i);
					List parentList = xblInherited.getParent().content();
					int indexPos = parentList.indexOf(xblInherited);
					parentList.remove(indexPos);
					// Only the first xbl:inherited receives the parent template's content. Later
					// markers are replaced by their own children, and so is the first one when the
					// parent has no template or an empty one, so these children act as fallback
					// markup.
					if(i == 0 && script != null && !script.content().isEmpty()){
						// 第一个xbl:inherited,替换为模板
						parentList.addAll(indexPos, script.content());
					} else 
						// 其余的,替换为自身的内容
						parentList.addAll(indexPos, xblInherited.content());
				}
			} 
			// On inherited levels the xbl:content markers are unwrapped into their own children,
			// because only the outermost template binds the bound element's content. Levels
			// without an extends binding return earlier and keep their markers.
			if(!top){
				//内嵌模板还要的处理xbl:contents
				List contentsList = templateElement.getXblContentElements();
				if( contentsList != null && !contentsList.isEmpty()){
					for(Iterator it = contentsList.iterator() ; it.hasNext();){
						Element xblContents = (Element)it.next();
						List parentList = xblContents.getParent().content();
						int indexPos = parentList.indexOf(xblContents);
						parentList.remove(indexPos);
						parentList.addAll(indexPos, xblContents.content());
					}
				} 
			}
			return templateElement;
		}
		return templateElement;
	}

	/** 对xbl:content 的无边框处理 */
	private TemplateElement computeXBLContent(Element realtimeDocument, TemplateElement templateElement) throws XBLException {
		// Each xbl:content is replaced at its position by all of the bound element's children, or
		// by the children matched by the CSS selector in includes.
		List contentsList = templateElement.getXblContentElements();
		if( contentsList != null && !contentsList.isEmpty()){
			for(Iterator it = contentsList.iterator() ; it.hasNext();){
				Element xblContent = (Element)it.next();
				String includes = xblContent.attributeValue("includes");
				List content = realtimeDocument.content();
				if(includes != null){
					try {
						content = CSSSelectorEngine.selectMatchElementsInChildren(includes,
								realtimeDocument);
					} catch (IOException e) {
						e.printStackTrace();
						throw new XBLException(e.getMessage(),e);
					}
				}
					
				List parentList = xblContent.getParent().content();
				int indexPos = parentList.indexOf(xblContent);
				parentList.remove(indexPos);
				parentList.addAll(indexPos, content);
			}
		} 
		return templateElement;
	}
	
	/** 对xbl:attr的处理 */
	private TemplateElement computeXBLAttr(Element realtimeDocument, TemplateElement templateElement) {
		// xbl:attr holds space-separated entries that copy data from the bound element onto this
		// template element.
		List<Element> attrList = templateElement.getXblAttrElements();
		for(Element el : attrList){
			String attr = el.attributeValue(new QName("attr", XMLConstant.XBL_NS));

			String[] attrArray = attr.trim().split(" ");// 多个属性之间采用空格分隔

			for (int i = 0; i < attrArray.length; i++) {
				String alias = attrArray[i].trim();
				if (!alias.equals("")) {
					// Entries work as follows: 'label=title' copies title into label, a bare
					// 'title' copies title to title, 'xbl:text=href' makes href's value the
					// element's text, and 'href=xbl:text' puts the bound element's text into href.
					String[] aliasArray = alias.split("=");// alias="attrLocalName"
					if (aliasArray.length > 1) {
						if("xbl:text".equals(aliasArray[0])){
							// <a xbl:text="href">
							String value = realtimeDocument.attributeValue(aliasArray[1]);
							// A source attribute that is absent leaves the target attribute or
							// text untouched.
							if(value != null){
								el.clearContent();
								el.addText(value);
							}
						}else if("xbl:text".equals(aliasArray[1])){
							// <a href="xbl:text">
							String value = realtimeDocument.getText();
							if(value != null)
								el.addAttribute(aliasArray[0], value);
						} else if("xbl:lang".equals(aliasArray[1])){
							// UnsupportedOperationException is unchecked, so a single xbl:lang
							// entry aborts the whole expansion.
							throw new UnsupportedOperationException("Unsupport xbl:lang");
						}else {
							// alias=attrLocaName
							String value = realtimeDocument.attributeValue(aliasArray[1]);
							if(value != null)
								el.addAttribute(aliasArray[0], value);
						}
					} else { // attrLocalName
						String value = realtimeDocument.attributeValue(aliasArray[0]);
						if(value != null)
							el.addAttribute(aliasArray[0], value);
					}
				}
			}
		}
		return templateElement;
	}

	/** 对xbl:pseudo的处理(未实现) */
	private TemplateElement computeXBLPseudo(Element realtimeDocument, TemplateElement templateElement) {
		return templateElement;
	}

	/** 对xbl:div的处理 */
	private TemplateElement computeXBLDiv(Element realtimeDocument, TemplateElement templateElement){
		// Each xbl:div is replaced at the same position by an XHTML div carrying clones of its
		// attributes and its children. A title attribute is also copied as alt.
		List<Element> divList = templateElement.getXblDivElements();
		DocumentFactory df = DocumentFactory.getInstance();
		for(Element el : divList){
			List datas = el.getParent().content();
			int index = datas.indexOf(el);
			Element elDiv = df.createElement(new QName("div",XMLConstant.XHTML_NS));
			for(Iterator it =el.attributeIterator();it.hasNext();){
				Attribute attr = (Attribute)it.next();
				elDiv.add((Attribute)attr.clone());
			}
			
			if(el.attributeValue("title")!=null){
				elDiv.addAttribute("alt", el.attributeValue("title"));
			} 
			
			elDiv.content().addAll(el.content());
			// Removing by index and inserting at that same index keeps the element's place among
			// its siblings.
			datas.remove(index);
			datas.add(index,elDiv);
		}
		return templateElement;
	}
	
	/**
	 * xpl模版不被支持,总是抛出异常
	 * 
	 * @param realtimeDocument
	 *            元素所代表的脚本控件实例
	 * @param bindingElement
	 *            模板所属的绑定
	 * @throws XBLException 
	 */
	private Element computeXPLTemplate(Element realtimeDocument,
			BindingElement bindingElement, Map<String, Object> context) throws XBLException {
		throw  XBLException.create("CALLAVEL000050",bindingElement.getURL());
	}

	/**
	 * 将模板内容嵌入xsl样式表,并以realtimeDocument的副本为输入执行转换
	 * 
	 * @param realtimeDocument
	 *            元素所代表的脚本控件实例
	 * @param bindingElement
	 *            模板所属的绑定
	 * @return 转换结果的根元素
	 * @throws XBLException 
	 */
	private Element computeXSLTTemplate(Element realtimeDocument,
			BindingElement bindingElement, Map<String, Object> context) throws XBLException {
		// 初始化xsl模版
		if(xsltTemplate == null){
			// Runs at most once per class, inside the lock taken by exeucte.
			SAXReader sr = new SAXReader();
			try {
				xsltTemplate = sr.read(new StringReader(xsltConstant));
			} catch (DocumentException e) {
				throw XBLException.create(e,"CALLAVEL000052",bindingElement.getURL());
			}
		}
		// The per-call clone receives the template content, so the cached stylesheet stays a bare
		// identity transform.
		Document xsl = (Document)xsltTemplate.clone();
		xsl = embedBoundList(xsl, bindingElement);
		try {
			// The stylesheet declares version 2.0, so the Saxon factory is named explicitly. The
			// stylesheet is compiled again on every call.
			Templates te = TransformerUtils.getTemplates(new DocumentSource(xsl),"net.sf.saxon.TransformerFactoryImpl",new HashMap<String,String>(),null,null);
			Document source = DocumentFactory.getInstance().createDocument();
			// The input is a copy of the bound element in a new document, so the transformation
			// cannot change the live tree.
			source.add((Element)realtimeDocument.clone());
			DocumentSource src =new DocumentSource(source);
			DocumentResult result = new DocumentResult();
			Transformer tf = te.newTransformer();
			// The client value from the XBLContext replaces the stylesheet's 'false' default.
			tf.setParameter("client", ((XBLContext)context.get(XBLContext.XBL_CONTEXT)).get("client"));
			tf.transform(src, result);
			Element returnElement = result.getDocument().getRootElement();
			initElements(returnElement, bindingElement, context);
			return returnElement;
		} catch (Exception e) {
			throw XBLException.create(e,"CALLAVEL000052",bindingElement.getURL());
		}
	}

	/** 把模板的内容按原顺序复制到样式表根元素的最前面 */
	private Document embedBoundList(Document xsl, BindingElement bindingElement) {
		List nodes = xsl.getRootElement().content();
		TemplateElement template = bindingElement.getTemplate();
		if (template != null) {
			List templateContent = template.content();
			// Walking backwards and inserting each node at index 0 keeps the original order. For
			// example, [t1, t2] yields a root of [t1, t2, param, identity template]. The clones
			// leave the template unchanged.
			for (int i = templateContent.size() - 1; i >= 0; i--) {
				nodes.add(0, ((Node) templateContent.get(i)).clone());
			}
		}
		return xsl;
	}
    

	/**
	 * 为elements及其子元素设置所属文档和绑定,并把img的相对src转换为真实路径
	 * 
	 * @param elements
	 *            实时dom元素
	 * @param bindingElement
	 *            所属的绑定
	 * @throws XBLException 
	 */
	private static void initElements(Element elements,
			BindingElement bindingElement, Map<String, Object> context) throws XBLException {
		if (elements == null )
			return ;
		XBLEngineUtil.setOwnerDocument(elements, bindingElement.getDocument(), context);
		XBLEngineUtil.setOwnerBinding(elements, bindingElement, context);
		// 图片处理
		if("img".equals(elements.getName().toLowerCase())){
			Attribute urlpath = elements.attribute("src");
			if(urlpath != null)
				urlpath.setValue(URLConvert.convertorToReal(bindingElement.getDocument().getDocumentURL(), urlpath.getValue()));
		}
		// Recurses depth-first over child elements only; text nodes need no owner tagging.
		List list = elements.elements();
		if (list != null && !list.isEmpty())
			for (Iterator it = list.iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				initElements(element, bindingElement, context);
			}
	}

}
