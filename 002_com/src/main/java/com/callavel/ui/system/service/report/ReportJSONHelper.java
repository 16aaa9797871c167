/*
 * Turns a JSON report description into the XML request element that drives one report run. execute
 * parses the JSON and takes the request element whose id matches the view id from cached XML:
 * inline cacheData text if present, otherwise a file under the resource root. It then edits that
 * element in a fixed order: model instances, view page layout and chart sizes, background image
 * URLs, params, link cells, and last the child reports. Each child report is run through its own
 * helper and spliced in. Fields filled by execute are read by the later steps, and decision-chart
 * data is fetched from the report server by an HTTP POST.
 */
package com.callavel.ui.system.service.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.callavel.common.MessageUtils;
import com.callavel.common.ServerConfig;
import com.callavel.message.UIMessages;
import com.callavel.model.impl.ModelGlobalLock;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.Escape;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Each instance holds the state of one execute run: the parsed JSON values and the request element
 * that every processing step edits in place.
 */
public class ReportJSONHelper {

	private static final Logger logger = Logger.getLogger(ReportJSONHelper.class);

	/**
	 * Appended to the report server base URL after it is cut just past "ReportServer" in
	 * executeDecisionData.
	 */
	private static final String DECISION_CHART_PATH = "/service/decisionData.jsp";

	private String reportJSONString;
	private String businessid;
	private String uiServerURL;
	private String reportServerURL;// 报表服务器的地址
	/**
	 * Set by procModel when a model entry needs decision-chart data; procView reads it to merge
	 * that data into the view.
	 */
	private boolean isDecisionChart;
	/**
	 * Report server response kept by procModel so procView can copy its rdl:model and series data
	 * from it.
	 */
	private Document decisionDataDoc;
	/**
	 * Request element taken from the cached XML; every proc step edits it, and execute returns it.
	 */
	private Element element;

	/**
	 * View id; selects both the request element and the report-chart element by their id
	 * attribute.
	 */
	private String requestId = "";
	private boolean isChart = false;

	private String outputType = "";
	private String reportName = "";
	private String cacheFile = "";
	private String cacheData = "";
	private String process = "";
	private String activity = "";
	private String executor = "";
	private String executeContext = "";
	private JSONObject reportJSONObj = null;

	public String getReportName() {
		// The empty check runs before the null check, which is harmless because "".equals(null) is
		// false; either case defaults the name to "report".
		reportName = ("".equals(reportName) || reportName == null) ? "report" : reportName;
		// The extension comes from the type stored by execute; for example "sales" with type "doc"
		// gives "sales.doc", while "preview" and any type not matched here give "sales.pdf".
		if ("doc".equals(outputType)) {
			reportName += ".doc";
		} else if ("".equals(outputType)) {
			reportName += "";
		} else if ("preview".equals(outputType)) {
			reportName += ".pdf";
		} else {
			reportName += ".pdf";
		}

		return reportName;
	}

	public String getOutputType() {
		return outputType;
	}

	/**
	 * The JSON is parsed here only to read view.outputType, so it must already contain a view
	 * object. That value decides whether the caller's UI server URL or the one from ServerConfig
	 * is kept; the kept URL later prefixes backgrounds and fills uiserver-url.
	 */
	public ReportJSONHelper(String reportJSONString, String businessid, String uiServerURL, String reportServerURL) {
		this.reportJSONString = reportJSONString;
		this.businessid = businessid;
		if ("".equals(JSONObject.parseObject(reportJSONString).getJSONObject("view").getString("outputType"))) {
			this.uiServerURL = uiServerURL;
		} else {
			this.uiServerURL = ServerConfig.getUIServer();
		}

		this.reportServerURL = reportServerURL;
	}

