/*
 * Reads the settings file shipped with the web app and checks the home folder, the local server
 * addresses and the version, and that unknown server names give null.
 */
package com.callavel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class ServerConfigTest {

	@Test
	public void shippedSettingsGiveTheLocalServers() throws Exception {
		String home = SystemUtils.getHome(new File("src/main/webapp/WEB-INF/callavel.xml"));
		// The home comes back absolute with forward slashes, so backslashes in the expected path
		// are replaced.
		assertEquals(new File("src/main/webapp").getAbsolutePath().replace('\\', '/'), home);
		ServerConfig.init(home);
		assertEquals("http://localhost:8088/BusinessServer", ServerConfig.getBusinessServer());
		assertEquals("http://localhost:8080", ServerConfig.getUIServer());
		assertEquals("1.0", ServerConfig.getVersion());
		assertNull(ServerConfig.getExternalServer("ui-server"));
		assertNull(ServerConfig.getServer("messenger-server"));
	}
}
