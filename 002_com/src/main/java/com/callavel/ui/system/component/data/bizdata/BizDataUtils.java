/*
 * Static helpers that read a data component's XML definition and the KQL of its action model.
 * Attribute readers take the data's dom4j element; tree settings come from the tree-option child
 * when one exists, or else from the data element itself. Relation helpers walk the action's
 * concept list and each concept's relation list in order, skipping null lists, and match or leave
 * out relations by alias. getActionModel caches parsed models in the shared context map under the
 * action path, which is also the key isLoadActionModel looks up.
 */
package com.callavel.ui.system.component.data.bizdata;

import com.callavel.design.model.Model;
import com.callavel.design.model.ModelParser;
import com.callavel.design.model.element.Action;
import com.callavel.design.model.kql.QConcept;
import com.callavel.design.model.kql.QRelation;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.system.component.data.DataUtils;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.QName;

public class BizDataUtils {
	public static final String READER_ELEMENT = "reader";
	public static final String WRITER_ELEMENT = "writer";
	public static final String CREATOR_ELEMENT = "creator";
	public static final String MASTER_ELEMENT = "master";
	public static final String TREE_OPTION_ELEMENT = "tree-option";

	public static final QName READER_QNAME = new QName(READER_ELEMENT, XMLConstants.XUI_NAMESPACE);
	public static final QName WRITER_QNAME = new QName(WRITER_ELEMENT, XMLConstants.XUI_NAMESPACE);
	public static final QName CREATOR_QNAME = new QName(CREATOR_ELEMENT, XMLConstants.XUI_NAMESPACE);
	public static final QName MASTER_QNAME = new QName(MASTER_ELEMENT, XMLConstants.XUI_NAMESPACE);
	public static final QName TREE_OPTION_QNAME = new QName(TREE_OPTION_ELEMENT, XMLConstants.XUI_NAMESPACE);

	public static final String UPDATEMODE_WHEREVERSION = "whereVersion";
	public static final String UPDATEMODE_WHEREALL = "whereAll";

	/**
	 * Maps lower-case type names to type names, folding several onto one: "text" gives "string",
	 * "decimal" gives "float", and "datetime" gives "dateTime".
	 */
	public static final Map<String, String> DATATYPEPROPERTIES = new HashMap<String, String>();

	static {
		DATATYPEPROPERTIES.put("integer", "integer");
		DATATYPEPROPERTIES.put("string", "string");
		DATATYPEPROPERTIES.put("float", "float");
		DATATYPEPROPERTIES.put("date", "date");
		DATATYPEPROPERTIES.put("time", "time");
		DATATYPEPROPERTIES.put("datetime", "dateTime");
		DATATYPEPROPERTIES.put("text", "string");
		DATATYPEPROPERTIES.put("decimal", "float");
	}

	public static boolean isTreeData(Element data) {
		// The is-tree flag counts only for a case-insensitive "true"; absent or other values mean
		// the data is not a tree.
		return "true".equalsIgnoreCase(data.attributeValue(new QName("is-tree")));
	}

	public static String getDataConcept(Element data) {
		return data.attributeValue(new QName("concept")).trim();
	}

