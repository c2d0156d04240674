package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy.CheckpointPolicyFactory;
import com.amazon.avod.content.smoothstream.streamstate.retentionpolicy.RetentionPolicyFactory;

import java.util.concurrent.ExecutorService;

/**
 * Helps with building stream states without exposing low-level details of the underlying lifecycle policies like
 * checkpoints and retention.
 */
public class StreamStateFactory {

    /** Handles caching and all other file operations related to a stream. */
    private final SmoothStreamingContentStore mContentStore;

    /** Factory instance used to build the checkpoint policy objects. */
    private final CheckpointPolicyFactory mCheckpointPolicyFactory;

    /** Factory instance used to build the retention policy objects. */
    private final RetentionPolicyFactory mRetentionPolicyFactory;

    /** Holding the defaults for quality level selection. */
    private final DefaultQualityConfiguration mQualityDefaults;

    /** Playback specific configuration. */
    private final SmoothStreamingPlaybackConfig mConfig;


    // ---------------------------   CONSTRUCTION   ---------------------------

    /**
     * Constructor... builds the Policy build factories.
     */
    public StreamStateFactory(final DefaultQualityConfiguration qualityDefaults,
                              final ExecutorService catchUpWorkExecutorService,
                              final SmoothStreamingContentStore contentStore,
                              final SmoothStreamingPlaybackConfig playbackConfig) {
        // Both policy factories share the content store and playback config given here, so the
        // stream states they build see the same storage.
        this(contentStore,
                new CheckpointPolicyFactory(contentStore, catchUpWorkExecutorService, playbackConfig, qualityDefaults),
                new RetentionPolicyFactory(playbackConfig),
                qualityDefaults,
                playbackConfig);
    }

    /**
     * Package-private constructor taking prebuilt policy factories.
     */
    StreamStateFactory(final SmoothStreamingContentStore contentStore,
                       final CheckpointPolicyFactory checkpointPolicyFactory,
                       final RetentionPolicyFactory retentionPolicyFactory,
                       final DefaultQualityConfiguration qualityDefaults,
                       final SmoothStreamingPlaybackConfig playbackConfig) {
        mContentStore = contentStore;
        mCheckpointPolicyFactory = checkpointPolicyFactory;
        mRetentionPolicyFactory = retentionPolicyFactory;
        mQualityDefaults = qualityDefaults;
        mConfig = playbackConfig;
    }


    // ---------------------------   PUBLIC API   ---------------------------

    /**
     * Builds and returns a new stream state instance based on the available policies.
     */
    public StreamStateImpl newStreamState(final ContentSessionContext context,
                                          final SmoothStreamingStreamIndex streamIndex) {
        // Every call builds a fresh state with its own retention and checkpoint policies. Nothing
        // is shared between streams.
        StreamStateImpl streamState = new StreamStateImpl(mContentStore);
        streamState.initialize(context, streamIndex,
                mRetentionPolicyFactory.newRetentionPolicy(context), mCheckpointPolicyFactory.newCheckpointPolicy(context, streamIndex));
        return streamState;
    }

    /**
     * Builds and returns a content size estimator for the given stream.
     */
    public ContentSizeEstimator newSizeEstimator(final ContentSessionContext context,
                                                 final SmoothStreamingStreamIndex streamIndex,
                                                 final StreamReaderState streamState) {

        // The per-fragment overhead depends on the stream type: any stream that is not audio uses
        // the video value.
        int overheadBytesPerFragment = streamIndex.isAudio() ?
                mConfig.getAudioFragmentOverheadBytes() : mConfig.getVideoFragmentOverheadBytes();

        // The estimator is given the default quality's bitrate for this stream. This happens once
        // at build time, so later quality changes do not alter this value.
        int defaultBitrate = mQualityDefaults.getDefaultQualityLevel(context, streamIndex).getBitrate();

        // The estimate is based on the stream's duration and chunk count taken from the manifest
        // index, plus the reader state passed in for what is already known.
        ContentSizeEstimator estimator =
                new ContentSizeEstimator(streamState, streamIndex.getStreamDuration(), defaultBitrate,
                        streamIndex.getNumChunks(), overheadBytesPerFragment);
        return estimator;
    }
}
