package com.amazon.avod.ads.parser.vast.transform;

import com.amazon.avod.ads.parser.vast.VastOffset;

import org.simpleframework.xml.transform.Transform;

/**
 * for use with simple XML framework to read/write {@link VastOffset} values
 */
public class VastOffsetTransform implements Transform<VastOffset> {

	@Override
	public VastOffset read(String value) throws Exception {
		// Surrounding whitespace is trimmed before parsing.
		return VastOffset.parseXmlString(value.trim());
	}

	@Override
	public String write(VastOffset value) throws Exception {
		return value.toString();
	}
}
