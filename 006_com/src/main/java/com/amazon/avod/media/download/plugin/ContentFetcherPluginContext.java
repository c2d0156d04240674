package com.amazon.avod.media.download.plugin;

import com.amazon.avod.playback.PlaybackEventReporter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Plugin-facing context shared with every plugin when it is initialized.
 */
public class ContentFetcherPluginContext {
	/**
	 * Id of the title the plugins are executed for.
	 */
	private final String mTitleId;

	/**
	 * Indicates whether the plugin is being requested for a trailer or a movie.
	 */
	private final boolean mIsTrailer;

	/**
	 * Reporter for playback events. May be null.
	 */
	@Nullable
	private final PlaybackEventReporter mEventReporter;

	/**
	 * Creates an instance of {@link ContentFetcherPluginContext} to pass
	 * to plugins.
	 */
	public ContentFetcherPluginContext(@Nonnull final String titleId, 
			final boolean isTrailer,
			@Nullable final PlaybackEventReporter eventReporter) {
		// The factory hands this same instance to every plugin, so all fields are final and set
		// only here.
		mTitleId = titleId;
		mIsTrailer = isTrailer;
		mEventReporter = eventReporter;
	}

	public @Nonnull String getTitleId() {
		return mTitleId;
	}
	
	/**
	 * @return true if the plugin execution is triggered for a trailer.
	 */
	public boolean isTrailer() {
		return mIsTrailer;
	}

	/**
	 * The reporter is optional and may be null, so callers must check before reporting.
	 */
	public @Nullable PlaybackEventReporter getEventReporter() {
		return mEventReporter;
	}
}
