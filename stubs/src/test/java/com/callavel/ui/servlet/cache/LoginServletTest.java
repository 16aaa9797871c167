package com.callavel.ui.servlet.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.callavel.biz.client.ActionEngine;
import com.callavel.stubs.business.BusinessServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;

import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Assume;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * LoginServlet started by Jetty with the web.xml parameters, reading the local PostgreSQL database
 * callavel (set up by .ci/run; skipped when it is not reachable) through JNDI and logging each code
 * in and out on the business-server stand-in.
 */
public class LoginServletTest {

	@Test
	public void codesFromSaOppersonAreLoggedInAndOut() throws Exception {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setServerNames(new String[] { "localhost" });
		ds.setDatabaseName("callavel");
		ds.setUser("callavel");
		ds.setPassword("callavel");
		List<String> expected = new ArrayList<String>();
		try (Connection conn = ds.getConnection(); ResultSet rs = conn.createStatement().executeQuery("select sCode from sa_opperson")) {
			while (rs.next()) {
				expected.add("login " + rs.getString(1));
				expected.add("logout " + rs.getString(1));
			}
		} catch (SQLException e) {
			Assume.assumeNoException("PostgreSQL database callavel is not reachable", e);
		}
		assertFalse(expected.isEmpty());

		BusinessServer bs = new BusinessServer(0, "/BusinessServer", BusinessServer.class.getResourceAsStream("business-data.xml"));
		bs.start();
		Server jetty = new Server(0);
		try {
			ActionEngine.init("http://localhost:" + bs.getPort() + "/BusinessServer/");
			NamingUtil.bind(new InitialContext(), "java:comp/env/jdbc/callavel", ds);
			ServletContextHandler context = new ServletContextHandler();
			ServletHolder holder = context.addServlet(LoginServlet.class, "/login");
			holder.setInitParameter("enable", "true");
			holder.setInitParameter("cacheIDs", "10");
			holder.setInitParameter("cacheDBName", "java:comp/env/jdbc/callavel");
			holder.setInitOrder(2);
			jetty.setHandler(context);
			jetty.start();
			// the logins run on the servlet's own thread
			for (int i = 0; i < 100 && bs.getLog().size() < expected.size(); i++) {
				Thread.sleep(100);
			}
			assertEquals(expected, bs.getLog());
		} finally {
			jetty.stop();
			bs.stop();
			new InitialContext().unbind("java:comp/env/jdbc/callavel");
		}
	}
}
