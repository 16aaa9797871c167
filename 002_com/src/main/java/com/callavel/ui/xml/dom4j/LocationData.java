/*
 * Holds one fixed position in a source document, set once in the constructor and read through
 * getters; toString prints it for error messages.
 */
package com.callavel.ui.xml.dom4j;

/**
 * Where in a source document something happened.
 */
public class LocationData {
	private final String systemID;
	private final int line;
	private final int col;

	public LocationData(String systemID, int line, int col) {
		this.systemID = systemID;
		this.line = line;
		this.col = col;
	}

	public String getSystemID() {
		return systemID;
	}

	public int getLine() {
		return line;
	}

	public int getCol() {
		return col;
	}

	public String toString() {
		return systemID + ", line " + line + ", column " + col;
	}
}
