/*
 * Stateless, process-wide factory that builds a new BufferingMediaSourceAdapter around a caller's
 * DRM session manager on each call. Callers reach it through getInstance.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import com.amazon.avod.media.drm.MediaDrmSessionManager;
import com.amazon.avod.media.playback.source.BufferingMediaSourceAdapter;
import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nonnull;

class BufferingMediaSourceAdapterFactory {
    /**
     * Created eagerly when the class initializes, so getInstance needs no locking.
     */
    private static final BufferingMediaSourceAdapterFactory INSTANCE = new BufferingMediaSourceAdapterFactory();

    @Nonnull
    public static BufferingMediaSourceAdapterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain the factory.
     */
    private BufferingMediaSourceAdapterFactory() { }

    // sampleType is accepted but not used when creating the adapter
    @Nonnull
    public BufferingMediaSourceAdapter newMediaSource(@Nonnull final MediaDrmSessionManager drmSessionManager,
                                                      @Nonnull final SampleType sampleType) {
        // Nothing is cached, so every call returns a separate adapter.
        return new BufferingMediaSourceAdapter(drmSessionManager);
    }
}
