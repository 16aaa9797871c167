/*
 * Represents one xbl:binding inside an XBL document. It allows at most one each of template,
 * implementation, resources and handlers children, rejects every other element, and reads its
 * attributes with defaults. initialize runs once, initialising the template, then the
 * implementation, then the handlers, before building the JavascriptComponent from this binding.
 * The extends parent is looked up lazily by id through the owning document and is initialised on
 * first access. Identity is the binding URL, so equals, hashCode, getSerialID and the style
 * selector name all derive from the document URL and the id.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLBinding;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.runtime.XBLException;
import com.steadystate.css.dom.CSSRuleListImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.dom4j.IllegalAddException;
import org.dom4j.Node;
import org.dom4j.QName;
import org.w3c.dom.css.CSSRuleList;

/**
 * xbl组件对象
 */
public class BindingElement extends AbstractXBLElement implements XBLBinding {

	private static final long serialVersionUID = 1077516874093054767L;

	/**
	 * Attribute names read by the getters below.
	 */
	private static final String extends_name = "extends";
	private static final String element_name = "element";
	private static final String delete_bound = "delete-bound-element";
	private static final String order = "order";

	/**
	 * Only these two values are returned by getOrder.
	 */
	public static final String inner_order = "inner";
	public static final String outer_order = "outer";

	/** 依赖组件对象的列表 **/
	private List<String> depends = null;
	// 依赖组件数据是否有效
	private boolean isValidateDepends = false;
	// 依赖组件数据校验错误信息
	String validateDependsMessage = null;

	/**
	 * Null until initialize has run; getJsComponent returns it as it stands.
	 */
	private JavascriptComponent jsComponent;

	// 组件是否已经初始化
	private boolean initialized = false;

	// 父组件对象
	private BindingElement extendsBinding = null;
	/**
	 * Makes initExtendsBinding perform its lookup once, even when that lookup finds nothing.
	 */
	private boolean isInitExtendsBinding = false;;

	public BindingElement() {
		super(XMLConstant.XBL_BINDING);
	}

	@Override
	public String getOrder() {
		// Example: order="INNER" gives inner, while order="middle" or no attribute gives outer.
		String order = outer_order;
		String v = attributeValue(BindingElement.order);
		if (v != null && inner_order.equalsIgnoreCase(v))
			order = inner_order;
		return order;
	}

	@Override
	public short getXBLType() {
		return XBL_BINDING_NODE;
	}

	/**
	 * 组件选择样式的名称
	 * 
	 * @return 选择样式的名称
	 */
	public String getStyleSelectorName() {
		// Example: serial ID 1A2B yields component_1A2B. The name changes whenever the URL
		// changes, because the serial comes from the URL-based hashCode.
		return "component_" + getSerialID();
	}

