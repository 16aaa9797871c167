/*
 * Writes a string to a file in the given character encoding, turning an IOException into a
 * RuntimeException that keeps the cause and its message.
 */
package com.callavel.ui.system.component.window;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 文件读写的辅助方法
 */
public class FileHelper {

	/**
	 * 按指定编码把内容写入文件（覆盖原有内容，缺少的上级目录一并创建）
	 */
	public static void writeFile(String path, String content, String encoding) {
		try {
			FileUtils.writeStringToFile(new File(path), content, encoding);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
