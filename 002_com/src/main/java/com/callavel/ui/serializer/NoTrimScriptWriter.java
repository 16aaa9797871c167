package com.callavel.ui.serializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * An XMLWriter whose format trims text, except inside script and style elements: their text is
 * written as it stands, so line breaks and spaces that the code needs stay.
 */
public class NoTrimScriptWriter extends XMLWriter {
	private final boolean trim;

	public NoTrimScriptWriter(OutputStream out, OutputFormat format) throws UnsupportedEncodingException {
		super(out, format);
		this.trim = format.isTrimText();
	}

	@Override
	protected void writeElement(Element element) throws IOException {
		String name = element.getName();
		boolean keep = trim && ("script".equalsIgnoreCase(name) || "style".equalsIgnoreCase(name));
		if (keep)
			getOutputFormat().setTrimText(false);
		try {
			super.writeElement(element);
		} finally {
			if (keep)
				getOutputFormat().setTrimText(true);
		}
	}
}
