/*
 * Maps CustomAdData: the element text is kept as one raw string, and templateType is a required
 * attribute.
 */
package com.amazon.avod.ads.parser.vmap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class VmapCustomAdData {

	@Text()
	private String mAdData;

	@Attribute(name = "templateType")
	private String mTemplateType;

	public String getTemplateType() {
		return mTemplateType;
	}

	public String getAdData() {
		return mAdData;
	}
}
