/*
 * Singleton, created on first use, that reads XBL documents from disk and resolves bindings given
 * as "document#id". load accepts only URLs ending in .res.xml or .xbl.xml and resolves them
 * through the resource manager. It then parses them with XBLReader, sets the document URL and
 * initializes the document. When oxf.xbl.cache is true, parsed documents are kept in an object
 * cache keyed by canonical file path.
 */
package com.callavel.xbl.runtime;

import com.callavel.ui.UIProperties;
import com.callavel.ui.cache.Cache;
import com.callavel.ui.cache.InternalCacheKey;
import com.callavel.ui.cache.ObjectCache;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.xbl.XBLBinding;
import com.callavel.xbl.dom.DefaultXBLDocument;
import com.callavel.xbl.io.XBLReader;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.dom4j.DocumentException;

public class XBLLoader {

	private static XBLLoader loader;
	private Set<String> allowBindingStyles = new HashSet<String>();

	private static final String XBL_CACHE_NAME = "xbl.cache";
	private static final int XBL_CACHE_SIZE_DEFAULT = 100;
	private Cache cache;
	/**
	 * Read once per loader; the cache object exists only when this is true.
	 */
	private boolean isCache = UIProperties.instance().getBoolean("oxf.xbl.cache", false);
	/**
	 * Validity value used both when adding to the cache and when looking up there.
	 */
	private static final Long VALID = new Long(0);

	private XBLLoader() {
		super();
		if (this.isCache)
			this.cache = ObjectCache.instance(XBL_CACHE_NAME, XBL_CACHE_SIZE_DEFAULT);
		allowBindingStyles.add(".res.xml");
		allowBindingStyles.add(".xbl.xml");
	}

	/**
	 * Synchronized so that concurrent first calls still create only one loader.
	 */
	public static synchronized XBLLoader getInstance() {
		if (loader == null) {
			loader = new XBLLoader();
		}
		return loader;
	}

	public DefaultXBLDocument load(String url) throws XBLException {
		// Returns null for a null URL, a disallowed suffix, an unresolvable path or a missing
		// file. Path canonicalization failures and parse errors become XBLExceptions, the latter
		// as CALLAVEL000056 with the real path.
		if (url == null || matchBindingDocument(url) == false)
			return null;
		String realPath = ResourceManagerWrapper.instance().getRealPath(url);
		if (realPath != null && new File(realPath).exists()) {
			InternalCacheKey key = null;
			try {
				key = new InternalCacheKey("xbl", new File(realPath).getCanonicalPath());
			} catch (IOException e) {
				throw new XBLException(e.getMessage(), e);
			}
			if (this.isCache) {
				Object doc = this.cache.findValid(key, VALID);
				if (doc != null)
					return (DefaultXBLDocument) doc;
			}
			XBLReader reader = new XBLReader();
			try {
				DefaultXBLDocument doc = reader.read(new File(realPath));
				// The URL is stored as given, not the real path, so later lookups relative to this
				// document start from it.
				doc.setDocumentURL(url);
				doc.initialize();
				if (this.isCache)
					this.cache.add(key, doc, VALID);
				return doc;
			} catch (DocumentException e) {
				throw XBLException.create(e, "CALLAVEL000056", realPath);
			}
		} else {
			return null;
		}
	}

	/**
	 * id must contain '#'. The part before the last '#' is the document and the rest is the
	 * binding id, e.g. a/b.xbl.xml#grid. Never returns null; an unknown document or binding throws
	 * CALLAVEL000043.
	 */
	public XBLBinding getBinding(String id) throws XBLException {
		XBLBinding be = null;
		if (id != null) {
			String aid = id.substring(0, id.lastIndexOf("#"));
			String bid = id.substring(id.lastIndexOf("#") + 1);
			DefaultXBLDocument doc = (DefaultXBLDocument) this.load(aid);
			if (doc != null) {
				be = doc.getInlineBindingById(bid);
			}
		}

		if (be != null)
			return be;

		throw XBLException.create("CALLAVEL000043", id);
	}

	private boolean matchBindingDocument(String url) {
		// Matches when the trimmed URL ends with an allowed suffix, or when no suffixes are
		// configured.
		if (url == null)
			return true;
		if (allowBindingStyles.size() == 0)
			return true;
		for (String fix : allowBindingStyles) {
			if (url.trim().endsWith(fix))
				return true;
		}
		return false;
	}
}
