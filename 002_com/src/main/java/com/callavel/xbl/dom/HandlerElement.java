/*
 * Models an XBL handler as attribute-backed accessors for its event filters, such as event, phase,
 * key, button and modifiers. Each getter returns the raw attribute string, or null when the
 * attribute is absent. The handler's script lives in the element body, read and written through
 * getContent and setContent. getText and setText instead map to the "text" attribute. initialize
 * builds the JavascriptHandler from this element; HandlersElement.initialize calls it, and
 * JavascriptComponent later reads getJsHandler, so it must run first or jsHandler stays null.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLHandler;
import com.callavel.xbl.XMLConstant;

public class HandlerElement extends AbstractXBLElement implements XBLHandler {
	
	private static final long serialVersionUID = -6126814642289793909L;
	/**
	 * These constants are attribute names, not default values.
	 */
	private static final String event = "event";
	private static final String phase = "phase";
	private static final String trusted = "trusted";
	private static final String propagate = "propagate";
	private static final String defaultAction = "default-action";
	private static final String button = "button";
	private static final String clickCount = "click-count";
	private static final String modifiers = "modifiers";
	private static final String key = "key";
	private static final String keyLocation = "key-location";
	private static final String text = "text";
	private static final String prevValue = "prev-value";
	private static final String newValue = "new-value";
	private static final String attrName = "attr-name";
	private static final String attrChange = "attr-change";
	
	private JavascriptHandler jsHandler;
	public HandlerElement() {
		super(XMLConstant.XBL_HANDLER);
	}

	/**
	 * 10 is the type code that HandlersElement checks before accepting a child element.
	 */
	public short getXBLType() {
		return 10;
	}
	
	/**
	 * Accepts only CDATA, comments, text and unknown nodes, so the body holds script text and any
	 * child element is refused.
	 */
	protected boolean checkAddNodeAllowed(org.dom4j.Node node) {
		short type = node.getNodeType();
		return (type == org.dom4j.Node.CDATA_SECTION_NODE) || 
				(type == org.dom4j.Node.COMMENT_NODE) || 
				(type == org.dom4j.Node.TEXT_NODE) ||
				(type == org.dom4j.Node.UNKNOWN_NODE) ;
	}
	
	public String getAttrChange() {
		return attributeValue(attrChange);
	}
	
	public void setAttrChange(String attrChange) {
		// Writes through dom4j addAttribute, which removes the attribute when the value is null.
		addAttribute(HandlerElement.attrChange, attrChange);
	}
	
	public String getAttrName() {
		return attributeValue(attrName);
	}
	
	public void setAttrName(String attrName) {
		addAttribute(HandlerElement.attrName, attrName);
	}
	
	public String getClickCount() {
		return attributeValue(clickCount);
	}
	
	public void setClickCount(String clickCount) {
		addAttribute(HandlerElement.clickCount, clickCount);
	}
	
	public String getDefaultAction() {
		return attributeValue(defaultAction);
	}
	
	public void setDefaultAction(String defaultAction) {
		addAttribute(HandlerElement.defaultAction, defaultAction);
	}
	
	public String getEvent() {
		return attributeValue(event);
	}
	
	public void setEvent(String event) {
		addAttribute(HandlerElement.event, event);
	}
	
	public String getKey() {
		return attributeValue(key);
	}
	
	public void setKey(String key) {
		addAttribute(HandlerElement.key, key);
	}
	
	public String getKeyLocation() {
		return attributeValue(keyLocation);
	}
	
	public void setKeyLocation(String keyLocation) {
		addAttribute(HandlerElement.keyLocation, keyLocation);
	}
	
	public String getModifiers() {
		return attributeValue(modifiers);
	}
	
	public void setModifiers(String modifiers) {
		addAttribute(HandlerElement.modifiers, modifiers);
	}
	
	public String getNewValue() {
		return attributeValue(newValue);
	}
	
	public void setNewValue(String newValue) {
		addAttribute(HandlerElement.newValue, newValue);
	}
	
	public String getPhase() {
		return attributeValue(phase);
	}
	
	public void setPhase(String phase) {
		addAttribute(HandlerElement.phase, phase);
	}
	
	public String getPrevValue() {
		return attributeValue(prevValue);
	}
	
	public void setPrevValue(String prevValue) {
		addAttribute(HandlerElement.prevValue, prevValue);
	}
	
	public String getPropagate() {
		return attributeValue(propagate);
	}
	
	public void setPropagate(String propagate) {
		addAttribute(HandlerElement.propagate, propagate);
	}
	
	public String getTrusted() {
		return attributeValue(trusted);
	}
	
	public void setTrusted(String trusted) {
		addAttribute(HandlerElement.trusted, trusted);
	}
	
	public String getButton() {
		return attributeValue(button);
	}
	
	public void setButton(String button) {
		addAttribute(HandlerElement.button, button);
	}
	/**
	 * Calls super.getText because getText below is overridden to return an attribute instead of
	 * the body.
	 */
	public String getContent(){
		return super.getText();
	}
	public void setContent(String content){
		super.setText(content);
	}
	/**
	 * Any caller using the generic dom4j getText on this element receives the "text" attribute,
	 * not the script body.
	 */
	public String getText(){
		return attributeValue(text);
	}
	public void setText(String text){
		addAttribute(HandlerElement.text, text);
	}
	
	/**
	 * Replaces any earlier handler object each time it is called.
	 */
	protected void initialize() {
		jsHandler=new JavascriptHandler(this);
	}

	public JavascriptHandler getJsHandler() {
		return jsHandler;
	}
	
}
