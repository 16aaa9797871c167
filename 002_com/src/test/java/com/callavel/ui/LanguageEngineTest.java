/*
 * Checks the i18n{key} replacement on a plain string with given properties, and on an element tree
 * whose values come from a properties file under a temporary web root.
 */
package com.callavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.callavel.ui.servlet.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The i18n{key} expressions of a window or component replaced by the values of its locals file.
 */
public class LanguageEngineTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachExpressionTakesTheValueOfItsOwnKey() {
		Properties props = new Properties();
		props.setProperty("window.title", "Orders");
		props.setProperty("window-title", "Order list");
		props.setProperty("ok", "OK");
		// Keys with dots and with hyphens are matched whole, so window.title and window-title give
		// different values.
		assertEquals("Orders OK Order list", LanguageEngine.replaceI18NText("i18n{window.title} i18n{ok} i18n{window-title}", props));
	}

	@Test
	public void childrenOfTheElementAreTranslated() throws Exception {
		Files.write(new File(folder.getRoot(), "page.properties").toPath(), "title=Orders & items\n".getBytes(StandardCharsets.ISO_8859_1));
		// When useRoot returns false, the test is skipped rather than failed.
		assumeTrue("init skipped its work", WebAppTestServer.useRoot(folder.getRoot()));
		Element elem = DocumentHelper.parseText("<div xmlns='http://www.w3.org/1999/xhtml' title='i18n{title}'><span>i18n{title}</span></div>").getRootElement();
		LanguageEngine.execute(elem, "/page.properties");
		// The ampersand survives as plain text, and both the attribute and the child element's
		// text are replaced.
		assertEquals("Orders & items", elem.attributeValue("title"));
		assertEquals("Orders & items", elem.element("span").getText());
	}
}
