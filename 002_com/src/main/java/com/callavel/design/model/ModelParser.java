package com.callavel.design.model;

import com.callavel.design.model.element.*;
import com.callavel.design.model.element.Process;
import com.callavel.exception.BaseRuntimeException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads design model files (XML, "*.m") into model elements. An element becomes the element class
 * of its name written in lower case with hyphens ("business-activity" gives BusinessActivity,
 * "has-action" HasAction); elements of other names are kept as plain BaseMElement. Attributes are
 * read by the same spelling of the getter ("task-assign-mode", "dialog-enabled"); label, kind,
 * occasion, private and data-source values are element text. Namespaces are ignored.
 */
public class ModelParser {
	private static final Class<?>[] ELEMENT_CLASSES = { Process.class, BusinessActivity.class, AutoActivity.class,
			ConditionActivity.class, IfElseActivity.class, StaticActivity.class, AndActivity.class, XorActivity.class,
			Place.class, Arc.class, Label.class, HasAction.class, AutoAction.class, Listener.class, Input.class,
			Output.class, TrueOutput.class, FalseOutput.class, StartRule.class, NoticeRule.class, AdvanceRule.class,
			BackRule.class, ExecuteRule.class, TransferRule.class, ForkRule.class, JoinRule.class, To.class,
			Optional.class, TaskRelationValue.class, TaskRelation.class, ExecutorRange.class, Kind.class,
			Occasion.class, Procedure.class, Action.class, Private.class, Concept.class, HasRelation.class,
			Relation.class, DataSource.class, Use.class };
	private static final Map<String, Class<?>> elementClasses = new HashMap<String, Class<?>>();
	static {
		for (Class<?> c : ELEMENT_CLASSES) {
			elementClasses.put(c.getSimpleName().replaceAll("(?<!^)([A-Z])", "-$1").toLowerCase(), c);
		}
	}

	/**
	 * While on, a file parsed on its own is parsed once and its model reused until the file changes
	 * or the cache is cleared.
	 */
	private static boolean cacheFlag = false;
	private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();

	public static void setCacheFlag(boolean flag) {
		cacheFlag = flag;
	}

	public static void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/**
	 * Parses one model file, linked on its own; the file name is set with "/" separators.
	 */
	public static MDocument parseFile(String realPath) {
		return readFile(realPath, true);
	}

