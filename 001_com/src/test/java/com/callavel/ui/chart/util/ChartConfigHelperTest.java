/*
 * Checks ChartConfigHelper.compare, which answers whether a setting's value differs from its
 * default. False means the value equals the default, and true means it differs or the setting is
 * unknown.
 */
package com.callavel.ui.chart.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ChartConfigHelperTest {

	private final ChartConfigHelper helper = ChartConfigHelper.getChartConfigHelper();

	@Test
	public void aChartTypesOwnDefaultComesBeforeTheCommonOne() {
		String timeDefault = "{0}: ({1}, {2})";
		// The same pattern is time-series' own default but not vertical-line's, whose default is
		// the pattern in the third assertion.
		assertFalse(helper.compare("time-series", "map-tool-tip-label-style", timeDefault, new HashMap<String, String>()));
		assertTrue(helper.compare("vertical-line", "map-tool-tip-label-style", timeDefault, new HashMap<String, String>()));
		assertFalse(helper.compare("vertical-line", "map-tool-tip-label-style", "({0}, {1}) = {2}", new HashMap<String, String>()));
	}

	@Test
	public void oneDifferingAttributeOrAnUnknownSettingIsWritten() {
		Map<String, String> font = new HashMap<String, String>();
		font.put("name", "宋体");
		font.put("style", "0");
		font.put("size", "12");
		// The font is compared attribute by attribute, so one changed size is enough to make it
		// differ.
		assertFalse(helper.compare("vertical-bar", "serie-title-font", "", font));
		font.put("size", "14");
		assertTrue(helper.compare("vertical-bar", "serie-title-font", "", font));
		// A setting with no known default is reported as differing.
		assertTrue(helper.compare("vertical-bar", "no-such-setting", "", new HashMap<String, String>()));
	}
}
