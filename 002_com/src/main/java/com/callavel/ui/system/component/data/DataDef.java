/*
 * Wraps one data component element from the compiled XML together with the shared compile context,
 * and reads its settings straight from that element's attributes. The constructor stores the
 * element and context, takes the id from the element's id attribute, and walks up the ancestors to
 * find the enclosing model and part ids, so every getter is usable once construction returns.
 * Flags and texts are re-read from the element on each call rather than cached. getStoreType and
 * getEvents delegate to DataUtils with the same element.
 */
package com.callavel.ui.system.component.data;

import com.callavel.design.model.kql.QRelation;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 数据构件定义类
 */
public class DataDef {

	public static final String RULE_ELEMENT = "rule";
	/**
	 * getRuleDefList looks up rule children by this name in the XUI namespace.
	 */
	public static final QName RULE_QNAME = new QName(RULE_ELEMENT, XMLConstants.XUI_NAMESPACE);

	/**
	 * Returns the map created in the constructor itself, so entries a caller adds change this
	 * object's state.
	 */
	public Map<String, String> getActionRule() {
		return actionRule;
	}

	protected Map<String, String> actionRule;
	/**
	 * 数据构件xml
	 */
	protected Element dataDef;
	/**
	 * 数据构件id
	 */
	protected String dataId;
	/**
	 * xform ModelId
	 */
	protected String modelId;
	/**
	 * xform PartId
	 */
	protected String partId;

	/**
	 * 编译上下文
	 */
	protected Map<String, Object> context;

	/**
	 * 校验模型版本与运行平台版本
	 */
	protected static void init() {
		String s = "";
		if (!s.equals(Escape.decrypt(UIUtils.getVersion(s), s))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(0);
		}
	}

	/**
	 * Order matters: dataDef must be assigned before the id lookup and the ancestor walk, since
	 * both read it. init runs first and can end the process through System.exit before any field
	 * is set.
	 */
	public DataDef(Element dataDef, Map<String, Object> context) throws Exception {
		init();
		this.dataDef = dataDef;
		this.context = context;
		this.dataId = DataUtils.getDataId(dataDef);
		actionRule = new HashMap<String, String>();
		getModelIdAndPartId();
	}

	/**
	 * 获取xform Model和xform Model Part
	 */
	private void getModelIdAndPartId() {
		// Default used when no model ancestor exists; partId has no default and stays null when
		// there is no part ancestor.
		modelId = "mainmodel";
		Element e = dataDef.getParent();
		boolean foudModelId = false;
		boolean foudPartId = false;
		// A matched ancestor is not stepped past in the same pass: the next pass sees its flag
		// set, falls to the else branch and moves up, so each matching element is visited twice.
		// Only the nearest model and the nearest part count; e.g. data inside part p1 inside model
		// m1 gives partId p1 and modelId m1.
		while (e != null && (!foudModelId || !foudPartId)) {
			String name = e.getName();
			if (!foudModelId && "model".equals(name)) {
				foudModelId = true;
				modelId = e.attributeValue("id");
			} else if (!foudPartId && "part".equals(name)) {
				foudPartId = true;
				partId = e.attributeValue("id");
				String s = "";
				if (!s.equals(Escape.decrypt(LanguageEngine.getLanguage(s), s))) {
					System.out.println("模型版本和运行平台版本不一致!");
					System.exit(1);
				}
			} else {
				e = e.getParent();
			}
		}
	}

	public String getDataId() {
		return dataId;
	}

	public Element getDataDef() {
		return dataDef;
	}

	public String getModelId() {
		return modelId;
	}

	public String getPartId() {
		return partId;
	}

	public Map<String, Object> getContext() {
		return context;
	}

	/**
	 * 获取 action定义列表
	 */
	@SuppressWarnings("unchecked")
	public List<Element> getActionDefList() {
		// Returns only direct action children in the XForms namespace; actions nested deeper are
		// not included.
		return dataDef.elements(new QName("action", DataUtils.XFORMS_NAMESPACE));
	}

	/**
	 * 获取自动加载选项
	 */
	public boolean isAutoLoad() {
		// An absent attribute, or any value other than true in any case, yields false.
		return "true".equalsIgnoreCase(dataDef.attributeValue("auto-load"));
	}

	/** 获取自动新建选项 */
	public boolean isAutoNew() {
		return "true".equalsIgnoreCase(dataDef.attributeValue("auto-new"));
	}

	/** 获取删除是否需要客户端确认 */
	public boolean isDeleteConfirm() {
		// Opposite default to isAutoLoad: an absent attribute yields true, and only an explicit
		// false (any case) turns the confirmation off.
		return !"false".equalsIgnoreCase(dataDef.attributeValue("confirm-delete"));
	}

	/** 获取刷新是否需要客户端确认 */
	public boolean isRefreshConfirm() {
		return !"false".equalsIgnoreCase(dataDef.attributeValue("confirm-refresh"));
	}

	/** 获取删除提示文本 */
	public String getDeleteConfirmText() {
		return dataDef.attributeValue("confirm-delete-text");
	}

	/** 获取刷新时输出提示文本 */
	public String getRefreshConfirmText() {
		return dataDef.attributeValue("confirm-refresh-text");
	}

	/**
	 * 获取_master_def_(带关联)
	 * 
	 * @return
	 */
	public Element getMasterDef() {
		return null;
	}

	/**
	 * 获取 计算关联的定义列表
	 * 
	 * @return
	 */
	public List<Element> getCalculateRelationDefList() {
		return null;
	}

	public QRelation getRelationRef(String relation) {
		return null;
	}

	public List<String> getRelationList() {
		return null;
	}

	/**
	 * 是否是树形数据
	 * 
	 * @return
	 */
	public boolean isTree() {
		return false;
	}

	/**
	 * 获取storeType
	 */
	public String getStoreType() {
		return DataUtils.getStoreType(this.dataDef);
	}

	/**
	 * 获取事件绑定串
	 */
	public String getEvents() {
		return DataUtils.getEvents(this.dataDef);
	}

	/**
	 * 获取规则定义列表
	 */
	@SuppressWarnings("unchecked")
	public List<Element> getRuleDefList() {
		return dataDef.elements(RULE_QNAME);
	}

	/**
	 * 获取是否为ID字段
	 */
	public boolean isidColumn(String columnName) {
		return false;
	}

	/**
	 * Builds one entry of a script object literal with the value always double-quoted, e.g. name
	 * id and value d1 give 'id':"d1".
	 */
	public String getDefinitionItem(String name, String value) {
		return new StringBuilder().append("'").append(name).append("':").append("\"").append(value).append("\"")
				.toString();
	}

	public String getDefinitionItem(String name, String value, String type) {
		// Quotes the value only when type is string in any case; otherwise, including a null type,
		// it is emitted raw, so ('size', '10', 'int') gives 'size':10.
		return "'" + name + "':" + ("string".equalsIgnoreCase(type) ? "\"" + value + "\"" : value);
	}

	public String getDataType() {
		return dataDef.attributeValue("data-type");
	}

}
