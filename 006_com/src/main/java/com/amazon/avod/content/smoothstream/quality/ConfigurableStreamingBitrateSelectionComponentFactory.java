/*
 * Builds the component lists for adaptive video, adaptive audio, download video and download
 * audio. It then removes every component whose simple class name appears in the heuristic config's
 * blacklist and wraps the rest in a StreamingBitrateSelectionComponentSet. Every call constructs
 * new component instances, so sets handed to different selectors don't share component objects,
 * though they do share the stored configs, content store and clamper factory. The public
 * constructor supplies a SmoothStreamingHeuristicAdroitFactory, while the package-private one
 * accepts any heuristic factory for tests.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.quality.heuristic.HeuristicBitrateSelectionComponent;
import com.amazon.avod.content.smoothstream.quality.heuristic.SmoothStreamingHeuristicFactory;
import com.amazon.avod.content.smoothstream.quality.heuristic.adroit.SmoothStreamingHeuristicAdroitFactory;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

/**
 * Configurable implementation of a factory for bitrate selection components. It builds the set of
 * default components for various stream types only including components configured as not blacklisted.
 */
public class ConfigurableStreamingBitrateSelectionComponentFactory
    implements StreamingBitrateSelectionComponentFactory { 
    
    private final DefaultQualityConfiguration mQualityConfig;
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final NetworkHistoryManager mNetworkHistoryManager;
    private final MediaQualityConfig mMediaQualityConfig;
    private final QualityLevelClamperFactory mClamperFactory;
    private final SmoothStreamingContentStore mContentStore;
    /**
     * Used only for video sets: each newVideoComponentSet call asks it for a heuristic to wrap.
     */
    private final SmoothStreamingHeuristicFactory mHeuristicFactory;
    private final DeviceCapability mDeviceCapability;
    
    public ConfigurableStreamingBitrateSelectionComponentFactory(
            final DefaultQualityConfiguration qualityConfig,
            final SmoothStreamingHeuristicConfig heuristicConfig,
            final SmoothStreamingPlaybackConfig playbackConfig,
            final NetworkHistoryManager networkHistoryManager,
            final MediaQualityConfig mediaQualityConfig,
            final QualityLevelClamperFactory clamperFactory,
            final SmoothStreamingContentStore contentStore,
            final DeviceCapability deviceCapability) {
        this(qualityConfig,
             heuristicConfig,
             playbackConfig,
             networkHistoryManager,
             mediaQualityConfig,
             clamperFactory,
             contentStore,
             new SmoothStreamingHeuristicAdroitFactory(heuristicConfig),
             deviceCapability);
    }

    @VisibleForTesting
    ConfigurableStreamingBitrateSelectionComponentFactory(
            final DefaultQualityConfiguration qualityConfig,
            final SmoothStreamingHeuristicConfig heuristicConfig,
            final SmoothStreamingPlaybackConfig playbackConfig,
            final NetworkHistoryManager networkHistoryManager,
            final MediaQualityConfig mediaQualityConfig,
            final QualityLevelClamperFactory clamperFactory,
            final SmoothStreamingContentStore contentStore,
            final SmoothStreamingHeuristicFactory heuristicFactory,
            final DeviceCapability deviceCapability) {

        mQualityConfig = qualityConfig;
        mHeuristicConfig = heuristicConfig;
        mPlaybackConfig = playbackConfig;
        mNetworkHistoryManager = networkHistoryManager;
        mMediaQualityConfig = mediaQualityConfig;
        mClamperFactory = clamperFactory;
        mContentStore = contentStore;
        mHeuristicFactory = heuristicFactory;
        mDeviceCapability = deviceCapability;
    }
    
    @Override
    public StreamingBitrateSelectionComponentSet newVideoComponentSet() {
        return newComponentSet(getDefaultVideoComponents());
    }

    @Override
    public StreamingBitrateSelectionComponentSet newAudioComponentSet() {
        return newComponentSet(getDefaultAudioComponents());
    }

    @Override
    public StreamingBitrateSelectionComponentSet newDownloadVideoComponentSet() {
        return newComponentSet(getDefaultDownloadVideoComponents());
    }

    @Override
    public StreamingBitrateSelectionComponentSet newDownloadAudioComponentSet() {
        return newComponentSet(getDefaultDownloadAudioComponents());
    }

    /**
     * Removes entries from the given list in place. This works because each getDefault method
     * returns a newly built list that is not held anywhere else.
     */
    private StreamingBitrateSelectionComponentSet newComponentSet(
            final List<StreamingBitrateSelectionComponent> components) {

        // Remove any components that the configuration ask to blacklist them.
        for (Iterator<StreamingBitrateSelectionComponent> componentIterator = components.iterator();
                componentIterator.hasNext(); ) {
            StreamingBitrateSelectionComponent component = componentIterator.next();
            String componentClassName = component.getClass().getSimpleName();
            // Matching uses getSimpleName, and the package is not considered. A blacklist entry
            // such as FixedBitrateSelectionComponent therefore removes that component from every
            // set that contains it, audio and video alike.
            if (mHeuristicConfig.getBlacklistedComponentClassNames().contains(componentClassName)) {
                DLog.logf("Not using bitrate selection component of class %s because is it blacklisted. Blacklist: %s", componentClassName, mHeuristicConfig.getBlacklistedComponentClassNames());
                componentIterator.remove();
            }
        }
        
        // If every component was blacklisted, the set is built from an empty list.
        return new StreamingBitrateSelectionComponentSet(components);
    }
    
    /**
     * Adaptive audio gets only the fixed-bitrate component. Blacklisting
     * FixedBitrateSelectionComponent therefore leaves adaptive audio with no components at all.
     */
    private List<StreamingBitrateSelectionComponent> getDefaultAudioComponents() {
        final List<StreamingBitrateSelectionComponent> components = Lists.newArrayListWithCapacity(1);

        components.add(new FixedBitrateSelectionComponent(mQualityConfig));

        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultVideoComponents() {
        // The list is built in this order, and after filtering it reaches the set in the same
        // order.
        final List<StreamingBitrateSelectionComponent> components = Lists.newArrayListWithCapacity(10);

        // This is the only place the heuristic factory is used, once per video set.
        components.add(new HeuristicBitrateSelectionComponent(mHeuristicFactory.newHeuristic()));
        components.add(new LowBufferBitrateSelectionComponent(mHeuristicConfig, mPlaybackConfig, mNetworkHistoryManager));
        components.add(new StabilizingBitrateSelectionComponent(mHeuristicConfig));
        components.add(new ControlledHDBitrateSelectionComponent(mHeuristicConfig));
        components.add(new RetryBitrateSelectionComponent(mHeuristicConfig));
        components.add(new MinimalizingBitrateSelectionComponent(mHeuristicConfig));
        components.add(new CappedQualityBitrateSelectionComponent(mMediaQualityConfig));
        // The runtime and static device capability components get the same clamper factory. Only
        // the runtime one also receives the device capability.
        components.add(new RuntimeDeviceCapabilityBitrateSelectionComponent(mClamperFactory, mDeviceCapability));
        components.add(new DeviceCapabilityBitrateSelectionComponent(mClamperFactory));
        // This component takes no constructor arguments and gets its session context from
        // initialize. It rejects non-video streams, so it appears only in this video list.
        components.add(new PlaybackPerformanceBitrateSelectionComponent());

        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDownloadAudioComponents() {
        final List<StreamingBitrateSelectionComponent> components = Lists.newArrayListWithCapacity(2);

        components.add(new FixedBitrateSelectionComponent(mQualityConfig));
        // Download sets add the previous-session component, built on the content store.
        components.add(new PreviousSessionBitrateSelectionComponent(mContentStore));

        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDownloadVideoComponents() {
        final List<StreamingBitrateSelectionComponent> components = Lists.newArrayListWithCapacity(3);

        components.add(new FixedBitrateSelectionComponent(mQualityConfig));
        components.add(new PreviousSessionBitrateSelectionComponent(mContentStore));
        // Download video also applies the runtime device capability limit. It uses none of the
        // heuristic, buffer, stabilizing or retry components of live video.
        components.add(new RuntimeDeviceCapabilityBitrateSelectionComponent(mClamperFactory, mDeviceCapability));
        
        return components;
    }

}
