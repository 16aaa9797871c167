/*
 * Compiles a select-style control element into one JavaScript statement that constructs
 * xforms.XFExtSelect from an options object literal. toScript reads the element's own attributes
 * and the column children of its first Itemset child. getTypes and getWidths turn those columns
 * into comma-separated per-column lists. The first Itemset, Value, Label and Code children are
 * looked up lazily and cached in fields. getRefs, getHiddenColumns and getAligns read the itemset
 * field directly, so getItmeset must have run before them; toScript calls it on its first line.
 */
package net.zennonix.compiler.xxforms;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.Writer;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.Control;
import net.zennonix.compiler.xforms.Itemset;
import net.zennonix.compiler.xforms.Label;
import net.zennonix.compiler.xforms.Value;

public class GridSelect extends XXFormsElement implements Control {

	public GridSelect(String name) {
		super(name);
	}

	/**
	 * Caches for the first direct child of each class, filled on first lookup. A null result is
	 * not cached, so a missing child is searched for again on every call.
	 */
	private Itemset itemset;
	private Value value;
	private Label label;
	private Code code;

	/**
	 * Appends one key per option in a fixed order, each followed by a comma except the last, then
	 * closes the object and the constructor call. Any key added after onCloseup needs a comma put
	 * before it.
	 */
	public String toScript() {
		// The raw auto-load-data value goes out unchecked as autoLoadData, with false when the
		// attribute is absent. Independence, by contrast, is reduced to true or false by
		// getIndependence.
		XNode independenceNode = getItmeset().getAttribute("auto-load-data");
		String independence = independenceNode != null ? independenceNode.getNodeValue() : "false";
		StringBuffer buf = new StringBuffer("new xforms.XFExtSelect(");
		buf.append("{");
		buf.append("id:").append(toScriptParam(getId())).append(",");
		buf.append("type:").append(toScriptParam(getNodeName())).append(",");
		buf.append("defaultLabelRef:").append(toStriptBinding("default-label-ref")).append(",");
		buf.append("allSelectedLabelRef:").append(toStriptBinding("all-selected-label-ref")).append(",");
		buf.append("ref:").append(toStriptBinding("ref")).append(",");
		buf.append("labelRef:").append(toStriptBinding("label-ref")).append(",");
		buf.append("extRef:").append(toStriptBinding("ext-ref")).append(",");
		// Some values are appended straight from getAttrValue, others are passed through
		// toScriptParam first; keep each key's form when moving or adding entries.
		buf.append("valueSeparator:").append(getAttrValue("value-separator")).append(",");
		buf.append("labelSeparator:").append(getAttrValue("label-separator")).append(",");
		buf.append("extSeparator:").append(getAttrValue("ext-separator")).append(",");
		buf.append("dataId:").append(toScriptParam(getDataId())).append(",");
		buf.append("columns:").append(toScriptParam(getRefs())).append(",");
		buf.append("headerH:").append(getAttrValue("column-header-height")).append(",");
		buf.append("rowH:").append(getAttrValue("row-height")).append(",");
		buf.append("dropdownClass:").append(getAttrValue("dropdown-class")).append(",");
		buf.append("hiddenColumns:").append(toScriptParam(getHiddenColumns())).append(",");
		buf.append("valueColumn:").append(toScriptParam(getValueRef())).append(",");
		buf.append("labelColumn:").append(toScriptParam(getLabelRef())).append(",");
		buf.append("extColumn:").append(toScriptParam(getCodeRef())).append(",");
		buf.append("labels:").append(toScriptParam(getLabels())).append(",");
		buf.append("aligns:").append(toScriptParam(getAligns())).append(",");
		buf.append("types:").append(toScriptParam(getTypes())).append(",");
		buf.append("widths:").append(getWidths()).append(",");
		buf.append("height:").append(toScriptParam(getAttrValue(this, "dropdown-height", ""))).append(",");
		buf.append("dropdownWidth:").append(toScriptParam(getAttrValue(this, "dropdown-width", ""))).append(",");
		buf.append("appearance:").append(getAttrValue("appearance")).append(",");
		buf.append("delay:").append(getAttrValue(this, "delay", "true", "true", "false")).append(",");
		buf.append("autoLoadData:").append(independence).append(",");
		buf.append("independence:").append(getIndependence()).append(",");
		buf.append("delayCreateGrid:").append(getAttrValue(this, "delay-create-grid", "true", "true", "false")).append(",");
		buf.append("cascade:").append(getAttrValue(this, "cascade", "false")).append(",");
		buf.append("dataXML:").append(toScriptParam(getDataXML())).append(",");
		buf.append("inputChangeable:").append(getAttrValue(this, "input-changeable", "true", "true", "false")).append(",");
		buf.append("disabled:").append(getAttrValue(this, "disabled", "true", "true", "false")).append(",");
		buf.append("readonly:").append(getAttrValue(this, "readonly", "true", "true", "false")).append(",");
		buf.append("smartRender:").append(getAttrValue("smart-render")).append(",");
		buf.append("onAfterRowFill:").append(toScriptParam(getAttrValue(this, "onAfterRowFill", null))).append(",");
		buf.append("onRowDisabled:").append(toScriptParam(getAttrValue(this, "onRowDisabled", null))).append(",");
		buf.append("onShowNodeImg:").append(toScriptParam(getAttrValue(this, "onShowNodeImg", null))).append(",");
		buf.append("onRowExpand:").append(toScriptParam(getAttrValue(this, "onRowExpand", null))).append(",");
		buf.append("onRowHasChildren:").append(getAttrValue(this, "onRowHasChildren", null)).append(",");
		buf.append("onKeyDown:").append(getAttrValue(this, "onKeyDown", null)).append(",");
		buf.append("onKeyUp:").append(getAttrValue(this, "onKeyUp", null)).append(",");
		buf.append("onKeyPress:").append(getAttrValue(this, "onKeyPress", null)).append(",");
		buf.append("onDropdown:").append(toScriptParam(getAttrValue(this, "onDropdown", null))).append(",");
		buf.append("onCloseup:").append(toScriptParam(getAttrValue(this, "onCloseup", null)));
		buf.append("});");
		return buf.toString();
	}