	/**
	 * 限制增加新元素的合法性
	 * 
	 * @param node
	 *            要增加的元素
	 * @return 该元素是否合法子对象
	 */
	@Override
	protected boolean checkAddNodeAllowed(Node node) {
		// Non-element nodes such as text and comments are always allowed. An element must be an
		// AbstractXBLElement of one of the four section types, and no child with that section's
		// QName may already exist.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			if (node instanceof AbstractXBLElement) {
				short type = ((AbstractXBLElement) node).getXBLType();
				if (type == XBL_TEMPLATE_NODE) {
					// element(QName) returns an existing child with that name, so a second
					// template is refused; the same holds for the three branches below.
					Element found = element(XMLConstant.XBL_TEMPLATE);
					return (found == null);
				} else if (type == XBL_IMPLEMENTATION_NODE) {
					Element found = element(XMLConstant.XBL_IMPLEMENTATION);
					return (found == null);
				} else if (type == XBL_RESOURCES_NODE) {
					Element found = element(XMLConstant.XBL_RESOURCES);
					return (found == null);
				} else if (type == XBL_HANDLERS_NODE) {
					Element found = element(XMLConstant.XBL_HANDLERS);
					return (found == null);
				} else
					return false;
			} else
				return false;
		} else
			return true;
	}

	@Override
	public String getExtends() {
		return attributeValue(extends_name);
	}

	public void setExtends(String extends_name) {
		addAttribute(BindingElement.extends_name, extends_name);
	}

	@Override
	public String getElement() {
		return attributeValue(element_name);
	}

	public void setElement(String name) {
		addAttribute(element_name, name);
	}

	@Override
	public HandlersElement getHandlers() {
		// Each getter returns null when the section is absent; the cast assumes the child with
		// that QName is the matching subclass.
		return (HandlersElement) element(XMLConstant.XBL_HANDLERS);
	}

	@Override
	public ImplementationElement getImplementation() {
		return (ImplementationElement) element(XMLConstant.XBL_IMPLEMENTATION);
	}

	@Override
	public ResourcesElement getResources() {
		return (ResourcesElement) element(XMLConstant.XBL_RESOURCES);
	}

	@Override
	public TemplateElement getTemplate() {
		return (TemplateElement) element(XMLConstant.XBL_TEMPLATE);
	}

	public HandlersElement addHandlers() {
		// add reaches checkAddNodeAllowed through addNewNode, so a second call for the same
		// section is refused with IllegalAddException.
		HandlersElement newChild = new HandlersElement();
		add(newChild);
		return newChild;
	}

	public ImplementationElement addImplementation() {
		ImplementationElement newChild = new ImplementationElement();
		add(newChild);
		return newChild;
	}

	public TemplateElement addTemplate() {
		TemplateElement newChild = new TemplateElement();
		add(newChild);
		return newChild;
	}

	public ResourcesElement addResources() {
		ResourcesElement newChild = new ResourcesElement();
		add(newChild);
		return newChild;
	}

	@Override
	public AbstractXBLElement addElement(QName qname) {
		// Returns the typed subclass for the four section names; any other QName throws instead of
		// creating a plain element.
		if (qname.equals(XMLConstant.XBL_TEMPLATE)) {
			return addTemplate();
		} else if (qname.equals(XMLConstant.XBL_IMPLEMENTATION)) {
			return addImplementation();
		} else if (qname.equals(XMLConstant.XBL_RESOURCES)) {
			return addResources();
		} else if (qname.equals(XMLConstant.XBL_HANDLERS)) {
			return addHandlers();
		}
		String message = "The Node " + qname.getQualifiedName()
				+ " not allow added.";
		throw new IllegalAddException(message);
	}

	/**
	 * 获取组件的序列号
	 */
	public String getSerialID() {
		// Upper-case hex of the URL-based hashCode: a hash of 255 gives FF, and a negative hash
		// gives eight digits, such as FFFFFFFF for -1.
		return Integer.toHexString(hashCode()).toUpperCase();
	}

	public CSSRuleListImpl getStyleList() throws XBLException {
		// Flattens the rule list of every style element, in list order, into one new list. When
		// there is no resources section, the result is an empty list.
		CSSRuleListImpl result = new CSSRuleListImpl();
		ResourcesElement rs = this.getResources();
		if (rs != null) {
			List<StyleElement> styleElems = rs.getStyleList();
			for (StyleElement e : styleElems) {
				CSSRuleList slst = e.getCSSRuleList();
				for (int i = 0; i < slst.getLength(); i++) {
					result.add(slst.item(i));
				}
			}
		}
		return result;
	}

	public void initialize() throws XBLException {
		// The flag is set before the sections are initialised, so a re-entrant call made during
		// initialisation returns at once. If a section throws, the binding stays marked as
		// initialised and jsComponent stays null.
		if (!initialized) {
			initialized = true;
			TemplateElement template = getTemplate();
			if (template != null) {
				template.initialize();
			}
			ImplementationElement implement = getImplementation();
			if (implement != null) {
				implement.initialize();
			}
			HandlersElement handlers = getHandlers();
			if (handlers != null) {
				handlers.initialize();
			}
			jsComponent = new JavascriptComponent(this);
		}
	}

	/**
	 * @return the jsComponent
	 */
	public JavascriptComponent getJsComponent() {
		return jsComponent;
	}

	public BindingElement getExtendsBinding() throws XBLException {
		// Result is null when there is no extends attribute or when the lookup yields nothing.
		initExtendsBinding();
		return extendsBinding;
	}

	private void initExtendsBinding() throws XBLException {
		if (!isInitExtendsBinding) {
			isInitExtendsBinding = true;
			String extendsName = getExtends();
			if (extendsName != null) {
				// The extends value is treated as a binding id within this binding's own document.
				extendsBinding = (BindingElement) getDocument()
						.getBindingById(extendsName);
			}
			// The parent is initialised on first access so that its jsComponent exists when
			// callers walk the chain.
			if (extendsBinding != null)
				extendsBinding.initialize();
		}
	}

	public XblElement getParent() {
		return (XblElement) super.getParent();
	}

	/**
	 * Walks the extends chain upward from be, putting each binding's JS component into result
	 * under its URL. The visited set stops the walk on a cycle such as A extends B extends A.
	 * Existing entries are kept rather than overwritten, so several chains can be merged into one
	 * map. be's own component is null unless be was initialised.
	 */
	public static void getAllJSComponent(BindingElement be,
			Map result) throws XBLException {
		BindingElement currentBE = be;
		Set<String> visited = new HashSet<String>();
		while (currentBE != null && visited.add(currentBE.getURL())) {
			String url = currentBE.getURL();
			if (!result.containsKey(url)) {
				result.put(url, currentBE.getJsComponent());
			}
			currentBE = currentBE.getExtendsBinding();
		}
	}

	/**
	 * 获取组件的js类名
	 * 
	 * @return js类定义的名字
	 */
	public String getJSClassName() {
		// Example: with no custom class and id button1, the name is _xbl_JSClassDefine_button1.
		if (isCustomJSClass())
			return this.getImplementation().getCustomJSClass();
		else
			return "_xbl_JSClassDefine_" + getId();
	}

	/**
	 * 判断是否为自定义的js类实现
	 * 
	 * @return 是否为自定义的js类实现
	 */
	public boolean isCustomJSClass() {
		// False when there is no implementation section, so getJSClassName only dereferences an
		// implementation that exists.
		ImplementationElement ii = this.getImplementation();
		return ((ii != null) && (ii.isCustomJSClass()));
	}

	@Override
	public boolean getDeleteBound() {
		// Only the text true, in any case, enables the setting; an absent or any other value means
		// false.
		String db = attributeValue(BindingElement.delete_bound);
		return (db != null && "true".equalsIgnoreCase(db));
	}

	@Override
	public boolean equals(Object obj) {
		// Distinct instances are equal when they share document URL and id, matching hashCode.
		// Both must therefore be attached to a document for getURL to work.
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		else if ((obj instanceof BindingElement))
			return this.getURL().equals(((BindingElement) obj).getURL());
		else
			return false;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals. Hash-based collections depend on the id staying fixed,
		// which the id caching in AbstractXBLElement provides, including for generated ids.
		return this.getURL().hashCode();
	}
}
