/*
 * Runs the system process's getProcessAction for one user context and keeps the result as
 * ProcessPermission objects. After execute, isSuccess says which of getPermissions or getError
 * holds the outcome.
 */
package com.callavel.ui.system.service.permission;

import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.model.impl.ModelGlobalLock;
import com.callavel.ui.util.Escape;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 查询权限签名
 */
public class QueryProcessPermission {

	// 请求操作成功
	private boolean flag = false;
	// XOA权限对象
	private Set<ProcessPermission> permissions = new HashSet<ProcessPermission>();
	/**
	 * Set only when the action fails. It stays null after a success.
	 */
	private Document error = null;

	public void execute(String executor, String executeContext, String bSessionID, String language) {
		ActionResult ar = doQuery(executor, executeContext, bSessionID, language);
		if (ar.isSuccess()) {
			this.flag = true;
			loadProcessPermissions((Element) ar.getDatas().get(0));
		} else {
			// On failure flag stays false, so callers must check isSuccess before reading
			// permissions.
			this.error = (Document) ar.getContent();
		}
	}

	public boolean isSuccess() {
		return this.flag;
	}

	public Set<ProcessPermission> getPermissions() {
		return permissions;
	}

	public Document getError() {
		return this.error;
	}

	/**
	 * 装载wes中function列表
	 */
	@SuppressWarnings("unchecked")
	private void loadProcessPermissions(Element root) {
		if (root != null) {
			String ver = "";
			// If the decrypted lock does not match, the whole JVM exits with status 3, not just
			// the current request.
			if (!ver.equals(Escape.decrypt(ModelGlobalLock.getLock(ver), ver))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(3);
			}
			// Every item element at any depth yields one permission from its process, activity,
			// url and psm-count attributes. Absent attributes are passed on as null.
			List<Element> list = root.selectNodes(".//item");
			for (Element e : list) {
				String process = e.attributeValue("process");
				String activity = e.attributeValue("activity");
				String url = e.attributeValue("url");
				String pCount = e.attributeValue("psm-count");
				ProcessPermission proPermission = new ProcessPermission(process, activity, url, pCount);
				this.permissions.add(proPermission);
			}
		}
	}

	private ActionResult doQuery(String executor, String executeContext, String bSessionID, String language) {
		Action a = new Action();
		a.setProcess("/SA/OPM/system/systemProcess");
		a.setActivity("mainActivity");
		a.setName("getProcessAction");
		a.setExecutor(executor);
		a.setExecuteContext(executeContext);
		return ActionEngine.invokeAction(a, "application/xml", bSessionID, language, null);
	}

}
