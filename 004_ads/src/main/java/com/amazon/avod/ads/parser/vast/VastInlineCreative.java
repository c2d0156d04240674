package com.amazon.avod.ads.parser.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

/**
 * A VastInlineCreative within a wrapper-less VastAd will have an object that determines the specific
 * type of creative (which means, the kind of "ad").
 */
public class VastInlineCreative implements VastCreativeHolder {
    @Attribute(name = "id", required = false)
    private String mId;

    /**
     * A primitive int, so an absent sequence reads as 0, whereas VastAd reads it as null.
     */
    @Attribute(name = "sequence", required = false)
    private int mSequence;
    
    @Attribute(name = "AdID", required = false)
    private String mAdId;
    
    /**
     * Required. It holds a VastInlineLinear, a VastCompanionAds or a VastInlineNonLinearAds
     * depending on the element name, so callers must check the runtime type.
     */
    @ElementUnion({
        @Element(name = "Linear", type = VastInlineLinear.class),
        @Element(name = "CompanionAds", type = VastCompanionAds.class),
        @Element(name = "NonLinearAds", type = VastInlineNonLinearAds.class)
    })
    private Object mCreative;
    
    public String getId() {
        return mId;
    }
    
    public int getSequence() {
        return mSequence;
    }
    
    public String getAdId() {
        return mAdId;
    }
    
    /* (non-Javadoc)
     * @see com.amazon.avod.ads.parser.vast.VastCreativeHolder#getCreative()
     */
    @Override
    public Object getCreative() {
        return mCreative;
    }
}
