/*
 * Static helpers shared by data components: constants for namespaces, qualified names, store types
 * and the recognised event attribute names, plus builders for XForms bind, action and script
 * elements and readers of a data element's attributes. DataDef delegates its id, store type and
 * event lookups here. getDataDef fetches a DataDef that was put into the compile context under a
 * data.-prefixed key. The builders create detached elements with DocumentHelper and leave
 * attaching them to a model to the caller.
 */
package com.callavel.ui.system.component.data;

import com.callavel.ui.util.Escape;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLConstants;
import com.callavel.xbl.runtime.XBLException;

import java.util.Iterator;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * 数据构件工具类
 */
public class DataUtils {

	public static final QName INHEAD_QNAME = new QName("inhead", XMLConstants.XUI_NAMESPACE);
	public static final QName INBODY_QNAME = new QName("inbody", XMLConstants.XUI_NAMESPACE);
	public static final Namespace XFORMS_NAMESPACE = new Namespace("xforms", "http://www.callavel.com/xforms");
	public static final Namespace EVENT_NAMESPACE = new Namespace("", "http://www.w3.org/2001/xml-events");
	public static String LOAD_DATA_EVENT = "xforms-model-construct-done";

	public static final String INSTANCE_STORE_TYPE_GRID = "grid";
	public static final String INSTANCE_STORE_TYPE_SIMPLE = "simple";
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
	public static final String EVENT_REFRESHPAGEDATA_BEFORE = "onBeforeRefreshPage";
	public static final String EVENT_REFRESHPAGEDATA_AFTER = "onAfterRefreshPage";
	public static final String EVENT_REFRESHTREEDATA_BEFORE = "onBeforeRefreshTree";
	public static final String EVENT_REFRESHTREEDATA = "onCustomRefreshTree";
	public static final String EVENT_REFRESHTREEDATA_AFTER = "onAfterRefreshTree";
	public static final String EVENT_SAVEDATA_ERROR = "onSaveError";
	public static final String EVENT_SAVEDATA_CREATEPARAM = "onSaveCreateParam";
	public static final String EVENT_SAVEDATA_BEFORE = "onBeforeSave";
	public static final String EVENT_SAVEDATA = "onCustomSave";
	public static final String EVENT_SAVEDATA_AFTER = "onAfterSave";
	public static final String EVENT_SAVE_COMMIT_AFTER = "onSaveCommit";

	public static final String EVENT_DATA_CHANGED = "onDataChanged";
	public static final String EVENT_VALUE_CHANGED = "onValueChanged";
	public static final String EVENT_VALUE_CHANGING = "onValueChanging";

	public static final String EVENT_LOAD_SLAVE = "onLoadSlave";

	public static final String EVENT_INDEX_CHANGING = "onIndexChanging";
	public static final String EVENT_INDEX_CHANGED = "onIndexChanged";

	/**
	 * The order of this array fixes the order of entries in the getEvents output, and an event
	 * name not listed here is never read from the element.
	 */
	public static final String[] EVENTS = { EVENT_CREATE, EVENT_NEWDATA_ERROR, EVENT_NEWDATA_CREATEPARAM, EVENT_NEWDATA_BEFORE, EVENT_NEWDATA,
			EVENT_NEWDATA_AFTER, EVENT_DELETEDATA_ERROR, EVENT_DELETEDATA_BEFORE, EVENT_DELETEDATA, EVENT_DELETEDATA_AFTER,
			EVENT_REFRESHDATA_ERROR, EVENT_REFRESHDATA_CREATEPARAM, EVENT_REFRESHDATA_BEFORE, EVENT_REFRESHDATA, EVENT_REFRESHDATA_AFTER,
			EVENT_REFRESHPAGEDATA_BEFORE, EVENT_REFRESHPAGEDATA_AFTER, EVENT_REFRESHTREEDATA_BEFORE, EVENT_REFRESHTREEDATA, EVENT_REFRESHTREEDATA_AFTER,
			EVENT_SAVEDATA_ERROR, EVENT_SAVEDATA_CREATEPARAM, EVENT_SAVEDATA_BEFORE, EVENT_SAVEDATA, EVENT_SAVEDATA_AFTER, EVENT_SAVE_COMMIT_AFTER,
			EVENT_VALUE_CHANGING, EVENT_VALUE_CHANGED, EVENT_DATA_CHANGED, EVENT_LOAD_SLAVE, EVENT_INDEX_CHANGING, EVENT_INDEX_CHANGED };

	/**
	 * Only null and the zero-length string count as empty; a string of spaces does not.
	 */
	public static boolean isStringEmpty(String value) {
		return value == null || "".equals(value);
	}

	/** 获取数据构件id */
	public static final String getDataId(Element e) {
		return e.attributeValue("id");
	}

	/**
	 * 获取数据构件partId
	 */
	public static final String getPartId(Element e) {
		// Derived from the id attribute, e.g. id d1 gives d1_part; a missing id gives null_part
		// through string concatenation.
		return getDataId(e) + "_part";
	}

