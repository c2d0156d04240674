package com.amazon.avod.content.smoothstream.quality;

/**
 * Builds the chains of bitrate selection components for each kind of stream.
 */
public interface StreamingBitrateSelectionComponentFactory {
    /** @return The components for the video of a streaming session. */
    StreamingBitrateSelectionComponentSet newVideoComponentSet();

    /** @return The components for the audio of a streaming session. */
    StreamingBitrateSelectionComponentSet newAudioComponentSet();

    /** @return The components for the video of a download, cache or progressive session. */
    StreamingBitrateSelectionComponentSet newDownloadVideoComponentSet();

    /** @return The components for the audio of a download, cache or progressive session. */
    StreamingBitrateSelectionComponentSet newDownloadAudioComponentSet();
}
