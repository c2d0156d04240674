package com.amazon.avod.resume;

import com.amazon.avod.R;

/**
 * Defines various watch options available to the user for playback.
 */
public enum WatchOptionType {
    /** A playback option that starts the content from the beginning location. */
    WATCH_NOW(R.string.ref_fragment_watchnow),
    /** A continue playback option that resume the content from last watched location. */
    RESUME(R.string.ref_fragment_resume),
    /** A  start playback option that start the content from the beginning location. */
    START_OVER(R.string.ref_fragment_startover),
    /** Indicates a WatchOption that enters companion mode on another device. */
    ENTER_COMPANION_MODE(R.string.ref_fragment_start_companionMode);

    /**
     * This holds an Android string resource id, not the fragment text. Resolve it through
     * Resources to get the text.
     */
    private final int mRefMarkerFragmentId;

    private WatchOptionType(final int refMarkerFragment) {
        mRefMarkerFragmentId = refMarkerFragment;
    }

    /**
     * Returns the resource id for the ref marker fragment.
     */
    public int getRefMarkerFragmentId() {
        return mRefMarkerFragmentId;
    }
}
