/*
 * Builds the field tree that the report wizard shows for a dataset: a root ReportDataSourceTree,
 * usually named after the group, holding one ReportDataFeildTree per column. analyseReportData
 * reads the source kind from the template engine's reportDataType user data and picks a path. KSQL
 * text, taken from the element or from the ksqlText user data, goes to analyseKSQL against a
 * parsed model. SQL is chosen per database template by getDialectSql, wrapped so that it returns
 * no rows, and read for column metadata by analyseSQL. ACTION splits a comma list. analyseBIZData
 * and analyseCommonData instead read label, name and alias from the element's data relation
 * dataset.
 */
package com.callavel.ui.report.wizard.composite.dataset;

import com.callavel.db.util.ConnectionUtil;
import com.callavel.design.model.Model;
import com.callavel.design.model.ModelParser;
import com.callavel.design.model.element.Concept;
import com.callavel.design.model.element.HasRelation;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.model.ModelManager;
import com.callavel.studio.preference.config.DatasourceModel;
import com.callavel.studio.ui.commonpanel.kql.KSQLUtils;
import com.callavel.studio.ui.commonpanel.kql.model.KSQL;
import com.callavel.studio.ui.commonpanel.kql.model.SelectColumn;
import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.editors.xui.XuiDataSourceManager;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;
import com.callavel.studio.util.StudioConfig;
import com.callavel.ui.report.wizard.ReportConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 解析描述生成向导数据集向导用到的数据
 * 
 */
