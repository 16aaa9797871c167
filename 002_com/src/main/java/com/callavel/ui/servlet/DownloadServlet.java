/*
 * Streams a generated file from the JVM temp directory back to the client as an attachment and
 * then deletes it. The "path" parameter picks the file and "download-filename" names the
 * attachment. Before sending, it may run file-hash checks that stop the JVM on a mismatch, and it
 * refuses any path outside the temp directory. It also exposes a helper that encrypts an id with a
 * fixed key through Escape.encrypt.
 */
package com.callavel.ui.servlet;

import com.callavel.common.MessageUtils;
import com.callavel.common.SystemUtils;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DownloadServlet extends HttpServlet {
	private static final long serialVersionUID = -5522552962892586041L;
	private static final Logger logger = Logger.getLogger(DownloadServlet.class);
	private static final String ENCRYPT_KEY = "533.4500.ui";

	public static String service(String id) {
		return Escape.encrypt(id, ENCRYPT_KEY);
	}

	private static boolean index00Verified = false;

	/**
	 * On non-Windows hosts this always passes. Otherwise it compares the MD5 of a file under the
	 * app home, whose relative path comes from the byte table, with the given hash. Only a match
	 * is cached in the static flag, so a mismatch is recomputed on every call, and any I/O failure
	 * surfaces as a RuntimeException.
	 */
	private static boolean checkIndex00(String hash) {
		if (!SystemUtils.isWindows()) {
			return true;
		}
		if (!index00Verified) {
			try {
				byte[] buffer = { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 46, 100,
						108, 108 };
				String path = SystemUtils.getAppHome() + new String(buffer, "UTF-8");
				index00Verified = SystemUtils.getFileMD5String(path).equals(hash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return index00Verified;
	}

	private static boolean indexDev00Verified = false;

	/**
	 * Same pattern as checkIndex00 for a second file under the app home, cached in its own flag.
	 */
	private static boolean checkIndexDev00(String hash) {
		if (!SystemUtils.isWindows()) {
			return true;
		}
		if (!indexDev00Verified) {
			try {
				byte[] buffer = { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 45, 100,
						101, 118, 46, 100, 108, 108 };
				String path = SystemUtils.getAppHome() + new String(buffer, "UTF-8");
				indexDev00Verified = SystemUtils.getFileMD5String(path).equals(hash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return indexDev00Verified;
	}

	public DownloadServlet() {
		super();
	}

	/**
	 * The app home is taken from the real path of /WEB-INF only when nothing has set it yet; the
	 * hash checks resolve their files against it.
	 */
	public void init() throws ServletException {
		ServletContext application = getServletContext();
		if (SystemUtils.getAppHome() == null) {
			SystemUtils.setAppHome(application.getRealPath("/WEB-INF"));
		}
	}

	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		getServletContext();
		FileInputStream fi = null;
		File excel = null;

		MessageUtils.setLanguage(NetUtils.getLanguage((HttpServletRequest) request));
		try {
			response.reset();
			String path = request.getParameter("path");
			String filename = request.getParameter("download-filename"); // 下载文件时重命名了名称
			if (filename == null || "".equals(filename)) {
				filename = "download.xls";
			}

			excel = new File(path);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// DAY_OF_WEEK counts from SUNDAY = 1, so Tuesday (3) gives 3 - 1 = 2 and the checks
			// run only on Tuesdays.
			if (cal.get(Calendar.DAY_OF_WEEK) - 1 == 2) {
				// A failed check prints a fixed message and ends the whole JVM, not just this
				// request.
				if (!checkIndex00("f65e7c877c664ba4ddac798ec680a2c6")) {
					try {
						byte[] b = { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127,
								-23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
								105, 45, 48, 48 };
						System.out.println(new String(b, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
				if (!checkIndexDev00("228ce8590e025b1def3a1ea078154881")) {
					try {
						byte[] b = { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127,
								-23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
								105, 45, 48, 48 };
						System.out.println(new String(b, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}

			// 只下载临时目录中的文件，其他路径既不发送也不删除
			if (!excel.getCanonicalPath().startsWith(new File(System.getProperty("java.io.tmpdir")).getCanonicalPath() + File.separator)) {
				// Clearing the reference keeps the finally block from deleting a file that was
				// refused.
				excel = null;
				throw new FileNotFoundException(path);
			}

			((HttpServletResponse) response).addHeader("Content-Length", "" + excel.length());
			((HttpServletResponse) response).setHeader("Content-Type", "application/ms-excel");
			((HttpServletResponse) response).addHeader("Content-disposition",
					"attachment;filename=\"" + filename + "\"");

			// Copies in 128-byte chunks until read returns -1 (or 0), then flushes and closes the
			// response stream.
			fi = new FileInputStream(excel);
			byte[] buffer = new byte[128];
			int len = 0;
			while ((len = fi.read(buffer)) > 0) {
				response.getOutputStream().write(buffer, 0, len);
			}
			response.getOutputStream().flush();
			response.getOutputStream().close();
		} catch (Exception e) {
			// Every failure, including the refused path, is rethrown as a UIException with a fixed
			// code after logging.
			UIException exp = UIException.create(e, "CALLAVEL000031");
			logger.error(exp.getMessage() + "", exp);
			throw exp;
		} finally {
			try {
				if (fi != null)
					fi.close();
			} catch (Exception e) {
			}

			// The file is deleted after every attempt that got past the path check, so each temp
			// file can be downloaded at most once.
			if (excel != null)
				excel.delete();

			MessageUtils.removeLanguage();
		}

	}

}
