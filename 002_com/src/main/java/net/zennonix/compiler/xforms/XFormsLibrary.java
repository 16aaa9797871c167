/*
 * Registers the XForms vocabulary with the compiler. The constructor maps each element local name
 * and each attribute local name to the Creator that builds its node, then stores shared
 * content-model token sets on the Context singleton. registerAttribute takes only a name, so an
 * attribute gets one creator on every element that carries it, and any element-specific handling
 * has to happen inside the node that creator builds. Several names share one creator, and
 * unsupported names map to not-implemented creators so they are still recognised.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.BooleanAttributeCreator;
import net.zennonix.compiler.Context;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.Library;
import net.zennonix.compiler.NotImplementedAttributeCreator;
import net.zennonix.compiler.NotImplementedElementCreator;
import net.zennonix.compiler.RefAttributeCreator;
import net.zennonix.compiler.StringAttributeCreator;
import net.zennonix.compiler.schemaI.TypeAttribute;
import net.zennonix.compiler.tokens.TokenSet;
import net.zennonix.compiler.xforms.actions.Action;
import net.zennonix.compiler.xforms.actions.CloseDialog;
import net.zennonix.compiler.xforms.actions.Delete;
import net.zennonix.compiler.xforms.actions.Dispatch;
import net.zennonix.compiler.xforms.actions.Insert;
import net.zennonix.compiler.xforms.actions.Load;
import net.zennonix.compiler.xforms.actions.Message;
import net.zennonix.compiler.xforms.actions.ModelAction;
import net.zennonix.compiler.xforms.actions.Send;
import net.zennonix.compiler.xforms.actions.Setfocus;
import net.zennonix.compiler.xforms.actions.Setindex;
import net.zennonix.compiler.xforms.actions.Setvalue;
import net.zennonix.compiler.xforms.actions.Toggle;

public class XFormsLibrary extends Library {
    /**
     * Passed to the base class and to every namespace-aware creator here, so XPath creators,
     * reference creators and the not-implemented element creator all tie their nodes to this one
     * namespace.
     */
    public static final String NAMESPACE = "http://www.callavel.com/xforms";

    public XFormsLibrary() {
        super(NAMESPACE);
        // Shared singleton creators are reused for every plain string or boolean attribute, while
        // attributes with a token list get their own StringAttributeCreator instance.
        Creator stringCreator = StringAttributeCreator.INSTANCE;
        Creator booleanCreator = BooleanAttributeCreator.INSTANCE;

// Global
        NotImplementedAttributeCreator notImplementedAttribute = new NotImplementedAttributeCreator();
        // One not-implemented creator of each kind is built and reused for every unsupported name
        // below; the element variant is given the namespace and the attribute variant is not.
        NotImplementedElementCreator notImplementedElement = new NotImplementedElementCreator(NAMESPACE);

// Main
        registerElement("model", Model.CREATOR);
// not implemented
        registerAttribute("functions", notImplementedAttribute);

        // Because registration is by name alone, schema, src, srcXML and kind are plain strings on
        // every element that carries them, not only on model and instance.
        registerAttribute("schema", stringCreator);
        registerElement("instance", Instance.CREATOR);
        registerAttribute("src", stringCreator);
        registerAttribute("srcXML", stringCreator);
        registerAttribute("kind", stringCreator);

        registerElement("bind", Bind.CREATOR);
        // Bind properties use the expression creator, so their XPath result need not be a
        // node-set; type gets its own creator from the schema package instead.
        registerAttribute("type", TypeAttribute.CREATOR_BIND);
        registerAttribute("readonly", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("required", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("relevant", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("calculate", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("constraint", XPathAttribute.CREATOR_EXPRESSION);

        registerElement("submission", Submission.CREATOR);
        registerAttribute("method", new StringAttributeCreator("get, post, put, form-data-post, urlencoded-post"));
        registerAttribute("replace", new StringAttributeCreator("all, instance, none, append"));
        registerAttribute("action", stringCreator);

// not implemented
        registerAttribute("includenamespaceprefixes", notImplementedAttribute);
        registerAttribute("indent", notImplementedAttribute);
        registerAttribute("omit-xml-declaration", notImplementedAttribute);
        registerAttribute("version", notImplementedAttribute);
        registerAttribute("encoding", notImplementedAttribute);
        registerAttribute("cdataSectionElements", notImplementedAttribute);

// Global
        registerAttribute("instance", new RefAttributeCreator(NAMESPACE, "instance"));
        registerAttribute("validate", booleanCreator);
        registerAttribute("ref", XPathAttribute.CREATOR_LOCATION);
        registerAttribute("nodeset", XPathAttribute.CREATOR_LOCATION);
        registerAttribute("bind", new RefAttributeCreator(NAMESPACE, "bind"));

// UI
        registerElement("label", Label.CREATOR);
        registerElement("alert", Label.CREATOR);
        registerElement("help", Label.CREATOR);
        registerElement("hint", Label.CREATOR);

        registerElement("value", Value.CREATOR);
        registerElement("input", Input.CREATOR);
        registerElement("textarea", Input.CREATOR);
        registerElement("secret", Input.CREATOR);
        registerElement("output", Output.CREATOR);
        registerAttribute("appearance", new StringAttributeCreator(null, "minimal, compact, full, image", "full"));
        registerAttribute("inputmode", stringCreator);

        registerAttribute("incremental", booleanCreator);
        registerAttribute("mediatype", new StringAttributeCreator(null, "image/*, text/html"));
        registerElement("select", Select.CREATOR);
        registerElement("select1", Select.CREATOR);
        registerElement("item", Item.CREATOR);
        registerElement("itemset", Itemset.CREATOR);
        registerElement("treeitem", Item.CREATOR);
        registerElement("trigger", Trigger.CREATOR);
        registerElement("submit", Submit.CREATOR);
        // A submit control's submission attribute may point at either a submission or a
        // dialog-submission element, the pattern joining the two names with |.
        registerAttribute("submission", new RefAttributeCreator(NAMESPACE, "submission | dialog-submission"));
// not implemented
        registerElement("upload", notImplementedElement);
        registerElement("filename", notImplementedElement);
        registerElement("mediatype", notImplementedElement);
        registerElement("range", notImplementedElement);

        registerElement("group", Group.CREATOR);
        registerElement("repeat", Repeat.CREATOR);
// not implemented
        registerAttribute("startindex", notImplementedAttribute);
        registerAttribute("number", notImplementedAttribute);

        registerAttribute("repeat-nodeset", notImplementedAttribute);
        registerAttribute("repeat-model", notImplementedAttribute);
        registerAttribute("repeat-bind", notImplementedAttribute);
        registerAttribute("repeat-startindex", notImplementedAttribute);
        registerAttribute("repeat-number", notImplementedAttribute);

        registerElement("switch", Switch.CREATOR);
        registerElement("case", Case.CREATOR);
        registerAttribute("selected", booleanCreator);

// Actions
        registerElement("action", Action.CREATOR);
        // if and while are compiled as general expressions, so a condition's result is not
        // required to be a node-set.
        registerAttribute("if", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("while", XPathAttribute.CREATOR_EXPRESSION);

        registerElement("dispatch", Dispatch.CREATOR);
        registerAttribute("name", stringCreator);
        // target is one registration shared by every element that carries it, compiled as a
        // general expression.
        registerAttribute("target", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("bubbles", booleanCreator);
        registerAttribute("cancelable", booleanCreator);
        registerAttribute("filter", XPathAttribute.CREATOR_EXPRESSION);

        // The five model-refresh actions share ModelAction.CREATOR; their model attribute
        // references a model element of this namespace.
        registerElement("rebuild", ModelAction.CREATOR);
        registerElement("revalidate", ModelAction.CREATOR);
        registerElement("recalculate", ModelAction.CREATOR);
        registerElement("refresh", ModelAction.CREATOR);
        registerElement("reset", ModelAction.CREATOR);
        registerAttribute("model", new RefAttributeCreator(NAMESPACE, "model"));

        registerElement("setfocus", Setfocus.CREATOR);
        // control is the only reference created with null in place of an element pattern.
        registerAttribute("control", new RefAttributeCreator(NAMESPACE, null));

        registerElement("setindex", Setindex.CREATOR);
        registerAttribute("repeat", new RefAttributeCreator(NAMESPACE, "repeat"));
        registerAttribute("index", XPathAttribute.CREATOR_EXPRESSION);

        registerElement("load", Load.CREATOR);
        registerAttribute("resource", stringCreator);
        registerAttribute("show", new StringAttributeCreator("replace, new"));

        registerElement("setvalue", Setvalue.CREATOR);
        registerAttribute("value", XPathAttribute.CREATOR_EXPRESSION);

        registerElement("send", Send.CREATOR);

        registerElement("insert", Insert.CREATOR);
        registerElement("delete", Delete.CREATOR);
        // For insert and delete, at is a general expression, origin and context are locations that
        // must yield nodes, and position carries the after/before tokens.
        registerAttribute("at", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("origin", XPathAttribute.CREATOR_LOCATION);
        registerAttribute("context", XPathAttribute.CREATOR_LOCATION);
        registerAttribute("position", new StringAttributeCreator("after, before"));

        registerElement("message", Message.CREATOR);
        registerAttribute("level", new StringAttributeCreator("ephemeral, modeless, modal, ok, cancel"));

        registerElement("toggle", Toggle.CREATOR);
        registerAttribute("case", new RefAttributeCreator(NAMESPACE, "case | tab"));

        registerElement("dialog-submission", DialogSubmission.CREATOR);
        registerElement("close-dialog", CloseDialog.CREATOR);

// Non module definition
        registerAttribute("style", stringCreator);
        // validInfo sits outside the module definition but is still compiled as an XPath
        // expression, like the bind properties.
        registerAttribute("validInfo", XPathAttribute.CREATOR_EXPRESSION);

        // The token sets go on the shared Context returned by getInstance, so each construction of
        // this library calls setVar again with the same names; the patterns also name ajx and xxf
        // elements, which this constructor does not register.
        Context cxt = Context.getInstance();
        cxt.setVar("actions",
                new TokenSet("[xf:action | xf:dispatch | xf:rebuild | xf:recalculate | xf:revalidate | " +
                        "xf:refresh | xf:setfocus | xf:load | xf:setvalue | xf:send | xf:reset | xf:close-dialog | xf:insert |" +
                        " xf:delete | xf:setindex | xf:toggle | xf:message | ajx:show | ajx:hide | ajx:start | ajx:stop |" +
                        " ajx:confirm | ajx:setproperty | xxf:script | xxf:run | xxf:show | xxf:hide]*"));
        cxt.setVar("common", new TokenSet("id?, class?, lang?"));
        cxt.setVar("controls",
                new TokenSet("[xf:input | xf:textarea | xf:secret | xf:output | xf:upload | " +
                        "xf:select1 | xf:select | xf:range | xf:submit | xf:trigger]*"));
        cxt.setVar("events", new TokenSet("if?, event?, while?"));
        cxt.setVar("htmlbody", new TokenSet("xhtml:**"));
    }
}
