/*
 * Checks the string rewrites that SystemUtils makes between $UI, $model and plain UI paths.
 */
package com.callavel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemUtilsTest {

	@Test
	public void uiVariableBecomesAModelPathOfTheUIRoot() {
		// $UI is replaced by the given UI root, UI2 here, and the path gains the $model prefix.
		assertEquals("$model/UI2/system/lib/base/modelBase", SystemUtils.processUIVar("$UI/system/lib/base/modelBase", "UI2"));
		// MinEngine.toUrl prefixes the model variable before putting the UI in
		assertEquals("$model/UI2/c.js", SystemUtils.processUIVar("$model/$UI/c.js", "UI2"));
		// A path that already names the UI folder is left alone even when the root is UI2.
		assertEquals("$model/UI/a/b.js", SystemUtils.processUIVar("$model/UI/a/b.js", "UI2"));
	}

	@Test
	public void modelVariableIsAddedOnceAndRemoved() {
		assertEquals("$model/UI/app/", SystemUtils.addModelVar("/UI/app/"));
		assertEquals("$model/UI/app/", SystemUtils.addModelVar("$model/UI/app/"));
		assertEquals("/UI2/a.w", SystemUtils.removeModelVar("$model/UI2/a.w"));
		assertEquals("/UI2/a.w", SystemUtils.removeModelVar("/UI2/a.w"));
		assertTrue(SystemUtils.hasUIVar("$UI/a.js"));
		assertFalse(SystemUtils.hasModelVar("/UI/a.js"));
	}

	@Test
	public void removeUIDropsTheFirstFolder() {
		assertEquals("/app/a.w", SystemUtils.removeUI("/UI2/app/a.w"));
		// Only a path starting with a slash loses its first folder; a relative path comes back
		// unchanged.
		assertEquals("rel/a.w", SystemUtils.removeUI("rel/a.w"));
	}
}
