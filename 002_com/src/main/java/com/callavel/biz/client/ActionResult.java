package com.callavel.biz.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callavel.exception.BaseRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A reply of the business server, read whole from its stream. Both formats carry the same
 * envelope: flag, code, message, reason and data. In XML the data entries are the child elements
 * of root/data; in JSON they are the items of the data array, or the data value itself when it is
 * not an array and not empty. There is one entry per action sent, in the order sent.
 */
public class ActionResult {
	/**
	 * The code of a reply refused because the business session has ended or is unknown.
	 */
	public static final String SESSION_TIMEOUT = "SESSION_TIMEOUT";

	private String bSessionID;
	private Object content;
	private boolean flag;
	private String code;
	private String message;
	private String reason;
	private List<Object> datas = new ArrayList<Object>();

	public ActionResult(InputStream in, String contentType, String bSessionID) {
		this.bSessionID = bSessionID;
		byte[] body = read(in);
		try {
			if (ActionUtils.isJSON(contentType)) {
				readJSON(JSON.parseObject(new String(body, "UTF-8")));
			} else {
				readXML(body);
			}
		} catch (BaseRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseRuntimeException("invalid business server reply: " + e.getMessage(), e);
		}
	}

	private void readJSON(JSONObject json) {
		if (json == null) {
			throw new BaseRuntimeException("empty business server reply");
		}
		content = json;
		flag = json.getBooleanValue("flag");
		code = json.getString("code");
		message = json.getString("message");
		reason = json.getString("reason");
		Object data = json.get("data");
		if (data instanceof JSONArray) {
			datas.addAll((JSONArray) data);
		} else if (data != null && !"".equals(data)) {
			datas.add(data);
		}
	}

	@SuppressWarnings("unchecked")
	private void readXML(byte[] body) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = reader.read(new ByteArrayInputStream(body));
		content = doc;
		Element root = doc.getRootElement();
		flag = "true".equalsIgnoreCase(root.elementTextTrim("flag"));
		code = root.elementTextTrim("code");
		message = root.elementTextTrim("message");
		reason = root.elementTextTrim("reason");
		Element data = root.element("data");
		if (data != null) {
			datas.addAll(data.elements());
		}
	}

	private static byte[] read(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8 * 1024];
			int count;
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
		} catch (IOException e) {
			throw new BaseRuntimeException(e.getMessage() + "", e);
		}
		return out.toByteArray();
	}

	public boolean isSuccess() {
		return flag;
	}

	public boolean isSessionTimeOut() {
		return !flag && SESSION_TIMEOUT.equals(code);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * The data entries: dom4j Elements for an XML reply, JSON values for a JSON reply.
	 */
	public List<Object> getDatas() {
		return datas;
	}

	/**
	 * The whole reply: a dom4j Document, or a fastjson JSONObject.
	 */
	public Object getContent() {
		return content;
	}

	public String getBSessionID() {
		return bSessionID;
	}
}
