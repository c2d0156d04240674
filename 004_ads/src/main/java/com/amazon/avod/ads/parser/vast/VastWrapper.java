/*
 * Maps a Wrapper ad, which names another VAST response through VASTAdTagURI. AdSystem,
 * VASTAdTagURI, Impression entries and the Creatives container are required, so the read fails if
 * any is missing. Error URIs are optional.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class VastWrapper implements VastAdData {

	@Element(name = "AdSystem")
	private VastAdSystem mAdSystem;

	@Element(name = "VASTAdTagURI")
	private URI mVASTAdTagURI;

	/**
	 * Inline, so Impression elements sit directly under Wrapper with no enclosing list element.
	 */
	@ElementList(entry = "Impression", inline = true)
	private List<URI> mImpressions;

	@ElementList(entry = "Error", required = false, inline = true)
	private List<URI> mErrors;

	@ElementList(name = "Creatives", entry = "Creative")
	private List<VastWrapperCreative> mCreatives;

	public VastAdSystem getAdSystem() {
		return mAdSystem;
	}

	public URI getVASTAdTagURI() {
		return mVASTAdTagURI;
	}

	@Override
	public List<URI> getErrors() {
		return mErrors;
	}

	@Override
	public List<URI> getImpressions() {
		return mImpressions;
	}

	public List<VastWrapperCreative> getCreatives() {
		return mCreatives;
	}
}
