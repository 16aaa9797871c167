package com.callavel.ui.chart.util;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Converts between SWT colours and the "#rrggbb" text stored in the chart config.
 */
public class ColorUtil {

	/**
	 * "#RRGGBB" (the "#" may be left out) as an SWT colour. Text that is not six hex digits gives
	 * white, the colour the settings panels start from.
	 */
	public static Color hexRGBToSWTColor(String hexRGB, Display display) {
		return new Color(display, hexRGBToRGB(hexRGB));
	}

	private static RGB hexRGBToRGB(String hexRGB) {
		String hex = hexRGB == null ? "" : hexRGB.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		if (!hex.matches("[0-9a-fA-F]{6}")) {
			return new RGB(255, 255, 255);
		}
		int value = Integer.parseInt(hex, 16);
		return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
	}

	/**
	 * The colour as "#rrggbb" in lower case.
	 */
	public static String SWTColorToHexRGB(Color color) {
		RGB rgb = color.getRGB();
		return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * A colour picked for the field and now shown by it: the one picked for it before is disposed,
	 * this one when the next pick replaces it or when the field is disposed.
	 */
	public static void keepPickedColor(Control field, Color color) {
		Color previous = (Color) field.getData("pickedColor");
		if (previous != null) {
			previous.dispose();
		} else {
			field.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					((Color) e.widget.getData("pickedColor")).dispose();
				}
			});
		}
		field.setData("pickedColor", color);
	}
}
