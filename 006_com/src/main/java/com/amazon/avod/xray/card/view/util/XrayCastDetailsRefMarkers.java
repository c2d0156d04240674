/*
 * Builds clickstream ref-marker strings for the cast details card by appending fixed suffixes to
 * the page prefix from XrayClickstreamContext, all at construction. The biography expand and
 * collapse markers are complete strings, and character links are returned as a prefix. The three
 * filmography markers append the item's index to their prefix.
 */
package com.amazon.avod.xray.card.view.util;

import com.amazon.avod.xray.XrayClickstreamContext;

import javax.annotation.Nonnull;

public class XrayCastDetailsRefMarkers {
    private final String mCharacterLinksPrefix;
    private final String mBioExpand;
    private final String mBioCollapse;
    private final String mFilmoToDetailPagePrefix;
    private final String mFilmoWatchlistAddPrefix;
    private final String mFilmoWatchlistRemovePrefix;

    public XrayCastDetailsRefMarkers(@Nonnull final XrayClickstreamContext clickstreamContext) {
        // The prefix is read only once, so a later change in the context's prefix does not reach
        // these strings.
        final String pageRefPrefix = clickstreamContext.getPageRefPrefix();
        mCharacterLinksPrefix = pageRefPrefix + "bio_rch_";
        mBioExpand = pageRefPrefix + "bio_more";
        mBioCollapse = pageRefPrefix + "bio_less";
        mFilmoToDetailPagePrefix = pageRefPrefix + "bio_ot_";
        mFilmoWatchlistAddPrefix = pageRefPrefix + "bio_ot_wtl_add_";
        mFilmoWatchlistRemovePrefix = pageRefPrefix + "bio_ot_wtl_rmv_";
    }

    public String getCharacterLinksPrefix() {
        return mCharacterLinksPrefix;
    }

    public String getBioExpand() {
        return mBioExpand;
    }

    public String getBioCollapse() {
        return mBioCollapse;
    }

    /**
     * Example: with page prefix P and index 3 the result is P followed by bio_ot_3.
     */
    public String getFilmoToDetailPage(final int itemIndex) {
        return mFilmoToDetailPagePrefix + String.valueOf(itemIndex);
    }

    public String getFilmoWatchlistAdd(final int itemIndex) {
        return mFilmoWatchlistAddPrefix + String.valueOf(itemIndex);
    }

    public String getFilmoWatchlistRemove(final int itemIndex) {
        return mFilmoWatchlistRemovePrefix + String.valueOf(itemIndex);
    }
}
