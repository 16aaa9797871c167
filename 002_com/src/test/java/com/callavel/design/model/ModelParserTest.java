/*
 * Writes small model files into a temporary folder and parses them with ModelParser, checking what
 * a module takes from the module it uses and how an action's ksql becomes query columns. The
 * second test turns on ModelParser's static cache, so its finally block turns the cache off and
 * clears it for later tests.
 */
package com.callavel.design.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callavel.design.model.element.Action;
import com.callavel.design.model.element.Concept;
import com.callavel.design.model.kql.KQL;
import com.callavel.design.model.kql.QRelation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A module read from its files with the module it uses: concepts joined to relations declared in
 * another file, actions by owner, and the columns of an action's query.
 */
public class ModelParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each file gets an XML header and a model root around the given fragment, and parent folders
	 * are made as needed.
	 */
	private void write(String path, String xml) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<model>" + xml + "</model>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void parseModelOfModuleAndUses() throws Exception {
		// The order concept names fName and fAmount, which only the base module declares, so their
		// labels and types must come through the use element.
		write("demo/order/data/concept.m", "<use module=\"/demo/base\"/><data-source>java:comp/env/demo</data-source>"
				+ "<concept name=\"DM_Order\"><label lang=\"zh_CN\">订单</label>"
				+ "<has-relation relation=\"fName\"/><has-relation relation=\"fAmount\"/></concept>");
		// Four select items: the concept itself, fName aliased as name, fAmount without an alias,
		// and a count aliased cnt. &gt; is the escaped greater-than sign.
		write("demo/order/data/action.m", "<action name=\"queryOrderAction\"><private name=\"ksql\">select o, o.fName as name, o.fAmount,"
				+ " count(o) as cnt from DM_Order o where o.fAmount &gt; 0</private></action>");
		write("demo/base/relation.m", "<relation name=\"fName\" data-type=\"String\"><label lang=\"zh_CN\">名称</label></relation>"
				+ "<relation name=\"fAmount\" data-type=\"Decimal\"/><action name=\"baseAction\"/>");
		Locale locale = Locale.getDefault();
		// The zh_CN labels are expected while the default locale is China; the finally block
		// restores the old locale for other tests.
		Locale.setDefault(Locale.CHINA);
		try {
			Model model = ModelParser.parseModel(folder.getRoot().getPath(), "/demo/order/data");
			assertEquals("java:comp/env/demo", model.getDataSource().getText());
			// baseAction is declared in the used module and keeps that module as its owner.
			assertEquals("/demo/base", model.findAction("baseAction").getOwnerModelName());
			Action action = model.findAction("queryOrderAction");
			assertEquals("/demo/order/data", action.getOwnerModelName());
			Concept concept = model.findConcept("DM_Order");
			assertEquals("订单", concept.getLocalLabelText());
			assertEquals("名称", concept.getHasRelation("fName").getRelationAdapter().getLocalLabelText());

			KQL kql = action.getKql();
			assertEquals("DM_Order", kql.getMainConcept().getName());
			assertEquals("o", kql.getMainConcept().getAlias());
			List<QRelation> columns = kql.getMainConcept().getQRelationList();
			// Columns follow the select items in order. fAmount's Decimal type comes from the
			// relation in the base module's file, and count is an aggregate, not a relation.
			assertEquals(4, columns.size());
			assertTrue(columns.get(0).isConcept());
			assertEquals("o", columns.get(0).getAlias());
			assertEquals("name", columns.get(1).getAlias());
			assertEquals("fName", columns.get(1).getLocalName());
			assertTrue(columns.get(2).isRelation());
			assertEquals("Decimal", columns.get(2).getDataType());
			assertFalse(columns.get(3).isRelation());
			assertTrue(columns.get(3).isAggregateRelation());
			assertEquals("cnt", columns.get(3).getAlias());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Both modules use /demo/base, whose action queries fAmount, a relation that only the order
	 * module declares. Parsing report after order must still leave order's action typed by order's
	 * relation.
	 */
	@Test
	public void modulesUsingOneModuleKeepTheirOwnActionsWithTheCacheOn() throws Exception {
		write("demo/base/action.m", "<action name=\"queryOrderAction\"><private name=\"ksql\">select o, o.fAmount from DM_Order o</private></action>");
		write("demo/order/concept.m", "<use module=\"/demo/base\"/><concept name=\"DM_Order\"><has-relation relation=\"fAmount\"/></concept>"
				+ "<relation name=\"fAmount\" data-type=\"Decimal\"/>");
		write("demo/report/concept.m", "<use module=\"/demo/base\"/>");
		ModelParser.setCacheFlag(true);
		try {
			Model order = ModelParser.parseModel(folder.getRoot().getPath(), "/demo/order");
			ModelParser.parseModel(folder.getRoot().getPath(), "/demo/report");
			KQL kql = order.findAction("queryOrderAction").getKql();
			assertEquals("Decimal", kql.getMainConcept().getQRelationList().get(1).getDataType());
		} finally {
			ModelParser.setCacheFlag(false);
			ModelParser.clearCache();
		}
	}
}
