/*
 * Reads resources from a zip archive whose file comes from the properties. The archive is opened
 * and closed within each read, so nothing stays open between reads.
 */
package com.callavel.ui.resources;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 从一个归档文件(oxf.resources.secure.archive, zip)读资源: 资源 "/a.xml" 为归档中的 "a.xml".
 * 归档中的资源没有本地路径.
 */
public class SecureResourceManagerImpl extends ResourceManagerBase {
	private String archive;

	public SecureResourceManagerImpl(Map props) {
		this.archive = (String) props.get(SecureResourceManagerFactory.ARCHIVE_FILE);
	}

	public InputStream getContentAsStream(String key) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(archive);
			// Zip entry names carry no leading slash.
			ZipEntry entry = zip.getEntry(key.startsWith("/") ? key.substring(1) : key);
			if (entry == null)
				throw new ResourceNotFoundException(key);
			InputStream in = zip.getInputStream(entry);
			// The entry is copied into memory because its stream stops working once the zip is
			// closed in the finally block.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			// An archive that is missing or unreadable is reported as a missing resource.
			throw new ResourceNotFoundException(key);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String getRealPath(String key) {
		return null;
	}
}
