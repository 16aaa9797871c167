/*
 * Starts login warm-up when the servlet initialises: if enabled, the cacheIDs parameter selects
 * sCode values from sa_opperson in the data source named by cacheDBName, either as a row count or
 * as a where-clause, and hands them to a LoginCacheThread.
 */
package com.callavel.ui.servlet.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 7889499401521593221L;

	@Override
	public void init() throws ServletException {
		super.init();

		String temp = getInitParameter("cacheIDs");
		String dbName = getInitParameter("cacheDBName");
		String[] cacheIDs = new String[0];
		String enable = getInitParameter("enable");

		// Only the exact text "true" enables this; otherwise no query runs and no thread starts.
		if ("true".equals(enable)) {
			try {
				// A numeric value such as 5 takes the first five codes; any other text, including
				// a missing parameter, since parseInt(null) also throws NumberFormatException, is
				// appended after where.
				int num = Integer.parseInt(temp);
				cacheIDs = getIDsByNum(dbName, num);
			} catch (NumberFormatException e) {
				cacheIDs = getIDsByWhere(dbName, temp);
			}
			// start returns at once, so init does not wait for the logins.
			new LoginCacheThread(cacheIDs).start();
		}

	}

	private String[] getIDsByNum(String dbName, int num) {
		List<String> list = new ArrayList<String>();
		// Any failure, from the JNDI lookup on, is printed and the codes read so far are returned;
		// an empty array gives the thread nothing to log in.
		try (Connection conn = ((DataSource) (new InitialContext()).lookup(dbName)).getConnection();
				PreparedStatement st = conn.prepareStatement("select sCode from sa_opperson");
				ResultSet rs = st.executeQuery()) {
			int i = 0;
			while (rs.next()) {
				i++;
				list.add(rs.getString("sCode"));
				// The count is checked after adding, so a num of 0 or less still yields one code
				// when rows exist; with no order by, which rows come first is up to the database.
				if (i >= num) {
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	private String[] getIDsByWhere(String dbName, String temp) {
		List<String> list = new ArrayList<String>();
		try (Connection conn = ((DataSource) (new InitialContext()).lookup(dbName)).getConnection();
				PreparedStatement st = conn.prepareStatement("select sCode from sa_opperson where " + temp);
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.add(rs.getString("sCode"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

}
