/*
 * Loads typed configuration properties from /config/properties.xml through the resource manager
 * into a lazily created single instance. Each child element of the root gives a name, a raw value
 * and an "as" type; the value is converted by that type and stored together with it. Typed getters
 * return the value only when the requested type matches the stored one exactly. A missing name
 * gives null, or the supplied default in the two-argument forms. ResourceManagerWrapper must be
 * initialised before the first call to init or instance.
 */
package com.callavel.ui;

import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.xml.XMLConstants;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

public class UIProperties {
	public static final String HTTP_FORCE_LAST_MODIFIED_PROPERTY = "oxf.http.force-last-modified";
	public static final String HTTP_FORCE_MUST_REVALIDATE_PROPERTY = "oxf.http.force-must-revalidate";

	public static final String DEFAULT_PROPERTIES = "/config/properties.xml";

	/**
	 * Created on first use by instance(); init only forces that load early.
	 */
	private static UIProperties instance;

	/**
	 * Values are TypeValue entries, keyed by property name.
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();

	private UIProperties() {
		update();
	}

	public static synchronized void init() {
		instance();
	}

	public static UIProperties instance() {
		if (instance == null) {
			instance = new UIProperties();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private void update() {
		// A repeated name replaces the earlier entry. Any read or conversion error is wrapped as
		// CALLAVEL000010, so one bad value stops the whole load.
		try {
			Document props = ResourceManagerWrapper.instance().getContentAsDOM4J(DEFAULT_PROPERTIES);
			for (Iterator<Element> i = props.getRootElement().elements().iterator(); i.hasNext();) {
				Element element = i.next();
				String name = element.attributeValue("name");
				String value = element.attributeValue("value");
				String type = element.attributeValue("as");
				// The "as" prefix is resolved against the namespaces declared on the root element.
				QName typeQName = props.getRootElement().getQName(type);
				// Typed values are read back by the getters' casts (getBoolean reads a Boolean).
				Object typed = convertValue(typeQName, value, element);
				TypeValue typeValue = new TypeValue(typeQName, typed);
				this.properties.put(name, typeValue);
			}
		} catch (Exception e) {
			throw UIException.create(e, "CALLAVEL000010");
		}
	}

	private static Object convertValue(QName type, String value, Element element) throws Exception {
		// Boolean is tested before the null check, so a boolean with no value attribute becomes
		// false rather than null.
		if (XMLConstants.XS_BOOLEAN_QNAME.equals(type)) {
			return Boolean.valueOf(value);
		} else if (value == null) {
			return value;
		} else if (XMLConstants.XS_INTEGER_QNAME.equals(type) || XMLConstants.XS_NONNEGATIVEINTEGER_QNAME.equals(type)) {
			return Integer.valueOf(value.trim());
		} else if (XMLConstants.XS_ANYURI_QNAME.equals(type)) {
			return new URI(value.trim());
		} else if (XMLConstants.XS_DATE_QNAME.equals(type) || XMLConstants.XS_DATETIME_QNAME.equals(type)) {
			// Parses the XML Schema lexical form, for example "2020-01-31T10:00:00", and converts
			// it to a java.util.Date.
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim()).toGregorianCalendar().getTime();
		} else if (XMLConstants.XS_QNAME_QNAME.equals(type)) {
			// A QName value is resolved against the namespaces in scope on its own element.
			return element.getQName(value.trim());
		}
		// Unknown types, and strings, keep the raw text untrimmed; getString trims later.
		return value;
	}

	public Set<String> keySet() {
		return properties.keySet();
	}

	public int size() {
		return properties.size();
	}

	/**
	 * Returns null, not an empty map, when nothing was loaded; values are unwrapped from their
	 * type.
	 */
	public Map<String, Object> getObjectMap() {
		if (this.size() > 0) {
			Map<String, Object> result = new HashMap<String, Object>();
			for (String key : keySet()) {
				result.put(key, getObject(key));
			}

			return result;
		} else {
			return null;
		}
	}