public class ReportDataSourceTreeHelper {
	/**
	 * 解析元素获取相应的描述数据集
	 * 
	 * @param xuiElement
	 *            报表elment节点
	 * @param groupName
	 *            自定义数据集名称
	 * @return ReportDataSourceTree
	 */
	public static ReportDataSourceTree analyseReportData(
			XuiElement xuiElement, String groupName) {
		// This tree is returned unnamed and with an empty child list when the source text is empty
		// or when the data type matches none of the four branches.
		ReportDataSourceTree tree = new ReportDataSourceTree();
		// 获取模型参数信息
		String currentBizName = xuiElement.getXuiDataModel().getModuleName();
		// Only the KSQL branch uses this element; the other branches look up their own child of
		// source.
		XuiElement sourceElement = xuiElement.getChildByTagName("source")
				.getChildByTagName("KSQL");
		// The source kind is held by the template engine, not by the element.
		Object reportDataResource = XuiTemplateEngine.getInstance().getUserData("reportDataType");
		if (reportDataResource.equals(ReportConstants.REPORT_REPORT_DATA_KSQL_TYPE)){ //KSQL分支
			String ksql = W3cDocumentHelper.getText(sourceElement.getOriginElement());
			if (ksql == null || ksql.equals("")) {
				return tree;
			}
			String modelModuleName = xuiElement.getChildByTagName("source").getChildByTagName("KSQL").getOriginElement().getAttribute("data-model");             //获取模板模型名称
			if(modelModuleName == null || modelModuleName.equals("")) modelModuleName = currentBizName;  //如果获取不到，替换为当前模型名称
			String bizPath = StudioConfig.getBizSrcPath();
			boolean isExtension = ModelManager.isInExtSpace(((XuiDataModel) xuiElement.getDataModel()).getFilePath(), true); // 判断是否是扩展文件
			// The model is parsed from the business source path with a fresh map and the extension
			// flag; analyseKSQL uses it to resolve the concepts behind relation columns.
			Model modelDatasource = ModelParser.parseModel(bizPath, modelModuleName,  
					new HashMap(), true, true, true, null, isExtension);
			tree = analyseKSQL(ksql, groupName, modelDatasource);
		} else if (reportDataResource.equals(ReportConstants.REPORT_REPORT_DATA_SQL_TYPE)) { //SQL分支
			// In SQL mode data-model is read from the SQL child of source, with the same fallback
			// to the current module.
			String modelModuleName = xuiElement.getChildByTagName("source").getChildByTagName("SQL").getOriginElement().getAttribute("data-model");  
			if(modelModuleName == null || modelModuleName.equals("")) modelModuleName = currentBizName;
			String bizPath = StudioConfig.getBizSrcPath();
			boolean isExtension = ModelManager.isInExtSpace(((XuiDataModel) xuiElement.getDataModel()).getFilePath(), true); // 判断是否是扩展文件
			Model model = ModelParser.parseModel(bizPath, modelModuleName, 
					new HashMap(), true, true, true, null, isExtension);
			DatasourceModel datasourceModel = new DatasourceModel();
			String dsName = model.getDataSource().getText();
			// The name is whatever follows the first 14 characters; for example, a 20-character
			// text leaves 6. That name is used both to find the database type and to open the
			// connection.
			String dsNameTrue = dsName.substring(14, dsName.length()); //去掉固定长度的前缀得到数据源名称
			// The database type of the data source selects a template whose templateRef value
			// getDialectSql matches against ORACLE, MSSQL, DB2 and SYBASE.
			String templateName = datasourceModel.getDatasourceTemplateByDsType(datasourceModel.getDsTypeByDsName(dsNameTrue)).attributeValue("templateRef"); //数据库类型对应的模板
			String sql = getDialectSql(xuiElement, templateName);  //获取查询语句
			// An empty result means neither DEFAULT nor a matching dialect child supplied text, so
			// no query is run.
			if(sql.equals("")) return tree;
			// The wrapper returns no rows but still yields column metadata. For example, 'select
			// id, amt from t' becomes 'SELECT * FROM (select id, amt from t) a WHERE 1=0 ', which
			// gives the columns id and amt.
			sql = "SELECT * FROM (" + sql + ") a WHERE 1=0 ";  //增加1=0永假条件
			try {
				Connection conn = ConnectionUtil.getConnectionByDsName(dsNameTrue);
				// analyseSQL closes its own Statement; the connection is closed here once the tree
				// is built.
				tree = analyseSQL(conn, sql, groupName); //解析sql
				conn.close();
			} catch (Exception e) {
				// A failure is only printed. The tree keeps what was last assigned, which is the
				// empty unnamed one if the connection could not be opened.
				e.printStackTrace();
			}	
		} else if (reportDataResource.equals(ReportConstants.REPORT_REPORT_DATA_KSQLACTION_TYPE)) { //KSQLActiom分支
			// In KSQL-action mode the query text comes from the template engine's ksqlText user
			// data rather than from the element.
			String ksql = (String)XuiTemplateEngine.getInstance().getUserData("ksqlText");
			if (ksql == null || ksql.equals("")) {
				return tree;
			}
			// Here the model module comes from the data-model attribute of the action child.
			String modelModuleName = xuiElement.getChildByTagName("source").getChildByTagName("action").getOriginElement().getAttribute("data-model");             //获取模板模型名称
			if(modelModuleName == null || modelModuleName.equals("")) modelModuleName = currentBizName;  //如果获取不到，替换为当前模型名称
			String bizPath = StudioConfig.getBizSrcPath();
			boolean isExtension = ModelManager.isInExtSpace(((XuiDataModel) xuiElement.getDataModel()).getFilePath(), true); // 判断是否是扩展文件
			Model modelDatasource = ModelParser.parseModel(bizPath, modelModuleName,  
					new HashMap(), true, true, true, null, isExtension);
			tree = analyseKSQL(ksql, groupName, modelDatasource);
		} else if (reportDataResource.equals(ReportConstants.REPORT_REPORT_DATA_ACTION_TYPE)) { //ACTION分支
			// ACTION mode needs no query or model, because the comma-separated columns attribute
			// is itself the field list.
			String columns = xuiElement.getChildByTagName("source").getChildByTagName("action").getOriginElement().getAttribute("columns");
			if (columns != null && !"".equals(columns)) {
				// Each piece becomes one node whose display name, alias and name all equal that
				// piece, untrimmed, with no label. For example, 'a, b' yields 'a' and ' b'.
				String[] columnarr = columns.split(",");
				List children = new ArrayList();
				for (String s : columnarr) {
					ReportDataFeildTree rdft = new ReportDataFeildTree();
					rdft.setDisplayName(s);
					rdft.setAlias(s);
					rdft.setName(s);
					children.add(rdft);
				}
				// This branch does not set the root name, so it stays null.
				tree.setChildren(children);
			}
		}
		return tree;
	}
	
