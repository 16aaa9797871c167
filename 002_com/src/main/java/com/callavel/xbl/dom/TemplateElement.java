/*
 * Represents an XBL template element that accepts any child node and creates plain
 * DefaultXMLElement children through addElement. It offers recursive searches for descendants,
 * either by qualified name or by the presence of an attribute. getSourcePath derives a folder path
 * from the owning document's URL and file name and caches it, and getSrc returns a required,
 * trimmed src attribute.
 */
package com.callavel.xbl.dom;

import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.xbl.XBLTemplate;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.runtime.XBLException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * XBL <template>标签。
 */
public class TemplateElement extends AbstractXBLElement implements XBLTemplate {
	
    private static final long serialVersionUID = -3965859627000911489L;
    // XBL标签属性的XMLName。
    private static final String allowSelectorsThrough = "allow-selectors-through";
    private static final String applyAuthorSheets = "apply-author-sheets";
    private static final String templateType = "template-type";
    private static final String SRC_ATTR = "src";
    // 处理后的初始化标记。
    private boolean initialized = false;

	// template的全路径
	private String sourcepath = null;
    
    public TemplateElement() {
        super(XMLConstant.XBL_TEMPLATE);
    }
    
    public short getXBLType() {
    	return 4;
    }
    
    protected boolean checkAddNodeAllowed(Node addedNode) {
    	return true;
    }
    
	public String getAllowSelectorsThrough() {
		return attributeValue(allowSelectorsThrough);
	}

	public void setAllowSelectorsThrough(String value) {
		addAttribute(allowSelectorsThrough, value);
	}

	public String getApplyAuthorSheets() {
		return attributeValue(applyAuthorSheets);
	}

	public void setApplyAuthorSheets(String value) {
		addAttribute(applyAuthorSheets, value);
	}

	public String getTemplateType() {
		return attributeValue(templateType);
	}

	public void setTemplateType(String value) {
		addAttribute(templateType, value);
	}

    /**
     * 标记template已初始化。
     */
	protected void initialize(){
	    if (!initialized) {
	    	initialized = true;
	    }
	}
	
    /**
     * Appends className to the class attribute after one space, or creates the attribute when it
     * is absent. Existing names are not checked, so adding "a" to "a b" gives "a b a".
     */
    private void addClass(Element element, String className) {
        String classes = element.attributeValue("class");
        if (classes == null) {
            element.addAttribute("class", className);
        } else {
            element.addAttribute("class", classes + " " + className);
        }
    }
    
    public BindingElement getParent() {
    	return (BindingElement)super.getParent();
    }
    
    public TemplateElement clone() {
    	return (TemplateElement)super.clone();
    }
    
    /**
     * These finders start at this element itself and walk depth-first in document order, so a
     * parent always precedes its nested matches in the result.
     */
    public List<Element> getXblInheritedElements(){
        List<Element> result = new ArrayList<Element>();
        this.selectElementByQName(this, XMLConstant.XBL_INHERITED, result);
        return result;
    }
    
    public List<Element> getXblDivElements(){
        List<Element> result = new ArrayList<Element>();
        this.selectElementByQName(this, XMLConstant.XBL_DIV, result);
        return result;
    }
    
    public List<Element> getXblContentElements(){
        List<Element> result = new ArrayList<Element>();
        this.selectElementByQName(this, XMLConstant.XBL_CONTENT, result);
        return result;
    }
    
    public List<Element> getXblAttrElements(){
        List<Element> result = new ArrayList<Element>();
        // Unlike the other three, this matches by attribute: any element carrying XBL_ATTR is
        // included, whatever its name and even with an empty value.
        this.selectElementByAttribute(this, XMLConstant.XBL_ATTR, result);
        return result;
    }
    
    /**
     * 根据QName类型查找element
     * @param eles 
     * @param qName
     * @param result
     */
    private void selectElementByQName(Element eles, QName qName, List<Element> result){
        if(eles.getQName().equals(qName)){
            result.add(eles);
        }
        // elements() yields only element children, so text and comments are skipped; recursion
        // depth equals nesting depth.
        List newEles = eles.elements();
        if(newEles != null && !newEles.isEmpty()){
            for(Iterator it = newEles.iterator(); it.hasNext();){
                Element element = (Element)it.next();
                selectElementByQName(element, qName, result);
            }
        }
    }
    
