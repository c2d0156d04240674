/*
 * Builds two ref-marker prefixes for the full fact card, one for actor links and one for
 * jump-to-scene. Each is the clickstream context's page prefix plus a fixed suffix, formed once at
 * construction.
 */
package com.amazon.avod.xray.card.view.util;

import com.amazon.avod.xray.XrayClickstreamContext;

import javax.annotation.Nonnull;

public class XrayFullFactRefMarkers {
    private final String mActorLinksPrefix;
    private final String mJumpToScenePrefix;

    public XrayFullFactRefMarkers(@Nonnull final XrayClickstreamContext clickstreamContext) {
        // Both markers share this page prefix and differ only in suffix.
        final String pageRefPrefix = clickstreamContext.getPageRefPrefix();
        mActorLinksPrefix = pageRefPrefix + "triv_rnm_";
        mJumpToScenePrefix = pageRefPrefix + "triv_jump_";
    }

    public String getActorLinksPrefix() {
        return mActorLinksPrefix;
    }

    public String getJumpToScenePrefix() {
        return mJumpToScenePrefix;
    }
}
