package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastResource;
import com.amazon.avod.ads.parser.vast.VastResourceHTML;
import com.amazon.avod.ads.parser.vast.VastResourceIFrame;
import com.amazon.avod.ads.parser.vast.VastResourceStatic;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Public API holder for a VAST resource for either an {@link Icon} on a {@link CreativeLinear},
 * or for a {@link CreativeNonLinear}.
 */
public class Resource {
    
    /**
     * Used for iframe and HTML resources. Static resources use their declared creative type
     * instead.
     */
    private static final String DEFAULT_CONTENT_TYPE = "text/html";
    
    private final @Nullable ResourceType mType;
    private final @Nullable String mContentType;
    private final @Nullable String mResourceContent;
    
    public Resource(final @Nonnull VastResource resource) {
        /*
         * Unknown resource types leave the fields null, which makes the checks
         * at the end of the constructor fail.
         */
        if (resource instanceof VastResourceStatic) {
            final VastResourceStatic typedResource = (VastResourceStatic) resource;
            mType = ResourceType.STATIC_URL;
            mContentType = typedResource.getCreativeType();
            // For static and iframe resources the content is the URI as a string. For HTML it is
            // the markup itself.
            mResourceContent = typedResource.getUri().toString();
        } else if (resource instanceof VastResourceIFrame) {
            final VastResourceIFrame typedResource = (VastResourceIFrame) resource;
            mType = ResourceType.IFRAME_URL;
            mContentType = DEFAULT_CONTENT_TYPE;
            mResourceContent = typedResource.getUri().toString();
        } else if (resource instanceof VastResourceHTML) {
            final VastResourceHTML typedResource = (VastResourceHTML) resource;
            mType = ResourceType.HTML;
            mContentType = DEFAULT_CONTENT_TYPE;
            mResourceContent = typedResource.getHTML();
        } else {
            mType = null;
            mContentType = null;
            mResourceContent = null;
        }
        
        // Each check throws NullPointerException: for an unknown resource type, a static resource
        // without a creative type, or null HTML.
        Preconditions.checkNotNull(mType);
        Preconditions.checkNotNull(mContentType);
        Preconditions.checkNotNull(mResourceContent);
    }
    
    /**
     * @return Specifies the type of {@link Resource}
     */
    public @Nonnull ResourceType getResourceType() {
        // Never null once constructed, because the constructor checks all three fields.
        return mType;
    }
    
    /**
     * @return content type of the resource
     */
    public @Nonnull String getContentType() {
        return mContentType;
    }
    
    /**
     * @return resource that is to be rendered based on content type
     */
    public @Nonnull String getResourceContent() {
        return mResourceContent;
    }
    
    @Override
    public String toString() {
        // Resource content is left out.
        return MoreObjects.toStringHelper(getClass())
                .add("Resource Type", getResourceType())
                .add("Content Type", getContentType())
                .toString();
    }
}
