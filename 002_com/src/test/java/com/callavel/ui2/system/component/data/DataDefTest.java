/*
 * Parses a new-UI data definition from an XHTML div and checks what DataDef and BaseDataUtils read
 * from it. Columns become QRelation entries looked up by name, and rule children are grouped by
 * column name. treeOption and master give the tree's parent path, the delay flag and the master
 * data id. Plain attributes give paging, autoload and events.
 */
package com.callavel.ui2.system.component.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callavel.design.model.kql.QRelation;

import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * A new-UI data component: its columns as relations, its rules per column, its tree option, its
 * master, paging and events, read from its definition in the window.
 */
public class DataDefTest {

	private static DataDef def(String xml) throws Exception {
		return new DataDef(DocumentHelper.parseText(xml).getRootElement(), new HashMap<String, Object>());
	}

	@Test
	public void columnsRulesTreeAndMaster() throws Exception {
		// limit='x' is not a number while offset='5' is, autoLoad is in capitals, and
		// onValueChanged is empty.
		DataDef def = def("<div xmlns='http://www.w3.org/1999/xhtml' xid='orders' isTree='true' limit='x' offset='5' autoLoad='TRUE'"
				+ " onIndexChanged='ordersIndexChanged' onValueChanged=''>"
				+ "<column name='code' type='String' label='Code'/><column name='amount' type='Decimal' label='Amount'/>"
				+ "<rule><col name='amount'><required/><constraint/></col></rule>"
				+ "<treeOption parentRelation=' parent ' delayLoad='false'/>"
				+ "<master data='customers' relation='customer'/></div>");
		assertEquals("orders", def.getDataXID());
		QRelation amount = def.getRelationRef("amount");
		assertEquals("Decimal", amount.getDataType());
		assertEquals("Amount", amount.getLabel());
		assertFalse(amount.isConcept());
		// An unknown column gives null rather than an exception.
		assertNull(def.getRelationRef("missing"));
		List<Element> rules = def.getRuleDefList("amount");
		// The two children of the amount col element: required and constraint.
		assertEquals(2, rules.size());
		// A column without a rule gives null, not an empty list.
		assertNull(def.getRuleDefList("code"));
		assertTrue(def.isTree());
		// The parent relation comes back with its spaces trimmed.
		assertEquals("parent", BaseDataUtils.getParentPath(def.getDataDef()));
		assertFalse(BaseDataUtils.isDelayLoad(def.getDataDef()));
		assertEquals("customers", BaseDataUtils.getMasterDataId(def.getDataDef()));
		// The non-numeric limit yields 20.
		assertEquals(20, def.getLimit());
		assertEquals(5, def.getOffset());
		// TRUE in capitals still reads as true.
		assertTrue(def.isAutoLoad());
		// No deleteConfirm attribute is set, yet it reads as true.
		assertTrue(def.isDeleteConfirm());
		// The empty onValueChanged is left out, so the events hold only onIndexChanged.
		assertEquals("{\"onIndexChanged\":\"ordersIndexChanged\"}", def.getEvents().toString());
	}
}
