/*
 * Collects distinct error messages in a HashSet and exposes the live set.
 */
package com.callavel.xbl.runtime;

import java.util.HashSet;
import java.util.Set;

public class XBLErrors {
	private Set<String> errors = new HashSet<String>();

	public void add(String error) {
		errors.add(error);
	}

	public Set<String> getErrors() {
		return errors;
	}

	public void clear() {
		this.errors.clear();
	}
}
