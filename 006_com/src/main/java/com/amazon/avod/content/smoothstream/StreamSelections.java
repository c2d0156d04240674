package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * The audio and video streams of a manifest that a content session plays.
 */
@Immutable
public class StreamSelections {
    private final SmoothStreamingStreamIndex mAudioStream;
    private final SmoothStreamingStreamIndex mVideoStream;

    public StreamSelections(@Nonnull final SmoothStreamingStreamIndex audioStream,
            @Nonnull final SmoothStreamingStreamIndex videoStream) {
        mAudioStream = Preconditions.checkNotNull(audioStream, "audioStream");
        mVideoStream = Preconditions.checkNotNull(videoStream, "videoStream");
        Preconditions.checkArgument(audioStream.isAudio(), "audioStream is not an audio stream");
        Preconditions.checkArgument(videoStream.isVideo(), "videoStream is not a video stream");
    }

    @Nonnull
    public SmoothStreamingStreamIndex getAudioStream() {
        return mAudioStream;
    }

    @Nonnull
    public SmoothStreamingStreamIndex getVideoStream() {
        return mVideoStream;
    }

    @Override
    public String toString() {
        return String.format("audio stream %d (%s), video stream %d", mAudioStream.getIndex(),
                mAudioStream.getLanguage(), mVideoStream.getIndex());
    }
}
