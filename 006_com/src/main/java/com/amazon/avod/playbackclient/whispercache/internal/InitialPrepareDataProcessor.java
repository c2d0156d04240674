/*
 * Routes each cache request to a processor by URL type. Trailer URL types go to the trailer
 * processor. Any other type goes to the content processor, but only when the item is a movie or an
 * episode. Otherwise a warning is logged and null is returned, and a null result from either
 * sub-processor is passed back unchanged.
 */
package com.amazon.avod.playbackclient.whispercache.internal;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This processor runs before any other strategy and determines the eligible PrepareDataProcessors to use that might be able to handle
 * the cache playback for the eligible requests.
 */

public class InitialPrepareDataProcessor implements PrepareDataProcessor {
    private final PrepareDataProcessor mPrepareContentProcessor;
    private final PrepareDataProcessor mPrepareTrailerProcessor;

    public InitialPrepareDataProcessor(@Nonnull final DownloadManager downloadManager,
                                       @Nonnull final TimecodeResolver timecodeResolver,
                                       @Nonnull AccountManager accountManager) {
        // Builds the content processor from the given managers, alongside a default trailer
        // processor.
        this(new ContentPrepareDataProcessor(downloadManager, timecodeResolver, accountManager), new TrailerPrepareDataProcessor());
    }

    @VisibleForTesting
    InitialPrepareDataProcessor(final PrepareDataProcessor prepareDataEntitledItemProcessor,
                                final PrepareDataProcessor prepareTrailerProcessor) {
        mPrepareContentProcessor = Preconditions.checkNotNull(prepareDataEntitledItemProcessor);
        mPrepareTrailerProcessor = Preconditions.checkNotNull(prepareTrailerProcessor);
    }

    @Override
    public PrepareData process(@Nonnull final WhisperCacheItem whisperCacheItem, @Nonnull final AudioFormat audioFormat) {
        Preconditions.checkNotNull(whisperCacheItem);
        Preconditions.checkNotNull(audioFormat);

        PrepareData prepareData = null;

        // Only UrlType.isTrailer is checked here, so a non-trailer type other than CONTENT
        // reaching the content processor would fail that processor's own argument check.
        if (UrlType.isTrailer(whisperCacheItem.getUrlType())) {
            prepareData = mPrepareTrailerProcessor.process(whisperCacheItem, audioFormat);
        } else {
            // Items of any other content type are never handed to the content processor.
            if (shouldProcessWithSingleItem(whisperCacheItem.getItem())){
                prepareData = mPrepareContentProcessor.process(whisperCacheItem, audioFormat);
            } else {
                DLog.warnf("Can't process content for this item: %s", whisperCacheItem);
            }
        }

        return prepareData;
    }

    /**
     * Static and package-visible, so the movie-or-episode rule can be tested without building a
     * processor.
     */
    static boolean shouldProcessWithSingleItem(@Nonnull final Item item) {
        final ContentType contentType = item.getContentType();
        return (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType));
    }

}
