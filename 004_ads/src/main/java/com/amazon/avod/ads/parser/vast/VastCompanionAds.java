package com.amazon.avod.ads.parser.vast;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Commit;

/**
 * A VAST companion-ads creative holds a collection of companion ads.
 */
public class VastCompanionAds {
    
    /**
     * Indicates whether this VAST companion ad collection is acceptable if the video client is not
     * able to present all of the companion ads in the collection.
     */
    public enum AdsRequired {
        /**
         * Constant names are matched against the attribute text, so they must stay lowercase as
         * written in the document.
         */
        all, any, none;
    }
    
    @Attribute(name = "required", required = false)
    private AdsRequired mRequired;

    @ElementList(entry = "Companion", inline = true, required = false)
    private List<VastCompanion> mCompanions;
    
    public AdsRequired getRequired() {
        return mRequired;
    }
    
    public List<VastCompanion> getCompanions() {
        return mCompanions;
    }
    
    // Defaults the missing "required" attribute to none
    @Commit
    private void commit() {
        // Runs after the fields are read, so getRequired never returns null for a parsed object.
        if (mRequired == null) {
            mRequired = AdsRequired.none;
        }
    }
}
