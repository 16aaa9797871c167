/*
 * Rewrites every URL-bearing spot in a dom4j page tree in place: plain attributes, quoted literals
 * in bind- attributes, link- attributes, icon lists, CSS url(...) values and the text of style
 * elements. execute walks the tree depth-first and calls doExecute on each element. doExecute
 * applies the checks common to all elements first, then the checks for specific tags. Each found
 * URL is passed to one of two abstract hooks that subclasses supply: handleResourceURL for
 * resources and handleURL for navigation targets. The returned string replaces the old value.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import com.callavel.saxon.om.FastStringBuffer;

/**
 * The engine only locates URLs and writes the hooks' results back with setValue or setText, so the
 * Document given to execute is itself modified and nothing is returned.
 */
public abstract class URLEngine {
	/**
	 * An attribute with this prefix holds an expression; only a value wrapped in single quotes,
	 * such as bind-src="'a.png'", counts as a literal URL to rewrite.
	 */
	public static final String DATA_PREFIX = "bind-";
	/**
	 * Every attribute whose name starts with this prefix, e.g. link-target, has its whole value
	 * rewritten as a resource URL.
	 */
	public static final String LINK_PREFIX = "link-";
	/**
	 * An icon value with this prefix is a list of resource URLs separated by "|", e.g.
	 * "img:a.png|b.png".
	 */
	public static final String ICON_PREFIX = "img:";
	/**
	 * Matches "url", optional spaces, "(", one run of non-space characters and ")", so url (
	 * 'a.png' ) matches, while a quoted path that contains a space does not match and stays
	 * unchanged.
	 */
	public static final String URL_REG = "\\s*url\\s*\\(\\s*(\\S+)\\s*\\)";//匹配url区间，如：url('abc.img')

	/**
	 * A null document does nothing; otherwise the walk starts at the root element.
	 */
	public void execute(HttpServletRequest request,HttpServletResponse response,Document document) {
		if (document == null) {
			return;
		}
		Element root = document.getRootElement();
		executeAll(request,response,root);
	}
	
	/**
	 * Pre-order walk: the element is rewritten before its children are visited, one recursion
	 * level per nesting depth.
	 */
	private void executeAll(HttpServletRequest request,HttpServletResponse response,Element ele) {
		if (ele == null) {
			return;
		}
		doExecute(request,response,ele);
		List children = ele.elements();
		for (Iterator it = children.iterator(); it.hasNext();) {
			Element child = (Element) it.next();
			executeAll(request,response, child);
		}
	}
	
	/**
	 * The checks for component, src, icon, link- and style run on every element whatever its tag,
	 * so a src attribute is rewritten on any element, not just img.
	 */
	@SuppressWarnings("unchecked")
	public void doExecute(HttpServletRequest request, HttpServletResponse response,Element ele) {
		if (ele == null) {
			return;
		}
		String name = ele.getName();
		handleComponentAttr(request,response,ele);
		handleAttrWithResource(request,response,ele,"src"); //image
		
		handleIconAttr(request,response,ele); //此处有优化空间，避免循环

		handleLinkAttr(request,response,ele); //此处有优化空间，避免循环
		handleStyleAttr(request,response,ele);
		
		// Tag names compare case-insensitively; a, form and area targets go through handleURL,
		// while link, td, body and the embedded-object tags go through handleResourceURL.
		if (name.equalsIgnoreCase("a")) {
			handleAttr(request,response,ele,"href");
		} else if (name.equalsIgnoreCase("form")) {
			handleAttr(request,response,ele,"action");
		} else if (name.equalsIgnoreCase("area")) {
			handleAttr(request,response,ele,"href");
		} else if (name.equalsIgnoreCase("link")) {
			handleAttrWithResource(request,response,ele,"href");
		} else if (name.equalsIgnoreCase("td")) {
			handleAttrWithResource(request,response,ele,"background");
		} else if (name.equalsIgnoreCase("body")) {
			handleAttrWithResource(request,response,ele,"background");
		} else if (name.equalsIgnoreCase("object")) {
			handleObject(request,response,ele);
		} else if (name.equalsIgnoreCase("applet")) {
			handleApplet(request,response,ele);
		} else if (name.equalsIgnoreCase("param")) {
			handleParam(request,response,ele);
		} else if (name.equalsIgnoreCase("style")) {// 处理内嵌的样式
			handleStyle(request,response,ele);
		}
	}

