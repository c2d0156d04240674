package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;

/**
 * What is known about one downloaded video fragment: its quality, the bandwidth it was downloaded
 * at and the buffers at that moment.
 */
public class DiagnosticDataPoint extends DataPoint {
    private final int mBitrate;
    private final int mBandwidthBitsPerSecond;
    private final int mAveragedBandwidthBitsPerSecond;
    private final TimeSpan mNativeBuffer;
    private final TimeSpan mMemoryBuffer;

    /**
     * @param timeStamp the fragment's presentation time
     * @param bitrate the bitrate of the fragment's quality level
     * @param bandwidthBitsPerSecond the bandwidth the fragment was downloaded at
     * @param averagedBandwidthBitsPerSecond the averaged bandwidth at that moment
     * @param nativeBuffer the content given to the renderer and not played yet
     * @param memoryBuffer the content downloaded and not given to the renderer yet
     */
    DiagnosticDataPoint(final TimeSpan timeStamp, final int bitrate, final int bandwidthBitsPerSecond,
            final int averagedBandwidthBitsPerSecond, final TimeSpan nativeBuffer, final TimeSpan memoryBuffer) {
        super(timeStamp);
        mBitrate = bitrate;
        mBandwidthBitsPerSecond = bandwidthBitsPerSecond;
        mAveragedBandwidthBitsPerSecond = averagedBandwidthBitsPerSecond;
        mNativeBuffer = nativeBuffer;
        mMemoryBuffer = memoryBuffer;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getBandwidthBitsPerSecond() {
        return mBandwidthBitsPerSecond;
    }

    public int getAveragedBandwidthBitsPerSecond() {
        return mAveragedBandwidthBitsPerSecond;
    }

    public TimeSpan getNativeBuffer() {
        return mNativeBuffer;
    }

    public TimeSpan getMemoryBuffer() {
        return mMemoryBuffer;
    }
}
