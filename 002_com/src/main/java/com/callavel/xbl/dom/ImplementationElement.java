/*
 * Supplies a binding's JavaScript implementation object as source text. initialize runs readText
 * once, which reads the src resource or falls back to the element text. The result defaults to
 * "({})" when nothing is found. JavascriptComponent reads getContent and prefixes it with "eval".
 * A non-empty class attribute marks the binding as using a custom JS class instead.
 */
package com.callavel.xbl.dom;

import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.xbl.XBLImplementation;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.runtime.URLConvert;
import com.callavel.xbl.runtime.XBLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImplementationElement extends AbstractXBLElement implements XBLImplementation {
	
	private static final long serialVersionUID = 8693460392503503042L;
	private static final String src = "src";
	private static final String classAttr = "class";
	
    /**
     * Set only after readText succeeds, so a failed read leaves it false and the next initialize
     * tries again.
     */
    private boolean inited = false;
	/**
	 * An empty object literal in parentheses; it is used until readText replaces it and again
	 * whenever no text is found.
	 */
	private String content = "({})";
	
	
	public ImplementationElement() {
		super(XMLConstant.XBL_IMPLEMENTATION);
	}

	public short getXBLType() {
		return 3;
	}

	protected boolean checkAddNodeAllowed(org.dom4j.Node node) {
		short type = node.getNodeType();
		return (type == org.dom4j.Node.COMMENT_NODE) || 
				(type == org.dom4j.Node.TEXT_NODE) ||
				(type == org.dom4j.Node.UNKNOWN_NODE) ||
				(type == org.dom4j.Node.CDATA_SECTION_NODE) ;
	}
	
	public String getSrc() {
		return attributeValue(src);
	}
	
	public void setSrc(String src) {
		addAttribute(ImplementationElement.src, src);
	}
	
	/**
	 * Returns false for a missing or empty class attribute.
	 */
	public boolean isCustomJSClass(){
		String jsClass=attributeValue(classAttr);
		if(jsClass==null || "".equals(jsClass)){
			return false;
		}
		return true;
	}
	
	public String getCustomJSClass(){
		return attributeValue(classAttr);
	}

	protected void initialize() throws XBLException {
    	if (inited) {
    		return;
    	} else {
    		readText();
			inited = true;
    	}
	}
	
    public String getContent() {
		return content;
	}
    
	public BindingElement getParent() {
		return (BindingElement) super.getParent();
	}
    
    /**
     * A null stream yields "", which readText then replaces with "({})". Every line, including the
     * last, ends in "\n" whatever terminator the source used.
     */
    private String convertStreamToString(InputStream is) throws IOException {
    	// reads the stream line by line as UTF-8, each line ending in "\n"
    	if (is != null) {
    		StringBuilder sb = new StringBuilder();
    		try {
    			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    			String line;
    			while ((line = reader.readLine()) != null) {
    				sb.append(line).append("\n");
    			}
    		} finally {
    			is.close();
    		}
    		return sb.toString();
    	} else {        
    		return "";
    	}
    }

    /**
     * Example: src "impl.js" is relative, so it becomes the parent path from
     * FileSystemWrapper.getParentFile of the document URL plus "/impl.js". An absolute src is used
     * unchanged.
     */
    private void readText() throws XBLException {
    	String s = this.getSrc();
		if (s != null) {
			try {
				if (URLConvert.isRelativePath(s)) {
					s = FileSystemWrapper.getParentFile(getDocument().getDocumentURL()) + "/" + s;
				}
				this.content = this.convertStreamToString(ResourceManagerWrapper.instance().getContentAsStream(s));
				if (content == null || content.equals("")) {
					this.content = "({})";
				}
			} catch (Exception e) {
				// Any failure, including a missing resource, is rethrown as CALLAVEL000046 with the
				// parent binding's URL.
				throw XBLException.create(e, "CALLAVEL000046", getParent().getURL());
			}
		} else {
			// In this branch an empty text is kept as is; only null falls back to "({})".
			String text = this.getText();
			if (text != null) {
				this.content = text;
			} else {
				this.content = "({})";
			}
		}
	}
	
}