	/**
	 * Only the text of the style element is replaced; url(...) values are rewritten and the rest
	 * of the CSS is kept.
	 */
	protected void handleStyle(HttpServletRequest request,HttpServletResponse response,Element ele) {
		String text = ele.getText();
		if (SystemUtils.isNotEmptyString(text)) {
			ele.setText(processUrl(request,response,text));
		}
	}

	protected void handleStyleAttr(HttpServletRequest request,HttpServletResponse response,Element ele) {
		Attribute attr = ele.attribute("style");
		if (attr != null) {
			// The value is trimmed and written back even when it contains no url(...), so
			// surrounding spaces are always removed.
			String styleStr = attr.getValue().trim();
			attr.setValue(processUrl(request,response,styleStr));
		}
	}
	
	/**
	 * Runs URL_REG over a sample style string and prints each matched path before and after dollar
	 * escaping.
	 */
	public static void main(String[] args) {
		String text = "background: url ( '$UI/abc.img' ); color: url(aa.js)";
		StringBuffer sb = new StringBuffer();
		Matcher matcher = Pattern.compile(URL_REG).matcher(text);
		while(matcher.find()){//匹配到url()
			String pathExp = text.substring(matcher.start(), matcher.end());//截取出url()
			String str = pathExp.substring(pathExp.indexOf("(") + 1, pathExp.lastIndexOf(")"));//截取出url()里面的资源地址，如：$UI/abc.img
			String str2 = str.trim();
			if(str2.startsWith("'") && str2.endsWith("'") || str2.startsWith("\"") && str2.endsWith("\"")){//处理url为如下可能：url("abc.img") url('abc.img')
				str2 = str2.substring(1, str2.length() - 1);
			}
			if(!str2.startsWith("'") && !str2.startsWith("\"")){
				
				System.out.println(str2);
				String path1 = "$model/aaa";
				// replaceAll turns each "$" into "\$", so "$model/aaa" becomes "\$model/aaa",
				// which appendReplacement reads as a literal dollar rather than a group reference.
				str2 = path1.replaceAll("\\$", "\\\\\\$");
				
				System.out.println(str2);
			}
			matcher.appendReplacement(sb, "url(" + str2 + ")");
		}
		System.out.println(sb.toString());
	}
	/**
	 * Each url(...) match is replaced with the hook's result; the text between matches is copied
	 * unchanged by appendReplacement and appendTail, and null or empty input is returned as is.
	 */
	private String processUrl(HttpServletRequest request,HttpServletResponse response,String styleStr) {
		if (SystemUtils.isNotEmptyString(styleStr)) {
			StringBuffer sb = new StringBuffer();
			Matcher matcher = Pattern.compile(URL_REG).matcher(styleStr);
			while(matcher.find()){//匹配到url()
				String pathExp = styleStr.substring(matcher.start(), matcher.end());//截取出url()
				// Takes the text between the first "(" and the last ")" of the match, e.g. " url (
				// '$UI/abc.img' )" gives " '$UI/abc.img' ".
				String str = pathExp.substring(pathExp.indexOf("(") + 1, pathExp.lastIndexOf(")"));//截取出url()里面的资源地址，如：$UI/abc.img
				String str2 = str.trim();
				String path = "";
				// One pair of matching single or double quotes is removed, so 'a.png' and "a.png"
				// both become a.png.
				if(str2.startsWith("'") && str2.endsWith("'") || str2.startsWith("\"") && str2.endsWith("\"")){//处理url为如下可能：url("abc.img") url('abc.img')
					str2 = str2.substring(1, str2.length() - 1);
				}
				// A path that still starts with a quote after stripping, e.g. 'a.png with no
				// closing quote, keeps its original url(...) text.
				if(str2.startsWith("'") || str2.startsWith("\"")){
					matcher.appendReplacement(sb, pathExp);
				}else{
					path = handleResourceURL(request,response,str2);
					// The resolved path is escaped the same way as in main, so any "$" in it stays
					// literal in the replacement.
					path = path.replaceAll("\\$", "\\\\\\$");
					// The regex consumed the spaces before "url", so one space is written back in
					// front; "a:url(x)" becomes "a: url(X)", where X is the hook's result.
					matcher.appendReplacement(sb, " url(" + path + ")");
				}
			}
			// Copies the text after the last match; without this step everything after the final
			// url(...) would be dropped.
			matcher.appendTail(sb);
			if(sb.length() == 0){
				return styleStr;
			}else {
				return sb.toString();
			}
		} else {
			return styleStr;
		}
	}

