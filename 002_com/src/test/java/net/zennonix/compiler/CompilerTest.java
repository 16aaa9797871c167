package net.zennonix.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;

public class CompilerTest {

	private static InputStream window(String name) {
		return CompilerTest.class.getResourceAsStream("/compiler/UI/demo/order/" + name);
	}

	private static String attr(Document doc, String id, String attr) {
		Element e = (Element) doc.selectSingleNode("//*[@id='" + id + "']");
		return e == null ? null : e.attributeValue(attr);
	}

	/** The window compile step of UIUtils.xforms: model, instance, input, trigger and grid. */
	@Test
	public void compilesControlsIntoHtmlAndScript() throws Exception {
		Compiler compiler = new Compiler();
		compiler.setResourcesdir("/zennonix/resources/");
		String page = compiler.compile2(new InputStreamReader(window("order.w"), "UTF-8")).toString();
		Document doc = new SAXReader().read(new StringReader(page));

		assertEquals("xforms-control xforms-input", attr(doc, "customer", "class"));
		assertEquals("text", doc.valueOf("//*[@id='customer']/*[local-name()='input']/@type"));
		assertEquals("Save", doc.valueOf("normalize-space(//*[@id='save'])"));
		assertEquals("button", doc.selectSingleNode("//*[@id='save']").getName());
		assertEquals("xforms-control xforms-grid", attr(doc, "items", "class"));
		assertEquals("display:none", attr(doc, "mOrder", "style"));
		assertEquals("Ann", doc.valueOf("normalize-space(//*[@id='iOrder']//customer)"));
		assertEquals("/zennonix/resources/xforms.js", doc.valueOf("//*[local-name()='head']/*[local-name()='script'][1]/@src"));

		String js = doc.valueOf("//*[@id='xf_script']");
		assertTrue(js, js.contains("var xf_model_mOrder = new xforms.XFModel('mOrder',null);"));
		assertTrue(js, js.contains("new xforms.XFInstance('iOrder','mOrder',null,null,null);"));
		assertTrue(js, js.contains("xf._d('customer','text',xf._q(\"instance('iOrder')/customer\")"));
		assertTrue(js, js.contains("var xf_trigger_save=new xforms.XFTrigger('save',"));
		assertTrue(js, js.contains("xf._p(justep('save'),'DOMActivate',null,"));
		assertTrue(js, js.contains("new xforms.XFGrid({id:'items',instance:'mOrder',"));
		assertTrue(js, js.contains("ids:'name,qty',headNames:'Name,Qty',widths:'100,50'"));
		assertTrue(js, js.contains("xf._a(null,'customer');"));
		// the XPath of the input and of the setvalue are compiled once each in init()
		assertTrue(js, js.indexOf("function init()") < js.indexOf("xf._b(\"instance('iOrder')/customer\""));
		assertEquals(js.indexOf("xf._b(\"instance('iOrder')/customer\""), js.lastIndexOf("xf._b(\"instance('iOrder')/customer\""));
	}

