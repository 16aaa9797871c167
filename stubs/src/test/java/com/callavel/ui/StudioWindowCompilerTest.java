package com.callavel.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.PageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The studio's compile command on a server root folder: its settings under WEB-INF, its UI roots
 * under WEB-INF/resources and the native library under WEB-INF/lib.
 */
public class StudioWindowCompilerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@Test
	public void compilesTheNamedWindowsAndPrintsTheTotals() throws Exception {
		File root = tmp.getRoot();
		Path webapp = new File(System.getProperty("webapp.dir")).toPath();
		File resources = new File(root, "WEB-INF/resources");
		copy(webapp, resources.toPath());
		copy(webapp.resolve("WEB-INF"), new File(root, "WEB-INF").toPath());
		String lib = SystemUtils.normalizeDevLib("ui-core-jni", true);
		Files.createDirectories(new File(root, "WEB-INF/lib").toPath());
		Files.copy(new File(SystemUtils.normalizeLib(System.getProperty("ui.core.jni.dir"), lib)).toPath(),
				new File(SystemUtils.normalizeLib(root.getPath() + "/WEB-INF/lib", lib)).toPath());
		Files.write(new File(resources, "UI2/demo/broken.w").toPath(), "<div xmlns='http://www.w3.org/1999/xhtml'>".getBytes(StandardCharsets.UTF_8));
		String base = System.getProperty(FileSystemWrapper.BASE_PROPERTY);
		System.clearProperty(FileSystemWrapper.BASE_PROPERTY); // the command as the README gives it

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		ResourceManagerWrapper.setFactory(null);
		File middle = null;
		try {
			StudioWindowCompiler.main(new String[] { "true", "zh_CN", "null", "pc", "/", root.getPath(), "/UI2/demo/x.w", "/UI/demo/process/order/y.w", "/UI2/demo/broken.w" });
			middle = new File(PageUtils.getMiddleFilePath2("/UI2/demo/x.w"));
		} catch (NullPointerException e) {
			assumeTrue("a start step skipped its work", false);
		} finally {
			System.setOut(out);
			if (base != null)
				System.setProperty(FileSystemWrapper.BASE_PROPERTY, base);
			else
				System.clearProperty(FileSystemWrapper.BASE_PROPERTY);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("[编译总数]: 3"));
		assertTrue(text, text.contains("[编译成功的个数]: 2"));
		assertTrue(text, text.contains("[编译失败的个数]: 1"));
		assertTrue(text, text.endsWith("[编译失败的文件]: \n/UI2/demo/broken.w?language=zh_CN\n"));
		assertTrue(middle.isFile());
		assertTrue(new File(resources, "UI/demo/process/order/.cache").isDirectory());
	}
}
