package com.callavel.classloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * The classes of one model folder: compiled classes under dclasses, and sources under dsrc that are
 * compiled into dclasses when they are newer than their class. Classes the folder lacks come from
 * the server's own class loader.
 */
public class Model {
	private File folder;
	private URLClassLoader loader;

	public Model(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	public synchronized Class getModelClass(String name) throws ClassNotFoundException, IOException {
		String file = name.replace('.', '/');
		File source = new File(folder, "dsrc/" + file + ".java");
		File classes = new File(folder, "dclasses");
		File compiled = new File(classes, file + ".class");
		if (source.isFile() && (!compiled.isFile() || compiled.lastModified() < source.lastModified())) {
			compile(source, classes);
			loader = null;
		}
		if (loader == null) {
			loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, Model.class.getClassLoader());
		}
		return loader.loadClass(name);
	}

	private static void compile(File source, File classes) throws IOException {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null)
			throw new IOException("No Java compiler to compile " + source);
		classes.mkdirs();
		List<String> args = new ArrayList<String>();
		args.add("-encoding");
		args.add("UTF-8");
		args.add("-classpath");
		args.add(System.getProperty("java.class.path"));
		args.add("-d");
		args.add(classes.getPath());
		args.add(source.getPath());
		if (compiler.run(null, null, null, args.toArray(new String[args.size()])) != 0)
			throw new IOException("Compiling " + source + " failed");
	}
}
