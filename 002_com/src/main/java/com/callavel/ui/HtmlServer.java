package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.PageUtils;
import com.callavel.ui.util.UIUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;

public class HtmlServer {

	/**
	 * Serves a page file after language substitution and URL rewriting, or throws CALLAVEL000014 if
	 * the file is missing. ReleaseURLEngine runs before CacheURLEngine, which uses false so the
	 * request's own context is added.
	 */
	public static void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = NetUtils.getRequestPath(request);
		String realPath = ResourceManagerWrapper.instance().getRealPath(path);
		if (WindowCompiler.hasFile(realPath)) {
			Document document = PageUtils.readFile(new File(realPath));
			Element root = document.getRootElement();

			// 语言处理引擎
			LanguageEngine.execute(root, LanguageEngine.getWindowPropertiesFile(path, NetUtils.getLanguage(request)));
			// 资源替换URL引擎
			new ReleaseURLEngine(path).execute(request, response, document);
			new CacheURLEngine(false).execute(request, response, document);
			UIUtils.httpSerializer(request, response, CallavelConfig.isClassicUI(request)?UIUtils.htmlConverter(document):UIUtils.html5Converter(document), SystemUtils.isDebug());
		} else {
			throw UIException.create("CALLAVEL000014", realPath);
		}
	}
}
