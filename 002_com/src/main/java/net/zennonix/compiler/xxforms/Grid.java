/*
 * Compiles a grid element and its column children into one JavaScript statement that builds an
 * xforms.XFGrid from an object literal. toScript copies grid-level attributes into the literal and
 * derives per-column settings by walking the child nodes in document order, joining one value per
 * column with commas into lists such as widths, types, aligns, sorts and filters. Column
 * attributes that must be bound after the grid exists become this.grid calls inside an init
 * function. A column of type tree changes the grid type to treegrid and drives the tree-specific
 * entries.
 */
package net.zennonix.compiler.xxforms;

import java.util.List;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.Control;
import net.zennonix.compiler.xforms.XFormsElement;

public class Grid extends XXFormsElement implements Control {

    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Grid.class);

    public Grid(String name) {
        super(name);
    }

    /**
     * Entries wrapped in toScriptParam go through its formatting. The others, such as data and the
     * on* handlers, come straight from getAttrValue, so a handler name lands in the script as an
     * expression. Every entry ends with a comma except initFun, which must stay last so the
     * literal has no trailing comma.
     */
    @Override
    public String toScript() {
        StringBuffer buffer = new StringBuffer("new xforms.XFGrid({");
        buffer.append("id:").append(toScriptParam(getId())).append(",");
        buffer.append("instance:").append(getAttrValue("data")).append(",");
        buffer.append("systemColumnsPro:").append(
                getAttrValue("system-columns")).append(",");
        buffer.append("onInit:").append(getAttrValue("onInit")).append(",");
        // The result is tree, treegrid or grid, chosen by getGridType.
        buffer.append("type:").append(toScriptParam(getGridType())).append(
                ",");
        buffer.append("smartRender:").append(
                getAttrValue(this, "smart-render", null)).append(",");
        buffer
                .append("delay:").append(
                        getAttrValue(this, "delay", "true", "true", "false",
                                "true")).append(",");
        // Collects the ref of each column child, the same ref that getColumnCodes passes to every
        // this.grid binding.
        buffer.append("ids:").append(
        		toScriptParam(getValuesOnColumn("ref"))).append(",");
        buffer.append("headNames:").append(
                toScriptParam(getLabelsOn())).append(",");
        buffer.append("widths:").append(toScriptParam(getWidths())).append(
                ",");
        buffer.append("types:").append(toScriptParam(getTypes())).append(",");
        buffer.append("hiddenColumns:").append(
                toScriptParam(getHiddenColumns())).append(",");
        buffer.append("aligns:").append(toScriptParam(getAligns())).append(
                ",");
        buffer.append("serverSort:").append(
                getAttrValue(this, "server-sort", "true")).append(",");
        buffer.append("sorts:").append(toScriptParam(getSorts())).append(",");
        buffer.append("fixColumnSize:").append(
                getAttrValue(this, "fixed-column-size", null)).append(",");
        buffer.append("nodeImgCallback:").append(
                toScriptParam(getAttrValue(this, "onShowNodeImg", "")))
                .append(",");
        buffer.append("multiSelection:").append(
        		toScriptParam(getAttrValue(this, "multi-selection", "")))
                .append(",");
        // This holds the select-ref of the first tree or checkbox column that has one, or an empty
        // string.
        buffer.append("checkedRef:").append(toScriptParam(getSelectRef()))
                .append(",");
        buffer.append("filters:").append(toScriptParam(getFilters())).append(
                ",");
        buffer.append("sysColumns:").append(
                toScriptParam(getSysInvisibles())).append(",");
        // This is appended without toScriptParam, and getTreeColumnReadonly returns only the text
        // true or false, so it becomes a bare script boolean.
        buffer.append("treeColumnReadonly:").append(getTreeColumnReadonly())
                .append(",");
        // getShowIndex yields true or null, never false.
        buffer.append("showTreeIndex:").append(toScriptParam(getShowIndex()))
                .append(",");
        buffer
                .append("editMode:").append(
                        getAttrValue(this, "edit-mode", "true", "true", null))
                .append(",");
        buffer.append("filterColumn:").append(
                getAttrValue(this, "filter-column", "false", "false", "true"))
                .append(",");
        buffer
                .append("drag:").append(
                        getAttrValue(this, "dragable", "true", "true", null))
                .append(",");
        buffer.append("beforeDragCallback:").append(
                getAttrValue("onBeforeRowDrag")).append(",");
        buffer.append("afterDragCallback:").append(
                getAttrValue("onAfterRowDrag")).append(",");
        buffer.append("afterFillRowCallback:").append(
                getAttrValue("onAfterRowFill")).append(",");
        buffer.append("beforeIndexChangedCallback:").append(
                getAttrValue("onBeforeIndexChanged")).append(",");
        buffer.append("afterIndexChangedCallback:").append(
                getAttrValue("onAfterIndexChanged")).append(",");
        buffer.append("contextMenuId:").append(
                getAttrValue("context-menu")).append(",");
        buffer.append("rightClickSelected:").append(
                getAttrValue("right-click-selected")).append(",");
        buffer.append("rightClickCallback:").append(
                getAttrValue("onRowRightClick")).append(",");
        buffer.append("allowCheckCallback:").append(
                getAttrValue("onRowAllowCheck")).append(",");
        buffer.append("rowHeight:").append(getAttrValue("row-height")).append(
                ",");
        buffer.append("hdrRowH:").append(
                getAttrValue("header-row-height")).append(",");
        buffer.append("hdrFilterH:").append(
                getAttrValue("header-filter-row-height")).append(",");
        buffer
                .append("moveColumn:").append(
                        getAttrValue(this, "move-column", "true", "true", null))
                .append(",");
        buffer.append("rowValueChangedCallback:").append(
                getAttrValue("onRowValueChanged")).append(",");
        buffer.append("groupColumn:").append(
                getAttrValue(this, "group-column", "false", "false", "true"))
                .append(",");
        buffer.append("adjustColumn:").append(
                getAttrValue(this, "adjust-column", "false", "false", "true"))
                .append(",");
        buffer.append("saveColumn:").append(
                getAttrValue(this, "save-column", "false", "false", "true"))
                .append(",");
        buffer.append("showHeaderMenu:").append(
                toScriptParam(getAttrValue(this, "show-header-menu", "")))
                .append(",");
        buffer.append("hintCallback:").append(
                getAttrValue("onCellHint")).append(",");
        buffer
                .append("cascade:").append(
                        getAttrValue(this, "cascade", "true", "true", null))
                .append(",");
        buffer.append("hasChildrenCallback1:").append(
                getAttrValue("onRowHasChildren")).append(",");
        buffer.append("onRowCheck:").append(getAttrValue("onRowCheck")).append(",");
        buffer.append("onRowChecked:").append(getAttrValue("onRowChecked")).append(",");
        buffer.append("onRowCheckedAll:").append(getAttrValue("onRowCheckedAll")).append(",");
        buffer.append("onRowExpand:").append(getAttrValue("onRowExpand")).append(",");
        buffer.append("onRowClick:").append(getAttrValue("onRowClick")).append(",");
        buffer.append("onRowDblClick:").append(getAttrValue("onRowDblClick")).append(",");
        buffer.append("onLastEditorPressEnter:").append(getAttrValue("onLastEditorPressEnter")).append(",");
        // initFun is emitted as function source and is not called while the grid is being built.
        buffer.append("initFun:").append(getInitFunc());
        buffer.append("});");
        return buffer.toString();
    }

    /**
     * Wraps the column bindings in a function body; when no column has a bindable attribute the
     * result is function(){}.
     */
    private String getInitFunc() {
        StringBuffer buffer = new StringBuffer(
                "function(){");
        buffer.append(getColumnCodes());
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * 获取columns中的Code
     * @return String
     */
    private String getColumnCodes() {
        // For each Column child, each attribute that is present adds one call of the form
        // this.grid.bindX(null, ref, value). Calls follow column order, and within a column the
        // fixed attribute order below. For example, a column with ref name, editor ed and readonly
        // set produces bindColEditor and then bindColReadonly. Both ref and value come from
        // getAttrValue, not toScriptParam.
        StringBuffer buffer = new StringBuffer();
        for (XNode node : getChildNodes()) {
            if (node instanceof Column) {
                // Presence is tested with getAttribute != null, so an attribute written with an
                // empty value still emits its call.
                if (((Column) node).getAttribute("editor") != null) {
                    buffer.append("this.grid.bindColEditor(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("editor"));
                    buffer.append(");");
                }

                // onRender binds a per-column HTML callback.
                if (((Column) node).getAttribute("onRender") != null) {
                    buffer.append("this.grid.bindColHTMLCallback(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("onRender"));
                    buffer.append(");");
                }

                if (((Column) node).getAttribute("input-regex") != null) {
                    buffer.append("this.grid.bindColInputmodePattern(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    // getAttrValue doubles the backslashes, which keeps a quoted pattern intact
                    // once the script parses it. "\d+" is emitted as "\\d+" and read back as \d+.
                    buffer.append(((Column) node)
                            .getAttrValue("input-regex"));
                    buffer.append(");");
                }

                // format binds a per-column display format.
                if (((Column) node).getAttribute("format") != null) {
                    buffer.append("this.grid.bindColFormat(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("format"));
                    buffer.append(");");
                }

                if (((Column) node).getAttribute("readonly") != null) {
                    buffer.append("this.grid.bindColReadonly(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("readonly"));
                    buffer.append(");");
                }

                // The checked and unchecked values are bound by separate calls, so a column may
                // set either one alone.
                if (((Column) node).getAttribute("checked-value") != null) {
                    buffer.append("this.grid.bindCheckedValue(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("checked-value"));
                    buffer.append(");");
                }
                if (((Column) node).getAttribute("unchecked-value") != null) {
                    buffer.append("this.grid.bindUncheckedValue(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("unchecked-value"));
                    buffer.append(");");
                }
                // onFilter binds a custom filter callback for this column.
                if (((Column) node).getAttribute("onFilter") != null) {
                    buffer.append("this.grid.bindColCustomFilterCallback(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("onFilter"));
                    buffer.append(");");
                }
                // onEditDone and onButtonClick bind the two input-button callbacks separately.
                if (((Column) node).getAttribute("onEditDone") != null) {
                    buffer.append("this.grid.bindInputbtnEditDoneCallback(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("onEditDone"));
                    buffer.append(");");
                }
                if (((Column) node).getAttribute("onButtonClick") != null) {
                    buffer.append("this.grid.bindInputbtnButtonClickCallback(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("onButtonClick"));
                    buffer.append(");");
                }
                // enter-selected and fixed-width follow the same pattern, each with its own
                // binding call.
                if (((Column) node).getAttribute("enter-selected") != null) {
                    buffer.append("this.grid.bindEnterSelected(");
                    buffer.append("null,");
                    buffer.append(
                            ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(
                            ((Column) node).getAttrValue("enter-selected"));
                    buffer.append(");");
                }
                if (((Column) node).getAttribute("fixed-width") != null) {
                    buffer.append("this.grid.bindFixedWidth(");
                    buffer.append("null,");
                    buffer.append(
                           ((Column) node).getAttrValue("ref"))
                            .append(",");
                    buffer.append(((Column) node)
                            .getAttrValue("fixed-width"));
                    buffer.append(");");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 获取JS InitActions
     * @return String
     */
    private String getInitActions() {
        String result = "";
        for (XNode node : getChildNodes()) {
            if (node instanceof Init) {
                for (XNode initNode : node.getChildNodes()) {
                    if (initNode.getNodeType().name().equals("text")) {
                        result += initNode.getNodeValue();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取显示序号字段:True False(null)
     * @return String
     */
    private String getShowIndex() {
        // Returns true only if a single column is both of type tree and has show-index true. A
        // tree column without show-index, or a show-index column of another type, does not count.
        for (XNode node : getChildNodes()) {
            if (node.getNodeName().equals("column")) {
                if (testAttrValue((XElement)node, "type", "tree") &&
                    testAttrValue((XElement)node, "show-index", "true")) {
                    return "true";
                }
            }
        }
        return null;
    }

    private String getSelectRef() {
        // The first tree or checkbox column carrying select-ref wins. A matching column without
        // select-ref is skipped and the search goes on, and any other column type is ignored even
        // if it has select-ref.
        for (XNode node : getChildNodes()) {
            if (node.getNodeName().equals("column")) {
                if (testAttrValue((XElement)node, "type", "tree") ||
                    testAttrValue((XElement)node, "type", "checkbox")) {
                    if (((XElement)node).getAttribute("select-ref") != null) {
                        return ((XElement)node).getAttribute("select-ref").getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    private String getData2Var() {
        return ((XFormsElement) getOwnerDocument()
                .getElementById(getAttribute("data").getNodeValue())).getVarId();
    }

    /**
     * appearance为tree时为tree，存在type为tree的column时为treegrid，否则为grid
     * @return String
     */
    private String getGridType() {
        // appearance is checked first, so appearance tree together with a tree column gives tree,
        // not treegrid.
        if (testAttrValue(this, "appearance", "tree")) {
        	return "tree";
        }
        if (hasTreeType()) {
            return "treegrid";
        }
        return "grid";
    }

    /**
     * 是否为treegrid，true 为是
     * @return boolean
     */
    private boolean hasTreeType() {
        // Matches by Column class and type attribute; the first tree column ends the scan.
        for (XNode node : getChildNodes()) {
            if (node instanceof Column &&
            		testAttrValue((Column) node, "type", "tree")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取各column上指定属性的值
     * @param attrName String
     * @return String
     */
    private String getValuesOnColumn(String attrName) {
        return getValuesOn(getChildNodes(), "column", attrName, "");
    }

    /**
     * 获取width
     * @return String
     */
    private String getWidths() {
    	// Joins one width per column. For a tree column with width 150, an index column and a
    	// plain column without width, the result is 150,30,*.
    	String result = "";
    	for (XNode node : getChildNodes()) {
    		if (node instanceof XElement && node.getNodeName() == "column") {
    			if (result.equals("")) {
    				result = getWidth((XElement)node);
    			} else {
    				result += "," + getWidth((XElement)node);
    			}
    		}
    	}
    	return result;
    }

    /**
     * A tree column keeps its own width even when show-index is set. Otherwise show-index forces
     * 30 over any width. With no width at all the value is *, so a tree column without width but
     * with show-index also gets 30.
     */
    private String getWidth(XElement elem) {
		if (testAttrValue(elem, "type", "tree") && elem.getAttribute("width") != null) {
			return elem.getAttribute("width").getNodeValue();
		}
		if (testAttrValue(elem, "show-index", "true")) {
			return "30";
		}
		if (elem.getAttribute("width") != null) {
			return elem.getAttribute("width").getNodeValue();
		}
		return "*";
    }

    /**
     * 获取type
     * @return String
     */
    private String getTypes() {
    	// Joins one type per column, for example tree,cntr,ro.
    	String result = "";
    	for (XNode node : getChildNodes()) {
    		if (node instanceof XElement && node.getNodeName() == "column") {
    			if (result.equals("")) {
    				result = getType((XElement)node);
    			} else {
    				result += "," + getType((XElement)node);
    			}
    		}
    	}
    	return result;
    }

    /**
     * Precedence runs tree, then show-index, then the explicit type, then ro. A column with type
     * ed and show-index true therefore becomes cntr.
     */
    private String getType(XElement elem) {
    	if (testAttrValue(elem, "type", "tree")) {
    		return "tree";
    	}
    	if (testAttrValue(elem, "show-index", "true")) {
    		return "cntr";
    	}
    	if (elem.getAttribute("type") != null) {
    		return elem.getAttribute("type").getNodeValue();
    	}
    	return "ro";
    }

    /**
     * 获取hiddenColumn
     * @return String
     */
    private String getHiddenColumns() {
    	return getHiddenon(getChildNodes(), "column");
    }

    /**
     * 获取align
     * @return String
     */
    private String getAligns() {
    	// A first flag, not a test on result being empty, separates the entries, so an empty align
    	// still takes its slot. Two columns whose align resolves to empty give a single comma.
    	String result = "";
    	boolean first = true;
    	for (XNode node : getChildNodes()) {
    		if (node instanceof XElement && node.getNodeName() == "column") {
    			if (first) {
    				result = getAlign((XElement)node);
    				first = false;
    			} else {
    				result += "," + getAlign((XElement)node);
    			}
    		}
    	}
    	return result;
    }

    /**
     * A tree column keeps its own align even with show-index set. Only non-tree index columns are
     * forced to center.
     */
    private String getAlign(XElement elem) {
    	if (testAttrValue(elem, "type", "tree")) {
    		return getAttrValue(elem, "align", "");
    	}
    	if (testAttrValue(elem, "show-index", "true")) {
    		return "center";
    	}
    	return getAttrValue(elem, "align", "");
    }

    /**
     * 获取sort
     * @return String
     */
    private String getSorts() {
    	// Each column contributes its sort-datatype or na, so a first column with str and a second
    	// without give str,na.
    	String result = "";
    	for (XNode node : getChildNodes()) {
    		if (node instanceof XElement && node.getNodeName() == "column") {
    			if (result.equals("")) {
    				result = getAttrValue((XElement)node, "sort-datatype", "na");
    			} else {
    				result += "," + getAttrValue((XElement)node, "sort-datatype", "na");
    			}
    		}
    	}
    	return result;
    }

    /**
     * 获取filter的值
     * @return String
     */
    private String getFilters() {
    	// The default is the escape text for a no-break space, written with a doubled backslash so
    	// the Java string holds the six-character escape rather than the character.
    	String result = "";
    	for (XNode node : getChildNodes()) {
    		if (node instanceof XElement && node.getNodeName() == "column") {
			if (result.equals("")) {
				result = getAttrValue((XElement)node, "filter-editor", "\\u00A0");
				// An empty filter-editor is replaced as well, so the first entry is never empty
				// and the emptiness test on result cannot lose it.
				if ("".equals(result)) result = "\\u00A0";
			} else {
				String filter = getAttrValue((XElement)node, "filter-editor", "\\u00A0");
				if ("".equals(filter)) filter = "\\u00A0";
				result += "," + filter;
			}
    		}
    	}
    	return result;
    }

    /**
     * 获取系统内建列
     * @return String 以逗号分隔的is-system为true的column的ref
     */
    private String getSysInvisibles() {
    	// Only columns with is-system true contribute their ref, so columns a and c marked this
    	// way among a, b, c give a,c.
    	String result = "";
    	for (XNode node : getChildNodes()) {
    		if (node instanceof XElement && node.getNodeName() == "column") {
    			if (testAttrValue((XElement)node, "is-system", "true")) {
    				if (result.equals("")) {
    					result = getAttrValue((XElement)node, "ref", "");
    				} else {
    					result += "," + getAttrValue((XElement)node, "ref", "");
    				}
    			}
    		}
    	}
		return result;
    }

    /**
     * 获取树型列是否可以修改
     * @return String
     */
    private String getTreeColumnReadonly() {
    	// The first tree column decides: true only if its readonly is exactly true, otherwise
    	// false. When there is no tree column at all the result is true.
    	for (XNode node : getChildNodes()) {
    		if (node instanceof XElement && node.getNodeName() == "column" &&
    				"tree".equals(getAttrValue((XElement)node, "type", ""))) {
    			if ("true".equals(getAttrValue((XElement)node, "readonly", ""))) {
    				return "true";
    			} else {
    				return "false";
    			}
    		}
    	}
    	return "true";
    }

    /**
     * 获取label值
     * @return String
     */
    public  String getLabelsOn() {
        // Joins one header label per Column child, in child order, for the headNames entry.
        List <XNode> childNodes = getChildNodes();
        String result = "";
        boolean first = true;
        for (int i = 0; i < childNodes.size(); i ++) {
            XNode node = childNodes.get(i);
            if (node instanceof Column) {
                if (node.getNodeName() == "column") {
                    // A missing or blank label becomes &nbsp; so each header slot has content. A
                    // comma inside a label would split it into two headers.
                    String label = getAttrValue((XElement)node, "label", "&nbsp;").trim();
                    if (label.equals("")) label = "&nbsp;";
                    if (first) {
                        result = label;
                        first = false;
                    } else {
                        result += "," + label;
                    }
                }
            }
        }
        // If every label was blank, the placeholders are stripped and only the separators remain.
        // Three unlabeled columns give ,, instead of &nbsp;,&nbsp;,&nbsp;.
        if (result.replaceAll("&nbsp;|,| ", "").equals("")) {
            result = result.replaceAll("&nbsp;", "");
        }
        return result;
    }
}
