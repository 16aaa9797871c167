/*
 * Wraps one data-definition element and answers configuration questions by reading its attributes
 * and child elements on each call. The constructor stores the element and the shared context map,
 * reads the xid once through BaseDataUtils, and starts an empty action-rule map. Flags such as
 * autoLoad, autoNew and directDelete are on only for the text "true" in any case, while the
 * confirm flags are on unless the attribute is "false". Several relation lookups here return null
 * or false, and subclasses such as DataDef override them.
 */
package com.callavel.ui2.system.component.data;

import com.callavel.design.model.kql.QRelation;
import com.callavel.ui.xml.XMLConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 基础数据对象定义
 *
 */
public class BaseDataDef {

    public static final String RULE_ELEMENT = "rule";

    /**
     * A QName pairs the local name with the namespace constant, so lookups made with it match only
     * elements in that namespace.
     */
    public static final QName RULE_QNAME = new QName(RULE_ELEMENT, XMLConstants.XHTML_NAMESPACE);

    public static final String EXPR_ELEMENT = "expr";

    public static final QName EXPR_QNAME = new QName(EXPR_ELEMENT, XMLConstants.XHTML_NAMESPACE);

    public static final String MESSAGE_ELEMENT = "message";

    public static final QName MESSAGE_QNAME = new QName(MESSAGE_ELEMENT, XMLConstants.XHTML_NAMESPACE);

    public static final String PARAM_ELEMENT = "param";

    public static final QName PARAM_QNAME = new QName(PARAM_ELEMENT, XMLConstants.XHTML_NAMESPACE);

    /**
     * Every accessor reads from this element live, so changes to it show up on the next call,
     * except for the xid.
     */
    protected Element dataDef;
    protected Map<String, Object> context;
    protected String dataXID;

    /**
     * Starts empty in the constructor, and getActionRule hands back this same map, so callers fill
     * it in place.
     */
    protected Map<String, String> actionRule;

    /**
     * Static and empty, and run first by the constructor before any field is set.
     */
    protected static void init() { // 初始化的事
    }

    public BaseDataDef(Element dataDef, Map<String, Object> context) throws Exception {
        init();
        this.dataDef = dataDef;
        this.context = context;
        // Read once here, so a later change to the xid attribute is not reflected by getDataXID.
        dataXID = BaseDataUtils.getDataXID(dataDef);
        actionRule = new HashMap<String, String>();
    }

    public Map<String, String> getActionRule() {
        return actionRule;
    }

    public String getDataXID() {
        return dataXID;
    }

    public Element getDataDef() {
        return dataDef;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public boolean isAutoLoad() {
        // A missing attribute gives null, and equalsIgnoreCase(null) is false, so autoLoad
        // defaults to off.
        return "true".equalsIgnoreCase(dataDef.attributeValue("autoLoad"));
    }

    public boolean isAutoNew() {
        return "true".equalsIgnoreCase(dataDef.attributeValue("autoNew"));
    }

    public boolean isDeleteConfirm() {
        // A missing attribute or any value other than "false" yields true, so confirmation is on
        // by default.
        return !"false".equalsIgnoreCase(dataDef.attributeValue("confirmDelete"));
    }

    public boolean isRefreshConfirm() {
        return !"false".equalsIgnoreCase(dataDef.attributeValue("confirmRefresh"));
    }

    public String getDeleteConfirmText() {
        // Returns null when the attribute is absent, and callers must supply their own default
        // text.
        return dataDef.attributeValue("confirmDeleteText");
    }

    public String getRefreshConfirmText() {
        return dataDef.attributeValue("confirmRefreshText");
    }

    public Element getMasterDef() {
        return dataDef.element("master");
    }

    /*
     * 获得Column的name属性为columnName的规则
     */
    public List<Element> getRuleDefList(String columnName) {
        String columnFilter;
        // With a null or empty name the filter is empty, and the children of the whole rule
        // element are returned.
        if (null == columnName || "".equals(columnName)) {
            columnFilter = "";
        } else {
            columnFilter = "/*[local-name()='col' and @name='" + columnName + "']";
        }
        // selectSingleNode keeps only the first match when several col elements share a name.
        Element element = (Element) dataDef.selectSingleNode("./*[local-name()='rule']" + columnFilter);
        if (null != element) {
            return element.elements();
        } else {
            // No match gives null rather than an empty list, so callers must check for null.
            return null;
        }
    }

    /**
     * 获得计算关系定义
     */
    public List<Element> getCalculateRelationDefList() {
        return null;
    }


    public Element getExtendTypeDefList(String columnName) {
        if (null == columnName || "".equals(columnName)) {
            return null;
        } else {
            // Returns the matching col element under extendType itself, not its children; an empty
            // name gives null.
            String columnFilter = "/*[local-name()='col' and @name='" + columnName + "']";
            Element element = (Element) dataDef.selectSingleNode("./*[local-name()='extendType']" + columnFilter);
            return element;
        }
    }

    public boolean isidColumn(String col) {
        return false;
    }

    /*
     * 返回关联的表达式
     */
    public QRelation getRelationRef(String expr) {
        return null;
    }

    public List<String> getRelationList() {
        return null;
    }

    public int getLimit() {
        // The default is 20, a value that does not parse such as "abc" keeps 20, and "50" gives
        // 50.
        int limit = 20;
        if (null != dataDef.attribute("limit")) {
            try {
                limit = Integer.parseInt(dataDef.attributeValue("limit"));
            } catch (NumberFormatException e) {
            }
        }
        return limit;
    }

    public int getOffset() {
        // The default is 0, and a value that does not parse keeps 0.
        int offset = 0;
        if (null != dataDef.attribute("offset")) {
            try {
                offset = Integer.parseInt(dataDef.attributeValue("offset"));
            } catch (NumberFormatException e) {
            }
        }
        return offset;
    }

    public boolean isTree() {
        return BaseDataUtils.isTreeData(dataDef);
    }

    public boolean isDirectDelete() {
        return "true".equalsIgnoreCase(dataDef.attributeValue("directDelete"));
    }

    public Object getEvents() {
        return BaseDataUtils.getEvents(dataDef);
    }

    public String getDataType() {
        return dataDef.attributeValue("dataType");
    }

}
