package com.amazon.avod.resume;

import static com.amazon.avod.core.constants.ContentType.isEpisode;
import static com.amazon.avod.core.constants.ContentType.isMovie;
import static com.amazon.avod.playbackclient.utils.ReadyToWatchUtils.canResumeFromTimecode;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.app.Activity;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.resume.TimecodeResolver.TimecodeChoice;
import com.amazon.avod.resume.TimecodeChoiceBasedWatchOptionGenerator.WatchOptionFactory;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;

/**
 * Generator of watch options built off of the details parameter specified in #getWatchOptions.
 */
public class LibraryItemBasedWatchOptionGenerator {
    private static final String TRACE_NAME_PREFIX = "LibraryItemBasedWatchOptionGenerator";
    private static final String GET_WATCH_OPTIONS = TRACE_NAME_PREFIX + ":GetWatchOptions";
    /** Listener to fire when an option has been selected. */
    private WatchOptionSelectedListener<String> mSelectedListener;
    private final TimecodeResolver mTimecodeResolver;
    private final ClientDownloadManager mClientDownloadManager;

    /**
     * The composer decides which option types to build from a TimecodeChoice. The factory below
     * builds the concrete options.
     */
    private final TimecodeChoiceBasedWatchOptionGenerator<LibraryItem> mWatchOptionsComposer;
    
    /**
     * Factory of LibraryItem-based WatchOptions.
     */
    private class LibraryItemBasedWatchOptionFactory implements WatchOptionFactory<LibraryItem> {

        @Override
        public IWatchOption getWatchOption(@Nonnull final LibraryItem libraryItem,
                @Nonnull final WatchOptionType type,
                final long timecode) {
            checkNotNull(libraryItem);
            checkNotNull(type);
            // mSelectedListener is read when each option is built, not when the factory is
            // created. This lets the listener be set after construction, as long as it is set
            // before getWatchOptions.
            return new LibraryItemBasedWatchOption(libraryItem,
                    type,
                    timecode,
                    mSelectedListener,
                    mClientDownloadManager);
        }
        
    }
    
	/**
	 * Construct and initialize the generator, with injected dependencies.
     *  @param timecodeResolver
     * @param clientDownloadManager
     */
	@Inject
	public LibraryItemBasedWatchOptionGenerator(@Nonnull final TimecodeResolver timecodeResolver,
	        @Nonnull final ClientDownloadManager clientDownloadManager) {

		mTimecodeResolver = checkNotNull(timecodeResolver);
		mClientDownloadManager = checkNotNull(clientDownloadManager);
		
        // The factory is a non-static inner class, so it captures this generator and its current
        // listener and download manager.
        mWatchOptionsComposer = new TimecodeChoiceBasedWatchOptionGenerator<LibraryItem>(
                new LibraryItemBasedWatchOptionFactory());
	}
	
	/**
	 * Construct the list of possible watch options associated with the provided LibraryItem.
	 * 
	 * @param libraryItem LibraryItem, not null.
	 * @return List of possible watch options, the list may be empty if
	 * the libraryItem is not (currently) appropriate.
	 * @throws IllegalStateException If a select listener was not bound.
	 */
	public WatchOptions getWatchOptions(@Nonnull final LibraryItem libraryItem) {
	    try {
	        // The trace is begun inside try, so the finally block ends it on every path, including
	        // the early return and a failed check.
	        Profiler.beginTrace(GET_WATCH_OPTIONS, 2);

	        // setWatchOptionSelectedListener must be called first. This check runs before the null
	        // check, so if both are missing, IllegalStateException is thrown.
	        checkState(mSelectedListener != null, "Select listener has not been set.");
	        checkNotNull(libraryItem, "libraryItem must not be null.");
	        // For content other than episodes and movies, the shared empty result is returned
	        // without asking the resolver for a timecode.
	        if (!shouldGenerateWatchOptions(libraryItem)) {
	            return WatchOptions.NO_WATCH_OPTIONS;
	        }

	        // Options for library items are always based on the offline resume timecode.
	        final TimecodeChoice timecodeChoice = mTimecodeResolver.getOfflineResumeTimecode(libraryItem.getAsin(),
	                libraryItem.getContentType());

	        return mWatchOptionsComposer.getWatchOptions(libraryItem, timecodeChoice);
	    } finally {
	        // The name and level must match the beginTrace call above.
	        Profiler.endTrace(GET_WATCH_OPTIONS, 2);
	    }
	}

	/**
	 * Set the listener to fire when an option is selected. This is required
	 * before getWatchOptions() can be called.
	 * 
	 * @param selectedListener Listener to fire when an option is selected, not null.
	 */
	public void setWatchOptionSelectedListener(@Nonnull final WatchOptionSelectedListener<String> selectedListener) {
		mSelectedListener = checkNotNull(selectedListener);
	}

    /**
     * Check whether watch options should be generated for the provided item, based on its ContentType.
     *
     * @param libraryItem
     * @return True for episodes and movies.
     */
    private boolean shouldGenerateWatchOptions(final @Nonnull LibraryItem libraryItem) {
        final ContentType itemContentType = libraryItem.getContentType();
        return isEpisode(itemContentType) || isMovie(itemContentType);
    }

/**
	 * Implementation of a WatchOption which encapsulates the minimal information
	 * associated to a Resume option, i.e. just the timecode of where to resume.
	 */
	@Immutable
	private static class LibraryItemBasedWatchOption extends AbstractWatchOption {
		/** Asin to use, not null. */
		final String mAsin;
		/** Listener to fire when the option has been selected, not null. */
		final WatchOptionSelectedListener<String> mSelectedListener;
        final ClientDownloadManager mClientDownloadManager;

		LibraryItemBasedWatchOption(@Nonnull final LibraryItem libraryItem,
				@Nonnull final WatchOptionType type,
				final long timecode,
				@Nonnull final WatchOptionSelectedListener<String> selectedListener,
                @Nonnull final ClientDownloadManager clientDownloadManager) {
			// The runtime comes from the library item, and AbstractWatchOption rejects a negative
			// timecode or runtime. A null libraryItem fails at getRuntime before the checkNotNull
			// below runs.
			super(type, timecode, libraryItem.getRuntime());
			mAsin = checkNotNull(libraryItem).getAsin();
			mSelectedListener = checkNotNull(selectedListener);
			mClientDownloadManager = checkNotNull(clientDownloadManager);
		}
		
		@Override
		public void handleSelect(@Nonnull final Activity activity, @Nonnull final String refMarkerPrefix) {
			// The listener receives the asin, not the library item.
			mSelectedListener.onWatchOptionSelected(activity, this, refMarkerPrefix, mAsin);
		}
		
		@Override
		public boolean isEnabled(final boolean strictTimecodeCheck) {
		    // A non-strict check asks whether playback can start from 0 instead of from this
		    // option's timecode.
		    final long timecodeToUse = strictTimecodeCheck ? getTimecode() : 0;

            boolean isEnabled = true;
            // With no download info the option stays enabled. The answer is queried on every call,
            // so it can change while the fields stay fixed.
            final ClientDownloadInfo clientInfo = mClientDownloadManager.getDownloadInfo(mAsin);
            if (clientInfo != null) {
                final DownloadInfo downloadInfo = clientInfo.getDownloadInfo();
                isEnabled = canResumeFromTimecode(downloadInfo, timecodeToUse);
            }
            return isEnabled;
		}
	}
}
