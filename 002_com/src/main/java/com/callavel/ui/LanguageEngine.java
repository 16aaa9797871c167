/*
 * Resolves locale-specific resource paths and substitutes i18n{key} placeholders in dom4j
 * elements. The locals lookups build a candidate path under a sibling locals directory and fall
 * back to a plain file when URLConvert reports the candidate missing. The window, layout and
 * component finders try a language-specific properties file, then a language-free one, then return
 * null. execute loads a Properties file through ResourceManagerWrapper and rewrites the element's
 * attributes and then its content with replaceI18NText.
 */
package com.callavel.ui;

import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.NetUtils;
import com.callavel.xbl.runtime.URLConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class LanguageEngine {
	private static final String I18N_START = "i18n{";
	private static final String I18N_END = "}";
	public static final String DEFAULT_LANGUAGE = "zh_CN";
	private static final String VERSION = "533.4500.ui";
	
	// 生成语言版本
	public static String getLanguage(String language) {
		return Escape.encrypt(language, VERSION);
	}

	// 获取语言
	public static String getLanguage(HttpServletRequest request) {
		return NetUtils.getLanguage(request);
	}
	
	/**
	 * Returns the last non-blank segment after splitting on '/', trimmed; for example "a/b/c.w/"
	 * gives "c.w". A path without '/' is returned unchanged and untrimmed.
	 */
	private static String getFileName(String path) {
		String result = path;
		if (path.contains("/")) {
			String[] ss = path.split("/");
			for (int i = ss.length - 1; i >= 0; i--) {
				if (!ss[i].trim().equals("")) {
					result = ss[i].trim();
					break;
				}
			}
		}
		return result;
	}

	/* -------------------locals生成器 ------------------------- */
	/**
	 * 在file同级的locals目录下面查找对应语言的locals文件，例如：
	 * j_index.css -> locals/j_index_{language}.css
	 * 
	 * @param file
	 * @param language
	 * @return
	 */
	public static String getLocalsResource(String file, String language) {
		return getLocalsResource2(file, language, null);
	}

	/**
	 * Inserts _locale before the template's extension under path/locals/; for example, dir "ui"
	 * with "j_index.css" and "en_US" checks "ui/locals/j_index_en_US.css" and otherwise returns
	 * "ui/j_index.css". A null dir yields a bare relative name.
	 */
	public static String getLocalsResource(String file, String localsTemplate,
			String locale) {
		String path = prepareContext(file);
		String localsFile = path + "locals/"
				+ generateName(localsTemplate, locale, "_");
		if (URLConvert.isExist(localsFile))
			return localsFile;
		else
			return path + localsTemplate;
	}

	/**
	 * Splits file at its last '/' into directory and name; with no '/', path stays null, so
	 * prepareContext later gives an empty prefix.
	 */
	public static String getLocalsResource2(String file, String language,
			String cssSuffix) {
		String path = null;
		String name = file;
		int ix = file.lastIndexOf("/");
		if (ix != -1) {
			path = file.substring(0, ix + 1);
			name = file.substring(ix + 1, file.length());
		}
		// css文件带后缀时，查找 locals/name.{cssSuffix}_{language}.css，不存在则返回原文件
		if (name.endsWith(".css") && cssSuffix != null) {
			// The suffix goes before the extension with a dot, so "a.css" with suffix "blue"
			// becomes "a.blue.css", checked as locals/a.blue_{language}.css; the fallback here is
			// the original file, not path plus the template.
			String localsFile = getLocalsResource(path,
					generateName(name, cssSuffix, "."), language);
			if (URLConvert.isExist(localsFile))
				return localsFile;
			else
				return file;
		} else {
			return getLocalsResource(path, name, language);
		}
	}

	private static String prepareContext(String file) {
		String path = file;
		if (path == null)
			path = "";
		else if (!path.endsWith("/") && !path.endsWith("\\"))
			path = path + "/";
		return path;
	}

	/**
	 * Inserts styles plus appendName before the last '.'; a name with no dot is returned
	 * unchanged, so no suffix or locale is added to it.
	 */
	private static String generateName(String name, String appendName,
			String styles) {
		String r = name;
		int ix = name.lastIndexOf(".");
		if (ix != -1) {
			r = name.substring(0, ix) + styles + appendName
					+ name.substring(ix);
		}
		return r;
	}

	/**
	 * ------------窗体、布局、构件资源文件获取器-----------------
	 */
	/**
	 * 获取窗体对应的properties文件
	 * 
	 * {parent}/locals/{fileName}_{language}.properties
	 * {parent}/locals/{fileName}.properties
	 * 
	 * @param page
	 * @param language
	 * @return
	 */
	public static String getWindowPropertiesFile(String page, String language) {
		String basePage = getFileName(page);
		String file1 = FileSystemWrapper.getParentFile(page) + "/locals/"
				+ basePage + "_" + language + ".properties";
		if (URLConvert.isExist(file1))
			return file1;
		String file2 = FileSystemWrapper.getParentFile(page) + "/locals/"
				+ basePage + ".properties";
		if (URLConvert.isExist(file2))
			return file2;
		return null;
	}

	/**
	 * 获取布局对应的properties文件
	 * 
	 * {parent}/locals/{fileName}_{language}.properties
	 * {parent}/locals/{fileName}.properties
	 * 
	 * @param page
	 * @param language
	 * @return
	 */
	public static String getLayoutPropertiesFile(String page, String language) {
		String basePage = getFileName(page);
		String file1 = FileSystemWrapper.getParentFile(page) + "/locals/"
				+ basePage + "_" + language + ".properties";
		if (URLConvert.isExist(file1))
			return file1;
		String file2 = FileSystemWrapper.getParentFile(page) + "/locals/"
				+ basePage + ".properties";
		if (URLConvert.isExist(file2))
			return file2;
		return null;
	}

	/**
	 * 获取组件对应的properties文件
	 * 
	 * {parent}/{compName}/locals/{compName}.xbl.xml_{language}.properties
	 * {parent}/{compName}/locals/{compName}.xbl.xml.properties
	 * 
	 * @param page
	 * @param language
	 * @return
	 */
	public static String getComponentPropertiesFile(String page, String language) {
		String basePage = getFileName(page);
		// The page name must end in .xbl.xml; for example "grid.xbl.xml" gives the component
		// folder "grid", and both candidates live under that folder's locals directory.
		String baseCompName = basePage.substring(0, basePage.length() - ".xbl.xml".length());
		String file1 = FileSystemWrapper.getParentFile(page) + "/" + baseCompName
				+ "/locals/" + basePage + "_" + language + ".properties";
		if (URLConvert.isExist(file1))
			return file1;
		String file2 = FileSystemWrapper.getParentFile(page) + "/" + baseCompName
				+ "/locals/" + basePage + ".properties";
		if (URLConvert.isExist(file2))
			return file2;
		return null;
	}

	/* ------------i18n-----------------------------*/
	public static void execute(Element elem, String translatefile) {
		if (elem == null)
			return;
		// Nothing changes when the file yields no entries, which includes a file that could not be
		// read.
		Properties prop = getProperties(translatefile);
		if (prop != null && prop.size() > 0)
			compileElement(elem, prop);
	}

	/**
	 * 对elem进行编译，这里对所有元素的属性和文本进行了正则匹配
	 * 
	 * @param elem
	 * @param props
	 */
	private static void compileElement(Element elem, Properties props) {
		// 处理所有属性中的i18n
		Iterator<Attribute> itr = elem.attributeIterator();
		while (itr.hasNext()) {
			Attribute attr = itr.next();
			String value = attr.getValue();
			// Attribute values receive the raw property values; only the content pass below needs
			// XML escaping.
			if (value.contains(I18N_START)) {
				value = replaceI18NText(value, props);
				attr.setValue(value);
			}
		}
		// 处理元素中的i18n
		String elemString = elem.asXML();
		if (elemString.contains(I18N_START)) {
			Properties xmlProps = new Properties();
			for (String k : props.stringPropertyNames())
				xmlProps.setProperty(k, escapeXml(props.getProperty(k)));
			String replaceString = replaceI18NText(elemString, xmlProps);
			Document doc;
			try {
				doc = new SAXReader().read(new StringReader(replaceString));
				Element root = doc.getRootElement();
				doc.remove(root);
				elem.clearContent();
				elem.content().addAll(root.content());
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}

	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * 替换ixText中包含的i18n表达式
	 * 
	 * @param ixText
	 * @return
	 */
	public static String replaceI18NText(String ixText, Properties prop) {
		String result = ixText;
		if (prop != null) {
			// Searching a lowercased copy matches the prefix in any case, while the prefix text
			// actually used in the pattern is taken from result itself.
			int ix = result.toLowerCase().indexOf(I18N_START);
			int ie = result.indexOf(I18N_END, ix);
			while (ix >= 0) {
				// Example: "Hi i18n{ name }" with name=Bob takes key " name ", looks up "name",
				// and replaceAll swaps every literal "i18n{ name }" for "Bob", with both pattern
				// and replacement quoted.
				String key = result.substring(ix + I18N_START.length(), ie);
				String value = prop.getProperty(key.trim());
				int from = ie;
				if (value != null) {
					result = result.replaceAll(Pattern.quote(result.substring(ix, ix
							+ I18N_START.length())
							+ key + I18N_END), Matcher.quoteReplacement(value));
					// Resuming after the inserted value keeps a value containing a placeholder
					// from being rescanned; an unknown key resumes at its closing brace and stays
					// in the text.
					from = ix + value.length();
				}
				// 找出所有i18n
				ix = result.toLowerCase().indexOf(I18N_START, from);
				ie = result.indexOf(I18N_END, ix);
			}
		}
		return result;
	}

	/**
	 * Returns null only for a null name; a read failure yields an empty or partly loaded
	 * Properties with the error ignored, and any opened stream is closed in the finally block.
	 */
	public static Properties getProperties(String properties) {
		if (properties == null)
			return null;
		Properties result = new Properties();
		InputStream is = null;
		try {
			is = ResourceManagerWrapper.instance()
					.getContentAsStream(properties);
			result.load(is);

		} catch (IOException e1) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
