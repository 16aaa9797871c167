/*
 * Reads a window holding a single counter component, runs ComponentEngine over it, and checks the
 * attributes the engine writes on that element and the components it reports as used.
 */
package com.callavel.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.io.HaloXMLReader;

import java.io.File;
import java.io.StringReader;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new-UI window's component turned by ComponentEngine into its data-bind, data-events and
 * data-config attributes, as its .config.js declares them.
 */
public class ComponentEngineTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Points the file-system base property at the components test resources before any test
		// runs.
		System.setProperty("callavel.filesystem.base", new File(ComponentEngineTest.class.getResource("/components").toURI()).getPath());
	}

	@Test
	public void bindsEventsAndPropertiesFromTheConfig() throws Exception {
		// bind-ref, onChange, step, enabled, labels and caption are expected to move into the
		// generated attributes, while title is expected to stay as written.
		String window = "<div xmlns='http://www.w3.org/1999/xhtml'><span id='c1' component='/UI2/demo/widgets/counter' bind-ref='data.val(\"n\")'"
				+ " onChange='countChanged' step='2' enabled='no' labels='[\"a\",\"b\"]' caption='Count' title='kept'/></div>";
		DefaultXMLDocument doc = new HaloXMLReader().read(new StringReader(window));
		doc.setDocumentURL("/UI2/demo/process/order/order.w");
		ComponentEngine engine = new ComponentEngine(doc, new ComponentContext());
		engine.execute();

		Element c = (Element) doc.selectSingleNode("//*[@id='c1']");
		String bind = c.attributeValue("data-bind");
		assertTrue(bind, bind.startsWith("component:{"));
		assertTrue(bind, bind.contains("name:'/UI2/demo/widgets/counter'"));
		assertTrue(bind, bind.contains("ref:data.val(\"n\")"));
		assertEquals("onChange:countChanged", c.attributeValue("data-events"));
		JSONObject config = JSONObject.parseObject(c.attributeValue("data-config"));
		// Config values are typed: the text 2 becomes the number 2, the JSON text of labels
		// becomes an array of two, and enabled="no" reads as true.
		assertEquals(Integer.valueOf(2), config.get("step"));
		assertEquals(Boolean.TRUE, config.get("enabled"));
		assertEquals(2, config.getJSONArray("labels").size());
		assertEquals("Count", config.get("caption"));
		// Attributes moved into the config leave the element.
		assertNull(c.attribute("step"));
		assertEquals("kept", c.attributeValue("title"));
		// The engine records the component path as used.
		assertTrue(engine.getUsedComponents().contains("/UI2/demo/widgets/counter"));
	}
}
