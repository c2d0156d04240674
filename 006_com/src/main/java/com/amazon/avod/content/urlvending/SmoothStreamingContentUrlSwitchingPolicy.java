package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.media.TimeSpan;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * This is the content url switching policy by default. The triggers for when a CDN switch
 * should occur are given at construction.
 */
@NotThreadSafe
class SmoothStreamingContentUrlSwitchingPolicy implements
        ContentUrlSwitchingPolicy {
    /**
     * Created lazily by the test-visible overload. The public overload records into it only after
     * that call has run. onSwitchContentUrl does not clear it, so switch history outlives each
     * switch.
     */
    private SlidingWindowEventTracker mCDNSwitchWindow;
    /**
     * One tracker per error code seen. It is cleared on every switch, so error counts restart for
     * the new URL.
     */
    private final Map<ContentError, SlidingWindowEventTracker> mErrorCodeWindowMap = Maps.newHashMap();

    private final int mMaxErrorsForSingleResource;
    private final int mMaxNumberOfCDNSwitchesPerWindow;
    private final ImmutableMap<ContentError, Integer> mMaxErrorsInWindowByErrorCode;
    private final TimeSpan mErrorCountWindowLength;
    private final TimeSpan mCDNSwitchCountWindowLength;

    /**
     * Constructs a policy with the given parameters.
     * 
     * @param maxTotalRetriesPerResource
     *            the number of allowed tries for a single resource, must be a
     *            positive number
     * @param maxTotalRetriesPerError
     *            a map of {@link ContentError}s to the maximum number of
     *            errors allowed in the errorCountWindowLength let before
     *            smooth streaming switches urls, each Integer in collection
     *            must be a positive number
     * @param errorCountWindowLength
     *            the length of the sliding window used for tracking the
     *            errors for a single url
     * @param maxNumberOfCDNSwitchesPerWindow
     *            the number of CDN switches we're allowed in a given time
     *            frame, must be a positive number
     * @param cdnSwitchCountWindowLength
     *            the length of the sliding time window to remember the number
     *            of CDN switches
     */
    public SmoothStreamingContentUrlSwitchingPolicy(final int maxTotalRetriesPerResource,
                                                    final ImmutableMap<ContentError, Integer> maxTotalRetriesPerError,
                                                    final TimeSpan errorCountWindowLength,
                                                    final int maxNumberOfCDNSwitchesPerWindow,
                                                    final TimeSpan cdnSwitchCountWindowLength) {
        // At least 1 is required. This value is also the modulus in the per-resource try check, so
        // zero would divide by zero there.
        Preconditions.checkArgument(maxTotalRetriesPerResource > 0, "The max number of retries for the resource cannot be negative");
        mMaxErrorsForSingleResource = maxTotalRetriesPerResource;
        Preconditions.checkArgument(maxNumberOfCDNSwitchesPerWindow > 0, "The max number of retries before disabling CDN switch should be greater than 0");
        mMaxNumberOfCDNSwitchesPerWindow = maxNumberOfCDNSwitchesPerWindow;
        Preconditions.checkNotNull(maxTotalRetriesPerError, "Cannot have a null map of ContentErrors to threshold values");

        // Every threshold must be positive. SlidingWindowEventTracker would reject zero too, but
        // only later, when that error first occurs.
        for (final int maxErrorsForGivenCode : maxTotalRetriesPerError.values()) {
            Preconditions.checkArgument(maxErrorsForGivenCode > 0, "The max number of retries for threshold of errors cannot be negative");
        }

        mMaxErrorsInWindowByErrorCode = maxTotalRetriesPerError;
        // Window lengths are not checked here. A null fails only when its tracker is first
        // created.
        mErrorCountWindowLength = errorCountWindowLength;
        mCDNSwitchCountWindowLength = cdnSwitchCountWindowLength;
    }

    @Override
    public boolean shouldSwitchContentUrlOnFailure(final int numberOfTriesForResource,
            final ContentException failureCause) {
        // The same timestamp is used for the decision and for recording the switch.
        final TimeSpan currentTime = TimeSpan.now();
        final boolean shouldSwitch = shouldSwitchContentUrlOnFailure(numberOfTriesForResource, failureCause, currentTime);
        if (shouldSwitch) {
            // The switch is recorded whenever recommended, even if the selector has a single URL
            // and does not actually switch.
            mCDNSwitchWindow.recordEvent(currentTime);
        }
    
        return shouldSwitch;
    }

    /**
     * @param numberOfTriesForResource
     *            the number of times a request has been made for this resource
     * @param failureCause
     *            the cause of the failure
     * @param currentTime
     *            the timestamp to record for this event
     * @return whether this switching policy recommends switching urls
     */
    @VisibleForTesting
    boolean shouldSwitchContentUrlOnFailure(final int numberOfTriesForResource,
            final ContentException failureCause, final TimeSpan currentTime) {
        boolean shouldSwitch = false;
        if (mCDNSwitchWindow == null) {
            // Once switches in the window reach the threshold, nothing is recommended and errors
            // are not even recorded. With a limit of 3, no fourth switch happens until the oldest
            // ages out.
            mCDNSwitchWindow = new SlidingWindowEventTracker(mCDNSwitchCountWindowLength, mMaxNumberOfCDNSwitchesPerWindow);
        }

        // The number of CDN switches is limited within a time window to ensure
        // that we don't immediately switch between
        // only 2 working CDNs constantly.
        if (!mCDNSwitchWindow.isEventCountGreaterThanOrEqualToThreshold()) {
            // there is a sliding window for each type of error that occurred. If the window is full for a given contentError,
            //   or if the the number of tries for this resource has been passed, we recommend a switch.
            final ContentError failureCauseError = failureCause.getErrorCode();
            // If the error code is not in our map, then we should not switch based on this error.
            if (mMaxErrorsInWindowByErrorCode.containsKey(failureCauseError)) {
                SlidingWindowEventTracker errorCodeWindow = mErrorCodeWindowMap.get(failureCauseError);
                if (errorCodeWindow == null) {
                    // The tracker's threshold comes from the map entry for this error code, and
                    // the containsKey check above guarantees that entry exists.
                    errorCodeWindow = new SlidingWindowEventTracker(mErrorCountWindowLength, mMaxErrorsInWindowByErrorCode.get(failureCauseError));
                    mErrorCodeWindowMap.put(failureCauseError, errorCodeWindow);
                }
            
                // The error is recorded before testing, and the count must exceed the threshold.
                // With threshold 5, the sixth error in the window triggers a switch.
                errorCodeWindow.recordEvent(currentTime);
                if (errorCodeWindow.isEventCountGreaterThanThreshold()) {
                    shouldSwitch = true;
                }
            }
        
            // Aside from cdn error codes, if the number of tries has been exceeded for this particular fragment,
            //   we should switch, since this resource could exercise a weaker portion of the url.
            if (!shouldSwitch && (numberOfTriesForResource != 0) && (numberOfTriesForResource % mMaxErrorsForSingleResource == 0)) {
                // The try count is taken modulo the limit. With a limit of 3, tries 3, 6 and 9
                // trigger a switch; 0 never does.
                shouldSwitch = true;
            }
        }
        
        return shouldSwitch;
    }

    @Override
    public void onSwitchContentUrl() {
        // Only the per-error windows are reset; the switch-count window keeps its history.
        mErrorCodeWindowMap.clear();
    }
}
