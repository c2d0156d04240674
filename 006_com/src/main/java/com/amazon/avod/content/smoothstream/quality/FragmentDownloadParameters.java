/*
 * Immutable pair of the fragment URI to fetch and the slow-fragment timeout to use for that fetch,
 * returned by a bitrate selector for one download attempt.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Tiny data class that holds the parameters for a single fragment download attempt.
 */
@Immutable
public class FragmentDownloadParameters {
    
    private final SmoothStreamingURI mSsUri;
    private final TimeSpan mSlowFragmentTimeout;
    
    public FragmentDownloadParameters(
            @Nonnull final SmoothStreamingURI uri,
            @Nonnull final TimeSpan slowFragmentTimeout) {
        
        // Both values are null-checked on construction, so the @Nonnull getters never return null.
        mSsUri = Preconditions.checkNotNull(uri);
        mSlowFragmentTimeout = Preconditions.checkNotNull(slowFragmentTimeout);
    }

    @Nonnull
    public SmoothStreamingURI getSmoothStreamingURI() {
        return mSsUri;
    }
    
    @Nonnull
    public TimeSpan getSlowFragmentTimeout() {
        return mSlowFragmentTimeout;
    }
}
