/*
 * Builds the actor-link ref-marker prefix for the character details card by appending a fixed
 * suffix to the clickstream context's page prefix, once at construction.
 */
package com.amazon.avod.xray.card.view.util;

import com.amazon.avod.xray.XrayClickstreamContext;

import javax.annotation.Nonnull;

public class XrayCharacterDetailsRefMarkers {
    private final String mActorLinksPrefix;

    public XrayCharacterDetailsRefMarkers(@Nonnull final XrayClickstreamContext clickstreamContext) {
        final String pageRefPrefix = clickstreamContext.getPageRefPrefix();
        mActorLinksPrefix = pageRefPrefix + "char_rnm_";
    }

    public String getActorLinksPrefix() {
        return mActorLinksPrefix;
    }
}
