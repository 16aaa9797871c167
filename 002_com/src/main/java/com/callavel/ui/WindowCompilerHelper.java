/*
 * Pools generated XML outputs in a caller-supplied extras map and writes them beside the window
 * file. A DefOutput holds a main document and a file name, and can queue elements that are
 * appended to the document root only when getDocument is called. Outputs are built with createXML,
 * registered by key with putDefOutput, then written together by serializerOuputPool.
 */
package com.callavel.ui;

import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.PageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class WindowCompilerHelper {
	
	//Map中存放Document对象所在的位置
	public static String OUTPUT_POOL = "output-pool";
	public static String OUTPUT_SCHEME_KEY = "output-scheme";
	public static String OUTPUT_TYPE_XML = "xml";
	
	public class DefOutput{
		public String type;	//类型,xml,js等
		public Document doc;//主文件
		public String fileName;	//输出文件名
		public ArrayList<Element> list; //将文件合并
		
		public void putElement(Element ele){
			if (list == null){
				list = new ArrayList<Element>();
			}
			list.add(ele);
		}
		
		public Document getDocument(){
			if (list == null){
				return doc;
			}
			for (Element ele : list){
				doc.getRootElement().add(ele);
			}
			// Clearing the queue stops a second getDocument call from adding the same elements to
			// the root again.
			list.clear();
			return doc;
		}
	}
	
	public static DefOutput createXML(String type, String fileName, Document doc){
		WindowCompilerHelper ch = new WindowCompilerHelper();
		DefOutput out = ch.new DefOutput();
		out.type = type;
		out.doc = doc;
		out.fileName = fileName;
		return out;
	}
	
	public static DefOutput createXML(String fileName, Document doc){
		return createXML(OUTPUT_TYPE_XML, fileName, doc);
	}

	
	public static DefOutput getDefOutput(Map extras,String key){
		Map<String, DefOutput> pool = getOutputPool(extras);
		DefOutput out = pool.get(key);
		return out;
	}
	
	public static void putDefOutput(Map extras,String key, DefOutput out){
		Map<String, DefOutput> pool = getOutputPool(extras);
		pool.put(key, out);
	}
	
	/**
	 * Creates the pool on first use, so extras must be mutable; an existing entry must be a
	 * HashMap or the cast fails.
	 */
	public static Map<String, DefOutput> getOutputPool(Map extras){
		Map<String, DefOutput> pool = null;
		if (!extras.containsKey(OUTPUT_POOL)){
			pool = new HashMap<String, DefOutput>();
			extras.put(OUTPUT_POOL, pool);
		}else{
			pool = (HashMap<String, DefOutput>)extras.get(OUTPUT_POOL);
		}
		return pool;
	}
	
	public static void serializerOuputPool(Map extras) throws UIException{
		Map<String, DefOutput> pool = getOutputPool(extras);
		if (!pool.isEmpty()){
			String windowFileURL = (String)extras.get("system.windowFileURL");
			String windowPath = ResourceManagerWrapper.instance().getRealPath(windowFileURL);
			// The folder is cut before the last slash and the slash itself is dropped, so fileName
			// is appended directly: a real path /a/b/win.w with fileName /out.xml gives
			// /a/b/out.xml.
			String path = windowPath.substring(0,windowPath.lastIndexOf("/"));
			
			//生成文件
			for (DefOutput out : (Collection<DefOutput>) pool.values()){
				String fullPath = path + out.fileName;
				PageUtils.writeFile(out.getDocument(), fullPath, true);
			}
		}
	}
}
