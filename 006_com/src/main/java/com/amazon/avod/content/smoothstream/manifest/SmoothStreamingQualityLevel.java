package com.amazon.avod.content.smoothstream.manifest;

import javax.annotation.Nullable;

/**
 * One quality level (encoding) of a stream in a smooth streaming manifest.
 */
public interface SmoothStreamingQualityLevel {
    /**
     * @return The bitrate of the encoding, in bits per second.
     */
    int getBitrate();

    /**
     * @return The four character code of the codec, e.g. "H264" or "AACL".
     */
    String getFourCC();

    /**
     * @return The codec initialization data as a hex string, or null if the manifest has none.
     */
    @Nullable
    String getCodecPrivateData();
}
