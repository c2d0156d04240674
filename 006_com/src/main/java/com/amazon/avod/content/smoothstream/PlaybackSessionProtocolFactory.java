package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the {@link SmoothStreamingSessionProtocol} through which the player reads a session's
 * samples.
 */
public class PlaybackSessionProtocolFactory {
    private final FragmentParser mFragmentParser;
    private final DefaultQualityConfiguration mQualityConfiguration;
    private final SmoothStreamingStreamFactory mStreamFactory;

    public PlaybackSessionProtocolFactory(@Nonnull final FragmentParser fragmentParser,
            @Nonnull final DefaultQualityConfiguration qualityConfiguration,
            @Nonnull final ContentManagementEventBus eventBus,
            @Nonnull final DataConnection dataConnection) {
        mFragmentParser = Preconditions.checkNotNull(fragmentParser, "fragmentParser");
        mQualityConfiguration = Preconditions.checkNotNull(qualityConfiguration, "qualityConfiguration");
        mStreamFactory = new SmoothStreamingStreamFactory(fragmentParser, eventBus, dataConnection);
    }

    /**
     * @return A protocol, to be initialized with the session's context before use.
     */
    @Nonnull
    public SmoothStreamingSessionProtocol newProtocol() {
        return new SmoothStreamingSessionProtocol(mFragmentParser, mStreamFactory, mQualityConfiguration);
    }
}
