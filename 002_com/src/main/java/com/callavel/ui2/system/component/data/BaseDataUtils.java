/*
 * Static helpers that read data-definition elements: the xid, local names, tree options, master
 * links and event handler attributes. Each tree accessor looks for a treeOption child in the
 * namespace and falls back to the definition element itself, then reads a trimmed attribute,
 * giving "" or false when it is missing. getDataDef fetches a definition object from the shared
 * context map by a prefixed key. getEvents gathers the non-empty handler attributes named in
 * EVENTS into a JSON object.
 */
package com.callavel.ui2.system.component.data;

import com.alibaba.fastjson.JSONObject;
import com.callavel.ui.xml.XMLConstants;

import java.util.Map;

import org.dom4j.Element;
import org.dom4j.QName;

public class BaseDataUtils {
    public static final String MASTER_ELEMENT = "master";
    public static final String TREE_OPTION_ELEMENT = "treeOption";

    /**
     * These namespaced QNames are used for the master and treeOption child lookups, so children in
     * another namespace are not found.
     */
    public static final QName MASTER_QNAME = new QName(MASTER_ELEMENT, XMLConstants.XHTML_NAMESPACE);
    public static final QName TREE_OPTION_QNAME = new QName(TREE_OPTION_ELEMENT, XMLConstants.XHTML_NAMESPACE);

    /**
     * Each constant is the attribute name under which the definition element stores a handler for
     * that event.
     */
    public static final String EVENT_CREATE = "onCreate";

    public static final String EVENT_NEWDATA_ERROR = "onNewError";
    public static final String EVENT_NEWDATA_CREATEPARAM = "onNewCreateParam";
    public static final String EVENT_NEWDATA_BEFORE = "onBeforeNew";
    public static final String EVENT_NEWDATA = "onCustomNew";
    public static final String EVENT_NEWDATA_AFTER = "onAfterNew";

    public static final String EVENT_DELETEDATA_ERROR = "onDeleteError";
    public static final String EVENT_DELETEDATA_BEFORE = "onBeforeDelete";
    public static final String EVENT_DELETEDATA = "onCustomDelete";
    public static final String EVENT_DELETEDATA_AFTER = "onAfterDelete";

    public static final String EVENT_REFRESHDATA_ERROR = "onRefreshError";
    public static final String EVENT_REFRESHDATA_CREATEPARAM = "onRefreshCreateParam";
    public static final String EVENT_REFRESHDATA_BEFORE = "onBeforeRefresh";
    public static final String EVENT_REFRESHDATA = "onCustomRefresh";
    public static final String EVENT_REFRESHDATA_AFTER = "onAfterRefresh";

    public static final String EVENT_REFRESHTREEDATA_BEFORE = "onBeforeRefreshTree";
    public static final String EVENT_REFRESHTREEDATA = "onCustomRefreshTree";
    public static final String EVENT_REFRESHTREEDATA_AFTER = "onAfterRefreshTree";

    public static final String EVENT_SAVEDATA_ERROR = "onSaveError";
    public static final String EVENT_SAVEDATA_CREATEPARAM = "onSaveCreateParam";
    public static final String EVENT_SAVEDATA_BEFORE = "onBeforeSave";
    public static final String EVENT_SAVEDATA = "onCustomSave";
    public static final String EVENT_SAVEDATA_AFTER = "onAfterSave";
    public static final String EVENT_SAVE_COMMIT_AFTER = "onSaveCommit";
    public static final String EVENT_DATA_CHANGE = "onDataChange";
    public static final String EVENT_VALUE_CHANGE = "onValueChange";
    public static final String EVENT_VALUE_CHANGED = "onValueChanged";
    public static final String EVENT_LOAD_SLAVE = "onLoadSlave";

    public static final String EVENT_INDEX_CHANGING = "onIndexChanging";
    public static final String EVENT_INDEX_CHANGED = "onIndexChanged";

    /**
     * Each event constant declared above appears here once, and getEvents reads only the
     * attributes named here, so a new event constant must be added to this array as well.
     */
    public static final String[] EVENTS = {
            EVENT_CREATE,
            EVENT_NEWDATA_ERROR,
            EVENT_NEWDATA_CREATEPARAM,
            EVENT_NEWDATA_BEFORE,
            EVENT_NEWDATA, EVENT_NEWDATA_AFTER,
            EVENT_DELETEDATA_ERROR,
            EVENT_DELETEDATA_BEFORE,
            EVENT_DELETEDATA,
            EVENT_DELETEDATA_AFTER,
            EVENT_REFRESHDATA_ERROR,
            EVENT_REFRESHDATA_CREATEPARAM,
            EVENT_REFRESHDATA_BEFORE,
            EVENT_REFRESHDATA,
            EVENT_REFRESHDATA_AFTER,
            EVENT_REFRESHTREEDATA_BEFORE,
            EVENT_REFRESHTREEDATA,
            EVENT_REFRESHTREEDATA_AFTER,
            EVENT_SAVEDATA_ERROR,
            EVENT_SAVEDATA_CREATEPARAM,
            EVENT_SAVEDATA_BEFORE,
            EVENT_SAVEDATA, EVENT_SAVEDATA_AFTER,
            EVENT_SAVE_COMMIT_AFTER,
            EVENT_VALUE_CHANGE,
            EVENT_VALUE_CHANGED,
            EVENT_DATA_CHANGE,
            EVENT_LOAD_SLAVE,
            EVENT_INDEX_CHANGING,
            EVENT_INDEX_CHANGED
    };

    public static boolean isStringEmpty(String str) {
        // Only null and "" count as empty, so a blank string such as " " is not empty.
        return null == str || "".equals(str);
    }

    public static final String getDataXID(Element elem) {
        return elem.attributeValue("xid");
    }