	/**
	 * 按数据库模板取对应方言的SQL，没有时使用DEFAULT
	 */
	private static String getDialectSql(XuiElement xuiElement,
			String templateName) { 
		// The result starts empty, so when there is no DEFAULT child and no usable dialect child
		// the caller gets an empty string.
		String sql = "";
		XuiElement sqlElement = xuiElement.getChildByTagName("source").getChildByTagName("SQL");
		XuiElement sourceElement = sqlElement.getChildByTagName("DEFAULT");
		if(sourceElement != null){
			String defaultSql = W3cDocumentHelper.getText(sourceElement.getOriginElement());
			sql =  defaultSql;
		}
		// A dialect child replaces the default only when it exists and has non-empty text. For
		// example, templateName 'oracle' with an empty ORACLE child returns the DEFAULT text, and
		// a template matching none of the four names returns it too.
		if(templateName.equalsIgnoreCase("ORACLE")){
			sourceElement = sqlElement.getChildByTagName("ORACLE");
			if(sourceElement == null) return sql;
			String oracleSql = W3cDocumentHelper.getText(sourceElement.getOriginElement());
			if(oracleSql == null || oracleSql.equals("")) return sql;
			sql =  oracleSql;
		} else if(templateName.equalsIgnoreCase("MSSQL")){
			sourceElement = sqlElement.getChildByTagName("MSSQL");
			if(sourceElement == null) return sql;
			String mssqlSql = W3cDocumentHelper.getText(sourceElement.getOriginElement());
			if(mssqlSql == null || mssqlSql.equals("")) return sql;
			sql =  mssqlSql;
		} else if(templateName.equalsIgnoreCase("DB2")){
			sourceElement = sqlElement.getChildByTagName("DB2");
			if(sourceElement == null) return sql;
			String db2Sql = W3cDocumentHelper.getText(sourceElement.getOriginElement());
			if(db2Sql == null || db2Sql.equals("")) return sql;
			sql =  db2Sql;
		} else if(templateName.equalsIgnoreCase("SYBASE")){
			sourceElement = sqlElement.getChildByTagName("SYBASE");
			if(sourceElement == null) return sql;
			String sybaseSql = W3cDocumentHelper.getText(sourceElement.getOriginElement());
			if(sybaseSql == null || sybaseSql.equals("")) return sql;
			sql =  sybaseSql;
		}
		return sql;
	}

