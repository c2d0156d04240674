package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.InvalidRendererTimestampException;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>Interprets a set of statistics provided by the native side.</p>
 *
 * <p><b>IMPORTANT:</b> The byte offsets used here need to be kept manually in sync with the layout of the
 * native statistics buffer.</p>
 */
public final class NativePlaybackStatus {
    /**
     * 100 hours in microseconds: 100 * 3,600,000,000 = 360,000,000,000. A rendered timestamp above
     * this is treated as a garbage read, not a real position.
     */
    private static final long IMPOSSIBLY_LARGE_TIMESTAMP_US = 100 * (60 * 60 * 1000000L);

    // The following offsets MUST match the native statistics layout... no compile-time checking here :(
    private static final int LAST_RENDERED_TIMESTAMP = 0;
    /**
     * Fields are 8 bytes apart because each one is read with getLong. A new field needs its own
     * 8-byte slot at the same offset the native side uses.
     */
    private static final int LAST_AUDIO_TIMESTAMP_PASSED_TO_RENDERER = 8;
    private static final int LAST_VIDEO_TIMESTAMP_PASSED_TO_RENDERER = 16;
    private static final int SAMPLES_IN_AUDIO_BUFFER = 24;
    private static final int SAMPLES_IN_VIDEO_BUFFER = 32;
    private static final int BYTES_IN_AUDIO_BUFFER = 40;
    private static final int BYTES_IN_VIDEO_BUFFER = 48;
    private static final int SCALED_AUDIO_DELIVERY_FPS = 56;
    private static final int SCALED_VIDEO_DELIVERY_FPS = 64;
    private static final int SCALED_AUDIO_RENDERING_FPS = 72;
    private static final int SCALED_VIDEO_RENDERING_FPS = 80;
    private static final int AUDIO_BITRATE = 96;
    private static final int VIDEO_BITRATE = 104;
    /**
     * Declared last, but in the layout it sits at 88, between the rendering FPS (80) and the audio
     * bitrate (96).
     */
    private static final int END_OF_STREAM_STATUS = 88;

    private ByteBuffer mSourceBuffer;

