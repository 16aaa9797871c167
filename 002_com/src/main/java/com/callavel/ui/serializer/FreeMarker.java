/*
 * Renders a view by building a FreeMarker data map from the request and an action document, then
 * running the root document as a template against it. The map is filled in order: request data,
 * the action document, variables from an optional cached XML file, then a Java model class. Both
 * the variables file and the model class are found from the request path: "oxf:/dir/page.w" reads
 * "/dir/.cache/page.xml" and loads class "Page" from the model at "/dir". Every template run uses
 * square-bracket tags, and its output is parsed back into a dom4j Document. The synchronized entry
 * point serializes whole renders.
 */
package com.callavel.ui.serializer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callavel.biz.client.ActionEngine;
import com.callavel.classloader.Model;
import com.callavel.classloader.ModelLoader;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.WModel;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.NetUtils;

import freemarker.ext.dom.NodeModel;
import freemarker.ext.justep.JSON2FMModel;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FreeMarker {

  private static final Logger logger = Logger.getLogger(FreeMarker.class);

  /**
   * One shared configuration is used by every template run in this class.
   */
  private static final Configuration fmkerConfig = new Configuration();

  static {
    fmkerConfig.setTagSyntax(Configuration.SQUARE_BRACKET_TAG_SYNTAX);
    fmkerConfig.setDefaultEncoding("UTF-8");
  }

  public static synchronized Document execute(HttpServletRequest request, HttpServletResponse httpResponse, Document rootDocument, Document actionDocument) {
    request.getSession(true).getServletContext();
    try {
      return generateView4w(request, httpResponse, "oxf:" + NetUtils.getRequestPath(request), actionDocument, rootDocument);
    } catch (Exception e) {
      throw new UIException(e);
    }
  }

  private static Document generateView4w(HttpServletRequest request, HttpServletResponse httpResponse,
                                         String xpl, Document actionDocument, Document rootDocument)
      throws SAXException, IOException, ParserConfigurationException, TemplateException, DocumentException {
    request.getSession(true).getServletContext();
    // For "oxf:/dir/page.w" this gives "oxf:/dir/.cache/"; a last segment without ".w" makes the
    // substring below throw, and execute rethrows that as UIException.
    String actionPathBase = xpl.substring(0, xpl.lastIndexOf("/")) + "/" + ".cache" + "/";
    String runPath = xpl.substring(xpl.lastIndexOf("/") + 1);
    runPath = runPath.substring(0, runPath.lastIndexOf(".w"))+".xml";//替换到.w后缀
    String actionPath = actionPathBase + runPath;
    actionPath = (String) actionPath.subSequence("oxf:".length(), actionPath.length());
    Map<String, Object> fmMap = new HashMap<String, Object>();
    fmMap.put("request", getRequestHash(request));
    // The action document goes into the map twice: raw as "_params" and as a FreeMarker DOM node
    // model as "params".
    fmMap.put("_params", actionDocument);
    fmMap.put("params", NodeModel.parse(new DocumentSource(actionDocument).getInputSource()));
    Document varsDocument = null;
    // A failure to load the variables file is ignored, so the page continues with only "request",
    // "_params" and "params" in the map.
    try {
      varsDocument = ResourceManagerWrapper.instance().getContentAsDOM4J(actionPath);
    } catch (Exception e) {

    }
    if (varsDocument != null) {
      // The variables file is itself a template, rendered first so that variable definitions can
      // use the request and params.
      Document doc4Actions = freemarkerProcess(varsDocument.getRootElement(), fmMap, "process action xml");
      processFreemarkerMap(request, doc4Actions, fmMap);
    }

    // The Java model runs after the XML variables, so it can read them and replace them.
    processFreemarkerMapFromJava(request, httpResponse, xpl, fmMap);


    //处理重定向
    if (fmMap.get("redirect") != null && fmMap.get("redirect") == Boolean.TRUE) {
      return null;
    }
    return freemarkerProcess(rootDocument.getRootElement(), fmMap, "root file");
  }

  private static void processFreemarkerMapFromJava(HttpServletRequest request, HttpServletResponse response, String xpl, Map<String, Object> fmMap) {
    // For "oxf:/dir/page.w" the model path is "/dir" and the class name is "page", which becomes
    // "Page".
    String wPath = xpl.substring(xpl.indexOf(":") + 1, xpl.lastIndexOf("/"));
    String wClass = xpl.substring(xpl.lastIndexOf("/") + 1,xpl.lastIndexOf("."));
    wClass = capitalize(wClass);
    Class _class;
    Model model = ModelLoader.load(wPath);
    WModel wModel = null;
    try {
      _class = model.getModelClass(wClass);
      wModel = (WModel) _class.newInstance();
      wModel.execute(fmMap,request,response);
    } catch (ClassNotFoundException e) {

    } catch (IOException e) {
      throw new UIException(e);
    } catch (InstantiationException e) {
      throw new UIException(e);
    } catch (IllegalAccessException e) {
      throw new UIException(e);
    }
  }

  /**
   * Drops dots and upper-cases the first character and each character after a dot, so "my.page"
   * becomes "MyPage".
   */
  private static String capitalize(String str) {
    StringBuffer sb = new StringBuffer();
    char prevOne = '.';
    for (int i = 0; i < str.length(); i++) {
      char lastOne = str.charAt(i);
      if (lastOne != '.') {
        if (prevOne == '.') {
          sb.append(Character.toUpperCase(lastOne));
        } else {
          sb.append(lastOne);
        }
      }
      prevOne = lastOne;
    }
    return sb.toString();
  }

  //将从xml中的变量赋值给fm的对象
  private static void processFreemarkerMap(HttpServletRequest request, Document doc4Actions, Map<String, Object> fmMap)
      throws TemplateException, IOException, DocumentException {
    // Each root/var element is handled in document order. Its type attribute, compared without
    // case, picks action, xml or json; a missing or other type is skipped, and any failure is
    // rethrown as UIException.
    List<Element> vars = (List<Element>) (List) doc4Actions.selectNodes("root/var");
    for (Element var : vars) {
      String name = var.attributeValue("name");
      try {
        if (isAction(var)) {//var with action
          // The nested action is rendered with the current map, so it can use variables defined by
          // earlier vars.
          Document doc = freemarkerProcess((Element) var.selectSingleNode("./action"), fmMap, "process var " + name);
          String sessionId = NetUtils.getBSessionID(request);
          String language = LanguageEngine.getLanguage(request);
          // The rendered action XML is sent as UTF-8 bytes with the session id and language, and
          // the response content is cast to a JSONObject.
          JSONObject response = (JSONObject)ActionEngine.invokeActions(doc.asXML().getBytes("UTF-8"), "application/json", "application/xml", sessionId, language, null).getContent();
          fmMap.put(name, JSON2FMModel.convertJSONObjectToMap(response));
          putJSON(fmMap, name, response);

        } else if (isXML(var)) {
          Element root = (Element) var.selectSingleNode("./root");
          Document xmlDoc = null;
          // A cloned copy has no parent, so the new document can take it as its root.
          xmlDoc = DocumentHelper.createDocument((Element) root.clone());
          fmMap.put(name, NodeModel.parse(new DocumentSource(xmlDoc).getInputSource()));
        } else if (isJSON(var)) {
          JSONObject json = JSONObject.parseObject(var.getText());
          fmMap.put(name, JSON2FMModel.convertJSONObjectToMap(json));
          putJSON(fmMap, name, json);
        }
      } catch (Exception e) {
        throw new UIException(e);
      }

    }
  }

  /**
   * Stores data.value.rows as a JSON string under "_init_data_" plus the var name, or "[]" when
   * rows is absent. Nothing is stored unless "flag" is true, and a missing data or value object
   * ends in a UIException.
   */
  private static void putJSON(Map<String, Object> fmMap, String name, JSONObject json) {
    try {
      if (Boolean.TRUE.equals(json.getBoolean("flag"))) {
        JSONArray rows = json.getJSONObject("data").getJSONObject("value").getJSONArray("rows");
        if (rows != null) {
          fmMap.put("_init_data_" + name, rows.toString());
        } else {
          fmMap.put("_init_data_" + name, "[]");
        }
      }
    } catch (Exception e) {
      throw new UIException(e.getMessage() + "", e);
    }
  }

  @SuppressWarnings("unused")
  private static boolean isAction(Element var) {
    // A var counts as an action only if its type attribute exists and equals "action" when
    // lower-cased; the two checks below work the same way.
    return var.attribute("type") != null && var.attribute("type").getValue().toLowerCase().equals("action");
  }

  @SuppressWarnings("unused")
  private static boolean isXML(Element var) {
    return var.attribute("type") != null && var.attribute("type").getValue().toLowerCase().equals("xml");
  }

  @SuppressWarnings("unused")
  private static boolean isJSON(Element var) {
    return var.attribute("type") != null && var.attribute("type").getValue().toLowerCase().equals("json");
  }

  @SuppressWarnings("unused")
  private static Document freemarkerProcess(Element source, Map<String, Object> fmMap, String desc)
      throws IOException, TemplateException, DocumentException {
    return freemarkerProcess(source.asXML(), fmMap, desc);
  }

  @SuppressWarnings("deprecation")
  private static Document freemarkerProcess(String source, Map<String, Object> fmMap, String desc)
      throws IOException, TemplateException, DocumentException {

    Configuration cfg = fmkerConfig;
    // A new template is compiled from the text on each call; desc becomes the template name.
    Template t = new Template(desc, new StringReader(source), cfg);
    Writer out = new StringWriter();
    t.process(fmMap, out);
    SAXReader xmlDOM4JReader = new SAXReader();
    xmlDOM4JReader.setEncoding("UTF-8");
    // The rendered text must be well-formed XML, or the read fails with DocumentException.
    Document actionsDOM4J = xmlDOM4JReader.read(new StringReader(out.toString()));
    out.close();
    return actionsDOM4J;
  }

  //创建Request哈希表
  private static HashMap<String, Object> getRequestHash(HttpServletRequest request) {
    // Exposes "userAgent", the first user-agent header or an empty string, and "query", the
    // request parameter map.
    HashMap<String, Object> requestMap = new HashMap<String, Object>();
    String userAgent = "";
    String[] userAgentArr = (String[]) NetUtils.stringEnumerationToArray(request.getHeaders("user-agent"));
    if (userAgentArr != null) {
      if (userAgentArr.length > 0) {
        userAgent = userAgentArr[0];
      }
    }
    requestMap.put("userAgent", userAgent);
    requestMap.put("query",request.getParameterMap());
    return requestMap;
  }

  //判断是否超时
  @SuppressWarnings("unused")
  private static boolean isTimeOut(Document actionResult) {
    // True only when root/code exists and its text equals the fixed code below.
    Node n = actionResult.selectSingleNode("root/code");
    return (n != null) && (n.getText().equals("CALLAVEL150000"));
  }

}
