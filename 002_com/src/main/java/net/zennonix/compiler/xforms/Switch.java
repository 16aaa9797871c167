/*
 * Scripts a switch as a client group bound to ref. Processing ensures that at least one case is
 * marked selected and warns when several are.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;

@ElementAnnotation(requiredId = true, childs = "xf:case+", attributes = "[ref | bind]?, model?, appearance?")
public class Switch extends XFormsElement {

	public static final Creator CREATOR = new DefaultCreator(
			"http://www.callavel.com/xforms", Switch.class);

	public Switch(String id) {
		super(id);
	}

	public String toScript() {
		StringBuffer ret = new StringBuffer("var ").append(getVarId())
				.append("=new xforms.XFGroup(").append(toScriptParam(getId()))
				.append(",").append(toStriptBinding("ref")).append(");");

		return ret.toString();
	}

	/**
	 * i flags whether a selected case has been seen. A later selected case adds a warning but
	 * keeps its attribute. If none is selected, the first element child gets selected set to true
	 * in this element's namespace; for example, cases marked absent, true, true produce one
	 * warning and no change.
	 */
	public void process() {
		super.process();
		Context context = Context.getInstance();
		int i = 0;
		XElement firstCase = null;
		for (XNode node : getChildNodes()) {
			if (node instanceof XElement) {
				XElement caseElement = (XElement) node;
				XNode selected = caseElement.getAttribute("selected");
				if (firstCase == null)
					firstCase = caseElement;
				if (selected != null && selected.getNodeValue().equals("true")) {
					if (i != 0)
						context.addWarning(this,
								"Exists more than one case selected");
					else
						i = 1;
				}
			}
		}
		if (i == 0 && firstCase != null) {
			firstCase.setAttributeNS(getNamespaceURI(), "selected", "true");
		}
	}
}
