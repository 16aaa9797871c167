/*
 * Builds the definition of a business data component from its dom4j XML element and the action
 * model it reads from. The constructor first runs loadBizActionModel, then reads the main concept,
 * failing with CALLAVEL001006 when it is empty. It then asks BizDataUtils for three lists taken
 * from the action: relation aliases, concept-qualified relation names and relation data types,
 * each without the id column. Those lists are built once and kept, while most other getters read
 * attributes or child elements of dataDef on each call. Relation aliases are resolved to QRelation
 * objects by searching the action's KQL.
 */
package com.callavel.ui.system.component.data.bizdata;

import com.callavel.design.model.Model;
import com.callavel.design.model.element.Action;
import com.callavel.design.model.kql.QConcept;
import com.callavel.design.model.kql.QRelation;
import com.callavel.ui.system.component.data.DataDef;
import com.callavel.ui.system.component.data.DataUtils;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLConstants;
import com.callavel.xbl.runtime.XBLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 定义数据组件。
 */
public class BizDataDef extends DataDef {
	protected static final String FILTER_ELEMENT = "filter";
	protected static final String CALCULATE_RELATION_ELEMENT = "calculate-relation";
	protected static final String AGGREGATE_RELATION_ELEMENT = "aggregate-relation";
	protected static final QName FILTER_QNAME = new QName(FILTER_ELEMENT, XMLConstants.XUI_NAMESPACE);
	protected static final QName CALCULATE_RELATION_QNAME = new QName(CALCULATE_RELATION_ELEMENT, XMLConstants.XUI_NAMESPACE);
	protected static final QName AGGREGATE_RELATION_QNAME = new QName(AGGREGATE_RELATION_ELEMENT, XMLConstants.XUI_NAMESPACE);

	protected Model model;
	protected Action action;

	protected String concept;

	/**
	 * Filled once in the constructor from the action's KQL or the "relations" attribute, with the
	 * id column alias left out.
	 */
	protected List<String> relationList;
	protected List<String> realRelationList;
	protected List<String> typeList;
	/**
	 * The only list that starts filled in this class, as an empty list; getCalculateRelationList
	 * hands out this same mutable instance, so anything a caller adds is seen by later callers.
	 */
	protected List<String> calculateRelationList = new ArrayList<String>();
	protected String dataModel;

	public BizDataDef(Element data, Map<String, Object> context) throws Exception {
		super(data, context);
		// 加载业务模型
		loadBizActionModel();

		// 加载数据的主概念
		concept = BizDataUtils.getDataConcept(dataDef);
		// getDataConcept trims the attribute, so a concept made only of spaces counts as empty and
		// is rejected here.
		if (DataUtils.isStringEmpty(concept)) {
			throw XBLException.create("CALLAVEL001006");
		}

		// 加载所有关系
		relationList = BizDataUtils.getDataRelations(dataDef, action, this.getIdColumnName());

		// Entries have the form conceptName.relationName, while relationList holds aliases, so the
		// same relation appears under different strings in the two lists.
		realRelationList = BizDataUtils.getDataRealRelations(dataDef, action, this.getIdColumnName());

		// Built by the same traversal and exclusion as realRelationList, so the type at each index
		// belongs to the real relation at that index.
		typeList = BizDataUtils.getDataTypes(dataDef, action, this.getIdColumnName());
	}

	protected String getLanguage() {
		return (String) context.get("system.language");
	}

	public QConcept getMainConcept() {
		return action.getKql().getMainConcept();
	}

	public String getConcept() {
		return concept;
	}

	@Override
	public List<String> getRelationList() {
		return relationList;
	}

	public List<String> getRealRelationList() {
		return realRelationList;
	}

	/**
	 * Returns the data types gathered in the constructor, in KQL concept and relation order.
	 */
	public List<String> getTypsList() {
		return typeList;
	}

	@Override
	public List<Element> getCalculateRelationDefList() {
		return dataDef.elements(CALCULATE_RELATION_QNAME);
	}

	public List<Element> getAggregateRelationDefList() {
		return dataDef.elements(AGGREGATE_RELATION_QNAME);
	}

	public List<Element> getFilterDefList() {
		return dataDef.elements(FILTER_QNAME);
	}

