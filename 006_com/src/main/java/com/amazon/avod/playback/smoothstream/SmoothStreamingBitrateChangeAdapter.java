package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.BitrateChangeEvent;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Turns the bitrate changes the engine sees in the samples it renders into quality changes of the
 * session's streams: the resolution of the video quality now played (with the resolutions the
 * session offers), or whether the audio now played is Dolby Digital Plus.
 */
public class SmoothStreamingBitrateChangeAdapter {
    /** FourCCs of Dolby Digital Plus audio. */
    private static final String[] DOLBY_DIGITAL_PLUS_FOURCCS = {"EC-3", "EC3"};

    private final PlaybackEventTransport mEventTransport;
    private volatile ContentSessionContext mContext;

    public SmoothStreamingBitrateChangeAdapter(@Nonnull final PlaybackEventTransport eventTransport) {
        mEventTransport = Preconditions.checkNotNull(eventTransport, "eventTransport");
        mEventTransport.registerEventBusHandler(this);
    }

    /**
     * @param context the content session whose streams the bitrates belong to
     */
    public void initialize(@Nonnull final ContentSessionContext context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Subscribe
    public void handleBitrateChange(@Nonnull final BitrateChangeEvent event) {
        final ContentSessionContext context = mContext;
        if (context == null) {
            DLog.warnf("Bitrate change %d before the session is known", event.getNewBitrate());
            return;
        }
        if (event.getSampleType() == SampleType.VIDEO_SAMPLE) {
            postVideoQualityChange(event, context.getStreamSelections().getVideoStream());
        } else {
            postAudioQualityChange(event, context.getStreamSelections().getAudioStream());
        }
    }

    private void postVideoQualityChange(@Nonnull final BitrateChangeEvent event,
            @Nonnull final SmoothStreamingStreamIndex videoStream) {
        final List<VideoResolution> available = new ArrayList<>();
        VideoResolution current = null;
        for (final SmoothStreamingQualityLevel level : videoStream.getSortedQualityLevels()) {
            if (!(level instanceof SmoothStreamingVideoQualityLevel)) {
                continue;
            }
            final SmoothStreamingVideoQualityLevel videoLevel = (SmoothStreamingVideoQualityLevel) level;
            final VideoResolution resolution = new VideoResolution(videoLevel.getMaxWidth(), videoLevel.getMaxHeight());
            available.add(resolution);
            if (videoLevel.getBitrate() == event.getNewBitrate()) {
                current = resolution;
            }
        }
        if (current == null) {
            DLog.warnf("No video quality level has bitrate %d", event.getNewBitrate());
            return;
        }
        mEventTransport.postEvent(new VideoQualityChangeEvent(event.getEventTimeStamp(), event.getNewBitrate(),
                current, available.toArray(new VideoResolution[available.size()])));
    }

    private void postAudioQualityChange(@Nonnull final BitrateChangeEvent event,
            @Nonnull final SmoothStreamingStreamIndex audioStream) {
        final SmoothStreamingQualityLevel level = findLevel(audioStream, event.getNewBitrate());
        final boolean isDolbyDigitalPlus = level != null && isDolbyDigitalPlus(level.getFourCC());
        mEventTransport.postEvent(new AudioQualityChangeEvent(event.getEventTimeStamp(), event.getNewBitrate(),
                isDolbyDigitalPlus));
    }

    @Nullable
    private static SmoothStreamingQualityLevel findLevel(@Nonnull final SmoothStreamingStreamIndex stream, final int bitrate) {
        for (final SmoothStreamingQualityLevel level : stream.getSortedQualityLevels()) {
            if (level.getBitrate() == bitrate) {
                return level;
            }
        }
        return null;
    }

    private static boolean isDolbyDigitalPlus(@Nullable final String fourCC) {
        if (fourCC == null) {
            return false;
        }
        final String upper = fourCC.trim().toUpperCase(Locale.US);
        for (final String ddp : DOLBY_DIGITAL_PLUS_FOURCCS) {
            if (ddp.equals(upper)) {
                return true;
            }
        }
        return false;
    }
}
