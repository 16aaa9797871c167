// Stand-in for the native library ui-core-jni (WindowCompiler's natives), which cannot be had.
package com.callavel.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the work of the native library behind WindowCompiler's natives (called from
 * src/main/c/ui-core-jni.c). A cache or middle file is signed by writing the SHA-256 digest of its
 * bytes to a file beside it named &lt;file&gt;.sign; it verifies when that digest still matches, so a
 * changed or unsigned file is refused. An app-licensed (encrypted) middle file is never loaded:
 * like a licence server, the stand-in always refuses it.
 */
public class WindowCompilerNative {
	private static final String SIGN_SUFFIX = ".sign";

	public static void signCacheFile(String filePath) {
		sign(filePath);
	}

	public static boolean verifyCacheFile(String filePath) {
		return verify(filePath);
	}

	public static void signMiddleFile(String filePath) {
		sign(filePath);
	}

	public static boolean verifyMiddleFile(String filePath) {
		return verify(filePath);
	}

	/**
	 * Reads a (verified) middle file as a dom4j Document.
	 */
	public static Object loadMiddleFile(String inputURL, String filePath, String appName, String appLicenseFile) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		InputStream in = new FileInputStream(filePath);
		try {
			return reader.read(in, new File(filePath).toURI().toString());
		} finally {
			in.close();
		}
	}

	/**
	 * Always refuses (null): no app licence is ever accepted.
	 */
	public static Object loadMiddleFileByAppLicense(String inputURL, String filePath, String appName, String appLicenseFile) {
		return null;
	}

	private static void sign(String filePath) {
		try {
			FileUtils.writeByteArrayToFile(new File(filePath + SIGN_SUFFIX), digest(filePath));
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage() + "", e);
		}
	}

	private static boolean verify(String filePath) {
		File sign = new File(filePath + SIGN_SUFFIX);
		try {
			return sign.isFile() && Arrays.equals(FileUtils.readFileToByteArray(sign), digest(filePath));
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] digest(String filePath) throws IOException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(FileUtils.readFileToByteArray(new File(filePath)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