	@Override
	public Element getMasterDef() {
		// Returns null when the definition has no master child, which isAutoLoadSlaveData treats
		// as a data with no master.
		return dataDef.element(BizDataUtils.MASTER_ELEMENT);
	}

	public String getOrderByDef() {
		return dataDef.attributeValue("order-by");
	}

	public Action getAction() {
		return action;
	}

	public List<String> getCalculateRelationList() {
		return calculateRelationList;
	}

	public String getReaderAction() {
		return BizDataUtils.getReaderAction(dataDef);
	}

	public String getWriterAction() {
		return BizDataUtils.getWriterAction(dataDef);
	}

	public String getCreatorAction() {
		return BizDataUtils.getCreatorAction(dataDef);
	}

	public String getLimit() {
		// The default "20" is used only when the attribute is absent; an attribute present but
		// empty is returned as an empty string.
		return (null != dataDef.attribute("limit")) ? dataDef.attributeValue("limit") : "20";
	}

	public String getOffset() {
		return dataDef.attributeValue("offset");
	}

	public String getUpdateMode() {
		return BizDataUtils.getDataUpdateMode(dataDef);
	}

	@Override
	public QRelation getRelationRef(String relation) {
		return BizDataUtils.getQRelation(relation, action);
	}

	public boolean isDirectDelete() {
		// True only for a case-insensitive "true"; an absent attribute or any other text means
		// false.
		return "true".equalsIgnoreCase(dataDef.attributeValue("direct-delete"));
	}

	public String getFilterRelations() {
		return dataDef.attributeValue("filter-relations");
	}

	@Override
	public boolean isTree() {
		return BizDataUtils.isTreeData(dataDef);
	}

	/**
	 * @Title: isAutoLoadSlaveData
	 * @Description: 判断从数据是否需要默认加载, master-data 的存在和auto-newData、auto-load等存在决定
	 * @return boolean 返回类型
	 */
	public boolean isAutoLoadSlaveData() {
		Element master = this.getMasterDef();
		// 校验模型版本与运行平台版本
		String productInfo = "";
		if (!productInfo.equals(Escape.decrypt(UIUtils.getVersion(productInfo), productInfo))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(0);
		}
		// With a master child, slave data auto-loads when the master's auto-load is "true" in any
		// case, or when isAutoLoad or isAutoNew holds; without a master child the result is true.
		if (null != master)
			return "true".equalsIgnoreCase(master.attributeValue("auto-load")) || isAutoLoad() || isAutoNew();
		else
			return true;
	}

	/**
	 * @Title: isIdColumn
	 * @Description: 判断当前relation是否为Id列
	 * @param id 参数
	 * @return boolean 返回类型
	 */
	public boolean isIdColumn(String id) {
		// A null or empty id is never taken as the id column, even when getIdColumnName is also
		// empty.
		if (!DataUtils.isStringEmpty(id)) {
			return id.equals(this.getIdColumnName());
		}
		return false;
	}

	/**
	 * @Title: getIdColumn
	 * @Description: 获取主键对应的Relation对象
	 * @return QRelation 返回类型
	 */
	public QRelation getIdColumn() throws XBLException {
		// 校验模型版本与运行平台版本
		String productInfo = "";
		if (!productInfo.equals(Escape.decrypt(UIUtils.getVersion(productInfo), productInfo))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(0);
		}
		String idColumnName = this.getIdColumnName();
		// A data with no id column name fails with CALLAVEL001007 before any relation lookup is
		// tried.
		if (DataUtils.isStringEmpty(idColumnName)) {
			throw XBLException.create("CALLAVEL001007", getDataId());
		}
		// Resolves by alias through getQRelation; an alias that no KQL relation carries gives null
		// and leads to CALLAVEL001008.
		QRelation result = this.getRelationRef(idColumnName);
		if (!DataUtils.isStringEmpty(idColumnName) && null == result) {
			throw XBLException.create("CALLAVEL001008", getDataId(), idColumnName);
		}
		return result;
	}

	protected native void loadBizActionModel() throws Exception;

	public native String getIdColumnName();

	public native String getDataModel() throws XBLException;

	public native String getRelationDataType(QRelation relation);

	public native String getConceptDataType(String conceptName);
}
