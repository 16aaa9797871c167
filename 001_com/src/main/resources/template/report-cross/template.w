<?xml version="1.0" encoding="UTF-8"?>
<window id="window">
	<model id="model">
		<data id="reportData" type="report-data">
			<source>
				<action name="" type="ksqlaction" data-model="" columns=""/>
				<KSQL data-model="" fn-model=""></KSQL>
				<SQL data-model=""><DEFAULT></DEFAULT><ORACLE></ORACLE><MSSQL></MSSQL><DB2></DB2><SYBASE></SYBASE></SQL>
			</source>
		</data>
		<data id="bizData" type="biz-data" concept="" reader="" writer="" creator="" relations=""/>
		<data id="commonData" type="common-data" columns=""/>
	</model>
	<view id="view">
		<report id="report1" src=""/>
	</view>
</window>
