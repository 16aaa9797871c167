/*
 * Carries the messages collected during compilation. toString lists each message on its own line,
 * while the exception message stays a fixed summary.
 */
package net.zennonix.compiler;

import java.util.List;

public class XDocException extends Exception {
	private List<Context.Message> messages ;

	public XDocException(List<Context.Message> messages) {
		super("XForms errors") ;
		this.messages = messages ;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		for(Context.Message m : messages) {
			sb.append(m.toString()).append("\n") ;
		}
		return sb.toString() ;
	}
}
