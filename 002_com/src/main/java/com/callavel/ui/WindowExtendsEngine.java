/*
 * Builds a window from the window it extends, following extends attributes up the chain. doExecute
 * pushes the window's canonical path on classPathes, loads the parent through getParentWindow and
 * extends that parent first by recursion. customExtend then applies each child element's
 * xui:update-mode to the parent's tree and moves the result into the child, xupdateExtend runs the
 * child's xu:modifications, root attributes are merged and resource URLs are rewritten. The stack
 * lets getParentWindow reject a parent that is already being processed, and the returned list
 * holds the URLs of the window and each ancestor.
 */
package com.callavel.ui;

import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLConstants;
import com.callavel.ui.xml.XMLUtils;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.io.XMLContentHandler;
import com.callavel.xbl.runtime.URLConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WindowExtendsEngine {

	private static final String EXTENDS_ATTR = "extends";
	private static final String ID_ATTR = "id";
	private static final String X_ID_ATTR = "xid";
	private static final String UPDATE_MODE_ATTR = "update-mode";
	private static final String PARENT_ATTR = "parent";
	private static final String BEFORE_ATTR = "before";
	private static final String DELETE_MODE = "delete";
	private static final String REPLACE_MODE = "replace";
	private static final String MERGE_MODE = "merge";
	private static final String INSERT_MODE = "insert";
    private static final String INDEX_ATTR = "index";
    private static final String MERGE_AND_APPEND_MODE = "merge-and-append";
    private static final String MERGE_AND_REPLACE_MODE = "merge-and-replace";
    private static final String MERGE_AND_DELETE_MODE = "merge-and-delete";
    private static final String REPLACE_AND_APPEND_MODEL = "replace-and-append";
    private static final String REPLACE_AND_REPLACE_MODEL = "replace-and-replace";
    private static final String REPLACE_AND_DELETE_MODEL = "replace-and-delete";

	/**
	 * Matches overriding elements to parent elements through the id attribute.
	 */
	public static List<String> execute(DefaultXMLDocument document,
			String componentId, Stack<String> classPathes)
			throws UIException {
		return doExecute(document, componentId, classPathes, ID_ATTR);
	}
	
	/**
	 * Same as execute, but matches through the xid attribute.
	 */
	public static List<String> execute2(DefaultXMLDocument document,
            String componentId, Stack<String> classPathes)
            throws UIException {
        return doExecute(document, componentId, classPathes, X_ID_ATTR);
    }


	/**
	 * Synchronized on the class, so only one inheritance chain is resolved at a time. The result
	 * lists this window's URL first, then the parent's list, e.g. child, parent, grandparent.
	 */
	private static synchronized List<String> doExecute(DefaultXMLDocument document,String componentId, Stack<String> classPathes, String idAttr)
			throws UIException {

		List<String> resultURLSet = new java.util.ArrayList<String>();
		resultURLSet.add(document.getDocumentURL());

		if (classPathes == null) {
			classPathes = new Stack<String>();
		}
		String key;
		try {
			// The canonical path is the cycle key; it is pushed before the parent is looked up so
			// getParentWindow can see it, and popped once this level is done. Any failure
			// resolving the path is wrapped in a UIException.
			key = new File(ResourceManagerWrapper.instance().getRealPath(document.getDocumentURL())).getCanonicalPath();
			classPathes.push(key);
		} catch (Exception e) {	//不存在Document时产生的异常
		    throw new UIException(e.getMessage(), e);
		}

		// 根据extends属性初始化parent

		DefaultXMLDocument parentWindowDocument = getParentWindow(document,componentId, classPathes);
		if (parentWindowDocument != null) {
			// Recursion extends the parent in place first, so content inherited from the
			// grandparent is already in it before customExtend moves the parent's content into
			// this window.
			resultURLSet.addAll(doExecute(parentWindowDocument, componentId, classPathes, idAttr));

			// customExtend会清空当前窗口内容，需先取出当前窗口的xupdate内容
			Element modificationsElement = document.getRootElement().element(new QName("modifications", new Namespace("xu", "http://www.xmldb.org/xupdate")));

			// update-mode逻辑处理，使用parent窗口替换当前窗口
			customExtend(parentWindowDocument, document, key, idAttr);

			// xupdate处理
			xupdateExtend(document, modificationsElement);

			//处理窗口的属性
			processWindowAttr(document.getRootElement(), parentWindowDocument.getRootElement());

			//处理资源引用路径
			rewriteURL(document, document.getDocumentURL());
            // 补充父窗口中当前窗口没有的属性
            combinWindowAttr(document.getRootElement(), parentWindowDocument.getRootElement());
			
		}

		classPathes.pop();

		return resultURLSet;
	}
	
	/**
	 * Copies each parent root attribute the child lacks, matching by name and namespace; values
	 * already on the child are kept, and unlike processWindowAttr the extends attribute is not
	 * skipped.
	 */
	private static void combinWindowAttr(Element documentEle, Element parentEle) {
        for (Iterator iter = parentEle.attributeIterator(); iter.hasNext();) {
            Attribute parentAttr = (Attribute) iter.next();
            Attribute docAttr = documentEle.attribute(new QName(parentAttr.getName(),parentAttr.getNamespace()));
            if (docAttr==null) {
                documentEle.add((Attribute) parentAttr.clone());
            }
        }
	}

    /**
     * Copies missing parent root attributes except extends. For class, when the child already has
     * one, the parent's value goes first: parent "a b" and child "c" give "a b c".
     */
    private static void processWindowAttr(Element documentEle, Element parentEle) {
		for (Iterator iter = parentEle.attributeIterator(); iter.hasNext();) {
			Attribute parentAttr = (Attribute) iter.next();
			if (parentAttr.getName().equals(EXTENDS_ATTR)) {
				continue;
			}
			Attribute docAttr = documentEle.attribute(new QName(parentAttr.getName(),parentAttr.getNamespace()));
			if (docAttr == null) {
				documentEle.add((Attribute) parentAttr.clone());
			}else{
			    //合并class的时候，是将父的class放到前面
			    if (parentAttr.getName().equals("class")) {
			        documentEle.addAttribute("class", parentAttr.getValue() + " " + docAttr.getValue());
			    }
			}
		}
	}

	private static XMLReader newXMLReader() throws ParserConfigurationException, SAXException {
        XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // Turns on SAX namespace processing so the content handler receives namespace URIs for the
        // xupdate elements.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
		return xmlReader;
	}

	/**
	 * Compiles the modifications into Templates with the xupdate transformer factory loaded by
	 * class name. Any failure becomes CALLAVEL000017.
	 */
	private static Templates createTemplates(Document doc) {
		try{
			TemplatesHandler templatesHandler = ((SAXTransformerFactory)Class.forName("org.vallador.oxf.transformer.xupdate.TransformerFactoryImpl").newInstance()).newTemplatesHandler();
	        XMLReader xmlReader = newXMLReader();
	        xmlReader.setContentHandler(templatesHandler);
	        // The dom4j document is replayed as SAX events through DocumentSource, so the
	        // templates handler builds the compiled xupdate program from it.
	        xmlReader.parse(new DocumentSource(doc).getInputSource());
	        return templatesHandler.getTemplates();
		} catch (Exception e) {
			throw UIException.create(e, "CALLAVEL000017");
		} 
	}

	/**
	 * Applies the xupdate program in elem to the given document, which doExecute passes as the
	 * current window after customExtend has filled it with the merged content. A null elem leaves
	 * the document untouched.
	 */
	private static void xupdateExtend(Document parentWindowDocument, Element elem) throws UIException {
		Document xupdateDoc = elem == null ? null : DocumentHelper
				.createDocument();
		if (xupdateDoc != null) {
			xupdateDoc.add(elem);
			try {
				Templates templates = createTemplates(xupdateDoc);
				Transformer x = templates.newTransformer();
				DocumentSource xsource = new DocumentSource(
						parentWindowDocument);
				DocumentResult result = new DocumentResult();
				x.transform(xsource, result);
				Element root = result.getDocument().getRootElement();

				// An empty transformation result has no root and is reported as CALLAVEL000018,
				// the same code as a transformer failure.
				if (root == null) {
					throw UIException.create("CALLAVEL000018");
				}
				List<Node> contents = root.content();
				root.clearContent();
				Element parentRoot = parentWindowDocument.getRootElement();
				// The transformed root's content replaces the document root's content, while the
				// document root element and its attributes stay in place.
				parentRoot.clearContent();
				for (Node e : contents) {
					if (!(e instanceof Attribute)) {
						parentRoot.add(e);
					}
				}
			} catch (TransformerConfigurationException e) {
				throw UIException.create(e, "CALLAVEL000018");
			} catch (TransformerException e) {
				throw UIException.create(e, "CALLAVEL000018");
			}
		}
	}

	/**
	 * Every direct child of this window's root except xu:modifications must carry xui:update-mode,
	 * or CALLAVEL000023 is thrown. insert, merge, replace and delete are matched ignoring case; the
	 * compound modes are matched exactly; anything else gives CALLAVEL000022. Afterwards the
	 * parent's content replaces this window's content, so child elements that were not moved into
	 * the parent are dropped.
	 */
	private static void customExtend(Document parentWindowDocument,Document document, String winURL, String idAttr) throws UIException {
		for (Iterator i = document.getRootElement().elements().iterator(); i
				.hasNext();) {
			Element e = (Element) i.next();
			// The xu:modifications element carries no update-mode; doExecute takes it out
			// beforehand and hands it to xupdateExtend.
			if ("modifications".equals(e.getName())
					&& "http://www.xmldb.org/xupdate".equals(e.getNamespaceURI()))
				continue;
			String updateMode = e.attributeValue(new QName(UPDATE_MODE_ATTR,
					XMLConstants.XUI_NAMESPACE));
			if (updateMode != null) {
				// The element is moved under the parent-window element whose idAttr equals
				// xui:parent. With xui:before it goes just before that direct child; otherwise it
				// is appended. A missing parent gives CALLAVEL002007, and a missing before-element
				// gives CALLAVEL002006.
				if (INSERT_MODE.equalsIgnoreCase(updateMode)) {
					String parentId = e.attributeValue(new QName(PARENT_ATTR,
							XMLConstants.XUI_NAMESPACE));
					Element parent = null;
					if (parentId != null)
						parent = (Element) parentWindowDocument
								.selectSingleNode("//*[@" + idAttr + "='"
										+ parentId + "']");
					if (parent != null) {
						// 获取参照元素
						String beforeId = e.attributeValue(new QName(
								BEFORE_ATTR, XMLConstants.XUI_NAMESPACE));
						if (beforeId == null) {
							// Detached first, because dom4j will not add a node that still has a
							// parent.
							e.getParent().remove(e);
							parent.add(e);
						} else {
							// Unlike the parent lookup, this path has no leading //, so only the
							// parent's direct children are searched.
							Element beforeEle = (Element) parent
									.selectSingleNode("*[@" + idAttr + "='" + beforeId
											+ "']");
							if (beforeEle != null) {
								// The index is read before removal; e belongs to the child
								// document, so removing it does not shift the parent's content.
								int index = parent.indexOf(beforeEle);
								e.getParent().remove(e);
								parent.content().add(index, e);
							} else {
								throw UIException.create(
										"CALLAVEL002006", winURL, parentId, beforeId);
							}
						}
					} else {
						throw UIException.create("CALLAVEL002007", winURL,
								parentId);
					}
				} else {
					// Every other mode finds its target anywhere in the parent window through the
					// element's own unprefixed idAttr. No match gives CALLAVEL002007.
					String selfId = e.attributeValue(new QName(idAttr));
					// selectSingleNode returns the first match in document order, so with
					// duplicate ids only the first element is changed.
					Element self = null;
					if (selfId != null)
						self = (Element) parentWindowDocument
								.selectSingleNode("//*[@" + idAttr + "='" + selfId
										+ "']");
					if (self == null) {
						throw UIException.create("CALLAVEL002007", winURL,
								selfId);
					}

					// Compound modes first apply merge or replace to the target's attributes, then
					// handle its content: append adds copies of e's content, delete clears it, and
					// replace clears it and then appends copies.
					if (MERGE_MODE.equalsIgnoreCase(updateMode)) {
						mergeSelf(self, e);
					} else if (REPLACE_MODE.equalsIgnoreCase(updateMode)) {
						replaceSelf(self, e);
					} else if (DELETE_MODE.equalsIgnoreCase(updateMode)) {
						delete(self);
					} else if (MERGE_AND_APPEND_MODE.equals(updateMode)) {
                        // xui:index is the insert position within the target's existing content.
                        // -1, or any value at least the content size, appends. A non-number gives
                        // CALLAVEL000021.
                        int index = -1;
                        String indexAttr = e.attributeValue(new QName(INDEX_ATTR, XMLConstants.XUI_NAMESPACE));
                        if (indexAttr!=null) {
                            try {
                                // Surrounding spaces are allowed: " 2 " parses to 2.
                                index = Integer.parseInt(indexAttr.trim());
                            } catch (NumberFormatException e1) {
                                throw UIException.create(e1, "CALLAVEL000021");
                            }
                        }
                        
                        mergeSelf(self, e);
                        appendChild(self,e,index);
					} else if (MERGE_AND_DELETE_MODE.equals(updateMode)) {
					    mergeSelf(self, e);
					    deleteChild(self);
					} else if (MERGE_AND_REPLACE_MODE.equals(updateMode)) {
                        mergeSelf(self, e);
                        replaceChild(self,e);
					} else if (REPLACE_AND_APPEND_MODEL.equals(updateMode)) {
					    
                        // Same index parsing as merge-and-append.
                        int index = -1;
                        String indexAttr = e.attributeValue(new QName(INDEX_ATTR, XMLConstants.XUI_NAMESPACE));
                        if (indexAttr!=null) {
                            try {
                                index = Integer.parseInt(indexAttr.trim());
                            } catch (NumberFormatException e1) {
                                throw UIException.create(e1, "CALLAVEL000021");
                            }
                        }
                        
                        replaceSelf(self, e);
                        appendChild(self,e,index);
					} else if (REPLACE_AND_DELETE_MODEL.equals(updateMode)) {
					    replaceSelf(self,e);
					    deleteChild(self);
					} else if (REPLACE_AND_REPLACE_MODEL.equals(updateMode)) {
                        replaceSelf(self,e);
                        replaceChild(self,e);
					} else {
						throw UIException.create("CALLAVEL000022", winURL, updateMode);
					}
				}
			} else {
				throw UIException.create("CALLAVEL000023", winURL);
			}
		}

		List<Node> contents = parentWindowDocument.getRootElement().content();
		// The parent root is cleared before its nodes are added here, so they are detached from
		// the parent document first; the attribute check keeps only content nodes.
		parentWindowDocument.getRootElement().clearContent();
		Element root = document.getRootElement();
		root.clearContent();
		for (Node e : contents) {
			if (!(e instanceof Attribute)) {
				root.add(e);
			}
		}
	}

	/**
	 * Copies every attribute of e onto self, matched by name and namespace, overwriting existing
	 * values; xui attributes such as update-mode are copied too. Self a="1" with e a="2" b="3"
	 * ends as a="2" b="3".
	 */
	private static void mergeSelf(Element self, Element e) {
		for (Iterator i = e.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			Attribute selfAttr = (Attribute) self.attribute(new QName(a
					.getName(), a.getNamespace()));
			
			if (selfAttr != null) {
				selfAttr.setValue(a.getValue());
			} else {
				self.add((Attribute) a.clone());
			}
		}
	}

	/**
	 * Clears self's attributes first, so self ends with exactly e's attributes.
	 */
	private static void replaceSelf(Element self, Element e) {
		self.attributes().clear();
		mergeSelf(self, e);
	}
	
	private static void deleteChild(Element self){
	    self.clearContent();
	}
	
	private static void replaceChild(Element self,Element e){
	    deleteChild(self);
	    appendChild(self,e,-1);
	}
	
	/**
	 * Inserts clones so e keeps its own nodes. The index counts every content node of self, text
	 * nodes included: with three nodes, index 1 inserts before the second, and -1 or 3 appends;
	 * any other negative index makes List.addAll throw IndexOutOfBoundsException.
	 */
	private static void appendChild(Element self, Element e, int index){
		List<Node> contentNodes = new ArrayList<Node>();
		for (Iterator j = e.nodeIterator(); j.hasNext();) {
			Node n = (Node)j.next();
			if(!(n instanceof Attribute)){
				 contentNodes.add((Node)n.clone());
			}
		} 
		List<Node> selfContent = self.content();
		if(index==-1 || index >= selfContent.size()){
		    selfContent.addAll(contentNodes);
		}else{
		    selfContent.addAll(index, contentNodes);
		}
	}
	
	/**
	 * 
	 * @param target -- 需要被删除的元素
	 * @throws UIException 
	 */
	private static void delete(Element target) throws UIException{
		// A null target is ignored. A target with no parent element, such as the root, gives
		// CALLAVEL000024.
		if(target!=null){
			Element parent = target.getParent();
			if(parent!=null)
				parent.remove(target);
			else{
				throw UIException.create("CALLAVEL000024");
			}
		}
	}
	
	/**
	 * Parses a window from a fixed file URL, resolves its inheritance with no component id and
	 * prints the result.
	 */
	public static void main(String[] args) throws IOException, UIException{
		
		String url = "file:///E:/x5_version/v5.0.0.1366/runtime/UIServer/WEB-INF/resources/UI/test/page/child.w";
	
		URL u = new URL(url);
		XMLContentHandler handler = new XMLContentHandler();
		XMLUtils.inputStreamToSAX(u.openStream(), "", handler, false, false);
		DefaultXMLDocument document = handler.getDocument();
		document.setDocumentURL(url);
	
		
		execute(document, null, new Stack<String>());
		System.out.println(document.asXML());
		
	}

	/**
	 * 获取document对应的parent窗口document
	 * @param document
	 * @return
	 * @throws UIException
	 */
	private static DefaultXMLDocument getParentWindow(DefaultXMLDocument document, String windowFile, List<String> classPathes) throws UIException {
		// The unprefixed extends attribute names the parent; without it null is returned and the
		// chain ends. A relative value is resolved against the window's folder for classic UI
		// windows, otherwise through UIUtils.toRealPath.
		String parenFileURL = document.getRootElement().attributeValue(new QName(EXTENDS_ATTR));
		if(parenFileURL != null){
			parenFileURL = parenFileURL.trim();      
			if(URLConvert.isRelativePath(parenFileURL)){
				String windowFileURL = document.getDocumentURL();
				if(CallavelConfig.isClassicUI(windowFileURL)){
					String folder = FileSystemWrapper.getParentFile(windowFileURL);
					parenFileURL = folder + "/" + parenFileURL;
				}else{
	                parenFileURL=UIUtils.toRealPath(windowFileURL, parenFileURL);
				}
			}
			String realPathURL = ResourceManagerWrapper.instance().getRealPath(parenFileURL);
			
			try {
				File f = new File(realPathURL);
				String key = f.getCanonicalPath();
				
				// A parent whose canonical path is already on the stack is being processed further
				// down the chain, so extending it again would recurse without end; this gives
				// CALLAVEL000025.
				if (classPathes.contains(key)) {
					throw UIException.create("CALLAVEL000025", parenFileURL);
				}
			}catch (IOException e) {
				throw UIException.create(e, "CALLAVEL000026", realPathURL);
			}

			InputStream is = null;
			try{
				XMLReader xmlReader = XMLUtils.newSAXParser().getXMLReader();
				XMLContentHandler handler = new XMLContentHandler();
				xmlReader.setContentHandler(handler);
				is = new FileInputStream(realPathURL);
				xmlReader.parse(new InputSource(is));
				DefaultXMLDocument parentWindowDocument = (DefaultXMLDocument)handler.getDocument();
				// Relative resource URLs in the parent are rewritten against the parent's own URL,
				// so they still point at the parent's folder once its content moves into the
				// child.
				rewriteURL(parentWindowDocument, parenFileURL);
				parentWindowDocument.setDocumentURL(parenFileURL);

				parentWindowDocument.initialize();
				// windowFile is the component id passed to execute; here it only helps pick the
				// properties file.
				LanguageEngine.execute(parentWindowDocument.getRootElement(), LanguageEngine.getWindowPropertiesFile(parentWindowDocument.getDocumentURL(), windowFile));
				return parentWindowDocument;
			}catch(Exception e){
				throw UIException.create(e, "CALLAVEL000027", realPathURL);
			}finally{
				// The stream is closed on every path; a close failure is ignored.
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
					}
					is = null;
				}
			}
		} else {
			return null;
		}
	}

	private static void rewriteURL(Document doc, String url){
		if (doc != null){
			// Classic UI windows only rewrite script src and link href directly under
			// window/resource, matched by local name so any namespace qualifies; a relative value
			// gets the window's folder and a slash prefixed. Other windows have every element
			// passed to ReleaseURLEngine.
			if(CallavelConfig.isClassicUI(url)){
				List nodes = doc.selectNodes("/*[local-name()='window']/*[local-name()='resource']/*[local-name()='script']");
				for (Iterator i = nodes.iterator(); i.hasNext();) {
					Element e = (Element) i.next();
					String src = e.attributeValue(new QName("src"));
					if (src != null && URLConvert.isRelativePath(src)) {
						String folder = FileSystemWrapper.getParentFile(url);
						e.addAttribute(new QName("src"),
								folder + "/" + src);
					}
				}
	
				nodes = doc.selectNodes("/*[local-name()='window']/*[local-name()='resource']/*[local-name()='link']");
				for (Iterator i = nodes.iterator(); i.hasNext();) {
					Element e = (Element) i.next();
					String href = e.attributeValue(new QName("href"));
					if (href != null && URLConvert.isRelativePath(href)) {
						String folder = FileSystemWrapper.getParentFile(url);
						e.addAttribute(new QName("href"),
								folder + "/" + href);
					}
				}
			}else{//扫描所有节点
				rewriteURL(doc.getRootElement(), url);
			}
		}
	}
	
	private static void rewriteURL(Element e ,String windowFileURL){
		if(e==null)
			return;
		// A new engine is made per element and children are visited depth-first, so every element
		// of the subtree is processed once.
		ReleaseURLEngine engine = new ReleaseURLEngine(windowFileURL);
		engine.doExecute(null, null, e);
		for(Iterator iter = e.elements().iterator();iter.hasNext();){
			Element child = (Element)iter.next();
			rewriteURL(child, windowFileURL);
		}
	}
}
