package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginResponseHolder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Concrete implementation of a PluginResponseHolder for Subtitle-specific use case.
 */
public class SubtitlePluginResponseHolder extends PluginResponseHolder {
    /**
     * The subtitle-specific builder that will be used to log subtitle information.
     */
    private final SubtitlePluginLog.Builder mSubtitleLogBuilder;


    /**
     * Starts with a fresh, empty builder; the package-private constructor lets tests inject one.
     */
    public SubtitlePluginResponseHolder() {
        this(SubtitlePluginLog.newBuilder());
    }

    @VisibleForTesting
    SubtitlePluginResponseHolder(@Nonnull final SubtitlePluginLog.Builder subtitleLogBuilder) {
        mSubtitleLogBuilder = Preconditions.checkNotNull(subtitleLogBuilder, "SubtitlePluginLog.Builder cannot be null");
    }

    /**
     * The public getter for the subtitle log builder, for clients to log any and all subtitle-specific details.
     */
    public @Nonnull SubtitlePluginLog.Builder getSubtitleLogBuilder() {
        // Returns the live builder, not a copy. Anything logged after a result was taken appears
        // in the next result.
        return mSubtitleLogBuilder;
    }

    public @Nonnull SubtitlePluginLoadStatus getInProgressResult() {
        return getResult(deriveInProgressResult());
    }

    public @Nonnull SubtitlePluginLoadStatus getFinishedResult() {
        return getResult(deriveFinishedResult());
    }

    private SubtitlePluginLoadStatus getResult(final PluginLoadStatus status) {
        // Builds a new log on every call, so it throws just as SubtitlePluginLog.Builder.build()
        // does while the builder is incomplete: counts that don't add up, or an unset asin, source
        // or time.
        return new SubtitlePluginLoadStatus(status, mSubtitleLogBuilder.build());
    }
}
