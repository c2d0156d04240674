/*
 * Maps a click link element: its text becomes the URI, and its optional id attribute the id, which
 * is null when absent.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class VastVideoClickLink {

    @Text
    private URI mUri;

    @Attribute(name = "id", required = false)
    private String mId;

    public String getId() {
        return mId;
    }

    public URI getUri() {
        return mUri;
    }
}
