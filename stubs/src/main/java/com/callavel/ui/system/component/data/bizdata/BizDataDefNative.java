// Stand-in for the native library ui-core-jni (BizDataDef's natives), which cannot be had.
package com.callavel.ui.system.component.data.bizdata;

import com.callavel.design.model.kql.QConcept;
import com.callavel.design.model.kql.QRelation;
import com.callavel.xbl.runtime.XBLException;

/**
 * Stand-in for the work of the native library behind BizDataDef's natives (called from
 * src/main/c/ui-core-jni.c), read off the design model: the data component's reader action is
 * looked up in the model of its action path, and its query gives the id column (the column that
 * is the main concept itself), the data model and the data types.
 */
public class BizDataDefNative {

	public static void loadBizActionModel(BizDataDef def) throws Exception {
		String path = BizDataUtils.getReaderActionPath(def.getDataDef());
		String name = def.getReaderAction();
		def.model = path == null ? null : BizDataUtils.getActionModel(def.getContext(), path);
		def.action = def.model == null || name == null ? null : def.model.findAction(name);
		if (def.action == null) {
			throw XBLException.create("CALLAVEL001006");
		}
		String dataModel = def.action.getAttribute("data-model");
		def.dataModel = dataModel != null ? dataModel : path;
	}

	/**
	 * The alias of the main concept's own column, or null when the query has none.
	 */
	public static String getIdColumnName(BizDataDef def) {
		QConcept main = def.action.getKql().getMainConcept();
		if (main != null) {
			for (QRelation q : main.getQRelationList()) {
				if (q.isConcept()) {
					return q.getAlias();
				}
			}
		}
		return null;
	}

	public static String getDataModel(BizDataDef def) throws XBLException {
		if (def.dataModel == null) {
			throw XBLException.create("CALLAVEL001006");
		}
		return def.dataModel;
	}

	/**
	 * The XML schema type of a column: a concept column is a string id; other types go through
	 * BizDataUtils.DATATYPEPROPERTIES, and an unknown type is a string.
	 */
	public static String getRelationDataType(BizDataDef def, QRelation relation) {
		if (relation == null || relation.isConcept() || relation.getDataType() == null) {
			return "string";
		}
		String type = BizDataUtils.DATATYPEPROPERTIES.get(relation.getDataType().toLowerCase());
		return type == null ? "string" : type;
	}

	/**
	 * A concept's value is the id of one of its instances: a string.
	 */
	public static String getConceptDataType(BizDataDef def, String conceptName) {
		return "string";
	}
}