	/**
	 * A null expected type accepts any stored type. A mismatch throws CALLAVEL000011, and a missing
	 * name returns null rather than failing.
	 */
	public Object getProperty(String name, QName expectedType) {
		final TypeValue typeValue = ((TypeValue) properties.get(name));

		if (typeValue == null) {
			return null;
		} else {
			// Matching is exact by QName: a property declared xs:integer read with
			// getNonNegativeInteger throws, even though both hold an Integer.
			if (expectedType == null || expectedType.equals(typeValue.type)) {
				return typeValue.value;
			} else {
				throw UIException.create("CALLAVEL000011", name, expectedType.getQualifiedName());
			}
		}
	}

	public Object getObject(final String name) {
		return getProperty(name, null);
	}

	public Object getObject(final String name, Object defaultValue) {

		final Object result = getObject(name);
		if (result == null) {
			return defaultValue;
		} else {
			return result;
		}
	}

	/**
	 * Accepts either a string or a URI property; any other stored type throws CALLAVEL000011 and
	 * names both accepted types.
	 */
	public String getStringOrURIAsString(final String name) {

		Object result = getObject(name);

		if (result == null) {
			return null;
		} else if (result instanceof String) {
			return getString(name);
		} else if (result instanceof URI) {
			return getURI(name).toString();
		} else {
			throw UIException.create("CALLAVEL000011", name, XMLConstants.XS_STRING_QNAME.getQualifiedName() + ", "
					+ XMLConstants.XS_ANYURI_QNAME.getQualifiedName());
		}
	}

	public String getStringOrURIAsString(final String name, String defaultValue) {

		final String result = getStringOrURIAsString(name);
		return (result == null) ? defaultValue : result;
	}

	public String getString(final String name) {

		final String result = (String) getProperty(name, XMLConstants.XS_STRING_QNAME);

		if (result == null) {
			return null;
		} else {
			// Blank text counts as missing: a value of "  " returns null, so the two-argument form
			// falls back to its default.
			final String result2 = result.trim();
			return (result2.length() == 0) ? null : result2;
		}
	}

	public String getString(final String name, String defaultValue) {

		final String result = getString(name);
		return (result == null) ? defaultValue : result;
	}

	public java.lang.Integer getInteger(final String name) {
		return (java.lang.Integer) getProperty(name, XMLConstants.XS_INTEGER_QNAME);
	}

	/**
	 * The default only covers a missing name; a property stored under a different type still
	 * throws.
	 */
	public java.lang.Integer getInteger(final String name, int defaultValue) {

		java.lang.Integer result = getInteger(name);
		return (result == null) ? new Integer(defaultValue) : result;
	}

	public java.lang.Boolean getBoolean(final String name) {
		return (java.lang.Boolean) getProperty(name, XMLConstants.XS_BOOLEAN_QNAME);
	}

	public java.lang.Boolean getBoolean(final String name, boolean defaultValue) {

		Boolean result = getBoolean(name);
		return (result == null) ? new Boolean(defaultValue) : result;
	}

	public java.util.Date getDate(final String name) {
		return (java.util.Date) getProperty(name, XMLConstants.XS_DATE_QNAME);
	}

	public java.util.Date getDateTime(final String name) {
		return (java.util.Date) getProperty(name, XMLConstants.XS_DATETIME_QNAME);
	}

	public QName getQName(final String name) {
		return (QName) getProperty(name, XMLConstants.XS_QNAME_QNAME);
	}

	public URI getURI(final String name) {
		return (URI) getProperty(name, XMLConstants.XS_ANYURI_QNAME);
	}

	public java.lang.Integer getNonNegativeInteger(final String name) {
		return (java.lang.Integer) getProperty(name, XMLConstants.XS_NONNEGATIVEINTEGER_QNAME);
	}

	public String getNCName(final String name) {
		return (String) getProperty(name, XMLConstants.XS_NCNAME_QNAME);
	}

	public String getNMTOKEN(final String name) {
		return (String) getProperty(name, XMLConstants.XS_NMTOKEN_QNAME);
	}

	/**
	 * Pairs the declared type QName with the converted value, so getters can check the type before
	 * casting.
	 */
	private static class TypeValue {
		final public QName type;
		public Object value;

		public TypeValue(final QName type, Object value) {
			this.type = type;
			this.value = value;
		}
	}
}
