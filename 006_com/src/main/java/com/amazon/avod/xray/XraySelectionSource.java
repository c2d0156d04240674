package com.amazon.avod.xray;

import com.amazon.avod.clickstream.PageTypeIDSource;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A stub interface for how the UI gets to an {@link XraySelection}
 */
public interface XraySelectionSource {
    /**
     * @return the requested Xray selection when displaying the Xray page.
     */
    XraySelection getSelection();
    
    /**
     *
     * @return the ID used to identify this object's clickstream info. May be null
     */
    @Nullable
    String getClickstreamId();

    /**
     *
     * @return the type of ID used to identify this object's clickstream info.
     */
    @Nonnull
    PageTypeIDSource getClickstreamIdSource();
}
