/*
 * Locates and loads the two files behind a process editor, a JSON diagram file and an XML business
 * model file, and wraps them in a ProcessJSONObject. The diagram path is built from a base path
 * and an optional name. The model path is read from the diagram's "processFile" entry, relative to
 * the diagram's folder, so every model lookup first reads and parses the diagram. Both paths are
 * turned into real paths through FileSystemWrapper, and failures surface as ProcessJsonException
 * with message keys.
 */
package com.callavel.ui.editors.process;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.callavel.design.model.MDocument;
import com.callavel.design.model.ModelParser;
import com.callavel.filesystem.FileSystemWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class ProcessJSONObjectHelper {

	public ProcessJSONObjectHelper() {
	}
	/**
	 * The diagram file is read twice: once to find the model path and once for the diagram content
	 * passed to the constructor.
	 */
	public static ProcessJSONObject createProcessJSONObject(String filePath,String fileName,String tag){
		return new ProcessJSONObject(getProcessModelDocument(filePath, fileName), getProcessDiagram(filePath, fileName),tag);
	}
	/**
	 * Checks that the diagram file exists, not the model file; a null or empty name returns true
	 * without touching the disk.
	 */
	public static boolean hasModelFile(String path,String fileName){
		if (fileName==null||fileName.equals("")) {
			return true;
		} else {
			String diagramFile = getProcessDiagramFile(path, fileName);
			File file = new File(diagramFile);
			return file.exists();
		}
	}
	/**
	 * The model comes from the given XML text, but its file name is still found by reading the
	 * diagram at filePath plus ".diagram" on disk. Any failure, including a ProcessJsonException
	 * from that lookup, is rewrapped as CALLAVEL140000.
	 */
	public static ProcessJSONObject createProcessJSONObjectByContent(String filePath,String content,String diagram,String tag){
		try {
			// External general and parameter entities and external DTD loading are turned off
			// before the caller's XML is parsed.
			SAXReader saxReader = new SAXReader();
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(new ByteArrayInputStream(content.getBytes("UTF-8")));
			String modelFileName = getProcessModelFile(filePath, null);
			MDocument mDocument = ModelParser.parseDom4jDocument(document,true);
			mDocument.setFileName(modelFileName);
			return new ProcessJSONObject(mDocument, diagram,tag);
		} catch (Exception e) {
			//出错：{0}
			throw ProcessJsonException.create(e,"CALLAVEL140000");
		}
	}
	public static String getProcessDiagram(String filePath,String fileName) {
		String diagramFile = getProcessDiagramFile(filePath, fileName);
		return readFileContent(diagramFile);
	}
	// Reads the file as UTF-8; lines are joined without line separators.
	private static String readFileContent(String diagramFile) {
		String result = "";
		try {
			InputStream inputStream = new FileInputStream(diagramFile);
			try {
				BufferedReader reader = new BufferedReader (new InputStreamReader(inputStream,"utf-8")) ;
				StringBuffer buffer = new StringBuffer();
				String buffer_string;
				while((buffer_string = reader.readLine())!= null){
					buffer.append(buffer_string);
				}
				return buffer.toString();
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			//读取文件{0}时出错
			throw ProcessJsonException.create(e,"CALLAVEL140001",diagramFile);
		}
	}
	public static String getProcessModel(String path,String fileName) {
		String modelFile = getProcessModelFile(path, fileName);
		return readFileContent(modelFile);
	}
	private static MDocument getProcessModelDocument(String filePath,
			String fileName) {
		String modelFile = getProcessModelFile(filePath, fileName);
		return ModelParser.parseFile(modelFile);
	}

	public static String getProcessModelFile(String filePath,
			String fileName) {
		String diagram = getProcessDiagram(filePath, fileName);
		try {
			JSONObject json = JSONObject.parseObject(diagram);
			String diagramPath = resolveDiagramPath(filePath, fileName);
			String processFilePath = json.getString("processFile");
			// A blank or whitespace-only "processFile" fails with CALLAVEL140002. That exception
			// passes the catch below unchanged.
			if(processFilePath == null || "".equals(processFilePath.trim())){
				//{0}没有配置类型为“业务模型”的关联文件。请保存该文件。
				throw ProcessJsonException.create("CALLAVEL140002",diagramPath);
			}
			String parentPath = FileSystemWrapper.getParentFile(diagramPath);
			// The processFile value is taken as relative to the diagram's parent folder and joined
			// to it with a forward slash before being resolved to a real path.
			String fullPath = parentPath + "/" + processFilePath;
			String realPath = FileSystemWrapper.instance()
					.getRealPath(fullPath);
			return realPath;
		} catch (JSONException e) {
			//获取业务模型所在路径时出错
			throw ProcessJsonException.create(e,"CALLAVEL140003");
		}
	}
	public static String getProcessDiagramFile(String filePath,
			String fileName) {
		String realPath = FileSystemWrapper.instance()
				.getRealPath(resolveDiagramPath(filePath, fileName));
		return realPath;
	}
	/**
	 * Example: path "a/b/proc" with a null name gives "a/b/proc.diagram". With the name "x" it
	 * gives "a/b/x.diagram". A path without "/" gives just "x.diagram", because lastIndexOf
	 * returns -1 and the substring is empty.
	 */
	private static String resolveDiagramPath(String path, String fileName) {
		String diagramPath;
		if (fileName == null || fileName.equals("")) {
			diagramPath = path +".diagram";
		} else {
			diagramPath = path.substring(0, path.lastIndexOf("/") + 1)
					+ fileName + ".diagram";
		}
		return diagramPath;
	}
}
