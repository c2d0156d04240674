/*
 * Routes each content store operation to a store chosen by session type, through the getDelegate
 * override of AbstractDecoratingContentStore. The map is built once, at construction. The injected
 * constructor builds every entry on one FileBackedContentStore, so all routes reach the same file
 * store.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentSessionType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;

/**
 * Returns the right {@link SmoothStreamingContentStore} to use for the given scenario (i.e. streaming, download).
 */
public class CompositeSmoothStreamingContentStore extends AbstractDecoratingContentStore {
    private final Map<ContentSessionType, SmoothStreamingContentStore> mSessionTypeStoreMap;

    private static Map<ContentSessionType, SmoothStreamingContentStore> buildSessionTypeMap(final FileBackedContentStore fileBackedStore) {
        // DOWNLOAD and PROGRESSIVE_PLAYBACK share this one instance, so any state it keeps is
        // common to both.
        final LegacyDownloadCompatibleContentStore sharedDownloadStore = new LegacyDownloadCompatibleContentStore(fileBackedStore);

        Map<ContentSessionType, SmoothStreamingContentStore> sessionTypeMap = Maps.newEnumMap(ContentSessionType.class);
        sessionTypeMap.put(ContentSessionType.CONTENT_CACHE, fileBackedStore);
        // STREAMING gets a CacheAwareContentStore wrapper, while CONTENT_CACHE gets the raw file
        // store.
        sessionTypeMap.put(ContentSessionType.STREAMING, new CacheAwareContentStore(fileBackedStore));
        sessionTypeMap.put(ContentSessionType.DOWNLOAD, sharedDownloadStore);
        sessionTypeMap.put(ContentSessionType.PROGRESSIVE_PLAYBACK, sharedDownloadStore);

        return sessionTypeMap;
    }

    @Inject
    public CompositeSmoothStreamingContentStore(final FileBackedContentStore fileBackedStore) {
        this(buildSessionTypeMap(fileBackedStore));
    }

    @VisibleForTesting
    CompositeSmoothStreamingContentStore(final Map<ContentSessionType, SmoothStreamingContentStore> sessionTypeMap) {
        // Keeps the caller's map without copying it, so later changes to it affect getDelegate.
        mSessionTypeStoreMap = sessionTypeMap;
    }

    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType context) {
        // Yields null for a session type with no entry, such as one left out of a test-supplied
        // map.
        return mSessionTypeStoreMap.get(context);
    }
}
