/*
 * Base dom4j element for XBL nodes. It caches an id, guards child insertion and builds a URL from
 * the document URL and that id. Both addNewNode overloads consult the subclass's
 * checkAddNodeAllowed and throw IllegalAddException before anything is attached.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLNode;

import java.util.UUID;

import org.dom4j.IllegalAddException;
import org.dom4j.Node;
import org.dom4j.QName;

public abstract class AbstractXBLElement extends DefaultXMLElement implements
		XBLNode {
	private static final long serialVersionUID = -4903273418513652232L;

	private String id = null;

	public AbstractXBLElement(QName qname) {
		super(qname);
	}

	@Override
	public abstract short getXBLType();

	@Override
	public DefaultXMLDocument getDocument() {
		return (DefaultXMLDocument) super.getDocument();
	}

	/**
	 * 得到在xbl组件内唯一的id号，未设置id属性时生成随机id
	 */
	@Override
	public String getId() {
		// The id is resolved once and cached, taking the id attribute first and otherwise a random
		// UUID. Later changes to the attribute are not seen, but a generated id stays stable for
		// this instance.
		if (this.id == null) {
			this.id = attributeValue("id");
			if (this.id == null)
				id = UUID.randomUUID().toString();
		}
		return id;
	}

	public void setId(String id) {
		// Null is ignored, which keeps the cached or lazily resolved id.
		if (id != null) {
			this.id = id;
		}
	}

	/**
	 * 限制增加新元素不合法的元素类型
	 */
	@Override
	protected void addNewNode(Node node) {
		if (!checkAddNodeAllowed(node)) {
			String message = "The Node " + node.getName()
					+ " not allow added.";
			throw new IllegalAddException(this, node, message);
		}
		super.addNewNode(node);
	}

	/**
	 * 正对增加新元素有序状态增加的处理,限制增加新元素不合法的元素类型
	 */
	@Override
	protected void addNewNode(int index, Node node) {
		if (!checkAddNodeAllowed(node)) {
			String message = "The Node " + node.getName()
					+ " not allow added.";
			throw new IllegalAddException(this, node, message);
		}
		super.addNewNode(index, node);
	}

	/**
	 * 增加新元素时,具体检验是否合法的子类需重载该方法
	 * 
	 * @param node
	 *            要增加的元素
	 * @return 该元素是否合法子对象
	 */
	protected abstract boolean checkAddNodeAllowed(Node node);

	public String getURL() {
		// Needs the element to be attached to a document. Example: document URL a.xbl and id btn
		// give a.xbl#btn; BindingElement equality and hashing rely on this string.
		return getDocument().getDocumentURL() + "#" + getId();
	}
}
