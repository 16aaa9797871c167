/*
 * Sets up Log4j from a properties file, or uses Log4j's basic console setup when no such file
 * exists.
 */
package com.callavel.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * 初始化 Log4j. 日志配置文件中可用 ${callavel.home} 指服务器的主目录.
 */
public class LogFactory {
	public static final String HOME_PROPERTY = "callavel.home";

	public static void initLogger(String home, String configFile) {
		if (home != null) {
			// Set before configuring so that ${callavel.home} in the file is replaced with this
			// value when Log4j reads the properties.
			System.setProperty(HOME_PROPERTY, home);
		}
		File file = configFile == null ? null : new File(configFile);
		if (file == null || !file.isFile()) {
			// 没有配置文件时输出到控制台
			BasicConfigurator.configure();
			return;
		}
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(in);
		} catch (IOException e) {
			// A file that exists but can't be read is fatal; a failure while closing it is
			// ignored.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		PropertyConfigurator.configure(props);
	}
}
