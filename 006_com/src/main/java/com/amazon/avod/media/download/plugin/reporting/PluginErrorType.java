package com.amazon.avod.media.download.plugin.reporting;

import javax.annotation.Nonnull;

/**
 * Kinds of plugin errors, each reported under its own event subtype.
 */
public enum PluginErrorType {
    /** The plugin's content could not be downloaded. */
    DOWNLOAD("DownloadError"),
    /** The downloaded content could not be parsed. */
    PARSE("ParseError"),
    /** Any other failure, including a run that ended before reaching a final status. */
    RUNTIME("RuntimeError");

    private final String mEventSubtype;

    PluginErrorType(@Nonnull final String eventSubtype) {
        mEventSubtype = eventSubtype;
    }

    /**
     * @return the subtype the error is reported under, after the plugin's name.
     */
    @Nonnull
    public String getEventSubtype() {
        return mEventSubtype;
    }
}
