package com.callavel.filesystem;

/**
 * The shared FileSystem; its base folder is the setting callavel.filesystem.base (a system
 * property); when unset, the server's home (CALLAVEL_HOME, set by CallavelConfig.init), else the
 * working folder.
 */
public class FileSystemWrapper extends FileSystem {
	public static final String BASE_PROPERTY = "callavel.filesystem.base";
	public static final String HOME_PROPERTY = "CALLAVEL_HOME";
	private static FileSystem instance;

	private FileSystemWrapper(String base) {
		super(base);
	}

	/**
	 * The file system of the current base setting; made anew when the setting changes.
	 */
	public static synchronized FileSystem instance() {
		String base = new FileSystem(System.getProperty(BASE_PROPERTY, System.getProperty(HOME_PROPERTY, new java.io.File("").getAbsolutePath()))).getBase();
		if (instance == null || !instance.getBase().equals(base)) {
			instance = new FileSystemWrapper(base);
		}
		return instance;
	}

	/**
	 * The parent of a "/"-separated path: "/a/b/c.w" gives "/a/b", "c.w" gives "".
	 */
	public static String getParentFile(String path) {
		String p = path.replace('\\', '/');
		int i = p.lastIndexOf('/');
		return i < 0 ? "" : p.substring(0, i);
	}
}
