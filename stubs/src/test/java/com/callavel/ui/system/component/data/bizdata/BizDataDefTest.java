package com.callavel.ui.system.component.data.bizdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.common.SystemUtils;
import com.callavel.stubs.business.BusinessServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A biz-data component of a window: its columns, types and rules from the design model of its
 * reader action (natives through the native-library stand-in), and its rows from the
 * business-server stand-in by that reader action.
 */
public class BizDataDefTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void columnsFromTheDesignModelAndRowsFromTheBusinessServer() throws Exception {
		// Loads the native library that normalizeLib names, using the directory given by the
		// ui.core.jni.dir system property.
		System.load(SystemUtils.normalizeLib(System.getProperty("ui.core.jni.dir"), SystemUtils.normalizeDevLib("ui-core-jni", true)));
		File model = new File(tmp.getRoot(), "demo/customer/logic/action/action.m");
		model.getParentFile().mkdirs();
		Files.write(model.toPath(), ("<model><concept name='Customer'><has-relation relation='name'/><has-relation relation='city'/></concept>"
				+ "<relation name='name' data-type='String'/><relation name='city' data-type='String'/><relation name='credit' data-type='Decimal'/>"
				+ "<action name='queryAction'><private name='ksql'>select c, c.name as name, c.city as city from Customer c</private></action></model>")
				.getBytes(StandardCharsets.UTF_8));
		Document window = DocumentHelper.parseText("<xforms:model xmlns:xforms='http://www.callavel.com/xforms' xmlns:xui='http://www.callavel.com/xui' id='mainModel'>"
				+ "<data id='customers' concept='Customer'><xui:reader action='/demo/customer/logic/action/queryAction'/>"
				+ "<xui:rule relation='name' required='true()'/></data></xforms:model>");
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("system.bizPath", tmp.getRoot().getPath());
		context.put("system.language", "zh_CN");
		BizDataDef def = new BizDataDef((Element) window.selectSingleNode("//data"), context);
		assertEquals("c", def.getIdColumnName());
		assertEquals(Arrays.asList("name", "city"), def.getRelationList());
		assertEquals(Arrays.asList("Customer.name", "Customer.city"), def.getRealRelationList());
		assertEquals("string", def.getRelationDataType(def.getRelationRef("city")));
		assertEquals("/demo/customer/logic/action", def.getDataModel());
		assertEquals("name", def.getRuleDefList().get(0).attributeValue("relation"));

		BusinessServer server = new BusinessServer(0, "/BusinessServer", BusinessServer.class.getResourceAsStream("business-data.xml"));
		server.start();
		try {
			ActionEngine.init("http://localhost:" + server.getPort() + "/BusinessServer");
			String sid = ActionEngine.login2("demo", "e10adc3949ba59abbe56e057f20f883e", "127.0.0.1", "zh_CN", new Date(), new HashMap<String, String>(), "application/xml", null).getBSessionID();
			Action reader = new Action();
			reader.setName(def.getReaderAction());
			reader.setParameter("concept", def.getConcept());
			ActionResult r = ActionEngine.invokeAction(reader, "application/xml", sid, "zh_CN", null);
			Element row = (Element) ((Element) r.getDatas().get(0)).elements("row").get(0);
			for (String column : def.getRelationList())
				assertNotNull(column, row.element(column));
			assertEquals("Berlin", row.elementText("city"));
		} finally {
			server.stop();
		}
	}
}
