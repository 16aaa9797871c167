package com.callavel.design.model.element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One element of a design model file: its element name, attributes, text and child elements, with
 * a link to the element that holds it. The typed element classes read their values from here.
 */
public class BaseMElement {
	private String elementName;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();
	private String text = "";
	private BaseMElement parentMElement;
	private List<BaseMElement> children = new ArrayList<BaseMElement>();

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getName() {
		return getAttribute("name");
	}

	public BaseMElement getParentMElement() {
		return parentMElement;
	}

	public List<BaseMElement> getChildren() {
		return children;
	}

	public void addChild(BaseMElement child) {
		child.parentMElement = this;
		children.add(child);
	}

	/**
	 * The first child whose attribute equals the value, or null.
	 */
	public BaseMElement findChildByProperty(String property, String value) {
		for (BaseMElement child : children) {
			if (value != null && value.equals(child.getAttribute(property))) {
				return child;
			}
		}
		return null;
	}

	public List<Label> getLabelList() {
		return getChildList(Label.class);
	}

	/**
	 * The text of the label in the current language (the default locale, e.g. "zh_CN"); failing
	 * that, of a label in the same language of another country, then of a label with no lang.
	 * "" when there is none.
	 */
	public String getLocalLabelText() {
		String lang = Locale.getDefault().toString();
		String language = Locale.getDefault().getLanguage();
		Label sameLanguage = null, noLang = null;
		for (Label label : getLabelList()) {
			String l = label.getLang();
			if (l == null || l.equals("")) {
				if (noLang == null)
					noLang = label;
			} else if (l.replace('-', '_').equalsIgnoreCase(lang)) {
				return label.getText();
			} else if (sameLanguage == null && l.replace('-', '_').split("_")[0].equalsIgnoreCase(language)) {
				sameLanguage = label;
			}
		}
		if (sameLanguage != null)
			return sameLanguage.getText();
		return noLang != null ? noLang.getText() : "";
	}

	protected boolean getBoolean(String name) {
		return "true".equalsIgnoreCase(getAttribute(name));
	}

	/**
	 * The child elements of the given class, in file order; never null.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends BaseMElement> List<T> getChildList(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (BaseMElement child : children) {
			if (child.getClass() == type) {
				list.add((T) child);
			}
		}
		return list;
	}

	protected <T extends BaseMElement> T getChild(Class<T> type) {
		List<T> list = getChildList(type);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The first child of the class whose name is the given one, or null.
	 */
	protected <T extends BaseMElement> T findChild(Class<T> type, String name) {
		for (T child : getChildList(type)) {
			if (name != null && name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}
}
