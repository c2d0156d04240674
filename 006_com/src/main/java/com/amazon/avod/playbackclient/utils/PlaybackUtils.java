package com.amazon.avod.playbackclient.utils;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the specification and options of a playback.
 */
public final class PlaybackUtils {
    /**
     * Streams adapt their bitrate while playing; the request asks for the best quality.
     */
    private static final MediaQuality STREAMING_QUALITY = MediaQuality.HIGHEST;

    private PlaybackUtils() {
    }

    /**
     * Creates the specification of a playback with the title's default audio track.
     *
     * @param asin The title.
     * @param urlType Whether the title's content or trailer is played.
     * @param audioFormat The audio format.
     * @param timecodeMillis The position to start at.
     * @return The specification.
     */
    @Nonnull
    public static VideoSpecification createVideoSpec(@Nonnull final String asin, @Nonnull final UrlType urlType,
            @Nonnull final AudioFormat audioFormat, final long timecodeMillis) {
        return createVideoSpec(asin, urlType, audioFormat, ImmutableList.<String>of(), timecodeMillis);
    }

    /**
     * Creates the specification of a playback.
     *
     * @param asin The title.
     * @param urlType Whether the title's content or trailer is played.
     * @param audioFormat The audio format.
     * @param audioTrackIds The audio tracks to play, first the one to start with; empty for the
     * title's default track.
     * @param timecodeMillis The position to start at.
     * @return The specification.
     */
    @Nonnull
    public static VideoSpecification createVideoSpec(@Nonnull final String asin, @Nonnull final UrlType urlType,
            @Nonnull final AudioFormat audioFormat, @Nonnull final ImmutableList<String> audioTrackIds,
            final long timecodeMillis) {
        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(urlType, "urlType");
        Preconditions.checkNotNull(audioFormat, "audioFormat");
        Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
        Preconditions.checkArgument(timecodeMillis >= 0, "timecode must not be negative, was %s", timecodeMillis);
        return VideoSpecification.newBuilder()
                .setTitleId(asin)
                .setIsTrailer(UrlType.isTrailer(urlType))
                .setStartTime(TimeSpan.fromMilliseconds(timecodeMillis))
                .setAudioFormat(audioFormat)
                .setAudioTrackIds(audioTrackIds)
                .setMediaQuality(STREAMING_QUALITY)
                .build();
    }

    /**
     * Creates the options of a playback.
     *
     * @param adTreatment The ad treatment of the title, absent if it plays without ads.
     * @param customerDirectedId The signed-in customer, if any.
     * @param userWatchSessionId The viewing session, if any.
     * @return The options.
     */
    @Nonnull
    public static VideoOptions createVideoOptions(@Nonnull final Optional<String> adTreatment,
            @Nullable final String customerDirectedId, @Nullable final String userWatchSessionId) {
        Preconditions.checkNotNull(adTreatment, "adTreatment");
        return new VideoOptions(adTreatment.orNull(), customerDirectedId, userWatchSessionId);
    }

    /**
     * Creates the options of a playback.
     *
     * @param adTreatment The ad treatment of the title, absent if it plays without ads.
     * @param customerDirectedId The signed-in customer, if any.
     * @param userWatchSessionId The viewing session, absent if none.
     * @return The options.
     */
    @Nonnull
    public static VideoOptions createVideoOptions(@Nonnull final Optional<String> adTreatment,
            @Nullable final String customerDirectedId, @Nonnull final Optional<String> userWatchSessionId) {
        Preconditions.checkNotNull(userWatchSessionId, "userWatchSessionId");
        return createVideoOptions(adTreatment, customerDirectedId, userWatchSessionId.orNull());
    }

    /**
     * Reduces a resolved resume point to the position to start at. When the cloud and device
     * positions disagree, the one further into the title wins.
     *
     * @param timecodeChoice The resolved resume point.
     * @return The position in milliseconds.
     */
    public static long resolveTimecodeFromTimeCodeChoice(@Nonnull final TimecodeResolver.TimecodeChoice timecodeChoice) {
        Preconditions.checkNotNull(timecodeChoice, "timecodeChoice");
        if (timecodeChoice.getTimecode() == TimecodeResolver.TimecodeChoice.AMBIGUOUS_TIMECODE) {
            return Math.max(timecodeChoice.getCloudTimecode(), timecodeChoice.getDeviceTimecode());
        }
        return timecodeChoice.getTimecode();
    }
}
