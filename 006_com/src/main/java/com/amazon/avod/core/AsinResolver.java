package com.amazon.avod.core;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Chooses which ASIN and ad treatment to use for an item from its title offers. Content ASINs are
 * preferred, with the item's own ASIN as the fallback.
 */
public class AsinResolver {

    /**
     * @param item, the item for which to fetch the content ASIN
     * @return the content playback ASIN for the item, if any, or the item ASIN. Can be null. 
     */
    @Nullable
    public String getPlaybackAsinToUse(@Nonnull final Item item) {
        String contentASIN = item.getTitleOffers().getContentPlaybackASIN();

        // An empty content ASIN is treated like a missing one. The result is still null if the
        // item's own ASIN is null.
        if (Strings.isNullOrEmpty(contentASIN)) {
            contentASIN = item.getAsin();
            DLog.devf("No content streaming asin available, using item's asin: %s", contentASIN);
        }
        
        return contentASIN;
    }
    
    /**
     * @param item, the item for which to fetch the content ad treatment
     * @return the ad treatment of the item. Can be Absent. Optional should not be null.
     */
    @Nullable
    public Optional<String> getPlaybackAdTreatmentToUse(@Nonnull final Item item) {
        final ContentType contentType = item.getContentType();
        Optional<String> adTreatment;

        // Only movies and episodes look at the playback offer; every other content type gets
        // absent.
        if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
            final TitleOffer contentOfferToUse = item.getTitleOffers().getContentPlaybackOffer();

            // A movie or episode without a playback offer gets absent rather than null.
            if (contentOfferToUse == null) {
                adTreatment = Optional.absent();
            } else {
                adTreatment = contentOfferToUse.getAdTreatment();
            }
        } else {
            // Ad treatment only applies to movies and episodes
            adTreatment = Optional.absent();
        }

        return adTreatment;
    }
    
    /**
     * @param item, the item for which to fetch the content download ASIN
     * @return the content download ASIN for the item, if any, or the item ASIN
     */
    @Nullable
    public String getDownloadAsinToUse(final Item item) {
        String contentASIN = item.getTitleOffers().getContentDownloadASIN();
        
        // Same fallback as playback: an empty or null download ASIN falls back to the item's ASIN.
        if (Strings.isNullOrEmpty(contentASIN)) {
            contentASIN = item.getAsin();
            DLog.devf("No content download asin available, using item's asin: %s", contentASIN);
        }
        
        return contentASIN;
    }
    
    /**
     * @param item, the item for which to fetch the content download Ad treatment
     * @return Ad treatment applied to the download
     */
    @Nullable
    public Optional<String> getDownloadAdTreatmentToUse(final Item item) {
        // Downloads never carry an ad treatment
        return Optional.absent();
    }
}
