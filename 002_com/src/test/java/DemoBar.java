import com.callavel.ui.system.component.BaseBar;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * The Java template of the demo toolbar binding: a bar with a save button.
 */
public class DemoBar extends BaseBar {
	protected HashMap<String, BarItemDef> getBarItemDefs() {
		HashMap<String, BarItemDef> defs = new HashMap<String, BarItemDef>();
		defs.put("save", new BarItemDef("save", "save.gif", "un_save.gif", "justep.xbl('save').save()"));
		return defs;
	}

	protected void preProcess(Element bar, Map context) {
	}
}
