/*
 * Maps a wrapper's NonLinearAds element: an optional TrackingEvents container, and NonLinear
 * entries placed directly inside it. Both are exposed through the VastNonLinearAds interface.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class VastWrapperNonLinearAds implements VastNonLinearAds {

	@ElementList(entry = "Tracking", name = "TrackingEvents", required = false)
	private List<VastTracking> mTrackingEvents;
	
	@ElementList(entry = "NonLinear", inline = true, required = false)
	private List<VastWrapperNonLinear> mNonLinear;
	
	@Override
	public List<VastTracking> getTrackingEvents() {
		return mTrackingEvents;
	}
	
	@Override
	public List<VastWrapperNonLinear> getNonLinearAds() {
		return mNonLinear;
	}

}
