package com.callavel.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callavel.common.SystemUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WindowCompiler's natives through the native-library stand-in, loaded by the name the program
 * gives its development build, from the build folder.
 */
public class NativeLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.load(SystemUtils.normalizeLib(System.getProperty("ui.core.jni.dir"), SystemUtils.normalizeDevLib("ui-core-jni", true)));
	}

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void signedCacheFileVerifies() throws Exception {
		File f = write("a.w.cache", "<html><body/></html>");
		WindowCompiler.signCacheFile(f.getPath());
		assertTrue(WindowCompiler.verifyCacheFile(f.getPath()));
	}

	@Test
	public void changedOrUnsignedCacheFileIsRefused() throws Exception {
		File f = write("b.w.cache", "<html><body/></html>");
		assertFalse(WindowCompiler.verifyCacheFile(f.getPath()));
		WindowCompiler.signCacheFile(f.getPath());
		Files.write(f.toPath(), "<html><body>changed</body></html>".getBytes(StandardCharsets.UTF_8));
		assertFalse(WindowCompiler.verifyCacheFile(f.getPath()));
	}

	@Test
	public void appLicensedMiddleFileIsNeverLoaded() throws Exception {
		File f = write("c.w.middle", "<html/>");
		WindowCompiler.signMiddleFile(f.getPath());
		assertTrue(WindowCompiler.verifyMiddleFile(f.getPath()));
		assertNull(WindowCompiler.loadMiddleFileByAppLicense("/UI/c.w", f.getPath(), "c", f.getPath()));
	}
}
