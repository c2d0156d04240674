package com.amazon.avod.ads.parser.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * A VastResourceHTML consists of a free-form block of HTML text.
 */
public class VastResourceHTML implements VastResource {
    /**
     * An absent attribute leaves the primitive false.
     */
    @Attribute(name = "xmlEncoded", required = false)
    private boolean mXmlEncoded;
    
    /**
     * Required text, and the HTML is kept as the raw string.
     */
    @Text
    private String mHTML;
    
    public boolean isXmlEncoded() {
        return mXmlEncoded;
    }
    
    public String getHTML() {
        return mHTML;
    }
}
