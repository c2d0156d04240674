/*
 * Maps the Linear part of a wrapper creative: optional VideoClicks, plus TrackingEvents and Icons
 * lists, each wrapped in its own container element. Any part that is absent reads as null.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class VastWrapperLinear {

    @Element(name = "VideoClicks", required = false)
    private VastVideoClicks mVideoClicks;

    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<VastTracking> mTrackingEvents;

    @ElementList(name = "Icons", entry = "Icon", required = false)
    private List<VastIcon> mIcons;

    public List<VastIcon> getIcons() {
        return mIcons;
    }

    public List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }

    public VastVideoClicks getVideoClicks() {
        return mVideoClicks;
    }
}
