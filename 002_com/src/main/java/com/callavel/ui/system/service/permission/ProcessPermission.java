/*
 * Holds four strings that are set only in the constructor; process, activity and count are read
 * back through getters, and the count stays a string, not a number.
 */
package com.callavel.ui.system.service.permission;

/**
 * 流程权限：一个function项的process、activity、url和待办数（psm-count）
 */
public class ProcessPermission {
	private String process;
	private String activity;
	private String url;
	private String count;

	public ProcessPermission(String process, String activity, String url, String count) {
		this.process = process;
		this.activity = activity;
		this.url = url;
		this.count = count;
	}

	public String getProcess() {
		return process;
	}

	public String getActivity() {
		return activity;
	}

	public String getCount() {
		return count;
	}
}
