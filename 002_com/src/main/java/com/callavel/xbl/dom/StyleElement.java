/*
 * Represents an XBL style element holding inline CSS text or a src reference. getCSSRuleList
 * parses one or the other through CSSSelectorEngine, rewrites binding rules relative to the CSS
 * source location, and caches the result in nativeCss for later calls.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLStyle;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.runtime.CSSSelectorEngine;
import com.callavel.xbl.runtime.URLConvert;
import com.callavel.xbl.runtime.XBLException;

import java.io.IOException;

import org.dom4j.Node;
import org.w3c.dom.css.CSSRuleList;

public class StyleElement extends AbstractXBLElement implements XBLStyle{
	
    private static final long serialVersionUID = -1797716635310507779L;
	// Attributes
    private static final String media = "media";
    private static final String src = "src";
    // Variables
    private CSSRuleList nativeCss;
    
    public StyleElement() {
        super(XMLConstant.XBL_STYLE);
    }
    
    public short getXBLType() {
    	return 12;
    }
    
    protected boolean checkAddNodeAllowed(Node addedNode) {
        short type = addedNode.getNodeType();
        return (type == COMMENT_NODE) || (type == CDATA_SECTION_NODE) || (type == TEXT_NODE);
    }
    
    public String getMedia() {
		return attributeValue(media);
	}

	public void setMedia(String value) {
		addAttribute(media, value);
	}

	public String getSrc() {
		return attributeValue(src);
	}

	public void setSrc(String value) {
		addAttribute(src, value);
	}
	
	public AbstractXBLElement getParent() {
		return (AbstractXBLElement)super.getParent();
	}

    /**
     * 获取XBL标签src属性的值。
     * 如果是相对路径，将转换为绝对路径。
     * @return src属性值。
     * @throws XBLException 获取绝对路径失败。
     */
    public String getRealSrc() throws XBLException {
    	String s = getSrc();
    	return (s != null)?URLConvert.convertorToReal(getDocument().getDocumentURL(), s):null;
    }
    
    /**
     * 获取样式的CSS规则列表（内联文本或src指向的样式表）。
     * @return CSS规则列表，读取失败时返回null。
     * @throws XBLException 获取绝对路径失败。
     */
    public CSSRuleList getCSSRuleList () throws XBLException {
        if (nativeCss == null) {
            try {
            	// The document URL is the base for inline CSS. When src is set it is replaced by
            	// the resolved stylesheet location, so the binding-rule rewrite uses the file the
            	// CSS actually came from.
            	String sourcepath = getDocument().getDocumentURL();
            	String s = getSrc();
            	// src wins over inline text: when src is present, the element's own text is
            	// ignored.
            	if (s == null) {
            		nativeCss = CSSSelectorEngine.getCSSRuleList(getText());
            	} else {
            		sourcepath = URLConvert.convertorToReal(sourcepath, s);
                	nativeCss = CSSSelectorEngine.getCSSRuleList(URLConvert.convertorToURL(sourcepath));
            	}
                nativeCss = CSSSelectorEngine.rewriteXBLBindingRule(sourcepath, nativeCss);
            } catch (IOException e) {
                return null;
            }
        }        
        return nativeCss;
    }
}
