/*
 * Builds a ready-to-use bitrate selector for one stream of a content session. newBitrateSelector
 * creates a ComponentizedStreamingBitrateSelector, picks a component set by session type and
 * stream kind, initializes that set with the context, asks the timeout selector factory for a
 * timeout selector, and hands all three to the selector's initialize before returning it. The
 * public constructor wires a timeout selector factory and a configurable component factory from
 * the given configs. The package-private constructor takes both factories directly so tests can
 * substitute them.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.quality.timeout.FragmentTimeoutSelector;
import com.amazon.avod.content.smoothstream.quality.timeout.FragmentTimeoutSelectorFactory;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.google.common.annotations.VisibleForTesting;

/**
 * This factory class is responsible for returning an implementation of StreamingBitrateSelector for a given
 * content session.
 */
public class BitrateSelectorFactory {
    
    private final DefaultQualityConfiguration mQualityConfig;
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;
    private final FragmentTimeoutSelectorFactory mFragmentTimeoutSelectorFactory;
    /**
     * Produces the component sets. The public constructor always supplies a
     * ConfigurableStreamingBitrateSelectionComponentFactory, which drops blacklisted components.
     */
    private final StreamingBitrateSelectionComponentFactory mStreamingComponentsFactory;
    
    public BitrateSelectorFactory(
            final DefaultQualityConfiguration qualityConfig,
            final SmoothStreamingHeuristicConfig heuristicConfig,
            final SmoothStreamingPlaybackConfig playbackConfig,
            final NetworkHistoryManager networkHistoryManager,
            final MediaQualityConfig mediaQualityConfig,
            final SmoothStreamingContentStore contentStore,
            final DeviceCapability deviceCapability) {

        // One QualityLevelClamperFactory is built here from the heuristic config. Every component
        // set this factory later creates shares it through the component factory.
        this(
                qualityConfig,
                heuristicConfig,
                new FragmentTimeoutSelectorFactory(playbackConfig),
                new ConfigurableStreamingBitrateSelectionComponentFactory(qualityConfig, heuristicConfig,
                playbackConfig, networkHistoryManager, mediaQualityConfig, new QualityLevelClamperFactory(heuristicConfig),
                contentStore, deviceCapability));
    }

    @VisibleForTesting
    BitrateSelectorFactory(
            final DefaultQualityConfiguration qualityConfig,
            final SmoothStreamingHeuristicConfig heuristicConfig,
            final FragmentTimeoutSelectorFactory fragmentTimeoutSelectorFactory,
            final StreamingBitrateSelectionComponentFactory streamingComponentsFactory) {
        
        mQualityConfig = qualityConfig;
        mHeuristicConfig = heuristicConfig;
        mFragmentTimeoutSelectorFactory = fragmentTimeoutSelectorFactory;
        mStreamingComponentsFactory = streamingComponentsFactory;
    }

    public StreamingBitrateSelector newBitrateSelector(
            ContentSessionContext context, SmoothStreamingStreamIndex stream) {
        
        // A fresh selector is created on each call, so quality and bandwidth state are never
        // shared between streams.
        ComponentizedStreamingBitrateSelector selector =
                new ComponentizedStreamingBitrateSelector(mQualityConfig, mHeuristicConfig);
        StreamingBitrateSelectionComponentSet components = newComponentSet(context, stream);
        FragmentTimeoutSelector timeoutSelector =
                mFragmentTimeoutSelectorFactory.newTimeoutSelector(context, stream);

        // initialize has to run before the selector is returned. It chooses the starting quality,
        // and getDownloadParameters falls back on that quality when a fragment URI carries none.
        selector.initialize(context, stream, components, timeoutSelector);

        return selector;
    }
    
    private StreamingBitrateSelectionComponentSet newComponentSet(
            final ContentSessionContext context,
            final SmoothStreamingStreamIndex streamIndex) {

        StreamingBitrateSelectionComponentSet components = null;
        // Live streaming uses the adaptive component sets. Progressive playback, content cache and
        // download all share the download sets, which are built from fixed-bitrate and
        // previous-session components.
        switch (context.getSessionType()) {
            case STREAMING:
                if (streamIndex.isVideo()) {
                    components = mStreamingComponentsFactory.newVideoComponentSet();
                }
                else if (streamIndex.isAudio()) {
                    components = mStreamingComponentsFactory.newAudioComponentSet();
                }
                break;
            case PROGRESSIVE_PLAYBACK:
            case CONTENT_CACHE:
            case DOWNLOAD:
                if (streamIndex.isVideo()) {
                    components = mStreamingComponentsFactory.newDownloadVideoComponentSet();
                }
                else if (streamIndex.isAudio()) {
                    components = mStreamingComponentsFactory.newDownloadAudioComponentSet();
                }
                break;
            default:
                break;
        }

        // The set gets the session context here, before newBitrateSelector passes it on to the
        // selector's initialize.
        components.initialize(context);

        return components;
    }

}
