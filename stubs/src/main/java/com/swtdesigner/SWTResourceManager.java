// Stand-in for the SWT Designer runtime class com.swtdesigner.SWTResourceManager (not served by any repository).
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the SWT Designer SWTResourceManager: fonts, created once per name, size and style.
 */
public class SWTResourceManager {
	private static Map<String, Font> fonts = new HashMap<String, Font>();

	public static Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, height, style);
			fonts.put(key, font);
		}
		return font;
	}
}
