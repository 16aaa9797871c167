/*
 * Server-side data definition that overrides getRelationRef. It looks up a column child of the
 * definition by name and builds a relation object describing it. Columns come from column
 * elements, and the first one whose name equals the expression is used.
 */
package com.callavel.ui2.system.component.data;

import com.callavel.design.model.kql.QRelation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 服务端数据对象定义
 *
 */
public class DataDef extends BaseDataDef {

    public DataDef(Element dataDef, Map<String, Object> context) throws Exception {
        super(dataDef, context);
    }

    /*
     * 返回关联的表达式
     */
    @Override
    public QRelation getRelationRef(String expr) {
        // Matches child elements named "column"; elements() gives an empty list when there are
        // none.
        List columList = dataDef.elements("column");

        if (null != columList && !columList.isEmpty()) {
            for (Iterator i = columList.iterator(); i.hasNext(); ) {
                Element col = (Element) i.next();

                String name = col.attributeValue("name");
                // The first column whose name equals expr wins, and any later duplicates are
                // ignored.
                if (name.equals(expr)) {
                    String dataType = col.attributeValue("type");
                    String label = col.attributeValue("label");

                    // The column name fills alias, localName and name, with type and label copied
                    // from the column attributes, define set to "EXPRESS" and all three flags
                    // false.
                    QRelation qRelaion = new QRelation();
                    qRelaion.setAggregateRelation(false);
                    qRelaion.setAlias(name);
                    qRelaion.setConcept(false);
                    qRelaion.setDataType(dataType);
                    qRelaion.setDefine("EXPRESS");
                    qRelaion.setLabel(label);
                    qRelaion.setLocalName(name);
                    qRelaion.setName(name);
                    qRelaion.setRelation(false);
                    return qRelaion;
                }
            }
        }
        // Returns null when no column matches, the same result as the base class.
        return null;
    }

}
