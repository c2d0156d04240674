package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Manages the CDN switching mechanism. In case of failure, when downloading the
 * content, notifyDownloadFailure can be invoked.
 * 
 */
@ThreadSafe
public class ContentUrlSelector {
    /**
     * mMutex guards mCurrentContentUrlIndex. The URL list is stored as passed in, not copied.
     */
    private final Object mMutex = new Object();
    private final List<ContentUrl> mContentUrls;
    private final ContentUrlSwitchingPolicy mSwitchingPolicy;
    private final ContentManagementEventBus mContentEventDispatcher;

    private int mCurrentContentUrlIndex;

    public ContentUrlSelector(final List<ContentUrl> contentUrls,
            final ContentUrlSwitchingPolicy switchingPolicy,
            final ContentManagementEventBus contentEventDispatcher) {
        mContentUrls = contentUrls;
        mSwitchingPolicy = switchingPolicy;
        mContentEventDispatcher = contentEventDispatcher;
        // A null or empty list is rejected, so the index 0 below always points at a valid entry.
        Preconditions.checkNotNull(mContentUrls, "Cannot have a null ContentUrls list.");
        Preconditions.checkArgument(!mContentUrls.isEmpty(), "Cannot have an empty ContentUrls list.");

        mCurrentContentUrlIndex = 0;
    }

    // Must be called while holding mMutex.
    private void switchCurrentContentUrl(final TimeSpan presentationTime,
            final ContentException failureCause) {
        // With a single URL there is nothing to switch to. No event is posted, and the policy's
        // onSwitchContentUrl is not called, so its error windows keep their counts.
        if (mContentUrls.size() >= 2) {
            // getCurrentContentUrl takes mMutex again; Java monitors are reentrant, so this works
            // while the caller holds it.
            final ContentUrl oldContentUrl = getCurrentContentUrl();

            // The index wraps round-robin: with 3 URLs it goes 0, 1, 2, 0.
            if (mCurrentContentUrlIndex < mContentUrls.size() -1) {
                mCurrentContentUrlIndex++;
            } else {
                mCurrentContentUrlIndex = 0;
            }

            final ContentUrl newContentUrl = getCurrentContentUrl();
            DLog.logf("CDN Switched-newURL = %s, oldURL = %s, failure cause %s", newContentUrl, oldContentUrl, failureCause);

            // The event is posted and the policy notified while mMutex is still held.
            mContentEventDispatcher.postEvent(new CdnSwitchedEvent(oldContentUrl, newContentUrl, presentationTime, failureCause));
            mSwitchingPolicy.onSwitchContentUrl();
        }
    }

    /**
     * @return the current ContentUrl
     */
    public ContentUrl getCurrentContentUrl() {
        synchronized (mMutex) {
            return mContentUrls.get(mCurrentContentUrlIndex);
        }
    }

    /**
     * Notify the CDNselector of a download failure for a resource of the given
     * ContentUrl with the given failure cause. Consult the expert system to
     * determine whether a switch in the currentContentUrl should occur.
     * 
     * @param failureCause
     *            {@link ContentException} representing the reason for the
     *            failure
     * @param targetUrl
     *            the targetURL of the content that was downloading when the
     *            failure occurred
     * @param numberOfTriesForFragment
     *            the number of tries that the client has made for
     *            "targeturl", must be positive
     */
    public void notifyDownloadFailure(final ContentException failureCause, final ContentUrl targetUrl,
            final int numberOfTriesForFragment, final TimeSpan presentationTime) {
        // ContentUrl does not override equals, so the check below compares references. Only the
        // instance returned by getCurrentContentUrl matches. Failures for a URL already switched
        // away from are dropped without consulting the policy, so they are not counted.
        synchronized (mMutex) {
            // the checks are to prevent "thundering herd" problem.
            if (targetUrl.equals(mContentUrls.get(mCurrentContentUrlIndex))) {
                // There might a large number of resources all trying to ask CDNSelector at the same time for help, we should ensure
                // that only one of these requests are actually taking action on the content url, since the other requests could be
                // working against different resources.  Therefore, there is a check in here to make sure that the target url is the
                // same as the current content url before progressing.
                if (mSwitchingPolicy.shouldSwitchContentUrlOnFailure(numberOfTriesForFragment, failureCause)) {
                    switchCurrentContentUrl(presentationTime, failureCause);
                }
            }
        }
    }
}
