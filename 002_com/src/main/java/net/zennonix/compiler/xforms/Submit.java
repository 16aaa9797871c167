/*
 * Extends the trigger script so that activation sends the submission named by the submission
 * attribute. After the trigger line it emits a DOMActivate call. That call passes a function which
 * calls run with the Send.build script, this control's variable name, the event and a synchronous
 * flag.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.actions.Send;

/**
 * XForms提交类
 */
@ElementAnnotation(requiredId = true, childs = "xf:label?, xf:help?, xf:hint?, xf:alert?, $actions", attributes = "submission, [ref | bind]?, model?, appearance?")
public class Submit extends Trigger {

    public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Submit.class);

    public Submit(String id) {
        super(id);
    }

    public String toScript() {
        StringBuffer ret = new StringBuffer(super.toScript());

        String submissionId = getAttribute("submission").getNodeValue();

		String sendScript = Send.build(toScriptParam(submissionId), null, null);

			ret.append("xf._p(justep('").append(getId()).append( "'),");
			ret.append("'DOMActivate',null,function(evt) { run(" );
			ret.append(sendScript).append(",'").append(getVarId()).append("', evt,").append(hasSendSynchronous()).append(")});");
        return ret.toString();
    }
    
    /**
     * Looks the submission up by id in the owner document. Returns true only when its namespaced
     * synchronized attribute equals true. The referenced element must exist and be a Submission.
     */
    private boolean hasSendSynchronous() {
        String submissionId = getAttribute("submission").getNodeValue();
        Submission submission = (Submission)getOwnerDocument().getElementById(submissionId);
        XNode sa = submission.getAttributeNS("http://www.zennonix.net/2006/ajx", "synchronized");
        return (sa != null && sa.getNodeValue().equals("true"));
    }
}
