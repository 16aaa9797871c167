package com.callavel.message;

import java.util.ListResourceBundle;

/**
 * Messages of the process JSON builder (ProcessJsonException), keyed by the codes that its callers
 * pass.
 */
public class CommonProcessJsonMessages extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "CALLAVEL140000", "出错：{0}" },
			{ "CALLAVEL140001", "读取文件{0}时出错" },
			{ "CALLAVEL140002", "{0}没有配置类型为“业务模型”的关联文件。请保存该文件。" },
			{ "CALLAVEL140003", "获取业务模型所在路径时出错" },
		};
	}
}
