package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * The static resource of a creative: a URI and its creative type.
 */
public class VastResourceStatic implements VastResource {
    /**
     * Both the creativeType attribute and the URI text are required, and a missing one fails the
     * parse.
     */
    @Attribute(name = "creativeType")
    private String mCreativeType;
    
    @Text
    private URI mUri;
    
    public String getCreativeType() {
        return mCreativeType;
    }
    
    public URI getUri() {
        return mUri;
    }
}
