package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Chooses the audio and video streams of a manifest that a session plays. The video stream is
 * the manifest's first; the audio stream is the first playable one in the codec the requested
 * audio format calls for (the configured stereo codec, or Dolby Digital for 5.1), or else the
 * first playable audio stream.
 */
public class StreamSelector {
    private static final Set<String> SURROUND_FOURCCS = ImmutableSet.of("EC-3", "EC3", "AC-3", "AC3");

    private final SmoothStreamingPlaybackConfig mConfig;

    public StreamSelector(@Nonnull final SmoothStreamingPlaybackConfig config) {
        mConfig = Preconditions.checkNotNull(config, "config");
    }

    /**
     * @return The streams to play.
     * @throws ContentException if the manifest has no video stream or no playable audio stream.
     */
    @Nonnull
    public StreamSelections selectStreams(@Nonnull final SmoothStreamingManifest manifest,
            @Nonnull final VideoSpecification specification) throws ContentException {
        SmoothStreamingStreamIndex videoStream = null;
        final List<SmoothStreamingStreamIndex> audioStreams = Lists.newArrayList();
        for (final SmoothStreamingStreamIndex stream : manifest.getStreams()) {
            if (stream.isVideo() && videoStream == null) {
                videoStream = stream;
            } else if (stream.isAudio() && isPlayable(stream)) {
                audioStreams.add(stream);
            }
        }

        if (videoStream == null) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR, "The manifest has no video stream");
        }
        if (audioStreams.isEmpty()) {
            throw new ContentException(ContentException.ContentError.UNKNOWN_AUDIO_TRACK,
                    "The manifest has no playable audio stream");
        }

        SmoothStreamingStreamIndex audioStream = findAudioStream(audioStreams, specification.getAudioFormat());
        if (audioStream == null) {
            audioStream = audioStreams.get(0);
            DLog.logf("No audio stream in the codec for %s; using stream %d (%s)", specification.getAudioFormat(),
                    audioStream.getIndex(), getFourCC(audioStream));
        }

        return new StreamSelections(audioStream, videoStream);
    }

    @Nullable
    private SmoothStreamingStreamIndex findAudioStream(final List<SmoothStreamingStreamIndex> audioStreams,
            @Nullable final AudioFormat audioFormat) {
        for (final SmoothStreamingStreamIndex stream : audioStreams) {
            final String fourCC = getFourCC(stream).toUpperCase(Locale.US);
            final boolean isSurround = SURROUND_FOURCCS.contains(fourCC);
            if (audioFormat == AudioFormat.AC_3_5_1 ? isSurround : fourCC.equalsIgnoreCase(mConfig.getAudioStream())) {
                return stream;
            }
        }
        return null;
    }

    private static boolean isPlayable(final SmoothStreamingStreamIndex stream) {
        final SmoothStreamingQualityLevel[] levels = stream.getSortedQualityLevels();
        return levels.length > 0 && levels[0].getFourCC() != null && AudioStreamType.isSupported(levels[0].getFourCC());
    }

    private static String getFourCC(final SmoothStreamingStreamIndex stream) {
        return stream.getSortedQualityLevels()[0].getFourCC();
    }
}
