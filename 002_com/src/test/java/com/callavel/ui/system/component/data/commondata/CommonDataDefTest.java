/*
 * Builds a CommonDataDef from a data element parsed with dom4j and checks what it reads from that
 * element and its ancestors. The model id and part id come from the enclosing xforms:model and
 * xforms:part. The columns attribute is split at commas into the relation list, and the rows
 * element is kept as the default data. The onIndexChanged attribute comes back as a single-quoted
 * event map.
 */
package com.callavel.ui.system.component.data.commondata;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * A common-data component of a window: its id, its model and part, its columns and its rows.
 */
public class CommonDataDefTest {

	@Test
	public void columnsAndRowsOfTheDataComponent() throws Exception {
		Document doc = DocumentHelper.parseText("<xforms:model xmlns:xforms='http://www.callavel.com/xforms' id='mainModel'>"
				+ "<xforms:part id='part1'><data id='cities' columns='code,name' store-type='simple' onIndexChanged='cityChanged'>"
				+ "<rows><row><cell>B</cell><cell>Berlin</cell></row><row><cell>L</cell><cell>Lyon</cell></row></rows>"
				+ "</data></xforms:part></xforms:model>");
		Element data = (Element) doc.selectSingleNode("//data");
		// An empty map is enough for the reads checked here.
		CommonDataDef def = new CommonDataDef(data, new HashMap<String, Object>());
		assertEquals("cities", def.getDataId());
		assertEquals("mainModel", def.getModelId());
		assertEquals("part1", def.getPartId());
		assertEquals(Arrays.asList("code", "name"), def.getRelationList());
		assertEquals(2, def.getDefaultData().elements("row").size());
		assertEquals("simple", def.getStoreType());
		assertEquals("{'onIndexChanged':'cityChanged'}", def.getEvents());
	}
}
