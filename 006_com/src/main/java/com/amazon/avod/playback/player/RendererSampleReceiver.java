package com.amazon.avod.playback.player;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Moves samples from the session's protocol to the renderer, one at a time, in the order the
 * renderer asks for them.
 */
public class RendererSampleReceiver {
    /**
     * The read buffer starts at this size and doubles whenever a sample does not fit.
     */
    private static final int INITIAL_BUFFER_SIZE = 256 * 1024;

    /**
     * What a call to {@link #submitSample()} did.
     */
    public enum ForwardSampleReturnCode {
        /** A sample was given to the renderer. */
        SAMPLE_SUBMITTED,
        /** The renderer needs no samples: every stream it plays has ended. */
        NO_SAMPLES_NEEDED,
        /** The renderer has no room for the sample it needs next. */
        RENDERER_BUFFER_FULL,
        /** The sample the renderer needs is not downloaded yet. */
        CONTENT_BUFFERING,
        /** The stream the renderer needs has no more samples (or no content is loaded). */
        NO_SAMPLES_AVAILABLE
    }

    private final VideoRenderer mRenderer;
    private final GrowableBuffer mBuffer;
    private volatile PlaybackSessionProtocol mProtocol;

    public RendererSampleReceiver(@Nonnull final VideoRenderer renderer) {
        this(renderer, new DoublingGrowableBuffer(INITIAL_BUFFER_SIZE));
    }

    @VisibleForTesting
    RendererSampleReceiver(@Nonnull final VideoRenderer renderer, @Nonnull final GrowableBuffer buffer) {
        mRenderer = Preconditions.checkNotNull(renderer, "renderer");
        mBuffer = Preconditions.checkNotNull(buffer, "buffer");
    }

    /**
     * @param protocol the protocol samples are read from, null when no content is loaded
     */
    public void setProtocol(@Nullable final PlaybackSessionProtocol protocol) {
        mProtocol = protocol;
    }

    /**
     * Reads the sample the renderer needs next and gives it to the renderer.
     *
     * @return what happened
     * @throws MediaException if reading or submitting the sample fails
     */
    @Nonnull
    public ForwardSampleReturnCode submitSample() throws MediaException {
        final PlaybackSessionProtocol protocol = mProtocol;
        if (protocol == null) {
            return ForwardSampleReturnCode.NO_SAMPLES_AVAILABLE;
        }

        final SampleType sampleType = mRenderer.getRequiredNextSampleType();
        if (sampleType == null) {
            return ForwardSampleReturnCode.NO_SAMPLES_NEEDED;
        }
        if (!mRenderer.hasSpaceForMoreSamples(sampleType)) {
            return ForwardSampleReturnCode.RENDERER_BUFFER_FULL;
        }

        SampleReadResult result = protocol.getNextSample(sampleType, mBuffer);
        while (result.getStatus() == SampleReadResult.Status.SAMPLE_LARGER_THAN_DESTINATION) {
            mBuffer.doubleSize();
            result = protocol.getNextSample(sampleType, mBuffer);
        }

        switch (result.getStatus()) {
            case READY:
                mRenderer.submitSample(result.getSample());
                return ForwardSampleReturnCode.SAMPLE_SUBMITTED;
            case WAITING_FOR_IO:
                return ForwardSampleReturnCode.CONTENT_BUFFERING;
            case NO_MORE_DATA:
            default:
                return ForwardSampleReturnCode.NO_SAMPLES_AVAILABLE;
        }
    }
}
