package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Chooses the quality and timeout of each fragment download of a stream, from what it is told
 * about the bandwidth and the buffer.
 */
public interface StreamingBitrateSelector {
    /**
     * @param ssURI The fragment to fetch.
     * @param tryCount The tries already made for it.
     * @return The fragment at the chosen quality, and the timeout of the download.
     */
    @Nonnull
    FragmentDownloadParameters getDownloadParameters(@Nonnull SmoothStreamingURI ssURI, int tryCount);

    /**
     * @param bandwidthBitsPerSecond The bandwidth of the last download.
     * @param averageBandwidthBitsPerSecond The average bandwidth of the recent downloads.
     */
    void updateBandwidth(int bandwidthBitsPerSecond, int averageBandwidthBitsPerSecond);

    /**
     * @param bufferTime The content time now buffered ahead of the play position.
     */
    void updateBufferSize(@Nonnull TimeSpan bufferTime);
}
