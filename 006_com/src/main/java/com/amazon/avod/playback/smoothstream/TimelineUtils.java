package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.TimeSpan;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * Utility to calculate a last valid playback position for a given playback session
 */
public class TimelineUtils {
    private final TimeSpan mResumeMarginFromEnd;
    private final TimeSpan mRequiredCacheSizeForPlayback;
    private final TimeSpan mSeekingBeyondEndMargin;

    /**
     * Creates a TimelineUtils instance with default values retrieved from SmoothStreamingPlaybackConfig
     */
    public TimelineUtils() {
        this(SmoothStreamingPlaybackConfig.INSTANCE.getLastResumablePositionFromEndOfContent(),
                SmoothStreamingPlaybackConfig.INSTANCE.getRequiredCacheSizeForProgressivePlayback(),
                TimeSpan.fromSeconds(2.0));
    }

    /**
     * Creates a TimelineUtils instance with an explicit margins used to calculate the last valid positions.
     *
     * @param resumeMarginFromEnd margin from the end of content used for the last resumable position.
     * @param requiredCacheSizeForPlayback for downloaded content, additionally reserved before the margin.
     * @param seekingBeyondEndMargin margin from the end of content used for the last seekable position.
     */
    @VisibleForTesting
    TimelineUtils(
            final TimeSpan resumeMarginFromEnd,
            final TimeSpan requiredCacheSizeForPlayback,
            final TimeSpan seekingBeyondEndMargin) {
        mResumeMarginFromEnd = resumeMarginFromEnd;
        mRequiredCacheSizeForPlayback = requiredCacheSizeForPlayback;
        mSeekingBeyondEndMargin = seekingBeyondEndMargin;
    }

    /**
     * Returns the last position where a seek can be requested for a particular content.
     * @param contentSession content session in questions
     * @return last seekable position
     */
    public TimeSpan getLastSeekablePosition(final ContentSession contentSession) {
        return getLastValidPosition(contentSession, mSeekingBeyondEndMargin);
    }

    /**
     * Returns the last position where playback can be resumed for a particular content.
     * @param contentSession content session in questions
     * @return last resumable position
     */
    public TimeSpan getLastResumablePosition(final ContentSession contentSession) {
        return getLastValidPosition(contentSession, mResumeMarginFromEnd);
    }

    @VisibleForTesting
    TimeSpan getLastValidPosition(final ContentSession contentSession, final TimeSpan lastPositionMargin) {
        // A null session fails with IllegalStateException rather than IllegalArgumentException.
        Preconditions.checkState(contentSession != null);
        TimeSpan contentDuration;
        TimeSpan adjustedMargin;

        final ContentSessionContext sessionContext = contentSession.getContext();
        // Downloaded content ends at the last available time, not the manifest duration. The
        // required cache size is also reserved on top of the margin. With 600s available, 10s
        // cache and a 2s margin, the result is 588s.
        if (sessionContext.isDownload()) {
            // Downloaded content: use the last available time and also reserve the required cache size.
            contentDuration = contentSession.getLastAvailableTime();
            adjustedMargin = TimeSpan.add(mRequiredCacheSizeForPlayback, lastPositionMargin);
        } else {
            // Streamed content uses the manifest duration and the margin unchanged.
            contentDuration = sessionContext.getManifest().getDuration();
            adjustedMargin = lastPositionMargin;
        }

        // If the content is shorter than the margin, the result is clamped to zero instead of
        // going negative. For example, 1s of content with a 2s margin gives 0. Equal values also
        // yield 0.
        if (contentDuration.compareTo(adjustedMargin) < 0) {
            return TimeSpan.ZERO;
        } else {
            return TimeSpan.difference(contentDuration, adjustedMargin);
        }
    }
}
