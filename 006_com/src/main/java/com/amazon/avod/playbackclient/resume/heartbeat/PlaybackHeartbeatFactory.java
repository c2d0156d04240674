package com.amazon.avod.playbackclient.resume.heartbeat;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;
import com.amazon.avod.playbackclient.resume.internal.BookmarkKey;
import com.amazon.avod.service.UpdateStreamServiceClient;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * This class is responsible for creating PlaybackHeartbeat objects and
 * passing down relevant dependency injection objects.
 */
public class PlaybackHeartbeatFactory {

    private final UpdateStreamServiceClient mUpdateStreamServiceClient;
    /**
     * Passed to each heartbeat as its DataConnection, which decides whether a STOP is sent
     * directly or queued.
     */
    private final NetworkConnectionManager mNetworkConnectionManager; 
    private final EventManager mEventManager;
    private final BookmarkCacheProxy mBookmarkProxy;

    /**
     * This constructor is to be used by Dagger DI to construct the {@code PlaybackHeartbeatFactory} object.
     * @param bookmarkProxy A caching proxy for the bookmark store.
     */
    @Inject
    public PlaybackHeartbeatFactory(final BookmarkCacheProxy bookmarkProxy) {
        // DI supplies only the bookmark proxy. The service client, connection manager and event
        // manager are the shared singleton instances.
        this(UpdateStreamServiceClient.getInstance(), NetworkConnectionManager.getInstance(), EventManager.getInstance(),
                bookmarkProxy);
    }

    /**
     * This constructor is only intended for unit testing.
     */
    @VisibleForTesting
    PlaybackHeartbeatFactory(final UpdateStreamServiceClient updateStreamServiceClient,
            final NetworkConnectionManager networkConnectionManager,
            final EventManager eventManager,
            final BookmarkCacheProxy bookmarkProxy) {

        mUpdateStreamServiceClient = Preconditions.checkNotNull(updateStreamServiceClient, "null updateStreamServiceClient");
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "null networkConnectionManager");
        mEventManager = Preconditions.checkNotNull(eventManager, "null eventManager");
        mBookmarkProxy = Preconditions.checkNotNull(bookmarkProxy, "null bookmarkProxy");
    }

    /**
     * Constructs a PlaybackHeartbeat to send stream updates on to the service.
     * 
     * @param userId The unique identifier of the user attached to this stream.
     * @param asin The unique identifier for the playback resource.
     * @param userWatchSessionId The unique identifier of the "session".
     * @param applicationSessionId The ID of the current application session; may be null.
     * @param isDownload True if the playback resource represents a download.
     *
     * @return {@link PlaybackHeartbeat} instance
     */
    public PlaybackHeartbeat newPlaybackHeartbeat(@Nonnull final String userId, @Nonnull final String asin,
                                                 @Nonnull final String userWatchSessionId,
                                                 @Nullable final String applicationSessionId,
                                                 final boolean isDownload) {
        // The asin sent in every update is read back from this key. userId and asin are not
        // null-checked in this method.
        final BookmarkKey key = BookmarkKey.newKey(userId, asin);
        // This constructor reads PlaybackConfig.getInstance(), so the intervals come from the
        // config as it stands when each heartbeat is created.
        return new PlaybackHeartbeat(mNetworkConnectionManager,
                mBookmarkProxy, mEventManager, mUpdateStreamServiceClient, key, userWatchSessionId, applicationSessionId,
                isDownload);
    }

}