	/**
	 * 得到关系的别名信息
	 * 
	 * @param data
	 * @param action
	 * @param idColumn
	 * @return
	 */
	public static List<String> getDataRelations(Element data, Action action, String idColumn) {
		// 校验模型版本与运行平台版本
		String language = "";
		if (!language.equals(Escape.decrypt(LanguageEngine.getLanguage(language), language))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(1);
		}
		// A null id column becomes an empty string so the equals checks below can run; nothing is
		// then left out unless an alias is itself empty.
		String processIdColumnName = (null == idColumn) ? "" : idColumn;
		String relationStr = data.attributeValue(new QName("relations"));
		List<String> result = new ArrayList<String>();
		// Without a "relations" attribute every alias in the KQL is returned in concept order,
		// except the id column's alias.
		if (DataUtils.isStringEmpty(relationStr)) {
			List<QConcept> concepts = action.getKql().getQConceptList();
			if (null != concepts) {
				for (QConcept qc : concepts) {
					List<QRelation> qrs = qc.getQRelationList();
					if (null != qrs) {
						for (QRelation q : qrs) {
							String refRelation = q.getAlias();
							if (!processIdColumnName.equals(refRelation)) {
								result.add(refRelation);
							}
						}
					}
				}
			}
		} else {
			// The split does not trim, and Java drops trailing empty strings: with idColumn "id",
			// "id, name," yields only " name", keeping its leading space.
			String[] relations = relationStr.split(",");
			if (null != relations) {
				for (int i = 0; i < relations.length; i++) {
					if (!processIdColumnName.equals(relations[i])) {
						result.add(relations[i]);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取真实的字段名
	 * 
	 * @param data
	 * @param action
	 * @param idColumn
	 * @return
	 */
	public static List<String> getDataRealRelations(Element data, Action action, String idColumn) {
		// 校验模型版本与运行平台版本
		String language = "";
		if (!language.equals(Escape.decrypt(LanguageEngine.getLanguage(language), language))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(1);
		}
		String processIdColumnName = (null == idColumn) ? "" : idColumn;
		List<String> result = new ArrayList<String>();
		List<QConcept> concepts = action.getKql().getQConceptList();
		if (null != concepts) {
			for (QConcept qc : concepts) {
				List<QRelation> qrs = qc.getQRelationList();
				String conceptAlias = qc.getName();
				if (null != qrs) {
					for (QRelation q : qrs) {
						// The prefix is the concept's name, not its alias, while the exclusion
						// tests the relation's alias: concept "Order" with relation "code" aliased
						// "orderCode" gives "Order.code".
						String name = conceptAlias + '.' + q.getName();
						if (!processIdColumnName.equals(q.getAlias())) {
							result.add(name);
						}
					}
				}
			}
		}
		return result;
	}

	public static List<String> getDataTypes(Element data, Action action, String idColumn) {
		// 校验模型版本与运行平台版本
		String language = "";
		if (!language.equals(Escape.decrypt(LanguageEngine.getLanguage(language), language))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(1);
		}
		String processIdColumnName = (null == idColumn) ? "" : idColumn;
		List<String> result = new ArrayList<String>();
		List<QConcept> concepts = action.getKql().getQConceptList();
		if (null != concepts) {
			for (QConcept qc : concepts) {
				List<QRelation> qrs = qc.getQRelationList();
				if (null != qrs) {
					for (QRelation q : qrs) {
						// Same loops and same exclusion as getDataRealRelations, so both lists
						// have equal length and matching order.
						String type = q.getDataType();
						if (!processIdColumnName.equals(q.getAlias())) {
							result.add(type);
						}
					}
				}
			}
		}
		return result;
	}

	public static String getDataUpdateMode(Element data) {
		// A null element gives an empty mode, while an element with a missing or empty update-mode
		// gives whereVersion.
		String updateMode = "";
		if (data == null)
			return updateMode;
		updateMode = data.attributeValue(new QName("update-mode"));
		if (!DataUtils.isStringEmpty(updateMode))
			return updateMode;
		else
			return UPDATEMODE_WHEREVERSION;
	}

	public static Element getTreeConfig(Element data) {
		return (data != null) ? data.element(TREE_OPTION_QNAME) : null;
	}

	public static String getParentPath(Element data) {
		Element treeConfig = getTreeConfig(data);
		// When a tree-option child exists it alone is read, so an attribute placed only on the
		// data element is then ignored and "" is returned; the same rule holds for the tree
		// getters below.
		Element tagertElement = (treeConfig != null) ? treeConfig : data;

		if (tagertElement != null && tagertElement.attribute("parent-relation") != null)
			return tagertElement.attribute("parent-relation").getText().trim();
		else
			return "";
	}

	public static String getNodeKindPath(Element data) {
		Element treeConfig = getTreeConfig(data);
		Element tagertElement = (treeConfig != null) ? treeConfig : data;

		if (tagertElement != null && tagertElement.attribute("node-kind-relation") != null)
			return tagertElement.attribute("node-kind-relation").getText().trim();
		else
			return "";
	}

	public static String getVirtualRootLabel(Element data) {
		Element treeConfig = getTreeConfig(data);
		Element tagertElement = (treeConfig != null) ? treeConfig : data;

		if (tagertElement != null && tagertElement.attribute("virtual-root") != null)
			return tagertElement.attribute("virtual-root").getText().trim();
		else
			return "";
	}

	public static String getNodeLevelPath(Element data) {
		Element treeConfig = getTreeConfig(data);
		Element tagertElement = (treeConfig != null) ? treeConfig : data;

		if (tagertElement != null && tagertElement.attribute("node-level-relation") != null)
			return tagertElement.attribute("node-level-relation").getText().trim();
		else
			return "";
	}

	public static String getTreeRootFilter(Element data) {
		Element treeConfig = getTreeConfig(data);
		Element tagertElement = (treeConfig != null) ? treeConfig : data;

		if (tagertElement != null && tagertElement.attribute("root-filter") != null)
			return tagertElement.attribute("root-filter").getText().trim();
		else
			return "";
	}

	public static String getChildrenPath(Element data) {
		Element treeConfig = getTreeConfig(data);
		Element tagertElement = (treeConfig != null) ? treeConfig : data;

		if (tagertElement != null && tagertElement.attribute("children-relation") != null)
			return tagertElement.attribute("children-relation").getText().trim();
		else
			return "";
	}

	public static List<Element> getCalculateRelation(Element data) {
		return data.elements("calculate-relation");
	}

	public static String getMasterDataId(Element data) {
		// Returns the master's data attribute, or null when there is no master child; a master
		// without that attribute also gives null.
		Element masterDef = data.element(MASTER_QNAME);
		if (null != masterDef)
			return masterDef.attributeValue("data");
		else
			return null;
	}

	/**
	 * @Title: getMasterRelation
	 * @Description: 获取主数据对应的从数据关联关系的ID
	 * @param data
	 * @return String 返回类型
	 */
	public static String getMasterRelation(Element data) {
		// Returns null without a master child, otherwise the master's relation attribute, which
		// may itself be absent.
		Element masterDef = data.element(MASTER_QNAME);
		if (null != masterDef) {
			// 校验模型版本与运行平台版本
			String productInfo = "";
			if (!productInfo.equals(Escape.decrypt(UIUtils.getVersion(productInfo), productInfo))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(0);
			}
			return masterDef.attributeValue("relation");
		} else
			return null;
	}

	public static BizDataDef getBizDataDef(String dataId, Map<String, Object> context) {
		// The cast fails with ClassCastException if the id names a data definition of another
		// type.
		return (BizDataDef) DataUtils.getDataDef(dataId, context);
	}

	public static String getAction(Element data, QName elementName) {
		Element element = data.element(elementName);
		if (null != element) {
			String result = element.attributeValue("action");
			// An absent or empty action attribute on the child gives null, as does a missing
			// child; otherwise the value goes through DataUtils.XpathToLocalName.
			return !DataUtils.isStringEmpty(result) ? DataUtils.XpathToLocalName(result) : null;
		} else {
			return null;
		}
	}

	public static String getReaderAction(Element data) {
		return getAction(data, READER_QNAME);
	}

	public static String getWriterAction(Element data) {
		return getAction(data, WRITER_QNAME);
	}

	public static String getCreatorAction(Element data) {
		return getAction(data, CREATOR_QNAME);
	}

	public static String getReaderActionPath(Element data) {
		Element readerDef = data.element(READER_QNAME);
		if (null != readerDef) {
			String actionPath = readerDef.attributeValue("action");
			// Keeps the part before the last slash: "/biz/order/action/save" gives
			// "/biz/order/action"; a path with no slash, or whose only slash is first, gives null.
			int i = actionPath.lastIndexOf("/");
			return (i > 0) ? actionPath.substring(0, i) : null;
		}
		return null;
	}

	public static String getBizBasePath(Map<String, Object> context) {
		return (String) context.get("system.bizPath");
	}

	public static boolean isLoadActionModel(Map<String, Object> context, String actionPath) {
		// True only when getActionModel or other code has already stored a model in the context
		// under this exact path.
		Model model = (Model) context.get(actionPath);
		return null != model;
	}

	public static Model getActionModel(Map<String, Object> context, String actionPath) {
		Model model = (Model) context.get(actionPath);
		if (null == model) {
			// Parses from the base path in "system.bizPath"; a null result is not stored, so the
			// next call parses again.
			model = ModelParser.parseModel(getBizBasePath(context), actionPath);
			if (null != model)
				context.put(actionPath, model);
		}
		return model;
	}

	public static QRelation getQRelation(String ref, Action action) {
		// A null or empty ref matches nothing; otherwise the first alias match in concept order
		// wins, so a duplicate alias in a later concept is never returned.
		if (DataUtils.isStringEmpty(ref))
			return null;
		List<QConcept> concepts = action.getKql().getQConceptList();
		if (null != concepts) {
			for (QConcept qc : concepts) {
				List<QRelation> qrs = qc.getQRelationList();
				if (null != qrs) {
					for (QRelation q : qrs) {
						if (ref.equals(q.getAlias())) {
							return q;
						}
					}
				}
			}
		}
		return null;
	}

	public static boolean isDelayLoad(Element data) {
		String parentPath = BizDataUtils.getParentPath(data);
		Element treeConfig = BizDataUtils.getTreeConfig(data);
		Element tagertElement = (treeConfig != null) ? treeConfig : data;
		// Delayed loading needs all three: is-tree true, a non-empty parent relation, and a
		// root-filter attribute present, even if empty, on tree-option or else the data element.
		return BizDataUtils.isTreeData(data) && !DataUtils.isStringEmpty(parentPath)
				&& null != tagertElement.attribute(new QName("root-filter"));
	}

	public static String getQRelationDefine(QRelation q) {
		// A relation that is a concept gives its local name alone; any other gets its concept's
		// name as prefix, as in "Order.code"; null gives "".
		return (null != q) ? ((!q.isConcept()) ? (q.getQConcept().getName() + ".") : "") + q.getLocalName() : "";
	}

	public static String getQRelationFullName(QRelation r) {
		String name = "";
		if (null != r) {
			// Unlike getQRelationDefine, the prefix here is the concept's alias, and a
			// non-relation returns its own alias; null gives "".
			if (r.isRelation()) {
				name = r.getQConcept().getAlias() + '.' + r.getLocalName();
			} else {
				name = r.getAlias();
			}
			// 校验模型版本与运行平台版本
			String language = "";
			if (!language.equals(Escape.decrypt(LanguageEngine.getLanguage(language), language))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(1);
			}
		}
		return name;
	}

}
