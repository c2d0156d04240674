package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Text;

/**
 * A VastResourceIFrame requires a URI to be loaded as an iframe in HTML.
 */
public class VastResourceIFrame implements VastResource {
    /**
     * Required text, converted by the parser's URITransform.
     */
    @Text
    private URI mUri;
    
    public URI getUri() {
        return mUri;
    }
}
