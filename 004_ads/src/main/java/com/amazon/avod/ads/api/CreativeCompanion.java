/*
 * Adapts one parsed VAST companion into a Creative. The companion's tracking events go to the
 * Creative base, so its shared tracking and beacon logic can find them. A Resource is built from
 * the companion's resource when one is present, and whether the companion can be displayed rests
 * only on that Resource. The size and text getters read straight from the parsed companion.
 */
package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastCompanion;
import com.google.common.base.Preconditions;

import java.net.URI;

/**
 * Represents an Ad companion creative within an Ad as defined by the AdInfo
 * specification.
 */
public class CreativeCompanion extends Creative {
    
    private final VastCompanion mInnerCompanion;
    private final Resource mResource;
    
    public CreativeCompanion(final AdCreativeHolderNode parent,
            final AdHttpClient httpClient,
            final VastCompanion companion) {
        // Parent and client are null-checked before the companion is read. The companion itself
        // must be non-null, since its tracking events are fetched here in the super call.
        super(Preconditions.checkNotNull(parent), Preconditions.checkNotNull(httpClient), companion.getTrackingEvents());
        mInnerCompanion = companion;
        
        // A companion without a resource keeps mResource null, which makes isDisplayable return
        // false and getResource return null.
        if (mInnerCompanion.getResource() != null) {
            mResource = new Resource(mInnerCompanion.getResource());
        } else {
            mResource = null;
        }
    }

    @Override
    public CreativeType getCreativeType() {
        // Creative's tracking and beacon lookups pass this type to getCreatives, so only companion
        // creatives are picked from each holder up the parent chain.
        return CreativeType.companion;
    }
    
    @Override
    public boolean isDisplayable() {
        return mResource != null;
    }
    
    public int getWidth() {
        return mInnerCompanion.getWidth();
    }
    
    public int getHeight() {
        return mInnerCompanion.getHeight();
    }
    
    public Integer getAssetWidth() {
        return mInnerCompanion.getAssetWidth();
    }
    
    public Integer getAssetHeight() {
        return mInnerCompanion.getAssetHeight();
    }
    
    public Integer getExpandedWidth() {
        return mInnerCompanion.getExpandedWidth();
    }
    
    public Integer getExpandedHeight() {
        return mInnerCompanion.getExpandedHeight();
    }
    
    public String getAltText() {
        return mInnerCompanion.getAltText();
    }
    
    public URI getClickThroughUri() {
        Preconditions.checkState(false, "Creative companions are not implemented.");
        return mInnerCompanion.getCompantionClickThrough();
    }
    
    public Resource getResource() {
        return mResource;
    }
    
    public void sendClickThroughEvent() {
        Preconditions.checkState(false, "Creative companions are not implemented.");
    }

}
