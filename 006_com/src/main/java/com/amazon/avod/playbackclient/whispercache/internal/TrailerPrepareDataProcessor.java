package com.amazon.avod.playbackclient.whispercache.internal;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Extension of PrepareDataProcessor which enforces use case for trailer constraints.
 */
public class TrailerPrepareDataProcessor implements PrepareDataProcessor {

    private static final UrlType EXPECTED_REQUEST_URL_TYPE = UrlType.TRAILER;

    /**
     * Generate the recommended playback options.
     *
     * @param whisperCacheItem encompasses <tt>Item</tt> info with a list of possible playback options we should
     *        use for cache data, though implementation may choose other options that supersede this one.
     * @param audioFormat audio format to use
     * @return returns a PrepareData or <tt>null</tt> if a <tt>PrepareData</tt> cannot be constructed
     *         for the given <tt>whisperCacheItem</tt>
     */
    @Override
    public PrepareData process(@Nonnull final WhisperCacheItem whisperCacheItem,
                               @Nonnull final AudioFormat audioFormat) {
        Preconditions.checkNotNull(whisperCacheItem);
        Preconditions.checkNotNull(audioFormat);
        // Throws IllegalArgumentException for any type other than TRAILER.
        Preconditions.checkArgument(EXPECTED_REQUEST_URL_TYPE == whisperCacheItem.getUrlType(),
                "This processor is only meant for caching trailers, e.g. not entitled video content");

        final Item item = whisperCacheItem.getItem();
        PrepareData prepareData = null;

        // A missing trailer is not an error: it is logged and null is returned.
        if (!item.getIsTrailerAvailable()) {
            DLog.logf("No trailer available for %s", item);
        } else {
            // Uses the item's own ASIN, not the AsinResolver lookup the content path uses.
            final String asin = item.getAsin();
            // Trailers always start at 0 ms and carry no language list or resume timecode.
            final VideoSpecification videoSpecification = PlaybackUtils.createVideoSpec(asin, EXPECTED_REQUEST_URL_TYPE, audioFormat, 0L);
            // Uses default options, and entitlement is passed as false regardless of ownership.
            prepareData = new PrepareData(whisperCacheItem, videoSpecification, VideoOptions.newDefaultOptions(), false);
        }

        return prepareData;
    }
}
