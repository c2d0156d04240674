/*
 * Maps an AdTagURI element: its text is the URI, and its templateType attribute is required, so
 * reading fails without it.
 */
package com.amazon.avod.ads.parser.vmap;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class VmapAdTagURI {

	@Text()
	private URI mUri;

	@Attribute(name = "templateType")
	private String mTemplateType;

	public String getTemplateType() {
		return mTemplateType;
	}

	public URI getUri() {
		return mUri;
	}
}
