package com.callavel.ui.editors.process;

import com.alibaba.fastjson.JSON;
import com.callavel.filesystem.FileSystemWrapper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Example: prints the process JSON of the model and diagram shipped in process-example/demo/order,
 * copied to a new base folder of the file system, with labels in the language given as the first
 * argument (default zh_CN; it is also made the default locale, which arc labels follow).
 */
public class ProcessJSONExample {
	private static final String[] FILES = { "demo/order/orderProcess.m", "demo/order/orderProcess.diagram" };

	public static void main(String[] args) throws Exception {
		String tag = args.length > 0 ? args[0] : "zh_CN";
		String[] parts = tag.split("_");
		Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
		File base = Files.createTempDirectory("process-example").toFile();
		for (String name : FILES) {
			File target = new File(base, name);
			target.getParentFile().mkdirs();
			try (InputStream in = ProcessJSONExample.class.getResourceAsStream("/process-example/" + name)) {
				Files.copy(in, target.toPath());
			}
		}
		System.setProperty(FileSystemWrapper.BASE_PROPERTY, base.getPath());
		ProcessJSONObject processJSON = ProcessJSONObjectHelper.createProcessJSONObject("/demo/order/orderProcess", "", tag);
		System.out.println(JSON.toJSONString(JSON.parse(processJSON.getJSONString()), true));
	}
}