    /**
     * Cuts at the first colon, so "x:name" gives "name" and "a:b:c" gives "b:c", while a string
     * without a colon comes back unchanged.
     */
    public static String toLocalName(String expr) {
        String result = expr;
        int pos = result.indexOf(":");
        if (pos >= 0) {
            return result.substring(pos + 1);
        } else {
            return result;
        }
    }

    public static String XpathToLocalName(String xpath) {
        if (!isStringEmpty(xpath)) {
            // For "/data/x:price" the last segment is "x:price", giving "price"; split drops
            // trailing empty strings, so "a/b/" still yields "b".
            String[] segs = xpath.split("/");
            // The length check matters because "/" splits into an empty array, and that case
            // returns null.
            if (segs.length > 0) {
                return toLocalName(segs[segs.length - 1]);
            }
        }
        return null;
    }

    public static BaseDataDef getDataDef(String name, Map<String, Object> context) {
        // The key is "data." plus the name, for example "data.main"; a missing key gives null.
        return (BaseDataDef) context.get("data." + name);
    }

    public static boolean isTreeData(Element def) {
        // The QName has no namespace here, so isTree is read as a plain attribute on the
        // definition element itself and never on treeOption.
        return "true".equalsIgnoreCase(def.attributeValue(new QName("isTree")));
    }

    public static Element getTreeConfig(Element def) {
        // Null-safe, so the tree accessors can pass a null definition and still get a null back.
        return def != null ? def.element(TREE_OPTION_QNAME) : null;
    }

    public static String getParentPath(Element def) {
        Element treeDef = getTreeConfig(def);
        // Without a treeOption child the tree attributes are read from the definition element
        // directly.
        if (treeDef == null) {
            treeDef = def;
        }
        // The text is trimmed, and "" is returned when neither treeOption nor the definition has
        // the attribute.
        if (treeDef != null && treeDef.attribute("parentRelation") != null) {
            return treeDef.attribute("parentRelation").getText().trim();
        } else {
            return "";
        }
    }

    public static String getNodeKindPath(Element def) {
        Element treeDef = getTreeConfig(def);
        if (treeDef == null) {
            treeDef = def;
        }
        if (treeDef != null && treeDef.attribute("nodeKindRelation") != null) {
            return treeDef.attribute("nodeKindRelation").getText().trim();
        } else {
            return "";
        }
    }

    public static String getVirtualRootLabel(Element def) {
        Element treeDef = getTreeConfig(def);
        if (treeDef == null) {
            treeDef = def;
        }
        if (treeDef != null && treeDef.attribute("virtualRootLabel") != null) {
            return treeDef.attribute("virtualRootLabel").getText().trim();
        } else {
            return "";
        }
    }

    public static boolean useVirtualRoot(Element def) {
        Element treeDef = getTreeConfig(def);
        if (treeDef == null) {
            treeDef = def;
        }
        // True only for "true" after trimming, in any case; a missing attribute gives false.
        if (treeDef != null && treeDef.attribute("useVirtualRoot") != null) {
            return "true".equalsIgnoreCase(treeDef.attribute("useVirtualRoot").getText().trim());
        } else {
            return false;
        }
    }

    public static String getNodeLevelPath(Element def) {
        Element treeDef = getTreeConfig(def);
        if (treeDef == null) {
            treeDef = def;
        }
        if (treeDef != null && treeDef.attribute("nodeLevelRelation") != null) {
            return treeDef.attribute("nodeLevelRelation").getText().trim();
        } else {
            return "";
        }
    }

    public static String getTreeRootFilter(Element def) {
        Element treeDef = getTreeConfig(def);
        if (treeDef == null) {
            treeDef = def;
        }
        if (treeDef != null && treeDef.attribute("rootFilter") != null) {
            return treeDef.attribute("rootFilter").getText().trim();
        } else {
            return "";
        }
    }

    public static String getChildrenPath(Element def) {
        Element treeDef = getTreeConfig(def);
        if (treeDef == null) {
            treeDef = def;
        }
        if (treeDef != null && treeDef.attribute("childrenRelation") != null) {
            return treeDef.attribute("childrenRelation").getText().trim();
        } else {
            return "";
        }
    }

    public static boolean isDelayLoad(Element def) {
        // The parent path comes from treeOption or the definition, while isTreeData always checks
        // the definition element.
        String parentPath = getParentPath(def);
        Element treeDef = getTreeConfig(def);
        if(treeDef==null){
            treeDef = def;
        }
        // Delayed loading needs a tree with a non-empty parent relation, and it stays on unless
        // delayLoad is "false", so a missing attribute counts as on.
        return isTreeData(def) && !isStringEmpty(parentPath) && !"false".equalsIgnoreCase(treeDef.attributeValue("delayLoad"));
    }

    public static String getMasterDataId(Element def) {
        Element masterEl = def.element(MASTER_QNAME);
        if (null != masterEl) {
            // Returns null both when there is no master child and when the child has no data
            // attribute.
            return masterEl.attributeValue("data");
        } else {
            return null;
        }
    }

    public static String getMasterRelation(Element def) {
        Element masterEl = def.element(MASTER_QNAME);
        if (null != masterEl) {
            return masterEl.attributeValue("relation");
        } else {
            return null;
        }
    }

    public static JSONObject getEvents(Element def) {
        // For onBeforeSave="save1" the result is {"onBeforeSave":"save1"}; empty attributes are
        // skipped, and a definition with no handlers gives an empty object rather than null.
        JSONObject result = new JSONObject();
        String event;
        for (int i = 0, len = EVENTS.length; i < len; i++) {
            event = EVENTS[i];
            String value = def.attributeValue(event);
            if (!isStringEmpty(value)) {
                result.put(event, value);
            }
        }
        return result;
    }
}
