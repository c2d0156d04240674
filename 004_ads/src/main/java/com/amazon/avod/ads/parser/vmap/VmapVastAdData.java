/*
 * Holds the required VAST child of a VMAP ad source, parsed as a full VastDocument.
 */
package com.amazon.avod.ads.parser.vmap;

import com.amazon.avod.ads.parser.vast.VastDocument;

import org.simpleframework.xml.Element;

public class VmapVastAdData {

	@Element(name = "VAST")
	private VastDocument mVastDocument;

	public VastDocument getVastDocument() {
		return mVastDocument;
	}
}
