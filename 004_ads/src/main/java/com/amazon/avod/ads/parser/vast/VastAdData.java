package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

/**
 * Common data of an inline or wrapper section of a VAST ad.
 */
public interface VastAdData {

    /**
     * @return The Error URIs of this <code>VastAdData</code> object.
     */
    public List<URI> getErrors();

    /**
     * @return The Impression URIs of this <code>VastAdData</code> object.
     */
    public List<URI> getImpressions();
}
