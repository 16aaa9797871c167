/*
 * Runs XBLEngine over a window read from the test resources and checks the page it produces. setUp
 * makes the components folder on the test classpath both the file system base and the resource
 * root through WebAppTestServer.useRoot, and skips the class if that returns false. apply sets the
 * window's URL and a context of language zh_CN and client PC, then calls excute. One test covers
 * templates, inheritance, handlers, style, script and a Java-built bar; the other covers the error
 * for an unknown component.
 */
package com.callavel.xbl.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.callavel.ui.servlet.WebAppTestServer;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.io.HaloXMLReader;

import java.io.File;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A window's XBL components applied by XBLEngine: an XML template with xbl:attr and a CSS-selected
 * xbl:content, its implementation, handler and style, and a Java template (a BaseBar) from an
 * imported binding document under the test UI root.
 */
public class XBLEngineTest {
	private static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		// Looked up on the classpath, so the components folder must be among the test resources.
		root = new File(XBLEngineTest.class.getResource("/components").toURI());
		// the test UI root as the file system and the resources of the server
		assumeTrue("init skipped its work", WebAppTestServer.useRoot(root));
	}

	private static Document apply(DefaultXMLDocument doc, String url) {
		doc.setDocumentURL(url);
		XBLContext context = new XBLContext();
		context.put(XBLContext.LANGUAGE, "zh_CN");
		context.put(XBLContext.CLIENT, "PC");
		// The second argument is null, and the page comes back as a dom4j Document.
		return new XBLEngine(doc, null, context).excute();
	}

	private static Element byId(Document doc, String id) {
		return (Element) doc.selectSingleNode("//*[@id='" + id + "']");
	}

	@Test
	public void appliesTemplatesHandlersResourcesAndSelectors() throws Exception {
		String url = "/UI/demo/process/order/order.w";
		Document out = apply(new HaloXMLReader().read(new File(root, url)), url);

		Element panel = byId(out, "panel1");
		// The component attribute names the binding by document path and the #panel fragment.
		assertEquals("/UI/demo/components/demo.xbl.xml#panel", panel.attributeValue("component"));
		// The binding's class is appended, after a space, to the element's own class.
		assertTrue(panel.attributeValue("class").endsWith(" panel"));
		// The handler becomes a call on the element's xblObject, passing the event.
		assertEquals("this.xblObject.__clickHandler__(event)", panel.attributeValue("onclick"));
		Element head = (Element) panel.selectSingleNode("*[@class='panel-head']");
		// xbl:attr copies title onto the head, and only the one span chosen by the content's CSS
		// selector, holding first, ends up inside.
		assertEquals("Orders", head.attributeValue("title"));
		List<?> spans = panel.selectNodes(".//*[local-name()='span']");
		assertEquals(1, spans.size());
		assertEquals("first", ((Element) spans.get(0)).getText());

		// Binding styles are gathered into a style element in head.
		String style = out.selectSingleNode("//*[local-name()='head']/*[local-name()='style']").getText();
		assertTrue(style.contains(".panel-head"));
		String script = byId(out, "xbl_script").getText();
		assertTrue(script.contains("this.__clickHandler__ = function(e) {"));
		assertTrue(script.contains("if (key!=13)"));
		// The panel's implementation becomes a JS class that extends callavel.XBLObject.
		assertTrue(script.contains("_xbl_JSClassDefine_panel.prototype = callavel.Object.extend(new callavel.XBLObject(), eval({ open:"));
		assertTrue(script.contains("{id:'panel1', name:'/UI/demo/components/demo.xbl.xml#panel'}"));
		assertTrue(out.asXML().contains("var demoComponentsLoaded = true;"));
		// The body's onload begins with the init of the XBL objects.
		assertTrue(out.getRootElement().element("body").attributeValue("onload").startsWith("if (window.callavel && callavel.XBLObject)callavel.XBLObject.init();"));
		// The __owner__document__ attribute does not remain on the output element.
		assertNull(panel.attribute("__owner__document__"));

		// a binding extending panel: its own part, then the inherited template in place of xbl:inherited
		Element titled = byId(out, "panel2");
		assertEquals("Totals", ((Element) titled.selectSingleNode("*[local-name()='h1']")).getText());
		assertEquals("Totals", ((Element) titled.selectSingleNode("*[@class='panel-head']")).attributeValue("title"));
		assertEquals("sum", titled.selectSingleNode(".//*[@class='panel-body']/*[local-name()='span']").getText());
		// titledPanel's class extends the panel class rather than XBLObject directly.
		assertTrue(script.contains("_xbl_JSClassDefine_titledPanel.prototype = callavel.Object.extend(new _xbl_JSClassDefine_panel(),"));

		// the Java template: a bar rendering its items, the named one as a button with its label from the
		// binding document's locals
		Element bar = byId(out, "bar1");
		List<?> items = bar.selectNodes("*[local-name()='toolbar']/*");
		// Three toolbar children: a button, a separator and a free item.
		assertEquals(3, items.size());
		assertEquals("Save", ((Element) items.get(0)).selectSingleNode(".//*[local-name()='td']").getText().trim());
		assertEquals("toolbar-separator", ((Element) items.get(1)).getName());
		assertEquals("free", ((Element) items.get(2)).selectSingleNode("*[local-name()='b']").getText());
		// The bar's model carries the window's mainModel as partial.
		assertEquals("mainModel", ((Element) bar.selectSingleNode(".//*[local-name()='model']")).attributeValue("partial"));
	}

	@Test
	public void componentWithoutBindingIsAnError() throws Exception {
		String window = "<html xmlns='http://www.w3.org/1999/xhtml'><head/><body><div id='x' component='nosuch'/></body></html>";
		try {
			// A window given as a string, with a URL that points to no file under the root.
			apply(new HaloXMLReader().read(new StringReader(window)), "/UI/demo/process/order/missing.w");
			fail("a component without binding must not compile");
		} catch (XBLException e) {
			// The missing binding is reported with this code rather than leaving the element as it
			// is.
			assertEquals("CALLAVEL000043", e.getCode());
		}
	}
}
