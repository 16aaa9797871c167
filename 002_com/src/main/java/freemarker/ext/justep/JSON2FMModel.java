package freemarker.ext.justep;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON object into plain maps and lists, which FreeMarker's default object wrapper shows
 * to templates as hashes and sequences (${order.rows[0].name}).
 */
public class JSON2FMModel {

	public static Map<String, Object> convertJSONObjectToMap(JSONObject json) {
		if (json == null)
			return null;
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : json.entrySet())
			map.put(e.getKey(), convert(e.getValue()));
		return map;
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject)
			return convertJSONObjectToMap((JSONObject) value);
		if (value instanceof JSONArray) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (JSONArray) value)
				list.add(convert(item));
			return list;
		}
		return value;
	}
}