    /**
     * 根据属性名查找带有此属性的element
     * @param eles
     * @param attributeQName
     * @param result
     */
    private void selectElementByAttribute(Element eles, QName attributeQName, List<Element> result) {
        if (eles.attributeValue(attributeQName) != null) {
            result.add(eles);
        }
        List newEles = eles.elements();
        if (newEles != null && !newEles.isEmpty()) {
            for (Iterator it = newEles.iterator(); it.hasNext();) {
                Element element = (Element)it.next();
                selectElementByAttribute(element, attributeQName, result);
            }
        }
    }

	/* (non-Javadoc)
     * @see com.callavel.xbl.dom.AbstractXBLElement#addElement(org.dom4j.QName)
     */
    @Override
	public DefaultXMLElement addElement(QName qName) {
		// Any name is accepted because checkAddNodeAllowed allows every node. The child is a plain
		// DefaultXMLElement rather than one of the XBL subclasses, unlike the addElement of
		// ResourcesElement or XblElement.
		DefaultXMLElement element = new DefaultXMLElement(qName);
		this.add(element);
		return element;
	}
    
    public String getSourcePath() throws XBLException{
    	if (sourcepath == null) {
			String path = getDocument().getDocumentURL();
			// For ".../ui/card.xbl.xml" the name is "card" and the result is the parent folder
			// plus "/card". For ".../ui/page.res.xml" the name is null and only the parent folder
			// is kept.
			String name = this.getFileName(path);
			// Joins the parent of the document path with the file name stripped of ".xbl.xml". A
			// trailing "/" on the path skips the extra separator. Any other document, such as a
			// .res.xml, keeps its classes in its own folder.
			if (name == null) {
				sourcepath = FileSystemWrapper.getParentFile(path);
			} else if (path.endsWith("/")){
				sourcepath = FileSystemWrapper.getParentFile(path) + name;
			} else {
				sourcepath = FileSystemWrapper.getParentFile(path) + "/" + name;
			}
		}
    	return sourcepath;
	}
    
	/**
	 * Returns the last non-blank path segment with its ".xbl.xml" suffix removed. It returns null
	 * when the URL is null, when no segment is non-blank, or when that segment has another ending.
	 */
	private String getFileName(String url) {
		String formatName = null;
		if (url == null){
			return formatName;
		}else{
			String split = "/";
			if (url.contains("/")){
				split = "/";
			}else{
				split = "\\";
			}
			
			String[] temp = url.split(split);
			// Scanning from the end skips blank segments, so a trailing " " after a separator
			// still finds "card.xbl.xml".
			for(int i = temp.length - 1; i >= 0; i--){
				if (!temp[i].trim().equals("")){
					formatName = temp[i].trim();
					break;
				}
			}
			if (formatName != null){
				// The suffix test is case-sensitive, so "card.XBL.xml" gives null.
				if(formatName.endsWith(".xbl.xml")){
					String postfix = ".xbl.xml";
					// For "card.xbl.xml", 12 − 8 = 4 characters are kept, giving "card".
					int index = formatName.length() - postfix.length();
					formatName = formatName.substring(0, index);
				}else{
					formatName = null;
				}
			}
		}
		return formatName;
	}
	
    /**
     * Prints "abc" using the same suffix arithmetic as getFileName, keeping 11 − 8 = 3 characters.
     */
    public static void main (String args[]) {
    	String name = "abc.xbl.xml";
    	String postfix = ".xbl.xml";
    	int index = name.length() - postfix.length();
    	name = name.substring(0, index);
    	System.out.println(name);
    }
    
	/**
	 * Unlike the getSrc of the script and style elements, this never returns null.
	 */
	public String getSrc() throws XBLException{
		String src = attributeValue(new QName(SRC_ATTR));
		// A missing or blank src throws CALLAVEL000047 with the parent's URL. Otherwise the trimmed
		// value is returned.
		if (src == null || "".equals(src.trim())){
			throw XBLException.create("CALLAVEL000047", getParent().getURL());
		}else{
			return src.trim();
		}
	}
   
}
