/*
 * Maps one Creative inside a wrapper's Creatives list, keeping its optional id, sequence and AdID
 * attributes as raw strings.
 */
package com.amazon.avod.ads.parser.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

public class VastWrapperCreative implements VastCreativeHolder {

    @Attribute(name = "id", required = false)
    private String mId;

    @Attribute(name = "sequence", required = false)
    private String mSequence;

    @Attribute(name = "AdID", required = false)
    private String mAdId;

    /**
     * The child element that is present picks the stored type: Linear gives VastWrapperLinear,
     * CompanionAds gives VastCompanionAds, and NonLinearAds gives VastWrapperNonLinearAds. Callers
     * of getCreative tell them apart by runtime type.
     */
    @ElementUnion({
            @Element(type = VastWrapperLinear.class, name = "Linear"),
            @Element(type = VastCompanionAds.class, name = "CompanionAds"),
            @Element(type = VastWrapperNonLinearAds.class, name = "NonLinearAds") })
    private Object mCreative;

    public String getId() {
        return mId;
    }

    public String getSequence() {
        return mSequence;
    }

    public String getAdId() {
        return mAdId;
    }

    @Override
    public Object getCreative() {
        return mCreative;
    }
}
