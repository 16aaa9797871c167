/*
 * Accessors for an xbl:handler's event-filter attributes, each returned as a raw string, plus its
 * body content. The constants name the allowed phase and propagate values and the mouse button
 * codes: 0 is left, 1 is middle and 2 is right, so callers compare getButton against these strings
 * rather than against numbers.
 */
package com.callavel.xbl;

public interface XBLHandler extends XBLNode {
	static final String PHASE_CAPTURE = "capture";
	static final String PHASE_TARGET = "target";
	static final String PHASE_BUBBLE = "bubble";
	static final String PHASE_DEFAULTACTION = "default-action";

	static final String PROPAGATE_STOP = "stop";
	static final String PROPAGATE_CONTINUE = "continue";

	static final String BUTTON_LEFT = "0";
	static final String BUTTON_RIGHT = "2";
	static final String BUTTON_MIDDLE = "1";
	
	String getAttrChange();
	
	String getAttrName();

	String getButton();

	String getClickCount();

	String getDefaultAction();

	String getEvent();

	String getKey();

	String getKeyLocation();

	String getModifiers();

	String getNewValue();

	String getPhase();

	String getPrevValue();

	String getPropagate();

	String getText();

	String getTrusted();
	
	String getContent();
}
