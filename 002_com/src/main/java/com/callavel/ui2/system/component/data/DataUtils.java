/*
 * Reads the columns and src attributes as namespace-free QNames, returning null when absent.
 */
package com.callavel.ui2.system.component.data;

import org.dom4j.Element;
import org.dom4j.QName;

public class DataUtils {
    public static final String getColumns(Element def) {
        return def.attributeValue(new QName("columns"));
    }
    public static final String getSrc(Element def) {
        return def.attributeValue(new QName("src"));
    }
}
