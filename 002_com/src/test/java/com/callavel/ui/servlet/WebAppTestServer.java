package com.callavel.ui.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.callavel.biz.client.ActionEngine;
import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.MetaEngine;
import com.callavel.ui.ResourceServer;
import com.callavel.ui.UIProperties;
import com.callavel.ui.listener.UISessionListener;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.resources.URLResourceManagerFactory;
import com.callavel.ui.resources.WebAppResourceManagerImpl;
import com.callavel.ui.util.LogFactory;
import com.callavel.ui.util.UIUtils;

/**
 * The test-side start of the web app: a copy of src/main/webapp served by Jetty on a free port
 * with the shipped servlets and session listener, after the steps of NativeLoaderListener other
 * than its file checks, in its order and through the same classes (the shipped web.xml keeps the
 * listener, whose checks end the JVM on these machines).
 */
public class WebAppTestServer {
	private final Server server = new Server();
	private final File webapp;
	private boolean started;

	public WebAppTestServer() throws IOException {
		webapp = Files.createTempDirectory("callavel-webapp").toFile();
		Path source = new File(System.getProperty("webapp.dir", "src/main/webapp")).toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = webapp.toPath().resolve(source.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public Server getServer() {
		return server;
	}

	public File getWebapp() {
		return webapp;
	}

	/** False when a step skipped its work (ResourceManagerWrapper.init, CallavelConfig.init). */
	public boolean isStarted() {
		return started;
	}

	public int start() throws Exception {
		System.setProperty(FileSystemWrapper.BASE_PROPERTY, webapp.getAbsolutePath());
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.setResourceBase(webapp.getAbsolutePath());
		context.setInitParameter(ResourceManagerWrapper.FACTORY_PROPERTY, "com.callavel.ui.resources.WebAppResourceManagerFactory");
		context.setInitParameter("oxf.resources.webapp.rootdir", "/");
		context.addEventListener(new StartSteps());
		context.addEventListener(new UISessionListener());
		context.addServlet(new ServletHolder(new MainServlet()), "/UI/*");
		context.addServlet(new ServletHolder(new MainServlet()), "/UI2/*");
		context.addServlet(new ServletHolder(new MainServlet()), "/mobileUI/*");
		context.addServlet(new ServletHolder(new DownloadServlet()), "/download");
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		return connector.getLocalPort();
	}

	/** The body of a response, or of its error. */
	public static String body(HttpURLConnection c) throws IOException {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Writes a file of the web app's copy, with its folders. */
	public void write(String path, String text) throws IOException {
		Path p = new File(webapp, path).toPath();
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The folder as the file system and, through URLResourceManagerFactory, the resources of the
	 * server; false when ResourceManagerWrapper.init skipped its work.
	 */
	public static boolean useRoot(File root) {
		System.setProperty(FileSystemWrapper.BASE_PROPERTY, root.getPath());
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(ResourceManagerWrapper.FACTORY_PROPERTY, URLResourceManagerFactory.class.getName());
		properties.put(URLResourceManagerFactory.BASE_URL, root.toURI().toString());
		return initResources(properties);
	}

	/**
	 * ResourceManagerWrapper.init with no factory left from an earlier start, so that a skipped init
	 * leaves none; false when init skipped its work (a hidden resource is missing).
	 */
	private static boolean initResources(Map<String, Object> properties) {
		ResourceManagerWrapper.setFactory(null);
		ResourceManagerWrapper.init(properties);
		try {
			ResourceManagerWrapper.instance();
			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** NativeLoaderListener.contextInitialized steps 1 to 8, without the checks and the native load. */
	private class StartSteps implements ServletContextListener {
		public void contextInitialized(ServletContextEvent sce) {
			ServletContext sc = sce.getServletContext();
			SystemUtils.setAppHome(sc.getRealPath("/WEB-INF"));
			UIUtils.checkWin32();
			LogFactory.initLogger(SystemUtils.getHome(new File(sc.getRealPath("/WEB-INF/callavel.xml"))), sc.getRealPath("/WEB-INF/callavel.log.properties"));
			Map<String, Object> resourceProperties = new HashMap<String, Object>();
			Enumeration<?> names = sc.getInitParameterNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				if (name.startsWith("oxf.resources.")) {
					resourceProperties.put(name, sc.getInitParameter(name));
				}
			}
			resourceProperties.put(WebAppResourceManagerImpl.SERVLET_CONTEXT_KEY, sc);
			if (!initResources(resourceProperties))
				return;
			UIProperties.init();
			CallavelConfig.init(sc.getRealPath("/WEB-INF/callavel.xml"));
			if (CallavelConfig.getHome() == null)
				return; // init skipped its work (a hidden resource is missing)
			ResourceServer.init();
			if (SystemUtils.isNotEmptyString(CallavelConfig.getBusinessServer())) {
				ActionEngine.init(CallavelConfig.getBusinessServer());
			}
			for (String uiRoot : CallavelConfig.getUIRoots()) {
				MetaEngine.execute(uiRoot);
			}
			started = true;
		}

		public void contextDestroyed(ServletContextEvent sce) {
		}
	}
}
