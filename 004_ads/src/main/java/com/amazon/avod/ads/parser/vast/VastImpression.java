package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * An Impression element of a VAST inline section: an optional id and the impression URI.
 */
public class VastImpression {
    @Attribute(name = "id", required = false)
    private String mId;
    
    /**
     * The text is required and is converted to a URI by the parser's URITransform. The id is
     * optional.
     */
    @Text
    private URI mUri;
    
    public String getId() {
        return mId;
    }
    
    public URI getUri() {
        return mUri;
    }
}
