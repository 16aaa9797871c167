// Stand-in for the SWT Designer runtime class com.swtdesigner.ResourceManager (not served by any repository).
package com.swtdesigner;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.callavel.studio.StudioPlugin;

/**
 * Stand-in for the SWT Designer ResourceManager: plug-in images, loaded once and cached. A
 * missing icon gives null.
 */
public class ResourceManager extends SWTResourceManager {
	private static Map<String, Image> images = new HashMap<String, Image>();

	public static Image getPluginImage(Object plugin, String path) {
		Image image = images.get(path);
		if (image == null) {
			URL url = ((StudioPlugin) plugin).getEntry(path);
			if (url == null) {
				return null;
			}
			try (InputStream in = url.openStream()) {
				image = new Image(Display.getCurrent(), in);
			} catch (Exception e) {
				return null;
			}
			images.put(path, image);
		}
		return image;
	}
}
