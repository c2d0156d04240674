package com.amazon.avod.ads.parser.vast;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * The root object of a VAST document via the xml parser library.
 */
public class VastDocument {
    /**
     * Required, so a parsed document always has a version, which the Nonnull getter relies on.
     */
    @Attribute(name = "version")
    private String mVersion;
    
    /**
     * Null, not empty, when the document has no Ad elements.
     */
    @ElementList(entry = "Ad", inline = true, required = false)
    private List<VastAd> mAds;
    
    @Nonnull
    public String getVersion() {
        return mVersion;
    }
    
    @Nullable
    public List<VastAd> getAds() {
        return mAds;
    }
}