	/**
	 * "img: a.png | b.png" becomes "img:" + A + "|" + B, where A and B are the hook's results;
	 * segments that are empty after trimming are skipped.
	 */
	protected void handleIconAttr(HttpServletRequest request,HttpServletResponse response,Element ele) {
		Attribute attr = ele.attribute("icon");
		if (attr != null) {
			String value = attr.getValue().trim();
			if (value.startsWith(ICON_PREFIX)) {
				String urlList = null;
				String[] urls = value.substring(ICON_PREFIX.length()).split("\\|");
				for (String url : urls) {
					url = url.trim();
					if (!url.equals("")) {
						url = handleResourceURL(request,response,url);
						urlList = (urlList != null) ? urlList + "|" + url : url;
					}
				}
				// If every segment was empty the value becomes just "img:"; values without the
				// prefix are left untouched, not even trimmed.
				attr.setValue(ICON_PREFIX + (urlList != null ? urlList : ""));
			}
		}
	}

	/**
	 * Every attribute on the element is scanned, and the untrimmed value goes to the hook.
	 */
	protected void handleLinkAttr(HttpServletRequest request,HttpServletResponse response,Element ele) {
		for (Iterator it = ele.attributes().iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			if (attr.getName().startsWith(LINK_PREFIX)) {
				attr.setValue(this.handleResourceURL(request,response,attr.getValue()));
			}
		}
	}

	/**
	 * The component attribute is rewritten as a resource URL on any element that has it.
	 */
	protected void handleComponentAttr(HttpServletRequest request,HttpServletResponse response,Element ele) {
		Attribute attr = ele.attribute(new QName("component"));
		if (attr != null) {
			String url = handleResourceURL(request,response,attr.getValue());
			attr.setValue(url);
		}
	}

	/**
	 * Nothing is changed unless at least one of classid, codebase, data or usemap is present;
	 * archive alone does not trigger a rewrite.
	 */
	private void handleObject(HttpServletRequest request,HttpServletResponse response,Element ele) {
		Attribute codebase = ele.attribute(new QName("codebase", null));
		Attribute classid = ele.attribute(new QName("classid", null));
		Attribute data = ele.attribute(new QName("data", null));
		Attribute usemap = ele.attribute(new QName("usemap", null));
		Attribute archive = ele.attribute(new QName("archive", null));

		if ((classid != null) || (codebase != null) || (data != null) || (usemap != null)) {
			// When codebase exists, only codebase is rewritten, and classid, data, usemap and
			// archive keep their values.
			if (codebase != null) {
				codebase.setValue(handleResourceURL(request,response,codebase.getValue()));
			} else {
				if (classid != null) {
					classid.setValue(handleResourceURL(request,response,classid.getValue()));
				}
				if (data != null) {
					data.setValue(handleResourceURL(request,response,data.getValue()));
				}
				if (usemap != null) {
					usemap.setValue(handleResourceURL(request,response,usemap.getValue()));
				}
				if (archive != null) {
					// Archive entries are separated by spaces; each one is trimmed, rewritten, and
					// the results are joined with single spaces, e.g. "a.jar  b.jar" becomes "A
					// B".
					StringTokenizer st = new StringTokenizer(archive.getValue(), " ");
					FastStringBuffer sresult = new FastStringBuffer(archive.getValue().length() * 2);

					boolean isFirst = true;
					while (st.hasMoreTokens()) {
						String url = this.handleResourceURL(request,response,st.nextToken().trim());
						if (!isFirst) {
							sresult.append(' ');
						}
						isFirst = false;
						sresult.append(url);
					}
					archive.setValue(sresult.toString());
				}
			}
		}
	}

