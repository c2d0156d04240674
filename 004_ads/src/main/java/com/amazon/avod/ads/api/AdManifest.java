package com.amazon.avod.ads.api;

import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vmap.VmapAdBreak;
import com.amazon.avod.ads.parser.vmap.VmapDocument;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Represents an entire VMAP document in general form. This is passed onto the media
 * player at the beginning of media playback in the form of a list of
 * {@link AdBreakInfo} elements.
 */
public class AdManifest {

    /**
     * Holds one AdBreakInfo per VMAP break, in document order, all sharing one HTTP client. The
     * list is returned without a copy, so changes a caller makes to it are seen here.
     */
    private final List<AdBreakInfo> mAdBreaks;

    /**
     * Constructor that builds an AdBreakInfo element for each AdBreak of the
     * provided VMAP document.
     * 
     * @param document A Java representation of the XML document.
     * @param adHttpClient HTTP Client to be used for I/O with Ad servers.
     */
    public AdManifest(final VmapDocument document, final AdHttpClient adHttpClient) {
        // All three checks run before any break is built, so a null input fails before anything is
        // constructed. An empty break list gives an empty manifest.
        Preconditions.checkNotNull(adHttpClient);
        Preconditions.checkNotNull(document);
        Preconditions.checkNotNull(document.getAdBreaks());
        
        mAdBreaks = Lists.newArrayListWithCapacity(document.getAdBreaks().size());
        
        for (VmapAdBreak vmapAdBreak : document.getAdBreaks()) {
            // Breaks start unresolved, so building the manifest makes no network calls.
            mAdBreaks.add(new AdBreakInfo(vmapAdBreak, adHttpClient));
        }
    }

    /**
     * @return A list of AdBreakInfo elements built from the VMAP document.
     */
    public List<AdBreakInfo> getAdBreaks() {
        return mAdBreaks;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("Ad Break Count", mAdBreaks.size())
                .toString();
    }
}
