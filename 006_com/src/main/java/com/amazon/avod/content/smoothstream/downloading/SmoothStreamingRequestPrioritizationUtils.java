package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.PriorityTier;

import javax.annotation.Nonnull;

/**
 * Works out the download priority of a fragment: fragments that are played as they arrive
 * (streaming, playback of a download) go first, ahead of those fetched for later (downloads, the
 * content cache); within a tier, the service orders them by when they are needed and their size.
 */
public class SmoothStreamingRequestPrioritizationUtils {
    private static final int BITS_PER_BYTE = 8;

    @Nonnull
    public DownloadRequestPriority getPriority(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        final PriorityTier tier;
        switch (context.getSessionType()) {
            case STREAMING:
            case PROGRESSIVE_PLAYBACK:
                tier = PriorityTier.PRIMARY;
                break;
            default:
                tier = PriorityTier.BACKGROUND;
                break;
        }

        final SmoothStreamingQualityLevel level = uri.getQualityLevel() != null
                ? uri.getQualityLevel() : uri.getStream().getSortedQualityLevels()[0];
        final long sizeBytes = uri.getDuration().getTotalMilliseconds() * level.getBitrate() / (BITS_PER_BYTE * 1000L);

        final TimeSpan playPosition = context.getState().getPlayPosition();
        final TimeSpan fragmentTime = uri.getPresentationTime();
        final TimeSpan timeToUse = fragmentTime.greaterThan(playPosition)
                ? TimeSpan.difference(fragmentTime, playPosition) : TimeSpan.ZERO;

        return new DownloadRequestPriority(tier, (int) Math.min(Integer.MAX_VALUE, sizeBytes), timeToUse);
    }
}
