// Stand-in for the design studio's class com.callavel.db.util.ConnectionUtil (the host program cannot be had).
package com.callavel.db.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.dom4j.Element;

import com.callavel.studio.preference.config.DatasourceModel;

/**
 * Stand-in for the design studio's ConnectionUtil: a JDBC connection to a data source of the
 * studio's data-source preferences (driver, url, user, password).
 */
public class ConnectionUtil {

	public static Connection getConnectionByDsName(String dsName) throws SQLException {
		Element datasource = new DatasourceModel().getDatasource(dsName);
		if (datasource == null) {
			throw new SQLException("No data source named " + dsName);
		}
		String driver = datasource.attributeValue("driver");
		if (driver != null && !driver.equals("")) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("No JDBC driver " + driver, e);
			}
		}
		return DriverManager.getConnection(datasource.attributeValue("url"), datasource.attributeValue("user"),
				datasource.attributeValue("password"));
	}
}