    /**
     * @param sourceBuffer A DirectByteBuffer which contains playback status information from native.
     */
    public void init(final ByteBuffer sourceBuffer) {
        // Binding is one-shot. A second call throws IllegalStateException, even with the same
        // buffer.
        Preconditions.checkState(mSourceBuffer == null,
                "Should not call NativePlaybackStatus.init() twice");
        mSourceBuffer = Preconditions.checkNotNull(sourceBuffer);
        // ByteBuffer defaults to big-endian. The order must be set before any read, or every field
        // comes back byte-swapped.
        mSourceBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * @return true if both audio and video streams have been marked as "EOS" (End-of-Stream).
     */
    public boolean haveStreamsReachedEnd() {
        final long statusFlags = getValueFromBuffer(END_OF_STREAM_STATUS);
        // Bit 0 is audio EOS and bit 1 is video EOS. Any other bit, e.g. 0x5, is logged as
        // invalid, and the method then returns false because the value is not 3.
        if ((~3 & statusFlags) != 0) {
            DLog.errorf("INVALID STREAM STATUS FLAGS: 0x%x read from %s", statusFlags, mSourceBuffer);
        } else if (statusFlags != 0) {
            DLog.log(statusFlags == 1 ? "Audio stream has reached EOS"
                    : (statusFlags == 2 ? "Video stream has reached EOS" : "Audio and video streams have both reached EOS"));
        }
        // True only when both bits are set and no others. A single stream reaching EOS returns
        // false.
        return statusFlags == 3;
    }

    /**
     * @return the timestamp of the last frame rendered by the native layer
     * @throws InvalidRendererTimestampException if the value from the native buffer is <= 0 or impossibly large
     */
    public TimeSpan getLastRenderedTimeStamp() throws InvalidRendererTimestampException {
        final long lastRenderedTimeStamp = getValueFromBuffer(LAST_RENDERED_TIMESTAMP);
        // Zero is rejected too, so this throws until native has reported a first rendered frame.
        // The accepted range is 1 to 360,000,000,000 microseconds.
        if (lastRenderedTimeStamp <= 0 || lastRenderedTimeStamp > IMPOSSIBLY_LARGE_TIMESTAMP_US) {
            throw new InvalidRendererTimestampException(
                    String.format("Invalid last rendered timestamp: %d microseconds", lastRenderedTimeStamp));
        }

        return TimeSpan.fromMicroseconds(lastRenderedTimeStamp);
    }

    /**
     * Gets the last timestamp passed to the native renderer for either audio or video sample types.
     *
     * @param sampleType VIDEO_SAMPLE or AUDIO_SAMPLE
     * @return the timestamp passed to the native renderer
     */
    public TimeSpan getLastTimeStampPassedToRenderer(final SampleType sampleType) {
        final long timeStamp = getValueFromBuffer((sampleType == SampleType.VIDEO_SAMPLE) ? LAST_VIDEO_TIMESTAMP_PASSED_TO_RENDERER : LAST_AUDIO_TIMESTAMP_PASSED_TO_RENDERER);
        // Negative values are clamped to zero. NativeRendererBase.getBufferedTime treats zero as
        // "no audio timestamp yet".
        return TimeSpan.fromMicroseconds(Math.max(0, timeStamp));
    }

    public long getNumberOfBytesInQueue(final SampleType sampleType) {
        return getValueFromBuffer((sampleType == SampleType.VIDEO_SAMPLE) ? BYTES_IN_VIDEO_BUFFER : BYTES_IN_AUDIO_BUFFER);
    }

    public long getNumberOfSamplesInQueue(final SampleType sampleType) {
        return getValueFromBuffer((sampleType == SampleType.VIDEO_SAMPLE) ? SAMPLES_IN_VIDEO_BUFFER : SAMPLES_IN_AUDIO_BUFFER);
    }

    public double getDeliveryFPS(final SampleType sampleType) {
        // Native stores the value multiplied by 1M
        final long scaledDeliveryFPS = getValueFromBuffer((sampleType == SampleType.VIDEO_SAMPLE) ? SCALED_VIDEO_DELIVERY_FPS : SCALED_AUDIO_DELIVERY_FPS);
        // Example: a stored 29970000 gives 29.97 fps.
        return scaledDeliveryFPS / 1000000.0;
    }

    /**
     * @return the rendering rate reported by native for samples of the specified type.
     */
    public double getRenderingFPS(final SampleType sampleType) {
        // Native stores the value multiplied by 1M
        final long scaledRenderingFPS = getValueFromBuffer((sampleType == SampleType.VIDEO_SAMPLE) ? SCALED_VIDEO_RENDERING_FPS : SCALED_AUDIO_RENDERING_FPS);
        return scaledRenderingFPS / 1000000.0;
    }

    /**
     * @return the bitrate reported by native for samples of the specified type.
     */
    public int getBitrate(final SampleType sampleType) {
        final long bitrate = getValueFromBuffer((sampleType == SampleType.VIDEO_SAMPLE) ? VIDEO_BITRATE : AUDIO_BITRATE);
        // The narrowing cast keeps only the low 32 bits, so a stored value above Integer.MAX_VALUE
        // wraps.
        return (int) bitrate;
    }

    private long getValueFromBuffer(final int positionInBuffer) {
        // Every getter goes through here, so all of them throw IllegalStateException before init.
        Preconditions.checkState(mSourceBuffer != null, "NativePlaybackStatus object must be initialized with init() before use");
        // An absolute getLong does not move the buffer position, so reads are independent and can
        // be repeated. The buffer must hold at least 112 bytes (offset 104 + 8), or the bitrate
        // read throws IndexOutOfBoundsException.
        return mSourceBuffer.getLong(positionInBuffer);
    }

    @Override
    public String toString() {
        String lastRenderedTimeStampStr = "INVALID";
        try {
            // An invalid timestamp is printed as INVALID instead of letting toString throw.
            lastRenderedTimeStampStr = String.format("%.03fs", getLastRenderedTimeStamp().getTotalMilliseconds() / 1000.0f);
        } catch (final InvalidRendererTimestampException e) {
            // Leave the value as INVALID
        }
        String eosStatus;
        // Read again here instead of calling haveStreamsReachedEnd, so toString does not emit the
        // EOS log lines.
        final long statusFlags = getValueFromBuffer(END_OF_STREAM_STATUS);
        if (statusFlags == 0x0) {
            eosStatus = "false";
        } else if (statusFlags == 0x1) {
            eosStatus = "audio";
        } else if (statusFlags == 0x2) {
            eosStatus = "video";
        } else if (statusFlags == 0x3) {
            eosStatus = "audio and video";
        } else {
            eosStatus = "INVALID";
        }

        return String.format("LastSubmitted=(%.03fs,%.03fs) LastRendered=%s BufferedSamples=(%d,%d) BufferedBytes=(%d,%d) DeliveryFPS=(%.03f,%.03f) RenderingFPS=(%.03f,%.03f) Bitrate=(%d,%d) ReachedEndOfStream: %s",
                getLastTimeStampPassedToRenderer(SampleType.AUDIO_SAMPLE).getTotalMilliseconds() / 1000.0f,
                getLastTimeStampPassedToRenderer(SampleType.VIDEO_SAMPLE).getTotalMilliseconds() / 1000.0f,
                lastRenderedTimeStampStr,
                getNumberOfSamplesInQueue(SampleType.AUDIO_SAMPLE),
                getNumberOfSamplesInQueue(SampleType.VIDEO_SAMPLE),
                getNumberOfBytesInQueue(SampleType.AUDIO_SAMPLE),
                getNumberOfBytesInQueue(SampleType.VIDEO_SAMPLE),
                getDeliveryFPS(SampleType.AUDIO_SAMPLE),
                getDeliveryFPS(SampleType.VIDEO_SAMPLE),
                getRenderingFPS(SampleType.AUDIO_SAMPLE),
                getRenderingFPS(SampleType.VIDEO_SAMPLE),
                getBitrate(SampleType.AUDIO_SAMPLE),
                getBitrate(SampleType.VIDEO_SAMPLE),
                eosStatus);
    }
}