	/**
	 * An element that no library knows: Library.createElement records "Not found", and the window
	 * compile (compile2, as UIUtils.xforms calls it) fails with that error.
	 */
	@Test
	public void unknownElementIsACompileError() throws Exception {
		try {
			new Compiler().compile2(new InputStreamReader(window("unknown.w"), "UTF-8"));
			fail("unknown element compiled");
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof XDocException);
			assertEquals("[error][9, 29][element: inptu] Not found\n", e.getCause().toString());
		}
		assertNull(Context.getInstance());
	}

	/** A top-level action needs ev:event; an id used twice is reported on the later element. */
	@Test
	public void missingEventAndDuplicateIdAreReported() throws Exception {
		String w = "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.callavel.com/xforms'><head>"
				+ "<xf:model id='m'><xf:instance id='i'><d xmlns=''/></xf:instance></xf:model></head><body>"
				+ "<xf:setvalue ref='a' value='1'/><xf:input id='m' ref='a'/></body></html>";
		XDocument doc = new XDocument();
		try {
			doc.load(new StringReader(w));
			doc.process();
			StringBuilder all = new StringBuilder();
			for (java.util.Iterator<Context.Message> it = Context.getInstance().getMessages(); it.hasNext();)
				all.append(it.next()).append('\n');
			assertTrue(all.toString(), all.toString().contains("[element: setvalue] Attribute event needed"));
			assertTrue(all.toString(), all.toString().contains("[element: input] Id m duplicated"));
			List<XNode> body = doc.getChildNodes().get(0).getChildNodes().get(1).getChildNodes();
			assertEquals("m", ((XElement) doc.getElementById("m")).getId());
			assertTrue(doc.getElementById("m") != body.get(1));
		} finally {
			Context.remove();
		}
	}

	private static String compile(String body) throws Exception {
		return new Compiler().compile2(new StringReader("<html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.callavel.com/xforms'><head>"
				+ "<xf:model id='m'><xf:instance id='i'><d xmlns=''/></xf:instance></xf:model></head>" + body + "</html>")).toString();
	}

	private static String script(String body) throws Exception {
		return new SAXReader().read(new StringReader(compile(body))).valueOf("//*[@id='xf_script']");
	}

	/** An attribute left out takes the default that the grammar registers: a select1's appearance is full. */
	@Test
	public void absentAttributeTakesItsDefault() throws Exception {
		String page = compile("<body><xf:select1 id='s' ref='a'><xf:item><xf:label>A</xf:label><xf:value>a</xf:value></xf:item></xf:select1></body>");
		assertTrue(page, page.contains("var xf_select1_s=new xforms.XFSelect('s',false,true,"));
	}

	/** The page's own onload is kept, followed by the compiler's init(). */
	@Test
	public void bodyOnloadIsKept() throws Exception {
		assertTrue(compile("<body onload='start()'/>").contains("onload=\"start();init();\""));
	}

	/**
	 * The script's strings read back as the window wrote them: an XPath's key, its literal and the
	 * control that names it keep a backslash, the pattern of an input and of a grid column keeps its
	 * backslash and quote, and a tree filter and a context select name their XPath key.
	 */
	@Test
	public void scriptStringsKeepBackslashesAndQuotes() throws Exception {
		String js = script("<body xmlns:ev='http://www.w3.org/2001/xml-events' xmlns:ajx='http://www.zennonix.net/2006/ajx'>"
				+ "<xf:input id='in' ref=\"a[.='C:\\users']\" input-regex=\"[^']*\\d\"/>"
				+ "<xf:grid id='g'><xf:column ref='c' input-regex=\"[^']*\\d\"/></xf:grid>"
				+ "<ajx:tree id='t' ref='a' filter='b[@x=\"1\"]'><xf:treeitem/></ajx:tree>"
				+ "<xf:trigger id='go'><xf:dispatch ev:event='DOMActivate' name='e' target='go'>"
				+ "<xf:context name='n' select='a[.=\"q\"]'/></xf:dispatch></xf:trigger></body>");
		assertTrue(js, js.contains("xf._b(\"a[.='C:\\\\users']\","));
		assertTrue(js, js.contains("xf._i(\"C:\\\\users\")"));
		assertTrue(js, js.contains("xf._d('in','text',xf._q(\"a[.='C:\\\\users']\"),'[^\\']*\\\\d',"));
		assertTrue(js, js.contains("bindColInputmodePattern(null,'c','[^\\']*\\\\d');"));
		assertTrue(js, js.contains("xf._b(\"b[@x='1']\","));
		assertTrue(js, js.contains("new AJXTree('t',xf._q(\"a\"),\"b[@x='1']\");"));
		assertTrue(js, js.contains("xf._b(\"a[.='q']\","));
		assertTrue(js, js.contains(".addContext('n', \"a[.='q']\")"));
	}

	/** A character beyond the BMP is written as one character reference, so the page parses and keeps it. */
	@Test
	public void characterBeyondTheBmpIsKept() throws Exception {
		Document doc = new SAXReader().read(new StringReader(compile("<body><p id='p'>\uD83D\uDE00</p></body>")));
		assertEquals("\uD83D\uDE00", doc.valueOf("normalize-space(//*[@id='p'])"));
	}

	/** The item of a later select's itemset counts the itemsets before it, so no two items share an id. */
	@Test
	public void itemsetItemsAreNumberedInDocumentOrder() throws Exception {
		String itemset = "<xf:itemset nodeset='x'><xf:label ref='l'/><xf:value ref='v'/></xf:itemset>";
		String js = script("<body><xf:select1 id='s1' ref='a'>" + itemset + "</xf:select1><xf:select1 id='s2' ref='b'>" + itemset + "</xf:select1></body>");
		assertTrue(js, js.contains("new xforms.XFItem('xf-itemset-item-0',"));
		assertTrue(js, js.contains("new xforms.XFItem('xf-itemset-item-1',"));
	}

	/**
	 * A control whose id attribute is in a namespace, another vocabulary's or its own, still gets its
	 * own id on the page.
	 */
	@Test
	public void namespacedIdAttributeLeavesTheControlItsId() throws Exception {
		Document doc = new SAXReader().read(new StringReader(compile("<body><xf:input ref='a' xmlns:d='urn:design' d:id='f1'/>"
				+ "<xf:input ref='b' xf:id='f2'/></body>")));
		assertEquals("xforms-control xforms-input", attr(doc, "xf_input_1", "class"));
		assertEquals("xforms-control xforms-input", attr(doc, "xf_input_2", "class"));
		assertTrue(doc.valueOf("//*[@id='xf_script']").contains("xf._d('xf_input_1',"));
	}

	/** A submission hands its cdata-section-elements to the script, after omit-xml-declaration. */
	@Test
	public void submissionPassesCdataSectionElements() throws Exception {
		String page = new Compiler().compile2(new StringReader("<html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.callavel.com/xforms'><head>"
				+ "<xf:model id='m'><xf:instance id='i'><d xmlns=''/></xf:instance>"
				+ "<xf:submission id='s' action='save' method='post' cdata-section-elements='a b'/></xf:model></head><body/></html>")).toString();
		assertTrue(page, page.contains("new xforms.XFSubmission('s','m',null,null,null,'save','post',null,null,null,null,null,'a b',"));
	}
}
