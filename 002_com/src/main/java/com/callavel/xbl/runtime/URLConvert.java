/*
 * Static helpers that test whether a resource path exists and that turn relative or ${}-variable
 * paths into absolute ones. isExist first strips model variables. It then checks file and oxf URLs
 * on disk and opens a stream for other protocols. For strings that cannot be handled as URLs it
 * falls back to the resource manager. convertorToReal and rewriteCssValue resolve paths against
 * the directory of a reference URL, using isRelativePath and convertorToRealDirectory.
 */
package com.callavel.xbl.runtime;

import com.callavel.common.SystemUtils;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.resources.URLFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 
 * 对URL转换和验证的工具方法集
 * 
 */

public class URLConvert {
	/**
	 * 判断URL是否存在
	 * 
	 * @param sourcePath
	 * @return 存在返回ture,否则false
	 */
	public static boolean isExist(String sourcePath) {

		if (sourcePath != null) {
			try {
				sourcePath = SystemUtils.removeModelVar(sourcePath);
				URL url = URLFactory.createURL(sourcePath);
				// A file URL is tried as is, then UTF-8 decoded, so '%20' in the URL still matches
				// a space in the file name.
				if (url.getProtocol().equals("file")) {
					String file = url.getFile();
					if (new File(file).exists())
						return true;
					else {
						// 尝试解码
						try {
							file = URLDecoder.decode(file, "utf-8");
							if (!new File(file).exists())
								return false;
							else
								return true;
						} catch (UnsupportedEncodingException e) {
							return false;
						}
					}
				} else if (url.getProtocol().equals("oxf")) {
					// oxf paths are mapped to a file on disk through the resource manager.
					String file = url.getFile();
					if (new File(ResourceManagerWrapper.instance().getRealPath(file)).exists())
						return true;
					else {
						return false;
					}
				} else {
					// Any other protocol counts as existing when a stream can be opened; the
					// stream is closed in finally.
					InputStream inputStream = null;
					try {
						inputStream = url.openStream();
						return inputStream != null;
					} catch (IOException e) {
						return false;
					} finally {
						if (inputStream != null)
							try {
								inputStream.close();
							} catch (IOException e) {
							}
					}
				}
			} catch (Exception e) {
				// 按照服务器本地文件
				try {
					// Any exception in the URL branch, such as a string that is not a URL, falls
					// back to the resource manager: first a real file path, then a readable
					// stream.
					if (new File(ResourceManagerWrapper.instance().getRealPath(sourcePath))
							.exists())
						return true;
				} catch (Exception e2) {
				}

				InputStream inputStream = null;
				try {
					inputStream = ResourceManagerWrapper.instance().getContentAsStream(sourcePath);
					return inputStream != null;
				} catch (Exception e1) {
					return false;
				} finally {
					if (inputStream != null)
						try {
							inputStream.close();
						} catch (IOException e1) {
						}
				}
			}
		}
		return false;
	}

	/**
	 * 把字符串转换为URL对象
	 * 
	 * @param path
	 * @return
	 * @throws XBLException
	 */
	public static URL convertorToURL(String path) throws XBLException {
		URL url = null;
		try {
			// Anything that parses as a URL is returned as is. Otherwise the resource manager maps
			// the path to a file, which is then made canonical.
			url = new URL(path);
		} catch (java.net.MalformedURLException e1) {
			try {
				String sourcePath = ResourceManagerWrapper.instance().getRealPath(path);
				url = new File(sourcePath).getCanonicalFile().toURL();
			} catch (MalformedURLException e) {
				throw XBLException.create(e, "CALLAVEL000053", path);
			} catch (IOException e) {

				throw XBLException.create(e, "CALLAVEL000053", path);
			}
		}
		return url;
	}
	
	

	/**
	 * 将一个URL转换为一个绝对路径的URL
	 * 即处理${}变量和相对路径,含model变量的URL原样返回
	 * 该函数不会验证计算后的路径是否存在
	 * 相对路径时参考文档为空则抛出异常
	 * 
	 * @param referenceURL
	 *            参考文档的URL
	 * @param url
	 *            要转换的URL
	 * @return 转换后的路径,无需转换时原样返回url
	 * @throws XBLException
	 */
	public static String convertorToReal(String referenceURL, String url) throws XBLException {
		String ret = url;
		// Paths with a model variable are returned untouched.
		if(!SystemUtils.hasModelVar(url)){
		    if (SystemUtils.hasUIVar(url)) { // ${}
			    ret = SystemUtils.processUIVar(url, CallavelConfig.getUIValue(referenceURL));
		    } else if (isRelativePath(url)) {
			if(referenceURL == null)
				throw XBLException.create("CALLAVEL000054", url);
			// Resolves against the reference's directory without normalizing:
			// '/apps/a/b/componet.xml' with '../style.css' gives '/apps/a/b/../style.css'. A
			// reference with no '/' leaves url unchanged.
			int index = referenceURL.lastIndexOf("/");
			if (index != -1) {
				String path = referenceURL.substring(0, index + 1);
				ret = path + url;
			}
		}
		}
		return ret;
	}

	/**
	 * Returns the text up to and including the last '/', for example '/a/b.xml' gives '/a/'.
	 * Returns an empty string for null or for a value with no '/'.
	 */
	public static String convertorToRealDirectory(String base) {
		if (base != null) {
			int index = base.lastIndexOf("/");
			if (index != -1) {
				String start = base.substring(0, index + 1);
				return start;
			}
		}
		return "";
	}

	/**
	 * 判断是否为相对路径
	 * 
	 * @param uri
	 * @return
	 */
	public static boolean isRelativePath(String uri) {
		// A path is relative when it has no leading '/' or '#', contains no ':' anywhere (which
		// already covers every listed scheme), and is not blank. For example, 'img/a.png' is
		// relative and 'C:/x' is not.
		uri = uri.trim().toLowerCase();
		return !(uri.startsWith("/") || uri.contains(":")
				|| uri.startsWith("javascript:") || uri.equals("")
				|| uri.startsWith("#") || uri.startsWith("oxf:")
				|| uri.startsWith("http:") || uri.startsWith("file:")
				|| uri.startsWith("https:") || uri.startsWith("about:")
				|| uri.startsWith("sms:") || uri.startsWith("tel:"));
	}

	public static String rewriteCssValue(String ref, String css) {
		// Prefixes the reference directory inside url( values that start with neither '/' nor a
		// quote and have no ':' before ')'. For example, url(img/a.png) with ref '/s/x.css'
		// becomes url(/s/img/a.png).
		return css.replaceAll("(url\\('?)([^/'][^\\):]+\\))", "$1"
				+ convertorToRealDirectory(ref) + "$2");
	}

	/**
	 * 测试用代码块
	 * 
	 * @param args
	 * @throws XBLException
	 */
	public static void main(String[] args) throws XBLException {
		String url = convertorToReal("/apps/a/b/componet.xml",
				"../style.css");
		System.out.println(url);

	}
}
