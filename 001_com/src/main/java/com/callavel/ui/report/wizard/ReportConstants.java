/*
 * String keys shared by the report wizard: wizard ids, dataset type keys and values, source kinds,
 * event names, report types and keys for the chosen field lists, plus a dom4j spreadsheet
 * namespace. ReportDataSourceTreeHelper compares the template engine's reportDataType value with
 * the four REPORT_REPORT_DATA_*_TYPE values to choose how a dataset's fields are read.
 */
package com.callavel.ui.report.wizard;

import org.dom4j.Namespace;

/**
 * 报表向导用到的常量
 *
 */
public class ReportConstants {
	public static final String URL_SS = "urn:schemas-microsoft-com:office:spreadsheet";
	/**
	 * Binds the prefix ss to URL_SS so that dom4j names can be qualified with the spreadsheet XML
	 * namespace.
	 */
	public static final Namespace NS_SS = new Namespace("ss", URL_SS);
	
	public static final String REPORT_GRID_WIZARD = "report-grid";
	public static final String REPORT_GROUP_WIZARD = "report-group";
	public static final String REPORT_CROSS_WIZARD = "report-cross";
	public static final String REPORT_DATA_TYPE = "datasetType";
	public static final String REPORT_DATA_TYPE_REPORT = "reportData";
	public static final String REPORT_DATA_TYPE_BIZ = "bizData";
	public static final String REPORT_DATA_TYPE_COMMON = "commonData";
	/**
	 * Source kinds are compared with String.equals, so the match is exact and case-sensitive, and
	 * 'ksql' would match none of them.
	 */
	public static final String REPORT_REPORT_DATA_KSQL_TYPE = "KSQL";
	public static final String REPORT_REPORT_DATA_SQL_TYPE = "SQL";
	public static final String REPORT_REPORT_DATA_ACTION_TYPE = "ACTION";
	public static final String REPORT_REPORT_DATA_KSQLACTION_TYPE = "KSQLAction";
	public static final String REPORT_EVENT_DATASETCHANGED = "dataSetChanged";
	public static final String REPORT_EVENT_USEFEILDCHANGED = "useFeildChanged";
	public static final String REPORT_EVENT_GROUPFEILDCHANGED = "groupFeildChanged";
	public static final String REPORT_DATASET_NAME = "datasetName";
	
	public static final String REPORT_TYPE_GRID = "grid";
	public static final String REPORT_TYPE_GROUP = "group";
	public static final String REPORT_TYPE_CROSS = "cross";
	
	public static final String REPORT_USE_FEILD = "reportUseFeilds";
	public static final String REPORT_GROUP_FEILD = "reportGroupFeilds";
	public static final String REPORT_GROUP_AGGREGATION_FEILD = "reportGroupAggregationFeilds";
	public static final String REPORT_CROSS_COL_FEILD = "reportCrossColFeilds";
	public static final String REPORT_CROSS_ROW_FEILD = "reportCrossRowFeilds";
	public static final String REPORT_CROSS_FEILD = "reportCrossFeilds";
	public static final String REPORT_CROSS_ROW_AGGREGATION = "reportCrossRowAggregation";
	public static final String REPORT_CROSS_COL_AGGREGATION = "reportCrossColAggregation";
	
	public static final String REPORT_EVENT_CHARTTYPECHANGED = "chartTypeChanged";
	public static final String REPORT_TYPE_CHART = "reportChartType";
}
