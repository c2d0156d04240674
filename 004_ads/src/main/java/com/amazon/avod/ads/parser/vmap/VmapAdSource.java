/*
 * Maps a VMAP AdSource element: optional id, allowMultipleAds and followRedirects attributes (null
 * when absent), plus three optional ways to supply the ad. These are inline VAST data, a tag URI,
 * or custom data. Nothing here requires that exactly one of the three is present.
 */
package com.amazon.avod.ads.parser.vmap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Namespace;

public class VmapAdSource {

	@Attribute(name = "id", required = false)
	private String mId;

	@Attribute(name = "allowMultipleAds", required = false)
	private Boolean mAllowMultipleAds;

	@Attribute(name = "followRedirects", required = false)
	private Boolean mFollowRedirects;

	/**
	 * Both element names map to the same type, so either spelling fills mVastData.
	 */
	@ElementUnion({
			@Element(name = "VASTData", required = false, type = VmapVastAdData.class),
			@Element(name = "VASTAdData", required = false, type = VmapVastAdData.class) })
	@Namespace(prefix = "vmap")
	private VmapVastAdData mVastData;

	@Element(name = "AdTagURI", required = false)
	@Namespace(prefix = "vmap")
	private VmapAdTagURI mAdTagURI;

	@Element(name = "CustomAdData", required = false)
	@Namespace(prefix = "vmap")
	private VmapCustomAdData mCustomAdData;

	public String getId() {
		return mId;
	}

	public Boolean getAllowMultipleAds() {
		return mAllowMultipleAds;
	}

	public Boolean getFollowRedirects() {
		return mFollowRedirects;
	}

	public VmapVastAdData getVastData() {
		return mVastData;
	}

	public VmapAdTagURI getAdTagURI() {
		return mAdTagURI;
	}

	public VmapCustomAdData getCustomAdData() {
		return mCustomAdData;
	}

}
