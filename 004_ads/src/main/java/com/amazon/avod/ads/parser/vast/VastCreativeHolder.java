package com.amazon.avod.ads.parser.vast;

/**
 * A VAST Creative element of an inline ad or a wrapper.
 */
public interface VastCreativeHolder {
    /**
     * @return the linear, companion or non-linear element that the creative holds: callers check its type
     */
    Object getCreative();
}