	private static Model readFile(String realPath, boolean link) {
		File file = new File(realPath);
		String key = file.getAbsolutePath() + "|" + link;
		if (cacheFlag && link) {
			synchronized (cache) {
				Object[] entry = cache.get(key);
				if (entry != null && ((Long) entry[0]).longValue() == file.lastModified()) {
					return (Model) entry[1];
				}
			}
		}
		Model model;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			model = (Model) parseDom4jDocument(saxReader.read(file), link);
		} catch (Exception e) {
			throw new BaseRuntimeException("Cannot read the model file " + realPath, e);
		}
		model.setFileName(realPath.replace('\\', '/'));
		if (cacheFlag && link) {
			synchronized (cache) {
				cache.put(key, new Object[] { Long.valueOf(file.lastModified()), model });
			}
		}
		return model;
	}

	/**
	 * The root element becomes a Model holding the elements below it. With link, the relations
	 * that concepts have and the actions are joined to the model's own elements (see Model.link);
	 * a file read as a part of a module is linked with the whole module instead.
	 */
	public static MDocument parseDom4jDocument(Document document, boolean link) {
		Model model = new Model();
		fill(model, document.getRootElement());
		if (link) {
			model.link();
		}
		return model;
	}

	private static void fill(BaseMElement target, Element source) {
		target.setElementName(source.getName());
		for (Iterator<?> i = source.attributeIterator(); i.hasNext();) {
			Attribute attribute = (Attribute) i.next();
			target.setAttribute(attribute.getName(), attribute.getValue());
		}
		target.setText(source.getText().trim());
		for (Iterator<?> i = source.elementIterator(); i.hasNext();) {
			Element child = (Element) i.next();
			BaseMElement element = newElement(child.getName());
			fill(element, child);
			target.addChild(element);
		}
	}

	private static BaseMElement newElement(String name) {
		Class<?> c = elementClasses.get(name);
		if (c == null) {
			return new BaseMElement();
		}
		try {
			return (BaseMElement) c.newInstance();
		} catch (Exception e) {
			throw new BaseRuntimeException("Cannot make the model element " + name, e);
		}
	}

	/**
	 * The model of the module modulePath (e.g. "/SA/OPM/data") under bizPath with the modules it
	 * uses: parseModel(bizPath, modulePath, new HashMap(), true, true, true, null, false).
	 */
	public static Model parseModel(String bizPath, String modulePath) {
		return parseModel(bizPath, modulePath, new HashMap<String, Model>(), true, true, true, null, false);
	}

	/**
	 * Reads the model files of the folder bizPath + modulePath into one Model named modulePath.
	 *
	 * @param loaded      modules already read in this call by module path: they are taken from here
	 *                    and each module read is put here
	 * @param withUses    also read the modules named by the files' use elements (module attribute),
	 *                    and theirs
	 * @param withParents also read the folders above the module up to bizPath (e.g. "/SA/OPM" and
	 *                    "/SA" for "/SA/OPM/data"), whose files are shared by the modules below them
	 * @param link        join the relations and actions of the whole model when done
	 * @param filter      the files to read; null reads the files ending in ".m"
	 * @param isExtension the module lies in the extension space, the folder "ext" beside bizPath
	 *                    that mirrors the model root ("<root>/ext/BIZ" for "<root>/BIZ"): its files
	 *                    there are read before those of bizPath, so that its elements come first and
	 *                    are found first
	 * @return the model; it is empty when the folder has no model files
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Model parseModel(String bizPath, String modulePath, Map loaded, boolean withUses, boolean withParents,
			boolean link, FilenameFilter filter, boolean isExtension) {
		String module = normalizeModulePath(modulePath);
		Model model = (Model) loaded.get(module);
		if (model != null) {
			return model;
		}
		model = new Model();
		model.setModelName(module);
		model.setFileName((bizPath + module).replace('\\', '/'));
		loaded.put(module, model);
		List<String> folders = new ArrayList<String>();
		if (isExtension) {
			File biz = new File(bizPath);
			folders.add(new File(biz.getParentFile(), "ext/" + biz.getName()).getPath() + module);
		}
		folders.add(bizPath + module);
		for (String folder : folders) {
			for (File file : listModelFiles(new File(folder), filter)) {
				Model fileModel = readFile(file.getPath(), false);
				fileModel.setModelName(module);
				model.include(fileModel);
			}
		}
		List<String> others = new ArrayList<String>();
		if (withParents) {
			for (int i = module.lastIndexOf('/'); i > 0; i = module.lastIndexOf('/', i - 1)) {
				others.add(module.substring(0, i));
			}
		}
		if (withUses) {
			for (Use use : model.getUseList()) {
				if (use.getModule() != null && use.getModule().trim().length() > 0) {
					others.add(use.getModule());
				}
			}
		}
		for (String other : others) {
			Model otherModel = parseModel(bizPath, other, loaded, withUses, withParents, false, filter, isExtension);
			if (otherModel != model) {
				model.include(otherModel);
			}
		}
		if (link) {
			model.link();
		}
		return model;
	}

	private static String normalizeModulePath(String modulePath) {
		String module = (modulePath == null) ? "" : modulePath.replace('\\', '/').trim();
		if (!module.startsWith("/")) {
			module = "/" + module;
		}
		while (module.length() > 1 && module.endsWith("/")) {
			module = module.substring(0, module.length() - 1);
		}
		return module.equals("/") ? "" : module;
	}

	private static List<File> listModelFiles(File folder, FilenameFilter filter) {
		File[] files = (filter == null) ? folder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".m");
			}
		}) : folder.listFiles(filter);
		List<File> list = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile()) {
					list.add(file);
				}
			}
		}
		return list;
	}
}
