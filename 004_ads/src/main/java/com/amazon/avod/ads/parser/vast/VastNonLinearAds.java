package com.amazon.avod.ads.parser.vast;

import java.util.List;

/**
 * A VAST NonLinearAds element of an inline ad or a wrapper.
 */
public interface VastNonLinearAds {
    /**
     * @return the Tracking elements, or null when there are none
     */
    List<VastTracking> getTrackingEvents();

    /**
     * @return the NonLinear elements (inline ones extend the wrapper form)
     */
    List<? extends VastWrapperNonLinear> getNonLinearAds();
}
