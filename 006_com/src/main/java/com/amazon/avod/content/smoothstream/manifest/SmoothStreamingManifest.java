package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.media.TimeSpan;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A parsed smooth streaming manifest: the title's duration, its streams and, for encrypted
 * content, its protection header.
 */
public interface SmoothStreamingManifest {
    /**
     * @return The duration of the presentation.
     */
    @Nonnull
    TimeSpan getDuration();

    /**
     * @return The protection header, or null if the content is not encrypted.
     */
    @Nullable
    SmoothStreamingProtectionHeader getProtectionHeader();

    /**
     * @return Every stream of the manifest, in manifest order.
     */
    @Nonnull
    List<? extends SmoothStreamingStreamIndex> getStreams();

    /**
     * @return The first video stream of the manifest.
     * @throws IllegalStateException if the manifest has no video stream.
     */
    @Nonnull
    SmoothStreamingStreamIndex getVideoStream();
}
