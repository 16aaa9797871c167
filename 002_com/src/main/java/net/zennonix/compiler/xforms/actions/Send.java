/*
 * Compiles a send element into a dispatch of xforms-submit aimed at the submission named by its
 * attribute. build is static and takes script text that is already converted, so it needs no Send
 * element. hasSendSynchronous looks up that submission in the owner document and reports whether
 * it is marked synchronized.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.Submission;

/**
 * Dispara un Submission.
 */
@ElementAnnotation(attributes = "submission, $events", childs = "")
public class Send extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Send.class);

    public Send(String nodeName) {
        super(nodeName);
    }

    public String buildAction() {
        return build(toScriptParam(getAttribute("submission")),
            toScriptParam(getAttribute("if")),
            toScriptParam(getAttribute("while")));
    }
    
    public boolean hasSendSynchronous(){
    	// Resolves the submission attribute as an element id in the owner document. The element
    	// found is cast to Submission.
    	String id = this.getAttribute("submission").getNodeValue();
    	Submission submission = (Submission) getOwnerDocument().getElementById(id);
    	XNode synchronizedAttr = submission.getAttributeNS("http://www.zennonix.net/2006/ajx", "synchronized");
    	// Only the exact text "true" in the synchronized attribute of the ajx namespace counts. An
    	// absent attribute or any other value gives false.
    	return synchronizedAttr != null && synchronizedAttr.getNodeValue().equals("true");
    }
    
    /**
     * The arguments are appended verbatim, so callers must pass script text. For example,
     * build("'s1'", "null", "null") yields new xforms.XFDispatch('xforms-submit','s1',null,null).
     */
    public static String build(String submission, String attrIf, String attrWhile) {
        StringBuffer sb = new StringBuffer("new xforms.XFDispatch('xforms-submit',");
        sb.append(submission).append(",");
        sb.append(attrIf).append(",");
        sb.append(attrWhile);
        sb.append(")");
        
        return sb.toString();
    }
     
}
