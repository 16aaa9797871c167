/*
 * Per-thread holder for the state of one compile. create binds a new Context for an XDocument to
 * the current thread, getInstance returns it or null when none is bound, and remove unbinds it.
 * During processing, nodes add errors and warnings as Messages and can share values through the
 * variable map. Compiler then checks hasErrors and turns the messages into an XDocException.
 */
package net.zennonix.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Locator;

public class Context {

	static public enum Level {
		error, warning
	}

	private static final ThreadLocal<Context> HOLDER = new ThreadLocal<Context>();
	private XDocument document;
	private Locator locator;

	private List<Message> messages = new ArrayList<Message>();
	private Map<String, Object> variables = new HashMap<String, Object>();


	/**
	 * @param document
	 */
	public Context(XDocument document) {
		super();
		this.document = document;
	}
	
	public void setLocator(Locator locator) {
		this.locator = locator;
	}

	public Locator getLocator() {
		return locator;
	}

	public XDocument getDocument() {
		return this.document;
	}

	public void setVar(String name, Object value) {
		this.variables.put(name, value);
	}

	public Object getVar(String name) {
		return this.variables.get(name);
	}

	public void addError(XNode node, String message) {
		this.messages.add(new Message(Level.error, node, message));
	}

	/**
	 * The position comes from the current locator, so setLocator must have been called first.
	 */
	public void addError(String message) {
		this.messages.add(new Message(Level.error, locator.getLineNumber(), locator.getColumnNumber(), message));
	}

	public void addWarning(XNode node, String message) {
		this.messages.add(new Message(Level.warning, node, message));
	}

	public Iterator<Message> getMessages() {
		return this.messages.iterator();
	}

	/**
	 * Counts every message, warnings included, so a single warning also makes this true.
	 */
	public boolean hasErrors() {
		return this.messages.size() > 0;
	}

	public XDocException createException() {
		return new XDocException(this.messages);
	}

	public static Context getInstance() {
		return HOLDER.get();
	}

	public static void create(XDocument document) {
		HOLDER.set(new Context(document));
	}

	public static void remove() {
		HOLDER.remove();
	}

	/**
	 * Each message fixes its line and column at creation, taken either from the node or from
	 * explicit numbers.
	 */
	public class Message {
		private final XNode node;
		private final String message;
		private final int lineNumber;
		private final int columnNumber;
		private final Level level;
		
		public Message(Level level, int lineNumber, int columnNumber, String message) {
			this.node = null;
			this.message = message;
			this.lineNumber = lineNumber;
			this.columnNumber = columnNumber;
			this.level = level;
		}

		public Message(Level level, XNode node, String message) {
			this.node = node;
			this.message = message;
			this.lineNumber = node.getLineNumber();
			this.columnNumber = node.getColumnNumber();
			this.level = level;
		}

		public String getMessage() {
			return message;
		}

		public XNode getNode() {
			return node;
		}

		public int getColumnNumber() {
			return columnNumber;
		}

		public int getLineNumber() {
			return lineNumber;
		}
		
		public Level getLevel(){
			return this.level;
		}

		/**
		 * For example, "[warning][12, 4][attribute: ref] text"; without a node, one space comes
		 * before the text.
		 */
		public String toString() {
			return "[" + level.name() + "][" + lineNumber + ", " + columnNumber + "]"
					+ (node != null ? "[" + node.getNodeType().name() + ": " + node.getNodeName() + "] " : " ") + message;
		}
	}
}
