package com.callavel.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * The content of an uploaded file, to be sent on as a file part: the stream is read at once, as
 * a part needs its length before it is sent.
 */
public class InputStreamPartSource implements PartSource {
	private final byte[] content;
	private final String fileName;

	public InputStreamPartSource(InputStream in, String fileName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		this.content = out.toByteArray();
		this.fileName = fileName;
	}

	public long getLength() {
		return content.length;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream createInputStream() throws IOException {
		return new ByteArrayInputStream(content);
	}
}
