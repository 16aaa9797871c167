/*
 * Runs the shared template-to-file steps for report convertors. convertor reads the XML template
 * named by the context and hands the parsed document to the subclass's reportConvertor, which
 * edits it in place. It then writes that same document to the target file. Contexts that are not
 * AbsReportContext are ignored without error.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.AbsReportContext;
import com.callavel.ui.report.wizard.context.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Title:报表中转器的父类
 */
public abstract class AbsReportConvertor implements Convertor {

	public void convertor(Context o) throws Exception {
		// 根据模版信息路径读取文档内容
		if (o instanceof AbsReportContext) {
			AbsReportContext context = (AbsReportContext) o;
			// reportConvertor edits this document in place, so writeDocument must run after it to
			// save the changes.
			Document sampleDocument = readDocument(context.getReportTemplateFilePath());

			// 调用报表的转换逻辑
			reportConvertor(sampleDocument, context);

			// 将内容写入文档文件
			writeDocument(sampleDocument, context.getReportTargetFileName());
		}
	}

	/**
	 * 报表特定的配置生成逻辑
	 * 
	 * @param sampleDocument
	 * @param context
	 */
	public abstract void reportConvertor(Document sampleDocument,
			Context context) throws Exception;

	/**
	 * 将被读取的DOM元素写入文件
	 * 
	 * @param fileName
	 */
	private void writeDocument(Document sampleDocument, String fileName)
			throws IOException {
		File outputFile = new File(fileName);
		if (!outputFile.exists()) {
			outputFile.createNewFile();
		}
		// Pretty-print format with indent and newlines both turned off, so the output is written
		// compactly in UTF-8.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setIndent(false);// 设置不要缩进
		format.setNewlines(false);// 设置不要换行
		OutputStreamWriter streamWriter = new OutputStreamWriter(
				new FileOutputStream(fileName), "UTF-8");
		XMLWriter xmlWriter = new XMLWriter(streamWriter, format);
		xmlWriter.write(sampleDocument);
		xmlWriter.close();
		streamWriter = null;
		xmlWriter = null;
		format = null;

	}

	/**
	 * 读取XML文档的DOM方式
	 * 
	 * @param fileName
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 */
	private Document readDocument(String fileName)
			throws FileNotFoundException, UnsupportedEncodingException,
			DocumentException {
		Document result = null;
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		try {
			// External general and parameter entities are turned off. A parser that rejects these
			// features keeps its defaults, and parsing still goes ahead.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持这些特性时保持默认设置
		}
		File file = new File(fileName);
		InputStreamReader in = new InputStreamReader(new FileInputStream(file),
				"UTF-8");
		// The reader is closed in finally even when parsing fails. A close error is swallowed so
		// it cannot replace the parse result or exception.
		try {
			if (file.exists()) {
				result = reader.read(in);
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// 关闭失败时忽略
			}
		}
		return result;
	}

}
