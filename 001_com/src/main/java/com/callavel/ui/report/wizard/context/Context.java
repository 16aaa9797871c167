package com.callavel.ui.report.wizard.context;

import java.io.Serializable;

/**
 * Title: 页面信息容器的标记接口，其他的上下文容器都依赖本接口作为多态的基础
 */
public interface Context extends Serializable {
}
