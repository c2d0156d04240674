/*
 * Maps one NonLinear entry of a wrapper: size and layout attributes, an optional minimum duration,
 * an API framework name, and click tracking URIs. Every attribute is optional.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class VastWrapperNonLinear {

	@Attribute(name = "id", required = false)
	private String mId;

	/**
	 * Boxed types let an absent attribute stay null instead of 0 or false. The getters return
	 * these values as is, so unboxing an absent one throws NullPointerException.
	 */
	@Attribute(name = "width", required = false)
	private Integer mWidth;

	@Attribute(name = "height", required = false)
	private Integer mHeight;

	@Attribute(name = "expandedWidth", required = false)
	private Integer mExpandedWidth;

	@Attribute(name = "expandedHeight", required = false)
	private Integer mExpandedHeight;

	@Attribute(name = "scalable", required = false)
	private Boolean mScalable;

	@Attribute(name = "maintainAspectRatio", required = false)
	private Boolean mMaintainAspectRatio;

	/**
	 * VastTimeSpanTransform trims the text and calls VastTimeSpan.parseXmlTime, so "00:00:15"
	 * gives 15000 ms, and text the pattern does not find gives 0.
	 */
	@Attribute(name = "minSuggestedDuration", required = false)
	private VastTimeSpan mMinSuggestedDuration;

	@Attribute(name = "apiFramework", required = false)
	private String mApiFramework;

	/**
	 * Inline, so each NonLinearClickTracking element sits directly inside NonLinear.
	 */
	@ElementList(entry = "NonLinearClickTracking", required = false, inline = true)
	private List<URI> mNonLinearClickTracking;

	public String getId() {
		return mId;
	}

	public Integer getWidth() {
		return mWidth;
	}

	public Integer getHeight() {
		return mHeight;
	}

	public Integer getExpandedWidth() {
		return mExpandedWidth;
	}

	public Integer getExpandedHeight() {
		return mExpandedHeight;
	}

	public Boolean isScalable() {
		return mScalable;
	}

	public Boolean isMaintainAspectRatio() {
		return mMaintainAspectRatio;
	}

	public VastTimeSpan getMinSuggestedDuration() {
		return mMinSuggestedDuration;
	}

	public String getApiFramework() {
		return mApiFramework;
	}

	public List<URI> getNonLinearClickTracking() {
		return mNonLinearClickTracking;
	}
}
