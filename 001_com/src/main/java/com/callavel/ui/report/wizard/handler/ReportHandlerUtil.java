/*
 * When the stored datasetType is reportData, bizData or commonData, keeps the matching one of
 * three dataset elements in the XUI data model, gives it the stored dataset name as its id, and
 * deletes the other two. Any other type changes nothing. For a report dataset it also blanks the
 * query text of whichever source kind was not chosen.
 */
package com.callavel.ui.report.wizard.handler;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;

/**
 * <pre>
 *		类名称:ReportHandlerUtil 
 */
public class ReportHandlerUtil {

	public static void procReportDataSet(XuiTemplateEngine templateEngine,XuiDataModel xuiDataModel,String reportDataId,String bizDataId,String commonDataId){
		String datasetName = (String) templateEngine.getUserData("datasetName");
		// All three ids are looked up first; each branch below relies on its ids resolving to
		// elements.
		XuiElement reportElement = xuiDataModel.findElementById(reportDataId);
		XuiElement bizElement = xuiDataModel.findElementById(bizDataId);
		XuiElement commonElement = xuiDataModel.findElementById(commonDataId);
		// datasetType must be set, since equals is called on it; it is read again for each
		// comparison.
		if (templateEngine.getUserData("datasetType").equals("reportData")) {
			reportElement.setPropertyValue("id", datasetName);
			xuiDataModel.deleteElement(bizElement);
			xuiDataModel.deleteElement(commonElement);
			String reportDataType = (String) templateEngine
					.getUserData("reportDataType");
			// Choosing KSQL clears the SQL child's five database-specific texts and its
			// data-model; choosing SQL instead clears the KSQL child's text, data-model and
			// fn-model.
			if (reportDataType.equals("KSQL")) {
				// The source child must exist; only the SQL child is checked for null, and each of
				// its five children must be present.
				XuiElement sqlElement = reportElement.getChildByTagName(
						"source").getChildByTagName("SQL");
				if (sqlElement != null) {
					W3cDocumentHelper.setElementText(sqlElement
							.getChildByTagName("DEFAULT").getOriginElement(),
							"");
					W3cDocumentHelper.setElementText(sqlElement
							.getChildByTagName("ORACLE").getOriginElement(),
							"");
					W3cDocumentHelper.setElementText(sqlElement
							.getChildByTagName("MSSQL").getOriginElement(), "");
					W3cDocumentHelper.setElementText(sqlElement
							.getChildByTagName("DB2").getOriginElement(), "");
					W3cDocumentHelper.setElementText(sqlElement
							.getChildByTagName("SYBASE").getOriginElement(), "");
					sqlElement.setPropertyValue("data-model", "");
				}
			} else if (reportDataType.equals("SQL")) {
				XuiElement sqlElement = reportElement.getChildByTagName(
						"source").getChildByTagName("KSQL");
				if (sqlElement != null) {
					W3cDocumentHelper.setElementText(sqlElement
							.getOriginElement(), "");
					sqlElement.setPropertyValue("data-model", "");
					sqlElement.setPropertyValue("fn-model", "");
				}
			}
		} else if (templateEngine.getUserData("datasetType").equals("bizData")) {
			bizElement.setPropertyValue("id", datasetName);
			xuiDataModel.deleteElement(reportElement);
			xuiDataModel.deleteElement(commonElement);
		} else if (templateEngine.getUserData("datasetType")
				.equals("commonData")) {
			commonElement.setPropertyValue("id", datasetName);
			xuiDataModel.deleteElement(bizElement);
			xuiDataModel.deleteElement(reportElement);
		}
	}
}
