/*
 * Compiles a dialog element into a single JavaScript statement that constructs xforms.XFDialog
 * from positional arguments, filling unset attributes with defaults.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;

public class Dialog extends XXFormsElement {

    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Dialog.class);

    public Dialog(String name) {
        super(name);
    }

    /**
     * Arguments are positional, so their order carries the meaning. The four flags closable,
     * minmaxable, draggable and resizable are appended raw with defaults true, false, true and
     * true, so their text lands in the script as written. The level, title, neighbor and handler
     * arguments go through toScriptParam.
     */
    @Override
    public String toScript() {
        StringBuffer buffer = new StringBuffer("new xforms.XFDialog(");
        buffer.append(toScriptParam(getId())).append(",");
        buffer.append(toScriptParam(getAttribute("title"))).append(",");
        buffer.append(
                toScriptParam(getAttrValue(this, "level", "model"))).append(
                ",");
        buffer.append(getAttrValue(this, "closable", "true")).append(",");
        buffer.append(getAttrValue(this, "minmaxable", "false")).append(",");
        buffer.append(getAttrValue(this, "draggable", "true")).append(",");
        buffer.append(getAttrValue(this, "resizable", "true")).append(",");
        // A fixed false is always passed at this position; no attribute feeds it.
        buffer.append("false").append(",");
        buffer.append(toScriptParam(getAttribute("neighbor"))).append(",");
        // No getAttrValue default is used here; 400px, or 300px for height, is handed to
        // toScriptParam as the fallback instead.
        buffer.append(
                toScriptParam(getAttrValue(this, "width", null), "400px"))
                .append(",");
        buffer.append(
                toScriptParam(getAttrValue(this, "height", null), "300px"))
                .append(",");
        buffer.append(toScriptParam(getAttribute("onInit"))).append(",");
        buffer.append(toScriptParam(getAttribute("onOpen"))).append(",");
        buffer.append(toScriptParam(getAttribute("onClose"))).append(",");
        // Status is the final argument, so it takes no trailing comma before the closing
        // parenthesis.
        buffer.append(getAttrValue("status"));
        buffer.append(");");
        return buffer.toString();
    }
}
