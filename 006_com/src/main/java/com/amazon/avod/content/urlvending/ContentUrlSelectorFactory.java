/*
 * Builds a ContentUrlSelector for a list of URLs, backed by a new
 * SmoothStreamingContentUrlSwitchingPolicy whose thresholds and window lengths come from the
 * shared CdnSwitchConfig. Each call creates its own policy, so error and switch windows are never
 * shared between selectors.
 */
package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public class ContentUrlSelectorFactory {
    /**
     * Config values are read on every call, so each selector gets the settings current at its
     * creation.
     */
    private final CdnSwitchConfig mCdnSwitchConfig = CdnSwitchConfig.INSTANCE;

    /**
     * @param contentUrls
     *            the list of URLs to switch among
     * @param contentEventDispatcher
     *            a dispatcher for content management events
     * @return the configured ContentUrlSelector
     */
    public ContentUrlSelector newContentUrlSelector(final List<ContentUrl> contentUrls, final ContentManagementEventBus contentEventDispatcher) {
        // Only CDN_ERROR and NETWORK_ERROR get per-error windows; other errors can trigger a
        // switch only through the per-resource try count.
        final ImmutableMap<ContentException.ContentError, Integer> maxTriesPerError =
                new ImmutableMap.Builder<ContentException.ContentError, Integer>()
                        .put(ContentException.ContentError.CDN_ERROR, mCdnSwitchConfig.getMaxNumberTriesForCdnError())
                        .put(ContentException.ContentError.NETWORK_ERROR, mCdnSwitchConfig.getMaxNumberTriesForNetworkError())
                        .build();
        
        // Every configured count must be positive, or the policy constructor throws
        // IllegalArgumentException.
        final ContentUrlSwitchingPolicy switchingPolicy = 
                new SmoothStreamingContentUrlSwitchingPolicy(mCdnSwitchConfig.getMaxNumberTriesPerResource(),
                                                             maxTriesPerError,
                                                             mCdnSwitchConfig.getWindowToRememberErrors(),
                                                             mCdnSwitchConfig.getMaxNumberOfCDNSwitchesPerWindow(),
                                                             mCdnSwitchConfig.getWindowToRememberCDNSwitches());
        // The selector rejects a null or empty list and starts at the first URL.
        return new ContentUrlSelector(contentUrls, switchingPolicy, contentEventDispatcher);
    }
}
