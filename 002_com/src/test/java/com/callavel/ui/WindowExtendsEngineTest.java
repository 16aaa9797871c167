/*
 * Loads child.w from the compiler test resources, lets WindowExtendsEngine merge it with the
 * window it extends, and checks the merged tree and the chain of window URLs it returns.
 */
package com.callavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import com.callavel.ui.servlet.WebAppTestServer;
import com.callavel.xbl.dom.DefaultXMLDocument;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A classic window that extends another, merged by WindowExtendsEngine as WindowCompiler reads it.
 */
public class WindowExtendsEngineTest {
	private static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		root = new File(WindowExtendsEngineTest.class.getResource("/compiler").toURI());
		// The compiler resources folder is handed to useRoot; when that returns false, every test
		// of the class is skipped.
		assumeTrue("init skipped its work", WebAppTestServer.useRoot(root));
	}

	@Test
	public void childIsMergedIntoItsBaseWindow() throws Exception {
		String url = "/UI/demo/extend/child.w";
		DefaultXMLDocument doc = WindowCompiler.loadWindow(new File(root, url).getPath());
		// The first entry of the returned chain is expected to be this URL.
		doc.setDocumentURL(url);
		List<String> chain = WindowExtendsEngine.execute(doc, "zh_CN", new Stack<String>());

		assertEquals(Arrays.asList(url, "/UI/demo/extend/base.w"), chain);
		// This local root hides the static folder field for the rest of the method.
		Element root = doc.getRootElement();
		assertEquals("base child", root.attributeValue("class"));
		assertEquals("false", root.attributeValue("sys-param"));
		assertEquals("Base", doc.valueOf("normalize-space(//*[local-name()='title'])"));
		Element main = (Element) doc.selectSingleNode("//*[@id='main']");
		List<?> children = main.elements();
		// The merged main holds the added element first, then the greeting. The footer and any
		// modifications element are gone from the result.
		assertEquals(2, children.size());
		assertEquals("added", ((Element) children.get(0)).attributeValue("id"));
		Element greeting = (Element) children.get(1);
		assertEquals("hi", greeting.attributeValue("title"));
		assertEquals("Hi", greeting.getText());
		assertNull(doc.selectSingleNode("//*[@id='footer']"));
		assertNull(doc.selectSingleNode("//*[local-name()='modifications']"));
	}
}
