package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.playback.sampling.mp4.Fragment;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Turns the samples of one track type, as a smooth streaming fragment holds them, into what the
 * renderer takes.
 */
interface SmoothStreamingTrackAdapter {
    /**
     * @return The type of the samples this adapter handles.
     */
    @Nonnull
    SampleType getSampleType();

    /**
     * @param qualityLevel The quality level the samples are encoded at.
     * @return The codec initialization data for that quality level.
     * @throws ContentException if the manifest's codec data cannot be read.
     */
    @Nonnull
    SampleCodecData getSampleCodecData(@Nonnull SmoothStreamingQualityLevel qualityLevel) throws ContentException;

    /**
     * Writes sample {@code sampleIndex} of the fragment to {@code destination} from its position 0.
     * The destination must hold at least the sample's size.
     */
    void writeAdaptedSample(@Nonnull SmoothStreamingQualityLevel qualityLevel, @Nonnull Fragment fragment,
            int sampleIndex, @Nonnull ByteBuffer destination) throws ContentException;
}
