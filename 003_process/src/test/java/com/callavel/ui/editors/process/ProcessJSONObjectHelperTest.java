/*
 * Tests ProcessJSONObjectHelper against copies of the order model and diagram. setUp copies both
 * files from the classpath into a temporary folder and makes that folder the file-system base
 * through FileSystemWrapper.BASE_PROPERTY, so a process path such as /demo/order/orderProcess
 * resolves under it. Tests that read labels set the default locale first. tearDown restores the
 * locale saved in setUp and clears the base property, so neither leaks into later tests. Each
 * result is parsed back from getJSONString with fastjson and checked by key.
 */
package com.callavel.ui.editors.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.callavel.filesystem.FileSystemWrapper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The process JSON of the order model and diagram in process-example (a process with business,
 * auto and if-else activities, arcs labelled in Chinese and English, a notice rule with an
 * executor range), read from a file-system base folder.
 */
public class ProcessJSONObjectHelperTest {
	private static final String PROCESS = "/demo/order/orderProcess";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String base;
	/**
	 * The default locale as it was before the test, put back in tearDown because tests change it
	 * with Locale.setDefault.
	 */
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		// Backslashes become forward slashes, so base + "/demo/order/..." compares equal to the
		// paths the helper returns in pathsAndFiles.
		base = folder.getRoot().getPath().replace('\\', '/');
		for (String name : new String[] { "orderProcess.m", "orderProcess.diagram" }) {
			File target = new File(base + "/demo/order/" + name);
			target.getParentFile().mkdirs();
			// A missing resource gives a null stream, which Files.copy rejects, so setUp fails
			// instead of running with a partial folder.
			try (InputStream in = getClass().getResourceAsStream("/process-example/demo/order/" + name)) {
				Files.copy(in, target.toPath());
			}
		}
		// Set once the files are in place; every process path in these tests is looked up under
		// this base.
		System.setProperty(FileSystemWrapper.BASE_PROPERTY, base);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		System.clearProperty(FileSystemWrapper.BASE_PROPERTY);
	}

	/**
	 * Node entries of processMainData are keyed by the node name followed by that name's
	 * String.hashCode, the same form sourceNode holds on a connection.
	 */
	private static JSONObject node(JSONObject main, String name) {
		return main.getJSONObject(name + name.hashCode());
	}

	/**
	 * A node's saved or default position lies under style.bound.
	 */
	private static JSONObject bound(JSONObject item) {
		return item.getJSONObject("style").getJSONObject("bound");
	}

	@Test
	public void createProcessJSONObjectFromFiles() {
		// Labels follow the default locale, so it is set to match the en_US tag passed below.
		Locale.setDefault(Locale.US);
		JSONObject json = JSONObject.parseObject(ProcessJSONObjectHelper.createProcessJSONObject(PROCESS, "", "en_US").getJSONString());
		assertEquals("1.0", json.getString("version"));
		JSONObject baseData = json.getJSONObject("processBaseData");
		assertEquals("Order process", baseData.getString("LABEL"));
		assertEquals("TRUE", baseData.getString("FLOW"));
		JSONObject notice = null;
		// The rules are found by their type field, not by their key, so the order of ruleData does
		// not matter.
		for (Object rule : baseData.getJSONObject("ruleData").values()) {
			if ("noticeRule".equals(((JSONObject) rule).getString("type")))
				notice = (JSONObject) rule;
		}
		JSONObject range = notice.getJSONObject("DEFEXECUTORRANGE");
		// The quotes of the range expression come back as &quot; entities.
		assertEquals("$getOrgUnitsByID(&quot;ORG01&quot;)", range.getString("EXECUTOR-RANGE-EXPRESSION"));
		assertEquals("TRUE", range.getString("person"));
		assertEquals("TRUE", range.getString("dept"));
		assertEquals("TRUE", notice.getString("finishProcess"));

		JSONObject main = json.getJSONObject("processMainData");
		// Ten entries: the five nodes and five connections checked below, with connections keyed
		// source|target by plain node name.
		assertEquals(10, main.size());
		JSONObject approve = node(main, "approve"), check = node(main, "check"), notify = node(main, "notify");
		assertEquals("businessActivity", approve.getString("type"));
		assertEquals("Approve", approve.getString("LABEL"));
		assertEquals("afterSaveFun", approve.getJSONArray("HAS-ACTION").getJSONObject(0).getString("after"));
		assertEquals("conditionBranch", check.getString("type"));
		assertEquals("notify", check.getString("TRUE-OUTPUT"));
		assertEquals("autoActivity", notify.getString("type"));
		assertTrue(notify.getJSONArray("HAS-ACTION").getJSONObject(0).getBooleanValue("isauto"));
		assertEquals("start", node(main, "start1").getString("type"));
		assertEquals("end", node(main, "end1").getString("type"));
		// saved positions, then the default column: notify and start1 take the next bounds, end1 goes
		// below all six counted nodes
		assertEquals(300, bound(approve).getIntValue("x"));
		assertEquals(120, bound(approve).getIntValue("y"));
		assertEquals(260, bound(check).getIntValue("y"));
		assertEquals(100, bound(notify).getIntValue("x"));
		assertEquals(100, bound(notify).getIntValue("y"));
		assertEquals(171, bound(node(main, "start1")).getIntValue("y"));
		assertEquals(450, bound(node(main, "end1")).getIntValue("y"));

		JSONObject submit = main.getJSONObject("start1|approve");
		assertEquals("connection", submit.getString("type"));
		assertEquals("start1" + "start1".hashCode(), submit.getString("sourceNode"));
		assertEquals("Submit", submit.getString("LABEL"));
		// Point 1 of this connection has the x of approve's saved bound, 300.
		assertEquals(300, submit.getJSONObject("style").getJSONArray("points").getJSONObject(1).getIntValue("x"));
		assertEquals("Notified", main.getJSONObject("notify|end1").getString("LABEL"));
		assertEquals("No", main.getJSONObject("check|end1").getString("LABEL"));
		// the output of approve has no label: the one of check's input from approve is taken
		assertEquals("After approval", main.getJSONObject("approve|check").getString("LABEL"));
		// notify's input made this edge; the true output of check names its varIn on it
		JSONObject yes = main.getJSONObject("check|notify");
		assertEquals("Yes", yes.getString("LABEL"));
		assertEquals("i3", yes.getString("varOut"));
		assertEquals("t1", yes.getString("varIn"));

		// With a null language tag, the labels come from the default locale, here CHINA, so the
		// same model yields its Chinese labels.
		Locale.setDefault(Locale.CHINA);
		main = JSONObject.parseObject(ProcessJSONObjectHelper.createProcessJSONObject(PROCESS, "", null).getJSONString())
				.getJSONObject("processMainData");
		assertEquals("审批", node(main, "approve").getString("LABEL"));
		assertEquals("提交", main.getJSONObject("start1|approve").getString("LABEL"));
		assertEquals("已通知", main.getJSONObject("notify|end1").getString("LABEL"));
	}

	@Test
	public void createProcessJSONObjectByContent() throws Exception {
		Locale.setDefault(Locale.US);
		// The label is changed in memory only. The file on disk still says Approve, so the new
		// label can only come from the content passed in.
		String content = new String(Files.readAllBytes(new File(base + PROCESS + ".m").toPath()), StandardCharsets.UTF_8)
				.replace(">Approve<", ">Approve order<");
		// An inline diagram with version 2 and one bound. The version and approve's position must
		// come from it, not from the file on disk, which gives version 1.0 and x 300.
		String diagram = "{\"processFile\":\"orderProcess.m\",\"version\":\"2\",\"shapeStyle\":{\"approve\":{\"bound\":{\"x\":40,\"y\":50}}}}";
		JSONObject json = JSONObject.parseObject(ProcessJSONObjectHelper.createProcessJSONObjectByContent(PROCESS, content, diagram, "en_US")
				.getJSONString());
		assertEquals("2", json.getString("version"));
		JSONObject approve = node(json.getJSONObject("processMainData"), "approve");
		assertEquals("Approve order", approve.getString("LABEL"));
		assertEquals(40, bound(approve).getIntValue("x"));
		assertEquals(50, bound(approve).getIntValue("y"));
	}

	@Test
	public void pathsAndFiles() {
		assertEquals(base + "/demo/order/orderProcess.diagram", ProcessJSONObjectHelper.getProcessDiagramFile(PROCESS, ""));
		// A non-empty name picks the file in the folder of the process path, so /demo/order/other
		// still finds orderProcess.diagram.
		assertEquals(base + "/demo/order/orderProcess.diagram", ProcessJSONObjectHelper.getProcessDiagramFile("/demo/order/other", "orderProcess"));
		// A null name acts like the empty one: the file name is taken from the process path.
		assertEquals(base + "/demo/order/orderProcess.m", ProcessJSONObjectHelper.getProcessModelFile(PROCESS, null));
		assertTrue(ProcessJSONObjectHelper.hasModelFile(PROCESS, "orderProcess"));
		assertFalse(ProcessJSONObjectHelper.hasModelFile(PROCESS, "missing"));
		assertTrue(ProcessJSONObjectHelper.getProcessDiagram(PROCESS, null).startsWith("{\"processFile\":\"orderProcess.m\""));
		assertTrue(ProcessJSONObjectHelper.getProcessModel(PROCESS, null).contains("<process name=\"orderProcess\" start=\"start1\" end=\"end1\">"));
	}

	@Test
	public void diagramWithoutProcessFile() throws Exception {
		// A diagram with no processFile entry, written beside the real one, so no model file can
		// be linked to it.
		Files.write(new File(base + "/demo/order/bad.diagram").toPath(), "{\"shapeStyle\":{}}".getBytes(StandardCharsets.UTF_8));
		try {
			ProcessJSONObjectHelper.createProcessJSONObject("/demo/order/bad", "", null);
			fail();
		} catch (ProcessJsonException e) {
			// CALLAVEL140002 marks a diagram with no linked model; unreadableDiagram below expects
			// CALLAVEL140001 for a diagram file that cannot be read.
			assertEquals("CALLAVEL140002", e.getCode());
			assertEquals("/demo/order/bad.diagram没有配置类型为“业务模型”的关联文件。请保存该文件。", e.getMessage());
		}
	}

	@Test
	public void unreadableDiagram() {
		try {
			ProcessJSONObjectHelper.getProcessDiagram(PROCESS, "missing");
			fail();
		} catch (ProcessJsonException e) {
			assertEquals("CALLAVEL140001", e.getCode());
			// The message carries the full path of the diagram under base.
			assertEquals("读取文件" + base + "/demo/order/missing.diagram时出错", e.getMessage());
		}
	}
}
