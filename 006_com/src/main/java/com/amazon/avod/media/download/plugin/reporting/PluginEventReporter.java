package com.amazon.avod.media.download.plugin.reporting;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class abstracts a plugin so that plugins can delegate their reporting back to the {@link PlaybackEventReporter}
 * During playback, plugins might report on their events (e.g. time performance ).
 *
 */
public class PluginEventReporter {
    private final String mPluginName;
    private final PlaybackEventReporter mPlaybackReporter;

    /**
     * Constructs a {@link PluginEventReporter} w/ the specified parameters
     *
     * @param playbackReport underlying {@link PlaybackEventReporter}
     * @param pluginName name to associate w/ plugin that's reporting
     */
    public PluginEventReporter(@Nonnull final PlaybackEventReporter playbackReport, @Nonnull final String pluginName) {
        // The name prefixes every metric and error this reporter sends, so an empty string is
        // rejected as well as null.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(pluginName), "pluginName is cannot be null or empty");

        mPluginName = pluginName;
        // The name is checked first, so a call with both arguments invalid fails on the name.
        mPlaybackReporter = Preconditions.checkNotNull(playbackReport, "playbackReport cannot be null");
    }

    /**
     * Reports whether or not a plugin is availability
     *
     * @param pluginAvailable whether or not plugin is available
     */
    public void reportPluginAvailability(final boolean pluginAvailable) {
        // Availability is reported as a feature keyed by the plugin name.
        mPlaybackReporter.reportFeatureAvailability(mPluginName, pluginAvailable);
    }

    /**
     * Reports a successful download by a plugin
     *
     * @param elapsedTime how long it took the plugin to download
     * @param message details about the download
     */
    public void reportPluginDownloadSuccessful(@Nonnull final TimeSpan elapsedTime, @Nullable final String message) {
        Preconditions.checkNotNull(elapsedTime, "elapsedTime cannot be null");
        // Successful downloads always use the fixed subtype "DownloadSuccessful" under the plugin
        // name.
        mPlaybackReporter.reportMetric(mPluginName, "DownloadSuccessful", elapsedTime, message);
    }

    /**
     * Reports a particular {@link PluginInteraction#getEventSubtype()}
     *
     * @param interaction the interaction to report
     * @param message details about the interaction
     */
    public void reportPluginInteraction(
            @Nonnull final PluginInteraction interaction,
            @Nullable final String message) {
        Preconditions.checkNotNull(interaction, "interaction cannot be null");
        // Interactions carry no duration, so the time argument is null.
        mPlaybackReporter.reportMetric(mPluginName, interaction.getEventSubtype(), null, message);
    }

    /**
     * Reports a particular {@link PluginErrorType}
     *
     * @param errorType the error to report
     * @param message the error message
     * @param errorDetails additional note about the error
     */
    public void reportPluginError(
            @Nonnull final PluginErrorType errorType,
            @Nullable final String message,
            @Nullable final String errorDetails) {
        // As the error type is common to all plugins, we format w/ the plugin name to distinguish
        // errors across plugins
        final String errorSubtype = String.format("%s%s", mPluginName, errorType.getEventSubtype());
        // The name and subtype are joined with no separator, e.g. "Foo" and "Timeout" give
        // "FooTimeout".
        mPlaybackReporter.reportError(errorSubtype, message, errorDetails);
    }
}
