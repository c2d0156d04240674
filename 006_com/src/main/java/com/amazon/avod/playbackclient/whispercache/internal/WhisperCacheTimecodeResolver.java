package com.amazon.avod.playbackclient.whispercache.internal;

import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Resolves the timecode for a given <tt>WhisperCacheItem</tt>. Falls back to 0 if the downloaded
 * runtime does not reach the resolved timecode.
 */
public class WhisperCacheTimecodeResolver {

    private final DownloadManager mDownloadManager;
    private final TimecodeResolver mTimecodeResolver;
    private final AsinResolver mAsinResolver;

    public WhisperCacheTimecodeResolver(@Nonnull DownloadManager downloadManager,
                                        @Nonnull TimecodeResolver timecodeResolver) {
        // Production path with a default AsinResolver; tests supply their own.
        this(downloadManager, timecodeResolver, new AsinResolver());
    }

    @VisibleForTesting
    WhisperCacheTimecodeResolver(@Nonnull final DownloadManager downloadManager,
                                 @Nonnull final TimecodeResolver timecodeResolver,
                                 @Nonnull final AsinResolver asinResolver) {

        mDownloadManager = Preconditions.checkNotNull(downloadManager);
        mTimecodeResolver = Preconditions.checkNotNull(timecodeResolver);
        mAsinResolver = Preconditions.checkNotNull(asinResolver);
    }

    /**
     * Finds the appropriate timecode for the <tt>WhisperCacheItem</tt>.
     *
     * @param whisperCacheItem item for which to find the timecode
     * @return timecode in millis
     */
    @Nonnegative
    public long findWhisperCacheTimecode(@Nonnull final WhisperCacheItem whisperCacheItem) {
        // 1st preference is if WhisperCacheItem already has timecode, otherwise the resume timecode
        final long timecodeFromOtherSources = resolveTimecodeChoice(whisperCacheItem);
        // 2nd, check if cached runtime is greater or equal than the timecode discovered from other sources. if not, use offset of 0.
        // if no downloaded info present, still use timecode from other sources.
        final String downloadAsinToUse = mAsinResolver.getDownloadAsinToUse(whisperCacheItem.getItem());
        // The lookup uses the download ASIN, which may differ from the ASIN used for playback.
        final DownloadInfo info = mDownloadManager.getDownloadInfo(downloadAsinToUse);

        final long timecodeToUse;

        // Equal runtime counts as reaching the timecode. For example, a resume point of 600000 ms
        // with 900000 ms downloaded keeps 600000; with 400000 ms downloaded it becomes 0. No
        // download info keeps the timecode.
        if (null == info || info.getDownloadedRuntimeInMs() >= timecodeFromOtherSources) {
            timecodeToUse = timecodeFromOtherSources;
        } else {
            timecodeToUse = 0;
        }

        return timecodeToUse;
    }

    private long resolveTimecodeChoice(@Nonnull final WhisperCacheItem whisperCacheItem) {
        // -1 marks "no explicit timecode". Any other value, including 0, is returned as-is without
        // range checks.
        if (whisperCacheItem.getTimecodeMillis() != -1) {
            return whisperCacheItem.getTimecodeMillis();
        }

        final TimecodeResolver.TimecodeChoice timecodeChoice = mTimecodeResolver.getResumeTimecodeFromItem(whisperCacheItem.getItem());
        // Falls back to the item's resume timecode.
        return PlaybackUtils.resolveTimecodeFromTimeCodeChoice(timecodeChoice);
    }
}
