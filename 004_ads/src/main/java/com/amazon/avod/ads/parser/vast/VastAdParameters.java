/*
 * Maps an AdParameters element to two values: its text content, which is null when absent, and the
 * xmlEncoded flag, which is false when the attribute is missing.
 */
package com.amazon.avod.ads.parser.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class VastAdParameters {
    @Attribute(name = "xmlEncoded", required = false)
    private boolean mXmlEncoded;
    
    @Text(required = false)
    private String mAdParameters;
    
    public boolean isXmlEncoded() {
        return mXmlEncoded;
    }
    
    public String getAdParameters() {
        return mAdParameters;
    }
}
