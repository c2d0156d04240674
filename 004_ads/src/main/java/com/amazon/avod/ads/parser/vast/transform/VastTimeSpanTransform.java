package com.amazon.avod.ads.parser.vast.transform;

import com.amazon.avod.ads.parser.vast.VastTimeSpan;

import org.simpleframework.xml.transform.Transform;

/**
 * for use with simple XML framework, for reading/writing {@link VastTimeSpan} values.
 */
public class VastTimeSpanTransform implements Transform<VastTimeSpan> {

	@Override
	public VastTimeSpan read(String value) throws Exception {
		// The value is trimmed first; text not in hh:mm:ss form gives a zero span, not an
		// exception.
		return VastTimeSpan.parseXmlTime(value.trim());
	}

	@Override
	public String write(VastTimeSpan value) throws Exception {
		return value.toString();
	}
}
