/*
 * Maps an IconClicks element to an optional click-through URI and any number of click-tracking
 * URIs, all parsed by URITransform.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Defines the click-through and click tracking of a <code>VastIcon</code>.
 */
public class VastIconClicks {
    @Element(name = "IconClickThrough", required = false)
    private URI mIconClickThrough;
    
    /**
     * Inline list, so IconClickTracking elements repeat directly under IconClicks; it is null, not
     * empty, when there are none.
     */
    @ElementList(name = "IconClickTracking", entry = "IconClickTracking", inline = true, required = false)
    private List<URI> mIconClickTracking;

    public List<URI> getIconClickTracking() {
        return mIconClickTracking;
    }

    public URI getIconClickThrough() {
        return mIconClickThrough;
    }
    
}
