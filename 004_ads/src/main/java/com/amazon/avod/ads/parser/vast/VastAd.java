package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

/**
 * A VAST ad is one of the Ad elements of a VastDocument.
 * <p/>
 * A VAST ad has either an Inline section which contains all pertinent information, or it has a Wrapper
 * which refers to another VastDocument.
 * <p/>
 * This class allows for the possibility of having an inline section or a wrapper - however a successful
 * parse should only ever contain data from one or the other.
 */
public class VastAd {
    @Attribute(name = "id", required = false)
    private String mId;
    
    /**
     * Integer rather than int, so an absent sequence reads as null.
     */
    @Attribute(name = "sequence", required = false)
    private Integer mSequence;
    
    /**
     * There is no required=false here, so an Ad must contain InLine or Wrapper or the parse fails.
     * The element name decides which class is built.
     */
    @ElementUnion({
        @Element(name = "InLine", type = VastInline.class),
        @Element(name = "Wrapper", type = VastWrapper.class)
    })
    private VastAdData mAdData;

    @Element(name = "Error", required = false)
    private URI mErrorUri;

    public String getId() {
        return mId;
    }

    public Integer getSequence() {
        return mSequence;
    }

    public VastAdData getAdData() {
        return mAdData;
    }
    
    public URI getErrorUri() {
        return mErrorUri;
    }
}