	/**
	 * 核心方法
	 * 
	 * @throws JSONException
	 * @throws DocumentException
	 * @throws FileNotFoundException
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 */
	public Element execute() throws JSONException, UnsupportedEncodingException, MalformedURLException,
			FileNotFoundException, DocumentException {
		// Parsed again into a field; every value below is read from this object.
		reportJSONObj = JSONObject.parseObject(reportJSONString);
		JSONObject view = reportJSONObj.getJSONObject("view");
		JSONObject context = view.getJSONObject("context");
		JSONArray model = reportJSONObj.getJSONArray("model");
		JSONArray child = reportJSONObj.getJSONArray("child");

		// Must be set before the cached XML is searched, because the XPath lookup uses it.
		requestId = view.getString("id");
		outputType = view.getString("outputType");
		reportName = view.getString("reportName");

		isChart = Boolean.parseBoolean(view.getString("isChart"));// 是否是图表报表
		process = context.getString("process");
		activity = context.getString("activity");
		executor = context.getString("executor");
		executeContext = context.getString("executeContext");
		// view must carry cacheFile even when cacheData is used, since it is always decoded.
		// Decoding before the parent-segment check means an encoded path such as "%2E%2E/x"
		// becomes "../x" and is still rejected.
		cacheFile = URLDecoder.decode(view.getString("cacheFile"), "UTF-8");

		if (view.containsKey("cacheData")) {
			cacheData = view.getString("cacheData");
		}

		// Inline cached XML wins; a missing value, the literal text "null" or an empty value falls
		// back to the cache file.
		if (null == cacheData || "null".equals(cacheData) || "".equals(cacheData)) {
			this.element = getElementFromCacheFile(cacheFile);
		} else {
			this.element = getElementFromCacheData(cacheData);
		}

		// Order matters: procModel sets isDecisionChart and decisionDataDoc, which procView reads.
		// procChild runs last, so the child charts replace placeholders in an already processed
		// view, and the child instances follow the parent's own instances.
		procModel(model);
		procView(view);
		procResource();
		procParams();
		procLinkParams(view);
		procChild(child);

		return this.element;
	}

	/**
	 * 处理链接参数
	 * 
	 * @param view
	 */
	private void procLinkParams(JSONObject view) {
		// Each key of the link object becomes a child element of a new link element, and the key's
		// attr value is copied onto it.
		if (view.containsKey("link")) {
			JSONObject jsonObj = (JSONObject) view.get("link");
			Element linkEle = this.element.addElement("link");
			for (String key : jsonObj.keySet()) {
				JSONObject cellObj = (JSONObject) jsonObj.get(key);
				Element cellEle = linkEle.addElement(key);
				cellEle.addAttribute("", cellObj.getString(""));
				cellEle.addAttribute("attr", cellObj.getString("attr"));
			}
		}
	}

	/**
	 * 处理参数
	 */
	private void procParams() {
		// The template must already hold params with these four children, or the chained element()
		// calls throw.
		Element params = this.element.element("params");
		params.element("report-name").setText(reportName);
		params.element("uiserver-url").setText(uiServerURL);
		params.element("current-process").setText(process);
		params.element("current-activity").setText(activity);
	}

