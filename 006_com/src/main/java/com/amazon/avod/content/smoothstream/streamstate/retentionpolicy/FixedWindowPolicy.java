package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.annotations.VisibleForTesting;

/**
 * Retain a fixed window of media content.
 */
public class FixedWindowPolicy implements RetentionPolicy {
    private final TimeSpan mStartPosition;
    private final TimeSpan mEndPosition;
    
    /**
     * This constructor specifies a RetentionPolicy starting at the given adjusted start position and ending at the
     * end of the VideoSpecification.
     * Media fragments that belong to that presentationTime range will be retained.
     */
    public FixedWindowPolicy(final VideoSpecification spec, final TimeSpan adjustedStartPosition) {
        // The window starts at the given adjusted position, not at the spec start, and ends where
        // the spec ends. For example, a spec starting at 0s with duration 3600s gives an end of
        // 3600s.
        this(adjustedStartPosition, TimeSpan.add(spec.getStartTime(), spec.getDuration()));
    }
    
    @VisibleForTesting
    FixedWindowPolicy(final TimeSpan startPosition, final TimeSpan endPosition) {
        mStartPosition = startPosition; 
        mEndPosition = endPosition;
    }
    
    @Override
    public boolean shouldRetain(final SmoothStreamingURI targetFragment, final TimeSpan playPosition) {
        // Define a fragment start time and fragment end time:
        final TimeSpan fragmentStart = targetFragment.getPresentationTime();
        // Fragment end is presentation time plus duration, e.g. 10s + 2s = 12s. Both bounds below
        // are inclusive, so a fragment ending exactly at mStartPosition is still retained.
        final TimeSpan fragmentEnd = TimeSpan.add(fragmentStart, targetFragment.getDuration());
        
        // If the [fragmentStart, fragmentEnd] range intersects the [mStartPosition, mEndPosition] range,
        // the fragment belongs in our window and should be retained-- therefore, return true.
        return (mStartPosition.compareTo(fragmentEnd) <= 0 && fragmentStart.compareTo(mEndPosition) <= 0);
    }
}
