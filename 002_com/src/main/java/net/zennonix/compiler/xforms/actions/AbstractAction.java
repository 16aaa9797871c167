/*
 * Compiles action elements into script. process checks where the xml-events event attribute may
 * appear. toScript turns an action that carries an event into a var holding its buildAction
 * result, plus an xf._p call that registers a handler on the listener. Each subclass supplies
 * buildAction. hasSendSynchronous supplies the last argument passed to xforms.run. An action whose
 * parent is itself an action is not registered on its own; a parent Action appends its buildAction
 * inline.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.Repeat;
import net.zennonix.compiler.xforms.XFormsElement;
import net.zennonix.compiler.xforms.XPath;

public abstract class AbstractAction extends XFormsElement {

    public AbstractAction(String nodeName) {
        super(nodeName);
    }

    /**
     * The base checks run first. A nested action only runs inside its parent's chain, so an event
     * on it earns a warning. A top-level action without one is an error, because toScript would
     * emit nothing for it.
     */
    public void process() {
        super.process();
        
        XNode event = getAttributeNS("http://www.w3.org/2001/xml-events", "event");
        Context ctx = Context.getInstance();
        
        if (getParentNode() instanceof AbstractAction) {
	        if (event != null) {
	        	ctx.addWarning(this, "Atributo event sobra");
	        }
        }else if (event == null) {
        	ctx.addError(this, "Attribute event needed");
        }
    }
    
	/**
	 * Returns an empty string when there is no event attribute, so only actions with an event
	 * produce script. The parent is cast to XElement and used as the listener. The two branches
	 * differ only in the id given to justep.
	 */
	public final String toScript() {
		XNode event = this.getAttributeNS("http://www.w3.org/2001/xml-events", "event");
		StringBuffer sb = new StringBuffer();

		XElement listener;
		if (event != null) {
			listener = (XElement) this.getParentNode();
			sb.append("var ").append(this.getVarId()).append("=");
			sb.append(this.buildAction()).append(";");
 
			// For xforms-index-changed, a listener directly inside a Repeat binds the handler to
			// the repeat's id, while xforms.run still gets the listener's id. For example,
			// listener "l1" under repeat "r1" gives xf._p(justep('r1'),... xforms.run(v,'l1', evt,
			// ...).
			if("xforms-index-changed".equals(event.getNodeValue())){
				String sourceId = listener.getId();
				XNode listenerParent = listener.getParentNode();
				if(listenerParent instanceof Repeat){
					sourceId = ((Repeat)listenerParent).getId();
				}
				sb.append("xf._p(justep('").append(sourceId).append("'),");
				sb.append(this.toScriptParam(event)).append(",null,");
				sb.append("function(evt) { xforms.run(").append(this.getVarId())
						.append(",'").append(listener.getId()).append("', evt,")
						.append(this.hasSendSynchronous()).append(")});");
			}else{
				sb.append("xf._p(justep('").append(listener.getId()).append("'),");
				sb.append(this.toScriptParam(event)).append(",null,");
				sb.append("function(evt) { xforms.run(").append(this.getVarId())
						.append(",'").append(listener.getId()).append("', evt,")
						.append(this.hasSendSynchronous()).append(")});");
			}
		}

		return sb.toString();
	}

    /**
     * By default there is no synchronous send. Action and Send override this, and toScript writes
     * the result as the last argument of xforms.run.
     */
    public boolean hasSendSynchronous(){
    	return false;
    }

	/**
	 * Returns the event attribute's text, or null when the attribute is absent.
	 */
	public String getEvent() {
		String result = null;
		XNode event = this.getAttributeNS("http://www.w3.org/2001/xml-events", "event");
		if (event != null) {
			result = event.getNodeValue();
		}
		return result;
	}
	
	/**
	 * Chooses the id the same way as the xforms-index-changed branch of toScript: the parent's id,
	 * or the Repeat's id when the parent sits directly in one. It does this whatever the event,
	 * and it does not check that an event is present.
	 */
	public String getTarget() {
		XElement listener = (XElement) this.getParentNode();
		String sourceId = listener.getId();
		XNode listenerParent = listener.getParentNode();
		if(listenerParent instanceof Repeat){
			sourceId = ((Repeat)listenerParent).getId();
		}
		return sourceId;
	}

    /**
     * Construye la action en javascript.
     */
    public abstract String buildAction();
    
    // Añade un addContext por cada hijo xxforms:context
    public void addContexts(StringBuffer sb) {
        // Each xxforms:context child chains one call. For name "a" and select "b" that is
        // .addContext('a', "b"). A missing attribute becomes an empty string. The select is
        // written as its xf._b key is: backslashes doubled, double quotes turned into single quotes.
        for (XNode cx : getChildNodes()) {
            if (cx instanceof net.zennonix.compiler.xxforms.Context) {
                String name = getAttrValue(((net.zennonix.compiler.xxforms.Context) cx), "name", "");
                String select = getAttrValue(((net.zennonix.compiler.xxforms.Context) cx), "select", "");
                
                sb.append(".addContext('" + name + "', \"" + XPath.toScriptKey(select) + "\")");
            }
        }
    }
}
