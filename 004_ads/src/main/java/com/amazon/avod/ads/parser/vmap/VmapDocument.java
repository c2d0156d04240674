/*
 * Root mapping for a VMAP document: the VMAP element in the vmap namespace, with AdBreak elements
 * directly inside it. With no breaks, getAdBreaks returns null.
 */
package com.amazon.avod.ads.parser.vmap;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "VMAP")
@Namespace(reference = "http://www.iab.net/videosuite/vmap", prefix = "vmap")
public class VmapDocument {

	@ElementList(entry = "AdBreak", inline = true, required = false)
	@Namespace(prefix = "vmap")
	private List<VmapAdBreak> mAdBreaks;

	public List<VmapAdBreak> getAdBreaks() {
		return mAdBreaks;
	}
}
