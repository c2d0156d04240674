/*
 * Builds the view-in-store and jump-to-scene ref-marker prefixes for the full music card. Each is
 * the clickstream context's page prefix plus a fixed suffix, formed at construction.
 */
package com.amazon.avod.xray.card.view.util;

import com.amazon.avod.xray.XrayClickstreamContext;

import javax.annotation.Nonnull;

public class XrayFullMusicRefMarkers {
    private final String mViewInStorePrefix;
    private final String mJumpToScenePrefix;

    public XrayFullMusicRefMarkers(@Nonnull final XrayClickstreamContext clickstreamContext) {
        // Read once, so later changes to the context's prefix are not picked up.
        final String pageRefPrefix = clickstreamContext.getPageRefPrefix();
        mViewInStorePrefix = pageRefPrefix + "mus_buy_";
        mJumpToScenePrefix = pageRefPrefix + "mus_jump_";
    }

    public String getViewInStorePrefix() {
        return mViewInStorePrefix;
    }

    public String getJumpToScenePrefix() {
        return mJumpToScenePrefix;
    }
}