	private boolean isExist(String[] vs, String key) {
		for (String v : vs) {
			if (key.equals(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds one cell type per column ref. Hidden columns get ro, and the first visible column
	 * gets tree for treeselect or treeselect1, checkbox for gridselect, and ro otherwise. Every
	 * later column gets ro. For refs a,b,c with a hidden on gridselect, the result is
	 * ro,checkbox,ro.
	 */
	private String getTypes() {
		StringBuffer buffer = new StringBuffer();
		// If getRefs returns an empty string, the split yields one empty element, so one type
		// entry is still produced.
		String[] refs = getRefs().split(",");
		String nodeName = getNodeName();
		String[] hiddens = getHiddenColumns().split(",");
		boolean needTree = true;
		for (int i = 0, len = refs.length; i < len; i++) {
			buffer.append(i == 0 ? "" : ",");
			if (isExist(hiddens, refs[i])) {
				buffer.append("ro");
				continue;
			}
			// needTree is cleared at the first visible column, so only that one column can get a
			// special type.
			if (needTree) {
				needTree = false;
				if ("treeselect".equals(nodeName) || "treeselect1".equals(nodeName)) {
					buffer.append("tree");
				} else if ("gridselect".equals(nodeName)) {// 如果为多选，则第一列为checkbox
					buffer.append("checkbox");
				} else {
					buffer.append("ro");
				}
			} else {
				buffer.append("ro");
			}
		}
		return buffer.toString();
	}

	private boolean isTreeSelect() {
		String nodeName = getNodeName();
		return "treeselect".equals(nodeName) || "treeselect1".equals(nodeName);
	}

	private String getLabels() {
		return getValuesOn(getItmeset().getChildNodes(), "column", "label", "");
	}

	/**
	 * Widths default to * per column. Each visible column's value is cut down to its last run of
	 * digits, while hidden columns keep their text as given. The ref list is indexed by the width
	 * index, so both must list the same columns in the same order.
	 */
	private String getWidths() {
		String widths = getValuesOn(getItmeset().getChildNodes(), "column", "width", "*");

		String[] hiddenCols = getHiddenColumns().split(",");
		String[] widthList = widths.split(",");
		String[] refList = getRefs().split(",");
		int total = 0;
		String value;
		boolean needTree = true;
		Matcher matcher;
		// The loop keeps overwriting value, so the last digit run wins: 120px gives 120, 1a2b
		// gives 2, and * has no digits and stays *.
		Pattern pattern = Pattern.compile("\\d+");
		for (int i = 0, len = widthList.length; i < len; i++) {
			if (isExist(hiddenCols, refList[i])) {// 如果需要隐藏
				continue;
			}

			value = widthList[i];
			matcher = pattern.matcher(value);
			while (matcher.find()) {
				value = matcher.group();
			}
			if (needTree) {
				needTree = false;
				if (isTreeSelect() && "*".equals(value))
					value = "*";
			}
			widthList[i] = value;
		}

		// Rejoins all widths, hidden ones included. Total is not changed above, so widths 100px, *
		// and 50 give {widths:"100,*,50",total:0}.
		String temp = "";
		for (int i = 0, len = widthList.length; i < len; i++) {
			temp += (i == 0 ? "" : ",") + widthList[i];
		}

		return "{widths:\"" + temp + "\",total:" + total + "}";
	}

	public String getDataId() {
		XNode dataId = getItmeset().getAttribute("data");
		return dataId != null ? dataId.getNodeValue() : null;
	}

	/**
	 * Only the exact string true gives true; True, yes or an absent attribute all give false.
	 */
	public String getIndependence() {
		XNode independence = getItmeset().getAttribute("independence");
		if (independence != null)
			return independence.getNodeValue().equals("true") ? "true" : "false";
		else
			return "false";
	}

	/**
	 * Each of the three ref getters returns the ref attribute of the first Value, Label or Code
	 * child, or null when either the child or its attribute is missing.
	 */
	private String getValueRef() {
		if (!(getValue() == null || getValue().getAttribute("ref") == null)) {
			return getValue().getAttribute("ref").getNodeValue();
		}
		return null;
	}

	private String getLabelRef() {
		if (!(getLabel() == null || getLabel().getAttribute("ref") == null)) {
			return getLabel().getAttribute("ref").getNodeValue();
		}
		return null;
	}

	private String getCodeRef() {
		if (!(getCode() == null || getCode().getAttribute("ref") == null)) {
			return getCode().getAttribute("ref").getNodeValue();
		}
		return null;
	}

	public Itemset getItmeset() {
		if (itemset != null)
			return itemset;
		itemset = (Itemset) findFirstNode(Itemset.class);
		return itemset;
	}

	private Value getValue() {
		if (value != null)
			return value;
		value = (Value) findFirstNode(Value.class);
		return value;
	}

	private Label getLabel() {
		if (label != null)
			return label;
		label = (Label) findFirstNode(Label.class);
		return label;
	}

	private Code getCode() {
		if (code != null)
			return code;
		code = (Code) findFirstNode(Code.class);
		return code;
	}

	/**
	 * Compares exact runtime classes, so an instance of a subclass of cls does not match, and only
	 * direct children are searched.
	 */
	private XNode findFirstNode(Class cls) {
		for (XNode node : getChildNodes()) {
			if (node.getClass() == cls)
				return node;
		}
		return null;
	}

	private String getRefs() {
		return getValuesOn(itemset.getChildNodes(), "column", "ref", "");
	}

	private String getHiddenColumns() {
		return getHiddenon(itemset.getChildNodes(), "column");
	}

	private String getAligns() {
		return getValuesOn(itemset.getChildNodes(), "column", "align", "");
	}

	/**
	 * Serialises the first rows element inside the itemset's first itemset-data child with
	 * Writer.toString; a missing level at either step gives null.
	 */
	private String getDataXML() {
		List ds = getItmeset().getChildsByTagName("itemset-data");
		if (ds.size() > 0) {
			XElement e = (XElement) ds.get(0);
			List rs = e.getChildsByTagName("rows");
			if (rs.size() > 0) {
				XNode xn = (XNode) rs.get(0);
				return Writer.toString(xn);
			}
		}
		return null;
	}

	/**
	 * Pairs the extension namespace URI with this class in a DefaultCreator.
	 */
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", GridSelect.class);

}
