package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingProtectionHeader;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.smoothstream.Manifest;
import com.amazon.avod.playback.smoothstream.StreamIndex;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link SmoothStreamingManifest} backed by an Adroit {@link Manifest}.
 */
public class SmoothStreamingManifestAdroit implements SmoothStreamingManifest {
    private final Manifest mManifest;
    private final ImmutableList<SmoothStreamingStreamIndexAdroit> mStreams;
    private final SmoothStreamingStreamIndexAdroit mVideoStream;
    private final SmoothStreamingProtectionHeader mProtectionHeader;

    public SmoothStreamingManifestAdroit(@Nonnull final Manifest manifest) {
        mManifest = Preconditions.checkNotNull(manifest, "manifest");

        final ImmutableList.Builder<SmoothStreamingStreamIndexAdroit> streams = ImmutableList.builder();
        SmoothStreamingStreamIndexAdroit videoStream = null;
        final StreamIndex[] adroitStreams = manifest.getStreams();
        for (int i = 0; i < adroitStreams.length; i++) {
            final SmoothStreamingStreamIndexAdroit stream = new SmoothStreamingStreamIndexAdroit(this, adroitStreams[i], i);
            streams.add(stream);
            if (videoStream == null && stream.isVideo()) {
                videoStream = stream;
            }
        }
        mStreams = streams.build();
        mVideoStream = videoStream;

        mProtectionHeader = manifest.getProtectionHeader() == null
                ? null
                : new SmoothStreamingProtectionHeader(manifest.getProtectionSystemId(), manifest.getProtectionHeader());
    }

    /**
     * @return The wrapped Adroit manifest.
     */
    @Nonnull
    public Manifest getAdroitManifest() {
        return mManifest;
    }

    @Override
    @Nonnull
    public TimeSpan getDuration() {
        return new TimeSpan(mManifest.getDuration(), mManifest.getTimeScale());
    }

    @Override
    @Nullable
    public SmoothStreamingProtectionHeader getProtectionHeader() {
        return mProtectionHeader;
    }

    @Override
    @Nonnull
    public ImmutableList<SmoothStreamingStreamIndexAdroit> getStreams() {
        return mStreams;
    }

    @Override
    @Nonnull
    public SmoothStreamingStreamIndexAdroit getVideoStream() {
        Preconditions.checkState(mVideoStream != null, "The manifest has no video stream");
        return mVideoStream;
    }
}
