package com.amazon.avod.ads.parser.vast.transform;

import java.net.URI;

import org.simpleframework.xml.transform.Transform;

/**
 * for use with simple XML framework to read/write values for URI data values.
 */
public class URITransform implements Transform<URI> {

	@Override
	public URI read(String value) throws Exception {
		// Whitespace is trimmed first because XML text often surrounds the URI with line breaks.
		// URI.create throws on invalid syntax.
		return URI.create(value.trim());
	}

	@Override
	public String write(URI value) throws Exception {
		return value.toString();
	}
}