	/**
	 * 从缓存文件中获取当前的xml结构
	 * 
	 * @param cacheFile
	 * @throws MalformedURLException
	 * @throws DocumentException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	private Element getElementFromCacheFile(String cacheFile) throws MalformedURLException, DocumentException,
			FileNotFoundException, UnsupportedEncodingException {
		Document doc = null;

		SAXReader reader = new SAXReader();
		// A path with a ".." segment never reaches getRealPath and is reported the same way as a
		// missing file.
		if (hasParentSegment(cacheFile)) {
			throw new FileNotFoundException(cacheFile);
		}
		// 服务器本地文件
		File file = new File(ResourceManagerWrapper.instance().getRealPath(cacheFile));

		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr = new InputStreamReader(fis, "utf-8");

		if (file.exists()) {
			doc = reader.read(isr);
		}
		
		// Matches on local-name at any depth, so a prefixed element such as xreport:request with
		// id "r1" is found for requestId "r1"; only the first match is used.
		Element requestElement = (Element) doc
				.selectSingleNode(".//child::*[local-name()='request' and @id='" + requestId + "']");
		// Binds the xreport prefix on the returned element itself, not only on an ancestor in the
		// cached document.
		requestElement.addNamespace("xreport", "http://www.callavel.com/x5/xreport");
		requestElement.addNamespace("", "");
		return requestElement;
	}

	/**
	 * 判断资源路径中是否含有上级目录（..）
	 */
	private static boolean hasParentSegment(String path) {
		// A null path counts as having no parent segment; the null case is then left to the later
		// file handling.
		if (path == null) {
			return false;
		}
		// Splits on both slash and backslash and trims each piece, so "a/../b", "a\\..\\b" and "a/
		// .. /b" are all caught, while a name like "a..b" is not a segment and passes.
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从缓存对象中获取当前的xml结构
	 * 
	 * @param cacheData
	 * @throws MalformedURLException
	 * @throws DocumentException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	private Element getElementFromCacheData(String cacheData) throws MalformedURLException, DocumentException,
			FileNotFoundException, UnsupportedEncodingException {
		// Same lookup as the file path, but the XML comes from request text parsed by parseXml.
		Document doc = parseXml(cacheData);
		Element requestElement = (Element) doc.selectSingleNode(".//child::*[local-name()='request' and @id='"
				+ requestId + "']");
		requestElement.addNamespace("xreport", "http://www.callavel.com/x5/xreport");
		requestElement.addNamespace("", "");
		return requestElement;
	}

	/**
	 * 解析请求中传入的xml文本，不加载外部实体
	 */
	private static Document parseXml(String text) throws DocumentException {
		// Used for cacheData, commData and actionParam text. If a feature cannot be set, the
		// failure is only logged and parsing continues with the reader's defaults.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn(e.getMessage());
		}
		return reader.read(new StringReader(text));
	}

	/**
	 * 修改背景图片链接
	 */
	private void procResource() {
		// Only table cells with a non-empty background are selected, so cells without one are left
		// untouched.
		List<Element> list = (List<Element>) this.element
				.selectNodes(".//child::*[local-name()='table-cell' and @background != '' ]");

		for (Element element : list) {
			String background = element.attributeValue("background");
			// addAttribute replaces the existing value; with uiServerURL ending in "/ui",
			// "/img/a.png" becomes ".../ui/img/a.png".
			element.addAttribute("background", uiServerURL + background);
		}
	}

