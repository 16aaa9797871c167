package com.callavel.biz.action;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * An action queued by ActionBatchEngine between begin and end: its text with the content type it
 * came in and the reply type it asked for.
 */
class RequestAction {
	private String action;
	private String contentType;
	private String accept;

	RequestAction(String action, String contentType, String accept) {
		this.action = action;
		this.contentType = contentType;
		this.accept = accept;
	}

	boolean hasAction() {
		return action != null && !action.trim().equals("");
	}

	String getAction() {
		return action;
	}

	String getContentType() {
		return contentType;
	}

	String getAccept() {
		return accept;
	}

	/**
	 * Parses the action text as XML; a parse failure is thrown to the caller.
	 */
	Document getActionDocument() throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new StringReader(action));
	}
}
