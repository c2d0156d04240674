/*
 * Maps an AdSystem element to its required text, the ad server, and its optional version
 * attribute, which is null when absent.
 */
package com.amazon.avod.ads.parser.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * Specifies the ad server's system information.
 */
public class VastAdSystem {
    @Attribute(name = "version", required = false)
    private String mVersion;
    
    /**
     * Not marked optional, so an AdSystem element with no text fails the parse.
     */
    @Text
    private String mAdServer;
    
    public String getVersion() {
        return mVersion;
    }
    
    public String getAdServer() {
        return mAdServer;
    }
}
