/*
 * Maps a NonLinearAds element of an inline creative as a VastNonLinearAds. NonLinear entries are
 * required and repeat directly under it, while the TrackingEvents wrapper is optional and null
 * when absent. Each entry runs the validation in VastInlineNonLinear, so a single nonlinear
 * without a width or height fails the parse.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class VastInlineNonLinearAds implements VastNonLinearAds {
    @ElementList(entry = "NonLinear", inline = true)
    private List<VastInlineNonLinear> mNonLinear;

    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<VastTracking> mTrackingEvents;

    /* (non-Javadoc)
     * @see com.amazon.avod.ads.parser.vast.VastNonLinearAds#getTrackingEvents()
     */
    @Override
    public List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.ads.parser.vast.VastNonLinearAds#getNonLinearAds()
     */
    @Override
    public List<VastInlineNonLinear> getNonLinearAds() {
        return mNonLinear;
    }
}
