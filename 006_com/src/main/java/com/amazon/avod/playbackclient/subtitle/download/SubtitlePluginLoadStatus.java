package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Pairs a PluginLoadStatus with the subtitle plugin log, which is handed out as JSON.
 */
public class SubtitlePluginLoadStatus {
    private final PluginLoadStatus mPluginLoadStatus;
    private final SubtitlePluginLog mPluginLog;

    /**
     * Both parts are fixed here; the log is serialized only when getPluginLog is called.
     */
    public SubtitlePluginLoadStatus(@Nonnull final PluginLoadStatus pluginLoadStatus, @Nonnull final SubtitlePluginLog pluginLog) {
        mPluginLoadStatus = Preconditions.checkNotNull(pluginLoadStatus, "Plugin load status cannot be null");
        mPluginLog = Preconditions.checkNotNull(pluginLog, "Plugin log cannot be null");
    }

    public @Nonnull PluginLoadStatus getLoadingStatus() {
        return mPluginLoadStatus;
    }

    // Returns the plugin log as JSON, or null if serialization fails
    public @Nullable String getPluginLog() {
        // Serializes again on every call. Null means JSON generation failed and was logged.
        return SubtitlePluginLogSerializer.serialize(mPluginLog);
    }
}