	/**
	 * A present codebase takes precedence and is the only value rewritten; archive is processed
	 * only when codebase is absent.
	 */
	private void handleApplet(HttpServletRequest request,HttpServletResponse response,Element ele) {
		Attribute codebase = ele.attribute(new QName("codebase", null));
		Attribute archive = ele.attribute(new QName("archive", null));
		if ((codebase != null) || (archive != null)) {
			if (codebase != null) {
				codebase.setValue(handleResourceURL(request,response,codebase.getValue()));
			} else if (archive != null) {
				// Entries are split on commas, trimmed and rewritten, and then joined with single
				// spaces, so "a.jar, b.jar" becomes "A B".
				StringTokenizer st = new StringTokenizer(archive.getValue(), ",");
				FastStringBuffer sresult = new FastStringBuffer(archive.getValue().length() * 2);
				boolean isFirst = true;
				while (st.hasMoreTokens()) {
					String url = this.handleResourceURL(request,response,st.nextToken().trim());
					if (!isFirst) {
						sresult.append(' ');
					}
					isFirst = false;
					sresult.append(url);
				}
				archive.setValue(sresult.toString());
			}
		}
	}

	/**
	 * Only a param whose name resolves to "src" (from a quoted bind-name or a plain name) has its
	 * value rewritten, along with any bind-value.
	 */
	private void handleParam(HttpServletRequest request,HttpServletResponse response,Element ele) {
		String name = getAttributeValue(ele, "name");
		if ("src".equals(name))
			handleAttrWithResource(request,response,ele,"value");
	}

	/**
	 * A bind- value wrapped in single quotes wins, e.g. bind-name="'src'" gives "src"; an unquoted
	 * bind- value is ignored and the plain attribute is read instead, which may be null.
	 */
	private String getAttributeValue(Element ele, String attrName) {
		String value = ele.attributeValue(new QName(DATA_PREFIX + attrName));
		if (value != null) {
			if (value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			} else {
				value = null;
			}
		}
		if (value == null) {
			value = ele.attributeValue(new QName(attrName, null));
		}

		return value;
	}

	/**
	 * The plain attribute is rewritten in full; the bind- attribute is rewritten only when it is a
	 * single-quoted literal, and both are handled when both exist.
	 */
	private void handleAttrWithResource(HttpServletRequest request,HttpServletResponse response,Element ele, String name) {
		Attribute attr = ele.attribute(new QName(name, null));// 资源地址
		if (attr != null) {
			String value = attr.getValue();
			value = handleResourceURL(request,response,value);
			attr.setValue(value);
		}
		attr = ele.attribute(new QName(DATA_PREFIX + name));//动态的资源地址
		if (attr != null) {
			String value = attr.getValue();
			value = handleResourceXURL(request,response,value);
			attr.setValue(value);
		}
	}

	/**
	 * Same two-step pattern as handleAttrWithResource, except that both values go through
	 * handleURL.
	 */
	private void handleAttr(HttpServletRequest request,HttpServletResponse response,Element ele, String name) {
		Attribute attr = ele.attribute(new QName(name, null));// 静态的URL地址
		if (attr != null) {
			String value = attr.getValue();
			value = handleURL(request,response,value);
			attr.setValue(value);
		}
		attr = ele.attribute(new QName(DATA_PREFIX + name));//动态的URL地址
		if (attr != null) {
			String value = attr.getValue();
			value = handleXURL(request,response,value);
			attr.setValue(value);
		}
	}

	/**
	 * "'a.png'" becomes "'" + A + "'", keeping the quotes; any other value, such as an expression,
	 * is only trimmed.
	 */
	private String handleResourceXURL(HttpServletRequest request,HttpServletResponse response,String value) {
		value = value.trim();
		if (value.startsWith("'") && value.endsWith("'")) {
			String url = value.substring(1, value.length() - 1);
			value = "'" + this.handleResourceURL(request,response,url) + "'";
		}
		return value;
	}

	private String handleXURL(HttpServletRequest request,HttpServletResponse response,String value) {
		value = value.trim();
		if (value.startsWith("'") && value.endsWith("'")) {
			value = "'" + this.handleURL(request,response,value.substring(1, value.length() - 1)) + "'";
		}
		return value;
	}

	/**
	 * Maps a resource path (image, stylesheet, CSS url) to the string written back into the page.
	 */
	protected abstract String handleResourceURL(HttpServletRequest request,HttpServletResponse response,String url);

	/**
	 * Maps a navigation target from href or action to the string written back into the page.
	 */
	protected abstract String handleURL(HttpServletRequest request,HttpServletResponse response,String url);

}