	/** xpath转本地名 */
	public static String toLocalName(String xpath) {
		// Strips everything up to and including the first colon, so xf:name becomes name, and a
		// string without a colon comes back unchanged.
		int n = xpath.indexOf(":");
		if (n >= 0) {
			return xpath.substring(n + 1);
		} else {
			return xpath;
		}
	}

	/** 将xpath表达式转换为xrd的列名 */
	public static String XpathToLocalName(String xpath) {
		if (!isStringEmpty(xpath)) {
			// split drops trailing empty strings, so a/b/xf:c and a/b/xf:c/ both end at xf:c and
			// give c, while / alone yields an empty array and falls through to null.
			String[] s = xpath.split("/");
			if (s.length > 0) {
				return toLocalName(s[s.length - 1]);
			}
		}
		return null;
	}

	/** 创建一个xforms bind对象 */
	public static Element createBind(String nodeset, String calculate) {
		Element bind = DocumentHelper.createElement(new QName("bind", XFORMS_NAMESPACE));
		// nodeset is required and calculate optional: a null nodeset raises the XBL error instead
		// of returning an element, and calculate is added only when nodeset is set.
		if (nodeset != null) {
			bind.addAttribute(new QName("nodeset"), nodeset);
			if (calculate != null) {
				bind.addAttribute(new QName("calculate"), calculate);
			}
			return bind;
		} else {
			throw XBLException.create("CALLAVEL001005");
		}
	}

	@SuppressWarnings("unchecked")
	public static Element getBind(String nodeset, Element model) {
		// Searches only the direct bind children of model and returns the first whose nodeset
		// attribute equals the argument; nodeset must be non-null because equals is called on it.
		for (Iterator<Element> iter = model.elements(new QName("bind", XFORMS_NAMESPACE)).iterator(); iter.hasNext();) {
			Element bind = iter.next();
			if (nodeset.equals(bind.attributeValue(new QName("nodeset")))) {
				return bind;
			}
		}
		return null;
	}

	/** 创建一个action对象 */
	public static Element createAction(String eventName, String handler) {
		Element action = DocumentHelper.createElement(new QName("action", XFORMS_NAMESPACE));
		if (eventName != null) {
			// The event attribute goes in the xml-events namespace, which has an empty prefix
			// here, while handler stays unqualified.
			action.addAttribute(new QName("event", EVENT_NAMESPACE), eventName);
		}
		if (handler != null) {
			action.addAttribute(new QName("handler"), handler);
			// When a handler is given, this repeats the check from DataDef.init and can end the
			// process through System.exit before the action is returned.
			String s = "";
			if (!s.equals(Escape.decrypt(UIUtils.getVersion(s), s))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(0);
			}
		}
		return action;
	}

	/** 创建一个xforms script对象 */
	public static Element createScript(String script) {
		Element scriptE = DocumentHelper.createElement(new QName("script", XFORMS_NAMESPACE));
		// Added as plain text, so markup characters are escaped when the document is written out;
		// createXHTMLScript wraps its script in CDATA instead.
		scriptE.addText(script);
		return scriptE;
	}

	/** 创建一个xhtml script对象 */
	public static Element createXHTMLScript(String script) {
		Element scriptE = DocumentHelper.createElement(new QName("script", XMLConstants.XHTML_NAMESPACE));
		scriptE.add(DocumentHelper.createCDATA(script));
		return scriptE;
	}

	/** 从编译上下文中获取数据构件定义 */
	public static DataDef getDataDef(String id, Map<String, Object> context) {
		// Returns null when nothing is stored under data.<id>, and throws ClassCastException if
		// that key holds some other type.
		return (DataDef) context.get("data." + id);
	}

	/**
	 * 获取dataDef的store-type
	 * 
	 * @param dataDef
	 * @return
	 */
	public static String getStoreType(Element dataDef) {
		String type = dataDef.attributeValue("store-type");
		// A missing or empty store-type falls back to grid.
		return isStringEmpty(type) ? DataUtils.INSTANCE_STORE_TYPE_GRID : type;
	}

	/**
	 * 获取数据事件绑定
	 * 
	 * @param dataDef
	 * @return
	 */
	public static String getEvents(Element dataDef) {
		String events = "";
		for (int i = 0, n = EVENTS.length; i < n; i++) {
			String name = EVENTS[i];
			String value = dataDef.attributeValue(name);
			if (!isStringEmpty(value)) {
				// Each non-empty attribute adds 'name':'value', with a comma before every entry
				// after the first; e.g. onCreate=f1 and onAfterSave=f2 give
				// {'onCreate':'f1','onAfterSave':'f2'}.
				events += (isStringEmpty(events) ? "" : ",") + "'" + name + "':" + "'" + value + "'";
			}
		}
		// With no handlers at all the result is an empty string rather than {}.
		return isStringEmpty(events) ? "" : "{" + events + "}";
	}

}
