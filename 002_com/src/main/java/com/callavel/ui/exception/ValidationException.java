package com.callavel.ui.exception;

import com.callavel.ui.xml.dom4j.LocationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXParseException;

/**
 * Validation error that keeps an ordered list of source locations (system id, line and column)
 * next to the plain message. The constructors record the first location, and wrapException or
 * addLocationData append more as an error passes outward. getLocationData and getMessage both use
 * the first entry, so it stays the innermost location. wrapException reuses an existing
 * ValidationException rather than nesting a new one.
 */
public class ValidationException extends UIException {
	private static final long serialVersionUID = 5136641517446809086L;

	public static List getAllLocationData(Throwable cause) {
		throw new UnsupportedOperationException();
	}

	public static LocationData getRootLocationData(Throwable cause) {
		throw new UnsupportedOperationException();
	}

	private static List getLocationData(Throwable cause) {
		if (cause instanceof ValidationException) {
			ValidationException ex = (ValidationException) cause;
			if (ex.getAllLocationData().size() > 0)
				return ex.getAllLocationData();
		} else if (cause instanceof TransformerException) {
			TransformerException ex = (TransformerException) cause;
			Throwable e = ex.getException();
			if (e == null || e instanceof Exception) {
				SourceLocator locator = ex.getLocator();
				if (locator != null)
					return Collections.singletonList(new LocationData(locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber()));
			}
		} else if (cause instanceof SAXParseException) {
			SAXParseException ex = (SAXParseException) cause;
			return Collections.singletonList(new LocationData(ex.getSystemId(), ex.getLineNumber(), ex.getColumnNumber()));
		}
		return null;
	}

	/**
	 * Holds only non-null entries, because every add in this class checks for null first.
	 */
	private List locationDataList = new ArrayList();
	private String simpleMessage;

	public ValidationException(String _msg, LocationData _location) {
		this(_msg, null, _location);
	}

	public ValidationException(Throwable cause, LocationData _location) {
		// The cause must be non-null. Its message becomes simpleMessage.
		this(cause.getMessage(), cause, _location);
	}

	public ValidationException(String _simpleMessage, Throwable cause, LocationData _location) {
		super(
			(_location == null ? "" : (_location.getSystemID() + ", line " + _location.getLine() + ", column " + _location.getCol() + ": ")) + _simpleMessage,
			cause);
		simpleMessage = _simpleMessage;
		if (_location != null)
			locationDataList.add(_location);
	}

	public static ValidationException wrapException(Throwable cause, LocationData _location) {
		if (cause instanceof ValidationException) {
			ValidationException ex = (ValidationException) cause;
			if (_location != null) {
				// The new location is appended after the existing ones, so the first location,
				// which getMessage uses, stays the same. The same instance is returned, not a
				// copy.
				ex.locationDataList.add(_location);
			}
			return ex;
		} else
			return new ValidationException(cause, _location);
	}

	public void addLocationData(LocationData _newLD) {
		if (_newLD != null)
			locationDataList.add(_newLD);
	}

	public LocationData getLocationData() {
		// Returns null when no location has been recorded.
		return locationDataList.size() == 0 ? null : (LocationData) locationDataList.get(0);
	}

	public List getAllLocationData() {
		// Returns the internal list itself, so changes a caller makes to it change this
		// exception's locations.
		return locationDataList;
	}

	public String getSimpleMessage() {
		return simpleMessage;
	}

	@Override
	public String getMessage() {
		// With locations, the first one prefixes simpleMessage. Without any, the parent message
		// is returned as it is.
		if (locationDataList.size() > 0)
			return locationDataList.get(0) + ": " + simpleMessage;
		else
			return super.getMessage();
	}
}
