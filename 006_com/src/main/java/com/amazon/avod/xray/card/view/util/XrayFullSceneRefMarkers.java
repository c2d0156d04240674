/*
 * Builds the jump-to-scene ref-marker prefix for the full scene card from the clickstream
 * context's page prefix plus a fixed suffix, computed once at construction.
 */
package com.amazon.avod.xray.card.view.util;

import com.amazon.avod.xray.XrayClickstreamContext;

import javax.annotation.Nonnull;

public class XrayFullSceneRefMarkers {
    private final String mJumpToScenePrefix;

    public XrayFullSceneRefMarkers(@Nonnull final XrayClickstreamContext clickstreamContext) {
        final String pageRefPrefix = clickstreamContext.getPageRefPrefix();
        mJumpToScenePrefix = pageRefPrefix + "scns_jump_";
    }

    public String getJumpToScenePrefix() {
        return mJumpToScenePrefix;
    }
}
