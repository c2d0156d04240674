/*
 * Maps one Companion element onto fields through Simple XML annotations; VastVmapParser's
 * Persister fills the object, and afterwards it is only read through getters. Parts marked
 * required=false are optional and leave their field null when absent, while width and height are
 * required and a missing one fails the whole parse. The resource union fills mResource from
 * whichever StaticResource, IFrameResource or HTMLResource element is present; all three are
 * optional, so the field can stay null, and its runtime class tells which one was found.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementUnion;

/**
 * A VastCompanion is a single Companion element of a VAST companion-ads creative.
 */
public class VastCompanion {
    @Attribute(name = "id", required = false)
    private String mId;
    
    /**
     * Primitive int, so the value is mandatory, and a non-numeric value makes the parse throw.
     */
    @Attribute(name = "width")
    private int mWidth;
    
    @Attribute(name = "height")
    private int mHeight;
    
    /**
     * Boxed Integer, so an absent attribute reads as null rather than 0.
     */
    @Attribute(name = "assetWidth", required = false)
    private Integer mAssetWidth;

    @Attribute(name = "assetHeight", required = false)
    private Integer mAssetHeight;

    @Attribute(name = "expandedWidth", required = false)
    private Integer mExpandedWidth;

    @Attribute(name = "expandedHeight", required = false)
    private Integer mExpandedHeight;

    @Attribute(name = "apiFramework", required = false)
    private String mApiFramework;

    @Attribute(name = "adSlotId", required = false)
    private String mAdSlotId;

    @ElementUnion({
        @Element(name = "StaticResource", required = false, type = VastResourceStatic.class),
        @Element(name = "IFrameResource", required = false, type = VastResourceIFrame.class),
        @Element(name = "HTMLResource", required = false, type = VastResourceHTML.class)
    })
    private VastResource mResource;

    /**
     * TrackingEvents is a wrapper element around Tracking children; the field is null when the
     * wrapper is absent.
     */
    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<VastTracking> mTrackingEvents;

    @Element(name = "CompanionClickThrough", required = false)
    private URI mCompanionClickThrough;

    /**
     * Inline list: CompanionClickTracking elements sit directly under Companion with no wrapper,
     * and URITransform parses the text of each one into a URI.
     */
    @ElementList(entry = "CompanionClickTracking", inline = true, required = false)
    private List<URI> mCompanionClickTracking;

    @Element(name = "AltText", required = false)
    private String mAltText;

    @Element(name = "AdParameters", required = false)
    private VastAdParameters mAdParameters;
    
    public String getId() {
        return mId;
    }
    
    public int getWidth() {
        return mWidth;
    }
    
    public int getHeight() {
        return mHeight;
    }
    
    public Integer getAssetWidth() {
        return mAssetWidth;
    }
    
    public Integer getAssetHeight() {
        return mAssetHeight;
    }

    public Integer getExpandedWidth() {
        return mExpandedWidth;
    }

    public Integer getExpandedHeight() {
        return mExpandedHeight;
    }

    public String getApiFramework() {
        return mApiFramework;
    }

    public String getAdSlotId() {
        return mAdSlotId;
    }

    public VastResource getResource() {
        return mResource;
    }

    public List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }

    public URI getCompantionClickThrough() {
        return mCompanionClickThrough;
    }

    public List<URI> getCompanionClickTracking() {
        return mCompanionClickTracking;
    }

    public String getAltText() {
        return mAltText;
    }
    
    public VastAdParameters getAdParameters() {
        return mAdParameters;
    }
}