	/**
	 * 处理Model数据
	 * 
	 * @param modelArr
	 * @throws DocumentException
	 * @throws JSONException
	 */
	private void procModel(JSONArray modelArr) throws JSONException, DocumentException {
		Element model = this.element.element("model");

		String strKey = "";
		String strCurrentLock = ModelGlobalLock.getLock(strKey);
		String strAval = Escape.decrypt(strCurrentLock, strKey);
		// 没有通过许可认证（版本许可）
		if (!strKey.equals(strAval)) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(3);
		}
		// The type of each model entry picks its handling; a type that matches no branch adds no
		// instance.
		for (int i = 0; i < modelArr.size(); i++) {
			JSONObject jsonModel = modelArr.getJSONObject(i);
			String id = jsonModel.getString("id");
			String type = jsonModel.getString("type");

			if (type.equals("")) {// mdx 报表
				// Decision-chart branch: fetches data from the report server, keeps the response
				// for procView, and copies its first datasets element into a CONSTANT instance.
				isDecisionChart = true;
				decisionDataDoc = this.executeDecisionData(activity, process, jsonModel, requestId);
				Element instance = model.addElement("instance");
				instance.addAttribute("id", id);
				instance.addAttribute("type", "CONSTANT");
				Element datasets = (Element) decisionDataDoc.selectSingleNode("//child::*[local-name()='datasets']");
				instance.add((Element) datasets.clone());
			} else if (type.equals("commData")) {
				// The inline XML in data is parsed, and a copy of its root becomes the content of
				// a CONSTANT instance.
				Element instance = model.addElement("instance");
				instance.addAttribute("id", id);
				instance.addAttribute("type", "CONSTANT");
				Document doc = parseXml(jsonModel.getString("data"));
				instance.add((Element) doc.getRootElement().clone());
			} else if (type.equals("sql")) {
				// sql, sqlaction and ksqlaction all become SQL_QUERY_ACTION instances; action
				// becomes CUSTOM_QUERY_ACTION.
				this.createAction(model, jsonModel, activity, process, executor, executeContext, "SQL_QUERY_ACTION");
			} else if (type.equals("")) {
				this.createAction(model, jsonModel, activity, process, executor, executeContext, "SQL_QUERY_ACTION");
			} else if (type.equals("sqlaction")) {
				this.createAction(model, jsonModel, activity, process, executor, executeContext, "SQL_QUERY_ACTION");
			} else if (type.equals("ksqlaction")) {
				this.createAction(model, jsonModel, activity, process, executor, executeContext, "SQL_QUERY_ACTION");
			} else if (type.equals("action")) {
				this.createAction(model, jsonModel, activity, process, executor, executeContext, "CUSTOM_QUERY_ACTION");
			}
		}
	}

	/**
	 * 重点处理page modify paper margin orientation
	 * 
	 * @throws JSONException
	 */
	private void procView(JSONObject viewJSON) throws JSONException {
		Element view = element.element("view");

		view.addAttribute("output-type", outputType);

		// For a chart report the canvas size is applied to the chart and to column C1 and row R1,
		// so the single cell holding the chart matches its size.
		if (isChart) {
			// 重绘画布
			String width = viewJSON.getString("width");
			String height = viewJSON.getString("height");

			Element chart = (Element) view.selectSingleNode(".//child::*[local-name()='report-chart' and @id='"
					+ requestId + "']");
			chart.addAttribute("width", width);
			chart.addAttribute("height", height);

			Element col = (Element) view
					.selectSingleNode(".//child::*[local-name()='table-column' and @id='C1']");
			col.addAttribute("width", width);

			Element row = (Element) view
					.selectSingleNode(".//child::*[local-name()='table-row' and @id='R1']");
			row.addAttribute("height", height);
		}

		JSONObject pageJSON = viewJSON.getJSONObject("page");
		Element layoutSet = (Element) view.selectSingleNode(".//child::*[local-name()='layout-set']");
		// The same paperType is written to both layout-set and its first layout element.
		layoutSet.addAttribute("master-name", pageJSON.getString("paperType"));

		// set layout
		Element layout = (Element) layoutSet.selectSingleNode(".//child::*[local-name()='layout']");
		layout.addAttribute("master-name", pageJSON.getString("paperType"));
		// A blank width or height falls back to the page size; for example width "" with pageWidth
		// "210mm" gives "210mm".
		layout.addAttribute("width", "".equals(pageJSON.getString("width")) ? pageJSON.getString("pageWidth") : pageJSON
				.getString("width"));
		layout.addAttribute("height", "".equals(pageJSON.getString("height")) ? pageJSON.getString("pageHeight")
				: pageJSON.getString("height"));
		layout.addAttribute("page-width", pageJSON.getString("pageWidth"));
		layout.addAttribute("page-height", pageJSON.getString("pageHeight"));
		layout.addAttribute("Orientation", pageJSON.getString("orientation"));
		layout.addAttribute("margin-top", pageJSON.getString("marginTop"));
		layout.addAttribute("margin-bottom", pageJSON.getString("marginBottom"));
		layout.addAttribute("margin-left", pageJSON.getString("marginLeft"));
		layout.addAttribute("margin-right", pageJSON.getString("marginRight"));
		layout.addAttribute("margin-header", pageJSON.getString("marginHeader"));
		layout.addAttribute("margin-footter", pageJSON.getString("marginFootter"));

		// Each rdl:model in the view is removed and a copy of the response's rdl:model is appended
		// to the same parent, at the end rather than in the old position.
		if (isDecisionChart) {
			// rdl:model
			List<Element> models = (List<Element>) view.selectNodes(".//child::*[name()='rdl:model']");
			Element decisionData_mode = (Element) decisionDataDoc.selectSingleNode(".//child::*[name()='rdl:model']");
			for(Element ele: models) {
				Element parent = ele.getParent();
				parent.remove(ele);
				parent.add((Element) decisionData_mode.clone());
			}

			// series
			Element series = (Element) view.selectSingleNode(".//child::*[local-name()='series']");
			Element decisionData_series = (Element) decisionDataDoc.selectSingleNode(".//child::*[local-name()='series']");

			// data
			List<Element> list = (List<Element>) decisionDataDoc.selectNodes(".//child::*[name()='series']/data");
			// All data children of the response's series elements are appended to the view's first
			// series, which then takes the ref of the response's first series.
			for (Element element : list) {
				series.add((Element) element.clone());
			}
			series.addAttribute("ref", decisionData_series.attributeValue("ref"));
		}
	}

	/**
	 * 处理子报表中的图表
	 * 
	 * @throws DocumentException
	 * @throws FileNotFoundException
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 */
	@SuppressWarnings("unchecked")
	private void procChild(JSONArray child) throws JSONException, UnsupportedEncodingException, MalformedURLException,
			FileNotFoundException, DocumentException {
		// Each child is a complete report JSON run by a new helper with the same session id and
		// URLs, so children of children are handled recursively.
		for (int i = 0; i < child.size(); i++) {
			JSONObject childJson = child.getJSONObject(i);
			String childId = childJson.getJSONObject("view").getString("id");// 子报表id
			String jsonStr = childJson.toString();
			ReportJSONHelper helper = new ReportJSONHelper(jsonStr, businessid, uiServerURL, reportServerURL);
			Element childEle = helper.execute();
			// 1:合并model
			List<Element> models = (List<Element>) childEle.selectNodes(".//child::*[name()='xreport:model']/instance");
			Element model = this.element.element("model");
			for (Element element : models) {
				model.add((Element) element.clone());
			}

			// 2:将child chart 添加到主报表
			Element childChart = (Element) childEle.selectSingleNode(".//child::*[local-name()='report-chart' and @id='"
					+ childId + "']");
			// Passing null to dom4j's addAttribute removes the attribute, so the copied chart
			// drops the child's own width and height.
			childChart.addAttribute("width", null);
			childChart.addAttribute("height", null);

			// The report-object placeholder whose path equals the child id is removed, and the
			// chart copy is appended to the same parent.
			Element tableCell = (Element) this.element
					.selectSingleNode(".//child::*[local-name()='report-object' and @path='" + childId + "']");
			Element parent = tableCell.getParent();
			parent.remove(tableCell);
			parent.add((Element) childChart.clone());
		}
	}

	/**
	 * 生成sql action
	 * 
	 * @param model
	 * @param jsonModel
	 * @param activity
	 * @param process
	 * @param executor
	 * @param executeContext
	 * @param actionType
	 *            action的类型："SQL_QUERY_ACTION":SQL查询action
	 *            "CUSTOM_QUERY_ACTION":自定义查询action
	 */
	private void createAction(Element model, JSONObject jsonModel, String activity, String process, String executor,
			String executeContext, String actionType) {
		String adapaterType = "";
		String dataSource = "";

		try {
			String id = jsonModel.getString("id");
			String actionParam = jsonModel.getString("actionParam");

			Element actionParamEl = null;
			// Parsing happens before the instance is added, so bad actionParam text only prints a
			// stack trace and leaves the model without an instance for this entry.
			Document actionParamDoc = parseXml(actionParam);
			actionParamEl = actionParamDoc.getRootElement();

			Element instance = model.addElement("instance");
			instance.addAttribute("id", id);
			instance.addAttribute("type", actionType);
			instance.add(actionParamEl);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送http请求
	 * 
	 * @param servlet
	 * @param context
	 */
	private Document call(String servlet, String context) {
		Document result = null;
		HttpClient httpClient = new HttpClient();
		HttpMethod method = null;
		try {
			byte[] content = context.getBytes("UTF-8");

			// The session id goes on the query string with "?" or "&" depending on whether a query
			// already exists; for example "...decisionData.jsp" becomes
			// "...decisionData.jsp?bsessionid=B".
			if (servlet.indexOf("?") != -1) {
				servlet = servlet + "&bsessionid=" + this.businessid;
			} else {
				servlet = servlet + "?bsessionid=" + this.businessid;

			}

			method = new PostMethod(servlet);

			((EntityEnclosingMethod) method).setRequestEntity(new ByteArrayRequestEntity(content));

			// The body is sent as the UTF-8 bytes of context. A status other than 200, a parse
			// failure or any other exception, including one from releaseConnection, yields an
			// error document instead of throwing.
			int iGetResultCode = httpClient.executeMethod(method);
			if (iGetResultCode != HttpStatus.SC_OK) {
				logger.error("Call ReportServer Method failed: " + method.getStatusLine());
				result = generateErrorDoc(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001018") + servlet);
			} else {
				InputStream responseBody = method.getResponseBodyAsStream();
				SAXReader reader = new SAXReader();
				result = reader.read(responseBody);
			}
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage());
			result = generateErrorDoc(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001019"));
			e.printStackTrace();
		} catch (DocumentException e) {
			logger.error(e.getMessage());
			result = generateErrorDoc(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001020"));
			e.printStackTrace();
		} catch (Exception e) {
			logger.error(e.getMessage());
			result = generateErrorDoc(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001018") + servlet);
			e.printStackTrace();
		} finally {
			try {
				method.releaseConnection();
			} catch (Exception e) {
				result = generateErrorDoc(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001018") + servlet);
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 生成错误的文档
	 */
	private Document generateErrorDoc(String error) {
		// Wraps the message in a div. If that text fails to parse, for example when the message
		// itself contains markup, the empty document from createDocument is returned.
		Document doc = DocumentHelper.createDocument();
		StringBuffer sb = new StringBuffer();
		sb.append("");
		sb.append("");
		sb.append("<div style=\"font-size:12px;\" >" + error + "</div>");
		sb.append("");
		try {
			doc = DocumentHelper.parseText(sb.toString());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * XREPORT 图表
	 * 
	 * @param activity
	 * @param process
	 * @param obj
	 * @param reportId
	 */
	private Document executeDecisionData(String activity, String process, JSONObject obj, String reportId) {
		Document result = null;
		StringBuffer request = null;

		String datasource = null;
		String query = null;
		String catalog = null;

		String reportURL = "";
		// The base is cut just after the first "ReportServer"; for example "X/ReportServer/run"
		// gives "X/ReportServer/service/decisionData.jsp". With no match or a null URL, only the
		// path remains.
		if (this.reportServerURL != null) {// 图表
			// 获取报表服务器地址
			int index = reportServerURL.indexOf("ReportServer");
			if (index != -1) {
				reportURL = reportServerURL.substring(0, index + "ReportServer".length());
			}
		}

		reportURL += DECISION_CHART_PATH;
		reportURL += "";

		request = new StringBuffer();
		try {
			// The request XML is built by string concatenation: fixed business params, the report
			// id as key, and the model entry's dataSource, catalog and query.
			request.append("<request>");
			request.append("<business-params>");
			request.append("<businessid></businessid>");
			request.append("<activity>mdxActivity</activity>");
			request.append("<process>/SA/report/mdx/mdx/mdxProcess</process>");
			request.append("</business-params>");
			request.append("");
			request.append("<key>" + reportId + "</key>");
			datasource = obj.getString("dataSource");
			request.append("<datasource>" + datasource + "</datasource>");
			catalog = obj.getString("catalog");
			request.append("<catalog>" + catalog + "</catalog>");
			query = obj.getString("query");
			request.append("<query>" + query + "</query>");
			request.append("");
			request.append("</request>");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The response document, or an error document from call, is what procModel searches for
		// datasets.
		result = this.call(reportURL, request.toString());// 通过servlet获取图表数据

		return result;
	}
}
