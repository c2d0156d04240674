package com.amazon.avod.media.download.plugin.reporting;

import javax.annotation.Nonnull;

/**
 * A user interaction with a plugin's content, reported through {@link PluginEventReporter}.
 */
public interface PluginInteraction {
    /**
     * @return the subtype the interaction is reported under.
     */
    @Nonnull
    String getEventSubtype();
}
