package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Creates the {@link CheckpointPolicy} of a stream: content kept beyond its session (downloads
 * and the content cache) is checkpointed in a stats file; streamed content is not.
 */
public class CheckpointPolicyFactory {
    private final SmoothStreamingContentStore mContentStore;
    private final ExecutorService mExecutor;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final DefaultQualityConfiguration mQualityDefaults;

    /**
     * @param executor Runs the writes of the stats files.
     */
    public CheckpointPolicyFactory(@Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final ExecutorService executor,
            @Nonnull final SmoothStreamingPlaybackConfig playbackConfig,
            @Nonnull final DefaultQualityConfiguration qualityDefaults) {
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mQualityDefaults = Preconditions.checkNotNull(qualityDefaults, "qualityDefaults");
    }

    @Nonnull
    public CheckpointPolicy newCheckpointPolicy(@Nonnull final ContentSessionContext context,
            @Nonnull final SmoothStreamingStreamIndex streamIndex) {
        switch (context.getSessionType()) {
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
            case CONTENT_CACHE:
                return new StatsFileCheckpointPolicy(mContentStore, mExecutor, context, streamIndex, mQualityDefaults,
                        mPlaybackConfig.getSaveStatusInterval());
            case STREAMING:
                return new NoCheckpointPolicy();
            default:
                throw new IllegalArgumentException("Unrecognized ContentSessionType " + context.getSessionType());
        }
    }
}
