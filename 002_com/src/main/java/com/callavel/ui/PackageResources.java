/*
 * Copies web resources into one output directory per platform and locale pair. copyResources first
 * fills the shared EXCLUDES set from each component's config/application.xml. For each pair it
 * then copies server docroot resources (only when the refs include the system reference) and then
 * the model resources behind each ref. Both paths recurse through copyResourcesInDir, which
 * applies the ignore rules, copies each url once per pair, reads the locale-specific content, and
 * on the first pair only collects cordova plugin names from the scripts.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.PageUtils;
import com.callavel.ui.util.UIUtils;
import com.callavel.xbl.runtime.URLConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class PackageResources {

	private static final Logger logger = Logger.getLogger(PackageResources.class);

	/**
	 * Suffixes checked with endsWith by ignoreFile, so "config.xml" also skips a file named
	 * "myconfig.xml".
	 */
	private static final Set<String> IGNORE_RESOURCES_FILE = new HashSet<String>();
	/**
	 * Directory names skipped by ignoreDir; these are matched exactly, not by suffix.
	 */
	private static final Set<String> IGNORE_RESOURCES_DIR = new HashSet<String>();

	private static final String RESOURCE_JAR = "/WEB-INF/lib/resources.jar";
	/**
	 * Docroot-relative directories scanned by copyResourcesInServer, in this order; the empty
	 * entry stands for the docroot itself.
	 */
	private static final List<String> RESOURCES_DIR = new ArrayList<String>();

	/**
	 * When refs contain this value, server-side resources are copied before model resources.
	 */
	private static final String SYSTEM = "/UI2/system";

	/**
	 * Component-relative urls left out of the package; readExculdes only adds to this set and
	 * nothing here clears it, so entries build up across calls.
	 */
	public static final Set<String> EXCLUDES = new HashSet<String>();

	static {
		IGNORE_RESOURCES_FILE.add(".min.js.xml");
		IGNORE_RESOURCES_FILE.add(".min.css.xml");
		IGNORE_RESOURCES_FILE.add(".config.xml");
		IGNORE_RESOURCES_FILE.add(".function.xml");
		IGNORE_RESOURCES_FILE.add("application.xml");
		IGNORE_RESOURCES_FILE.add("functionSequence.xml");
		IGNORE_RESOURCES_FILE.add("studio.xml");
		IGNORE_RESOURCES_FILE.add("config.xml");
		IGNORE_RESOURCES_FILE.add(".w");
		IGNORE_RESOURCES_FILE.add(".W");
		IGNORE_RESOURCES_FILE.add(".xdoc");
		IGNORE_RESOURCES_FILE.add(".j");
		IGNORE_RESOURCES_FILE.add(".jar");
		IGNORE_RESOURCES_FILE.add(".J");
		IGNORE_RESOURCES_FILE.add(".java");
		IGNORE_RESOURCES_FILE.add(".class");
		IGNORE_RESOURCES_FILE.add(".less");
		IGNORE_RESOURCES_DIR.add("dsrc");
		IGNORE_RESOURCES_DIR.add("src");
		IGNORE_RESOURCES_DIR.add("dclasses");
		IGNORE_RESOURCES_DIR.add("classes");
		IGNORE_RESOURCES_DIR.add("slib");
		RESOURCES_DIR.add("");
		RESOURCES_DIR.add("/WEB-INF");
		RESOURCES_DIR.add("/WEB-INF/resources");
	}

	public static void copyResources(String path, String name, String docroot, Set<String> refs, Set<String> platforms, Set<String> locals, Set<String> cordovaPlugins) {
		readExculdes();
		Set<String> copied = new HashSet<String>();
		// Plugin scanning runs only for the first platform and locale pair; later pairs pass null,
		// and queryCordovaPlugins then returns at once, since the same refs are walked on every
		// pass.
		boolean addedCordova = true;
		for (String platform : platforms) {
			for (String local : locals) {
				// Reset for each pair so every output gets a full copy; within one pair the server
				// pass runs first, so a url it copied is skipped by the model pass.
				copied.clear();
				String output = PackageWindowCompiler.getOutput(path, name, platform, local);
				if (refs.contains(SYSTEM)) {
					copyResourcesInServer(docroot, output, platform, local, copied);
				}
				copyResourcesInModel(refs, output, platform, local, copied, addedCordova ? cordovaPlugins : null);
				addedCordova = false;
			}
		}
	}

	public static void readExculdes() {
		Set<String> tmps = new HashSet<String>();
		for (String newUI : CallavelConfig.getNewUIs()) {
			try {
				String newUIPath = ResourceManagerWrapper.instance().getRealPath("/" + newUI);
				if (SystemUtils.isNotEmptyString(newUIPath)) {
					File file = new File(newUIPath);
					if (file.exists() && file.isDirectory()) {
						File[] files = file.listFiles();
						for (File f : files) {
							String n = f.getName();
							// A child "base_X" under "UI2" is read as component "/UI2/base", and
							// tmps makes sure it is read only once even if "base" also exists.
							if (n.endsWith("_X"))
								n = n.substring(0, n.length() - "_X".length());
							String components = "/" + newUI + "/" + n;
							if (!tmps.contains(components)) {
								tmps.add(components);
								readExculdes(components);
							}
						}
					}
				}
			} catch (Exception e) {
				// A failure for one new UI is logged and the loop goes on with the next one.
				logger.error(e.getMessage() + "", e);
			}
		}
	}

	/**
	 * Reads each package/exclude entry from the component's config/application.xml, e.g.
	 * "/UI2/demo/config/application.xml", and resolves its text with UIUtils.toRealPath against
	 * "/UI2/demo/config" before removing the model variable.
	 */
	private static void readExculdes(String components) {
		String applicationXml = components + "/config/application.xml";
		String path = ResourceManagerWrapper.instance().getRealPath(applicationXml);
		if (SystemUtils.isNotEmptyString(path)) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				Document document = PageUtils.readFile(file);
				Element ele = document.getRootElement().element("package");
				if (ele != null) {
					for (Element e : (List<Element>) ele.elements("exclude")) {
						String url = e.getTextTrim();
						if (SystemUtils.isNotEmptyString(url)) {
							String componentPath = SystemUtils.removeModelVar(UIUtils.toRealPath(applicationXml.substring(0, applicationXml.lastIndexOf("/")), url));
							EXCLUDES.add(componentPath);
						}
					}
				}
			}
		}
	}

	private static String getModel() {
		return CallavelConfig.getHome() + "/model";
	}

	/**
	 * For ref "/UI2/demo" the parent url is "/UI2" and the source is the model folder plus
	 * "/UI2/demo"; a ref with no "/" makes substring throw.
	 */
	public static void copyResourcesInModel(Set<String> refs, String output, String platform, String local, Set<String> copied, Set<String> cordovaPlugins) {
		String model = new File(getModel()).getAbsolutePath();
		for (String ref : refs) {
			copyResourcesInDir(ref.substring(0, ref.lastIndexOf("/")), new File(model + ref), output, platform, local, copied, cordovaPlugins);
		}
	}

	/**
	 * Only top-level entries named after a new UI are copied; parent "" makes the url "/" plus the
	 * entry name. Plugins are not scanned here.
	 */
	private static void copyResourcesInServer(String docroot, String output, String platform, String local, Set<String> copied) {
		for (String dir : RESOURCES_DIR) {
			File file = new File(docroot + dir);
			if (file.exists() && file.isDirectory()) {
				for (File f : file.listFiles()) {
					if (isNewUIResource("/" + f.getName())) {
						copyResourcesInDir("", f, output, platform, local, copied, null);
					}
				}
			}
		}
	}

	private static boolean ignoreDir(String url, String name) {
		return SystemUtils.isEmptyString(name) || name.startsWith(".") || IGNORE_RESOURCES_DIR.contains(name) || EXCLUDES.contains(url);
	}

	private static boolean ignoreFile(String url, String name) {
		if (SystemUtils.isEmptyString(name) || name.startsWith(".") || EXCLUDES.contains(url))
			return true;
		for (String s : IGNORE_RESOURCES_FILE) {
			if (name.endsWith(s))
				return true;
		}
		return false;
	}

	/**
	 * "_X" is stripped only right below a one-segment parent: "/UI2".split("/") gives ["", "UI2"],
	 * length 2, so "/UI2" with "base_X" gives "/UI2/base", while "/UI2/base" with "x_X" keeps
	 * "x_X".
	 */
	private static String getUrl(String parent, String name) {
		if (name.endsWith("_X") && parent.split("/").length == 2) {
			return parent + "/" + name.substring(0, name.length() - "_X".length());
		} else {
			return parent + "/" + name;
		}
	}

	public static void main(String[] args) {
		System.out.println("==========");
		String f = "E:\\bm\\X5.3.2.3808_trunk\\model\\UI2\\system\\biz.common.min.js";
		InputStream is = null;
		try {
			is = new FileInputStream(new File(f));
			String c = new String(NetUtils.inputStreamToByteArray(is), "UTF-8");
			Pattern p = Pattern.compile("[\"\']cordova!([^\'\"\\s]+)[\"\']");
			Matcher m = p.matcher(c);
			while (m.find()) {
				String t = c.substring(m.start(), m.end()).trim();
				String left = t.charAt(0) + "";
				String r = t.substring(t.indexOf(left) + 1, t.lastIndexOf(left));
				if (r.startsWith("cordova!")) {
					String plugin = r.substring(r.indexOf("!") + 1);
					System.out.println("plugin: " + plugin);
				}
			}
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage() + "", e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Collects the name after "cordova!" from each quoted reference in a .js resource, e.g.
	 * 'cordova!camera' adds "camera". The url passed in is already the locale-specific one.
	 */
	public static void queryCordovaPlugins(String url, Set<String> cordovaPlugins) {
		if (cordovaPlugins == null || !url.endsWith(".js"))
			return;
		InputStream is = null;
		try {
			if (URLConvert.isExist(url)) {
				is = ResourceManagerWrapper.instance().getContentAsStream(url);
				String c = new String(NetUtils.inputStreamToByteArray(is), "UTF-8");
				// quoted "cordova!<plugin>" references in the script
				Pattern p = Pattern.compile("[\"\']cordova!([^\'\"\\s]+)[\"\']");
				Matcher m = p.matcher(c);
				while (m.find()) {
					String t = c.substring(m.start(), m.end()).trim();
					// The pattern forbids quotes inside the match, so trimming the first and last
					// quote leaves "cordova!name".
					String left = t.charAt(0) + "";
					String r = t.substring(t.indexOf(left) + 1, t.lastIndexOf(left));
					if (r.startsWith("cordova!")) {
						cordovaPlugins.add(r.substring(r.indexOf("!") + 1));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage() + "", e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Walks one file or directory. Ignored directories are pruned with their whole subtree and no
	 * output folder is made. Files are de-duplicated by url before the ignore check.
	 */
	private static void copyResourcesInDir(String parent, File file, String output, String platform, String local, Set<String> copied, Set<String> cordovaPlugins) {
		String url = getUrl(parent, file.getName());
		File newFile = new File(output + NetUtils.prepareOutputURL(url));
		if (file.isDirectory()) {
			if (ignoreDir(url, file.getName()))
				return;
			// The condition reduces to "no directory there yet".
			if (!newFile.exists() || (newFile.exists() && newFile.isFile()))
				newFile.mkdirs();
			for (File f : file.listFiles()) {
				copyResourcesInDir(url, f, output, platform, local, copied, cordovaPlugins);
			}
		} else {
			if (copied.contains(url))
				return;
			if (ignoreFile(url, file.getName()))
				return;
			// Recorded before copying, so a failed copy is not retried by a later source in the
			// same pass.
			copied.add(url);
			// Content comes from the platform and locale variant, but newFile was built from the
			// plain url, so the variant is written under the plain name.
			url = LanguageEngine.getLocalsResource2(url, platform, local);
			queryCordovaPlugins(url, cordovaPlugins);
			InputStream is = null;
			OutputStream os = null;
			try {
				is = ResourceManagerWrapper.instance().getContentAsStream(url);
				os = new FileOutputStream(newFile);
				NetUtils.copyStream(is, os);
			} catch (Exception e) {
				// A failed copy is logged and the walk goes on with the remaining files.
				logger.error("复制" + file.getAbsolutePath() + "出错！原因： " + e.getMessage() + "", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private static void copyResourcesInJar(String docroot, String output, String platform, String local, Set<String> copied) {
		JarFile file = null;
		try {
			String jar = docroot + RESOURCE_JAR;
			file = new JarFile(jar);
			Enumeration<JarEntry> entries = file.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String url = "/" + entry.getName();
				if (isNewUIResource(url)) {
					copyResourceInJar(file, entry, url, output, platform, local, copied);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage() + "", e);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The trailing "/" makes "UI2" match "/UI2/a.js" but not "/UI2x/a.js"; a bare "/UI2" does not
	 * match.
	 */
	private static boolean isNewUIResource(String url) {
		if (SystemUtils.isEmptyString(url))
			return false;
		for (String newUI : CallavelConfig.getNewUIs()) {
			if (url.startsWith("/" + newUI + "/"))
				return true;
		}
		return false;
	}

	private static void copyResourceInJar(JarFile file, JarEntry entry, String url, String output, String platform, String local, Set<String> copied) {
		File newFile = new File(output + NetUtils.prepareOutputURL(url));
		if (entry.isDirectory()) {
			if (!newFile.exists())
				newFile.mkdirs();
		} else {
			if (copied.contains(url))
				return;
			copied.add(url);
			url = LanguageEngine.getLocalsResource2(url, platform, local);
			InputStream is = null;
			OutputStream os = null;
			try {
				is = ResourceManagerWrapper.instance().getContentAsStream(url);
				os = new FileOutputStream(newFile);
				NetUtils.copyStream(is, os);
			} catch (Exception e) {
				logger.error("复制" + file.getName() + "中的资源/" + entry.getName() + "出错！原因： " + e.getMessage() + "", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
