/*
 * Root contract for converters: a single convertor call that takes a Context, plus the spreadsheet
 * namespace URN bound to the ss prefix.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.Context;

import java.io.Serializable;

import org.dom4j.Namespace;

/**
 * Title:转换器的根接口
 */
public interface Convertor extends Serializable {
	String URL_SS = "urn:schemas-microsoft-com:office:spreadsheet";
	 Namespace NS_SS = new Namespace("ss", URL_SS);

	/**
	 * @param context
	 *            上下文环境
	 * @throws Exception
	 */
	void convertor(Context context) throws Exception;
}
