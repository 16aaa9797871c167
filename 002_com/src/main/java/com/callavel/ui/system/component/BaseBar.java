/*
 * Turns a bar element into an XUI toolbar under a new root element, with subclasses supplying the
 * named item definitions. execute records the bar's component name and display mode, finds the id
 * of the first model in the bar's document, adds an inbody element holding an XForms model partial
 * for it to the root, lets the subclass preprocess the bar, then maps each child element of the
 * bar to a toolbar entry. buildItem lays out one defined item for the display mode and registers
 * its readonly and relevant expressions as xpath entries in that model. The fields are set by
 * execute and read by buildItem, so they hold per-call state.
 */
package com.callavel.ui.system.component;

import com.callavel.ui.system.component.data.DataUtils;
import com.callavel.ui.xml.XMLConstants;
import com.callavel.xbl.JavaTemplate;
import com.callavel.xbl.runtime.XBLException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public abstract class BaseBar implements JavaTemplate {

    /**
     * Keys are item names matched against each child's name attribute in execute.
     */
    protected abstract HashMap<String, BarItemDef> getBarItemDefs();

    /**
     * Called after root, modelId and model are set and before getBarItemDefs, so subclasses can
     * read those fields here.
     */
    protected abstract void preProcess(Element bar, Map context) throws XBLException;

    // ----------------------------------------------------------------
    // 工具条的默认scheme
    // ----------------------------------------------------------------
    public class BarItemDef {
        public String name;

        /**
         * File name appended to imgPath to form the src of the item image.
         */
        public String img;

        /**
         * File name for the disabled image, written to dis-src.
         */
        public String unImg;

        /**
         * Written unchanged as the container's onclick attribute.
         */
        public String script;

        /**
         * Used when the bar item has no non-empty readonly attribute; the four-argument
         * constructor leaves it null.
         */
        public String defaultReadonly;

        public BarItemDef(String name, String img, String unImg, String script) {
            this.name = name;
            this.img = img;
            this.unImg = unImg;
            this.script = script;
        }

        /**
         * Argument order differs from the other constructor: defaultReadonly comes before script.
         */
        public BarItemDef(String name, String img, String unImg, String defaultReadonly, String script) {
            this.name = name;
            this.img = img;
            this.unImg = unImg;
            this.script = script;
            this.defaultReadonly = defaultReadonly;
        }
    }

    private static final String SEPARATOR_ITEM = "separator";

    /**
     * Modes are matched case-insensitively in buildItem; any other non-empty value falls through
     * to the image-only span layout.
     */
    public static final String BTN_DISP_MODE_IMG = "IMG";

    public static final String BTN_DISP_MODE_TXT = "TXT";

    public static final String BTN_DISP_MODE_IMG_TXT_LR = "IMG_TXT_LR";

    public static final String BTN_DISP_MODE_IMG_TXT_TB = "IMG_TXT_TB";

    protected Element root;

    protected String modelId;

    protected Element model;

    protected String imgPath;

    protected String barName;

    /**
     * From the bar's mode attribute, defaulting to IMG when missing or empty.
     */
    protected String btnDisplayMode;

    public Element execute(Element bar, Map context) throws XBLException {
        this.barName = bar.attributeValue("component");
        this.btnDisplayMode = bar.attributeValue("mode");
        if (null == this.btnDisplayMode || "".equals(this.btnDisplayMode)) {
            this.btnDisplayMode = BTN_DISP_MODE_IMG;
        }

        this.imgPath = "/UI/system/images/standardToolbar/standard/";

        // The root must exist before getModel, which appends the inbody element to it.
        this.root = DocumentHelper.createElement(new QName("root"));

        Element toolbar = this.root.addElement(new QName("toolbar", XMLConstants.XUI_NAMESPACE));

        modelId = getDefaultModelID(bar);

        // A bar outside a document, or a document with no model element, gives null and fails with
        // CALLAVEL001001 naming the component.
        if (modelId == null)
            throw XBLException.create("CALLAVEL001001", this.barName);

        model = getModel(modelId);

        preProcess(bar, context);

        HashMap<String, BarItemDef> barItems = getBarItemDefs();
        List<Element> items = getBarItems(bar);
        String itemName;
        for (Element item : items) {
            itemName = item.attributeValue(new QName("name"));
            // Unnamed children pass through: the content of a copy goes into a plain toolbar-item,
            // but the child's own attributes are not carried over.
            if (itemName == null || itemName.equals("")) {
                toolbar.addElement(new QName("toolbar-item", XMLConstants.XUI_NAMESPACE)).content().addAll(
                        ((Element) item.clone()).content());
                continue;
            }
            // Defined names are checked before the separator name, so a definition called
            // separator would be built as an item.
            if (barItems.containsKey(itemName)) {
                toolbar.add(this.buildItem(item, (BarItemDef) barItems.get(itemName)));
            } else if (itemName.equals(SEPARATOR_ITEM)) {
                toolbar.add(DocumentHelper.createElement(new QName("toolbar-separator", XMLConstants.XUI_NAMESPACE)));
            } else {
                // Unknown names are handled like unnamed children.
                toolbar.addElement(new QName("toolbar-item", XMLConstants.XUI_NAMESPACE)).content().addAll(
                        ((Element) item.clone()).content());
            }
        }

        // The root holds the toolbar first, then the inbody element added by getModel.
        return this.root;
    }

    /**
     * For example, prefix "item" gives "item" followed by the 36-character UUID text; a null
     * prefix gives the UUID alone.
     */
    protected String generateID(String prefix) {
        if (prefix != null)
            return prefix + UUID.randomUUID().toString();
        else
            return UUID.randomUUID().toString();
    }

    protected Element buildItem(Element item, BarItemDef barItemDef) throws XBLException {
        Element element = DocumentHelper.createElement(new QName("toolbar-item", XMLConstants.XUI_NAMESPACE));

        String id = item.attributeValue("id");

        if (id == null || "".equals(id)) {
            // Items without an id get a generated one, so the container always carries an id.
            id = this.generateID("item");
        }
        String name = item.attributeValue("name");
        String btnReadonly = this.getDefaultReadonly(name, item.attributeValue("readonly"), barItemDef);
        String accesskey = item.attributeValue("accesskey");
        String relevant = this.getDefaultRelevant(name, item.attributeValue("relevant"), barItemDef);

        Element imgElement = null;
        Element spanElement = null;
        Element btnTextElement = null;

        // Each branch builds the clickable container (a table, or a span in the default case) with
        // its image and label cells; TXT creates no image, so imgElement stays null there.
        if (BaseBar.BTN_DISP_MODE_IMG_TXT_LR.equalsIgnoreCase(this.btnDisplayMode)) {
            /* 图片+名称 横向 */
            spanElement = element.addElement(new QName("table", XMLConstants.XHTML_NAMESPACE));

            Element tableTr = spanElement.addElement(new QName("tr", XMLConstants.XHTML_NAMESPACE));
            tableTr.addAttribute("valign", "middle");
            tableTr.addAttribute("align", "center");

            Element tableTd1 = tableTr.addElement(new QName("td", XMLConstants.XHTML_NAMESPACE));
            tableTd1.addAttribute("valign", "middle");
            tableTd1.addAttribute("align", "center");

            imgElement = tableTd1.addElement(new QName("img", XMLConstants.XHTML_NAMESPACE));
            if (accesskey != null && !"".equals(accesskey)) {
                // A zero-size, absolutely positioned button carries the access key inside the item
                // without taking visible space.
                Element button = tableTd1.addElement(new QName("button", XMLConstants.XHTML_NAMESPACE));
                button.addAttribute("type", "button");
                button.addAttribute("accesskey", accesskey);
                button
                        .addAttribute("style",
                                "POSITION:absolute;top:1px;left:1px;padding:0px;border-width:0px;width:0px;height:0px;");
            }
            Element tableTd2 = tableTr.addElement(new QName("td", XMLConstants.XHTML_NAMESPACE));
            tableTd2.addAttribute("class", "xforms-trigger-label");
            tableTd2.addAttribute("valign", "middle");
            tableTd2.addAttribute("align", "center");
            // The label is an i18n placeholder built from the item name, e.g. name save gives
            // i18n{save}.
            tableTd2.setText("i18n{" + name + "}");
        } else if (BaseBar.BTN_DISP_MODE_IMG_TXT_TB.equalsIgnoreCase(this.btnDisplayMode)) {
            /* 图片+名称 纵向 */
            spanElement = element.addElement(new QName("table", XMLConstants.XHTML_NAMESPACE));

            Element tableTr1 = spanElement.addElement(new QName("tr", XMLConstants.XHTML_NAMESPACE));
            tableTr1.addAttribute("valign", "middle");
            tableTr1.addAttribute("align", "center");

            Element tableTd1 = tableTr1.addElement(new QName("td", XMLConstants.XHTML_NAMESPACE));
            tableTd1.addAttribute("valign", "middle");
            tableTd1.addAttribute("align", "center");

            imgElement = tableTd1.addElement(new QName("img", XMLConstants.XHTML_NAMESPACE));
            if (accesskey != null && !"".equals(accesskey)) {
                Element button = tableTd1.addElement(new QName("button", XMLConstants.XHTML_NAMESPACE));
                button.addAttribute("type", "button");
                button.addAttribute("accesskey", accesskey);
                button
                        .addAttribute("style",
                                "POSITION:absolute;top:1px;left:1px;padding:0px;border-width:0px;width:0px;height:0px;");
            }
            // A second row places the label below the image.
            Element tableTr2 = spanElement.addElement(new QName("tr", XMLConstants.XHTML_NAMESPACE));
            tableTr2.addAttribute("valign", "middle");
            tableTr2.addAttribute("align", "center");

            Element tableTd2 = tableTr2.addElement(new QName("td", XMLConstants.XHTML_NAMESPACE));
            tableTd2.addAttribute("class", "xforms-trigger-label");
            tableTd2.addAttribute("valign", "middle");
            tableTd2.addAttribute("align", "center");
            tableTd2.setText("i18n{" + name + "}");
        } else if (BaseBar.BTN_DISP_MODE_TXT.equalsIgnoreCase(this.btnDisplayMode)) {
            /* 不显示图片，显示名称 */

            spanElement = element.addElement(new QName("table", XMLConstants.XHTML_NAMESPACE));

            Element tableTr1 = spanElement.addElement(new QName("tr", XMLConstants.XHTML_NAMESPACE));
            tableTr1.addAttribute("valign", "middle");
            tableTr1.addAttribute("align", "center");
            Element tableTd2 = tableTr1.addElement(new QName("td", XMLConstants.XHTML_NAMESPACE));
            tableTd2.addAttribute("class", "xforms-trigger-label");
            tableTd2.addAttribute("valign", "middle");
            tableTd2.addAttribute("align", "center");
            tableTd2.setText("i18n{" + name + "}");
            if (accesskey != null && !"".equals(accesskey)) {
                Element button = tableTd2.addElement(new QName("button", XMLConstants.XHTML_NAMESPACE));
                button.addAttribute("type", "button");
                button.addAttribute("accesskey", accesskey);
                button
                        .addAttribute("style",
                                "POSITION:absolute;top:1px;left:1px;padding:0px;border-width:0px;width:0px;height:0px;");
            }
        } else {
            spanElement = element.addElement(new QName("span", XMLConstants.XHTML_NAMESPACE));
            imgElement = spanElement.addElement(new QName("img", XMLConstants.XHTML_NAMESPACE));
            if (accesskey != null && !"".equals(accesskey)) {
                Element button = spanElement.addElement(new QName("button", XMLConstants.XHTML_NAMESPACE));
                button.addAttribute("type", "button");
                button.addAttribute("accesskey", accesskey);
                button
                        .addAttribute("style",
                                "POSITION:absolute;top:1px;left:1px;padding:0px;border-width:0px;width:0px;height:0px;");
            }
        }

        // id, model and onclick go on the container, not on the toolbar-item wrapper that is
        // returned.
        spanElement.addAttribute("id", id);
        spanElement.addAttribute("model", this.modelId);
        spanElement.addAttribute("onclick", barItemDef.script);

        // Guarded because TXT mode leaves imgElement null.
        if (!BaseBar.BTN_DISP_MODE_TXT.equalsIgnoreCase(this.btnDisplayMode)) {
            imgElement.addAttribute("class", "xforms-trigger-img");
            imgElement.addAttribute("style", "border:none");
            imgElement.addAttribute("align", "absmiddle");
            imgElement.addAttribute("src", imgPath + barItemDef.img);

            imgElement.addAttribute("dis-src", imgPath + barItemDef.unImg);

            imgElement.addAttribute("title", "i18n{" + name + "}");
        }

        // Each non-empty readonly or relevant expression is both set on the container and added as
        // an xpath ref to the model partial.
        if (btnReadonly != null && !"".equals(btnReadonly)) {
            this.createXpath(this.model, btnReadonly);
            spanElement.addAttribute("readonly", btnReadonly);
        }

        if (relevant != null && !"".equals(relevant)) {
            this.createXpath(this.model, relevant);
            spanElement.addAttribute("relevant", relevant);
        }

        return element;
    }

    /**
     * A non-empty attribute wins, otherwise the definition's default, which may be null; e.g.
     * readonly="" with a default of X returns X.
     */
    protected String getDefaultReadonly(String name, String attributeReadonly, BarItemDef barItemDef) {
        if (attributeReadonly != null && !"".equals(attributeReadonly))
            return attributeReadonly;
        else
            return barItemDef.defaultReadonly;
    }

    /**
     * Returns the attribute as given, null or empty included; name and the definition are not used
     * here, and subclasses may override to supply a default.
     */
    protected String getDefaultRelevant(String name, String attributeRelevant, BarItemDef barItemDef) {
        return attributeRelevant;
    }

    private List<Element> getBarItems(Element bar) {
        // Direct child elements only, in document order.
        return bar.elements();
    }

    /**
     * Needs this.root set; the returned model is the element createXpath appends to.
     */
    protected Element getModel(String modelId) {
        Element inbody = DocumentHelper.createElement(DataUtils.INBODY_QNAME);
        Element model = DocumentHelper.createElement(new QName("model", DataUtils.XFORMS_NAMESPACE));
        model.addAttribute(new QName("partial", DataUtils.XFORMS_NAMESPACE), modelId);
        inbody.add(model);
        this.root.add(inbody);

        return model;
    }

    /**
     * Appends without checking for an existing entry with the same ref, so one expression used for
     * both readonly and relevant adds two entries.
     */
    private Element createXpath(Element model, String ref) {
        Element xpath = DocumentHelper.createElement(new QName("xpath", DataUtils.XFORMS_NAMESPACE));
        xpath.addAttribute(new QName("ref"), ref);

        model.add(xpath);

        return xpath;
    }

    /**
     * 获取document中默认（首个model）的model ID.
     */
    private String getDefaultModelID(Element bar) throws XBLException {
        // The first element with local name "model" anywhere in the document is used, in any
        // namespace. A bar not attached to a document yields null. A model without an id throws
        // CALLAVEL001002.
        String modelID = null;
        Document document = bar.getDocument();
        if (document != null) {
            Element element = (Element) document.selectSingleNode("//*[local-name()='model']");
            if (element != null) {
                modelID = element.attributeValue("id");
                if (modelID == null)
                    throw XBLException.create("CALLAVEL001002");
            }
        }
        return modelID;
    }
}