	/**
	 * 解析SQL的查询结果，返回最终相关的数据信息
	 * 
	 * @param conn
	 *            sql数据源的连接件信息
	 * @param sql
	 *            添加"1=0"结构的sql语句
	 * @return ReportDataSourceTree
	 */
	public static ReportDataSourceTree analyseSQL(Connection conn, String sql, String groupName) {
		// Children are set only after every column has been read, so on a SQLException the tree
		// keeps groupName and the empty list from its constructor.
		ReportDataSourceTree tree = new ReportDataSourceTree();
		Statement st = null;
		try {
			tree.setName(groupName);
			List children = new ArrayList();
			st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			int colNum = rsmd.getColumnCount();

			// JDBC numbers columns from 1, hence i + 1.
			for (int i = 0; i < colNum; i++) {
				String fieldLabel = rsmd.getColumnLabel(i + 1);
				String fieldName = rsmd.getColumnName(i + 1);

				ReportDataFeildTree child = new ReportDataFeildTree();  
				// The label keeps the raw column label, which may be empty; only the display name
				// falls back to the column name.
				child.setLabel(fieldLabel);
				if(fieldLabel ==  null || fieldLabel.equals("")) fieldLabel = fieldName;
				child.setDisplayName(fieldLabel);
				// Alias and name both take the underlying column name, not the label.
				child.setAlias(fieldName);
				child.setName(fieldName);
				children.add(child);
			}
			tree.setChildren(children);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close(); // 关闭Statement同时关闭其ResultSet
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return tree;
	}

	/**
	 * 解析KSQL返回数据信息
	 * @param ksql ksql语句
	 * @param modelDatasource  模型对象信息
	 * @return ReportDataSourceTree 信息
	 */
	public static ReportDataSourceTree analyseKSQL(String ksql, String groupName,
			Model modelDatasource) {
		// Each select column becomes one node, or several for a concept '*' column, and the tree
		// is named groupName.
		ReportDataSourceTree tree = new ReportDataSourceTree();
		tree.setName(groupName);
		List children = new ArrayList();
		KSQL model = KSQLUtils.string2Obj(ksql);
		model.getConceptAliasMap(); // 获取别名和概念的对应关系
		List list = model.getSelectColumnList(); //获取sql语句中的所有描述信息

		for (Iterator it = list.iterator(); it.hasNext();) {
			SelectColumn sc = (SelectColumn) it.next();
			String fieldAlias = sc.getAlias();    
			String name = sc.getName();
			String fieldType = sc.getType();

			ReportDataFeildTree child = new ReportDataFeildTree();
			// Relation columns are resolved against the model to get localized labels; any other
			// type uses the column alias as display name, alias and name.
			if (fieldType.equals("relation")) { //类型为关系时的处理
				// The first dot-separated part is a concept alias from the KSQL, which is mapped
				// to a concept name and then looked up in modelDatasource.
				String[] temp = name.split("\\.");
				String conceptName = model.getConceptNamebyAlias(temp[0]);
				Concept localConcept = modelDatasource.findConcept(conceptName);
				// An unresolved concept gives a node whose display name, name and alias are all
				// the same fixed placeholder text.
				if (localConcept == null) {
					child.setDisplayName("\u672a\u77e5\u5173\u7cfb");
					child.setName("\u672a\u77e5\u5173\u7cfb");
					child.setAlias("\u672a\u77e5\u5173\u7cfb");
				} else {
					if (temp.length == 2) { // 字段记录为概念和属性字段
						String hasRelationName = temp[1];
						// A '*' after the alias expands into one node per relation of the concept.
						// The continue skips adding the unused child, so 'o.*' on a concept with
						// two relations adds exactly two nodes.
						if (hasRelationName.equals("*")) { //全字段的处理
							List listHasRelation = localConcept.getHasRelationList();
							for (Iterator itt = listHasRelation.iterator(); itt
									.hasNext();) {
								HasRelation hasRelation = (HasRelation) itt
										.next();
								String localName = hasRelation.getLocalName();
								String localNameLabel = hasRelation
										.getRelationAdapter().getLocalLabelText();
								// Nodes from '*' use the relation's label, or its local name when
								// the label is empty, as display name, label and alias; the name
								// is always the local name.
								if (localNameLabel == null
										|| localNameLabel.equals("")) {
									localNameLabel = localName;
								}
								ReportDataFeildTree subChild = new ReportDataFeildTree();
								subChild.setName(localName);
								subChild.setDisplayName(localNameLabel);
								subChild.setLabel(localNameLabel);
								subChild.setAlias(localNameLabel);
								children.add(subChild);
							}
							continue;
						}
						// For a named relation the label is stored raw, and the display name falls
						// back to the column alias and then to the local name. For example, an
						// empty label with alias 'amt' and local name 'amount' gives display 'amt'
						// and name 'amt'.
						HasRelation hasRelation = localConcept
								.getHasRelation(hasRelationName);
						String localName = hasRelation.getLocalName();
						String localNameLabel = hasRelation
								.getRelationAdapter().getLocalLabelText();
						child.setLabel(localNameLabel);
						if (localNameLabel == null || localNameLabel.equals("")) {
							if(fieldAlias == null || fieldAlias.equals(""))	localNameLabel = localName;
							else localNameLabel = fieldAlias;
						}
						child.setDisplayName(localNameLabel);
						// The name prefers the KSQL alias over the local name, while the alias is
						// stored as given, possibly null or empty.
						if (fieldAlias == null || fieldAlias.equals("")) {
							child.setName(localName);
						} else {
							child.setName(fieldAlias);
						}
						child.setAlias(fieldAlias);
					} else { // 字段记录为单概念表示全字段
						// Any part count other than two, such as a bare alias 'o', is treated as
						// the whole concept: it is shown under the concept's label and named by
						// the alias or, failing that, by the concept name.
						child.setDisplayName(localConcept.getLocalLabelText());
						if (fieldAlias == null || fieldAlias.equals("")) {
							child.setName(conceptName);
						} else {
							child.setName(fieldAlias);
						}
						child.setAlias(fieldAlias);
					}
				}
			} else {
				child.setDisplayName(fieldAlias);
				child.setAlias(fieldAlias);
				child.setName(fieldAlias);
			}
			// 将解析的节点信息添加到子树中
			children.add(child);
		}
		//以树的方式持有子节点信息
		tree.setChildren(children);
		return tree;
	}

	/**
	 * 解析biz数据集合返回数据信息
	 * 
	 * @param xuiElement
	 *            报表elment节点
	 * @param groupName
	 *            自定义显示名称
	 * @return ReportDataSourceTree
	 */
	public static ReportDataSourceTree analyseBIZData(XuiElement xuiElement,
			String groupName) {
		// Fields come from the element's data relation dataset: one node per record, built from
		// its label, name and alias values.
		ReportDataSourceTree tree = new ReportDataSourceTree();
		tree.setName(groupName);
		List children = new ArrayList();
		//定义解析所需要的数据list
		List<DataRecord> listRecord = XuiDataSourceManager.getDataRelationDataSet(xuiElement).getData();
		for (DataRecord record : listRecord) {
			String fieldLabel = (String) record.getValue("label");
			String fieldName = (String) record.getValue("name");
			String fieldAlias = (String) record.getValue("alias");

			ReportDataFeildTree child = new ReportDataFeildTree();
			child.setLabel(fieldLabel);
			// The display name falls back from label to alias to name, and the name is the alias
			// when present, else the name. For example, label '', alias null and name 'amount'
			// give display 'amount', name 'amount' and alias null.
			if (fieldLabel == null || fieldLabel.equals("")) {
				if(fieldAlias == null || fieldAlias.equals(""))	fieldLabel = fieldName;
				else fieldLabel = fieldAlias;
			}
			child.setDisplayName(fieldLabel);
			if (fieldAlias == null || fieldAlias.equals("")) {
				child.setName(fieldName);
			} else {
				child.setName(fieldAlias);
			}
			child.setAlias(fieldAlias);
			children.add(child);
		}
		tree.setChildren(children);
		return tree;
	}

	/**
	 * 解析公用的数据集合返回数据信息
	 * 
	 * @param xuiElement
	 *            报表elment节点
	 * @param groupName
	 *            自定义显示名称
	 * @return ReportDataSourceTree
	 */
	public static ReportDataSourceTree analyseCommonData(XuiElement xuiElement,
			String groupName) {
		// Reading and fallbacks are the same as in analyseBIZData, from the same data relation
		// dataset of the element.
		ReportDataSourceTree tree = new ReportDataSourceTree();
		tree.setName(groupName);
		List children = new ArrayList();
		List<DataRecord> listRecord = XuiDataSourceManager.getDataRelationDataSet(xuiElement).getData();
		for (DataRecord record : listRecord) {
			String fieldLabel = (String) record.getValue("label");
			String fieldName = (String) record.getValue("name");
			String fieldAlias = (String) record.getValue("alias");

			ReportDataFeildTree child = new ReportDataFeildTree();
			child.setLabel(fieldLabel);
			// For example, label 'Amount' with alias 'amt' gives display 'Amount', name 'amt' and
			// alias 'amt', and the label field keeps 'Amount'.
			if (fieldLabel == null || fieldLabel.equals("")) {
				if(fieldAlias == null || fieldAlias.equals(""))	fieldLabel = fieldName;
				else fieldLabel = fieldAlias;
			}
			child.setDisplayName(fieldLabel);
			if (fieldAlias == null || fieldAlias.equals("")) {
				child.setName(fieldName);
			} else {
				child.setName(fieldAlias);
			}
			child.setAlias(fieldAlias);
			children.add(child);
		}
		tree.setChildren(children);
		return tree;
	}

}
