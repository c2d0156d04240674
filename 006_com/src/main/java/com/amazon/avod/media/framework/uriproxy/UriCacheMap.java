package com.amazon.avod.media.framework.uriproxy;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A map for accounting the downloaded uri and its total size.
 */
class UriCacheMap {
    /**
     * Guards mCacheMap and mTotalSizeInBytes together in every mutator. getTotalSizeInBytes, size,
     * keys and contains read without it.
     */
    private final Object mLock = new Object();

    private long mTotalSizeInBytes;
    /**
     * Insertion-ordered: the head holds the oldest added or least recently hit entry, which trimTo
     * removes first.
     */
    private final LinkedHashMap<URI, Long> mCacheMap;

    public long getTotalSizeInBytes() {
        return mTotalSizeInBytes;
    }

    public int size() {
        return mCacheMap.size();
    }

    public Set<URI> keys() {
        // Returns the map's live key view, not a copy.
        return mCacheMap.keySet();
    }

    public boolean contains(URI localUri) {
        return mCacheMap.containsKey(localUri);
    }

    /**
     * Checks to see if a local URI can be found in the map. If it is, then it is moved to
     * the end of the map. If it is not, nothing happens.
     *
     * @param localUri The URI to be checked.
     * @return True if the map contains the given URI, and false otherwise.
     */
    public boolean containsThenUpdates(URI localUri) {
        Preconditions.checkNotNull(localUri);

        boolean found = false;
        synchronized (mLock) {
            // Remove then put moves the key to the tail, because a plain put of an existing key
            // keeps its place in a LinkedHashMap.
            final Long foundCachedUriSize = mCacheMap.remove(localUri);
            if (foundCachedUriSize != null) {
                mCacheMap.put(localUri, foundCachedUriSize);
                found = true;
            }
        }
        return found;
    }

    public void add(@Nonnull URI localUri, long sizeInByte) {
        Preconditions.checkNotNull(localUri);
        // Sizes must be positive.
        Preconditions.checkArgument(sizeInByte > 0L);

        synchronized (mLock) {
            mCacheMap.put(localUri, new Long(sizeInByte));
            mTotalSizeInBytes += sizeInByte;
        }
    }

    public void clear() {
        synchronized (mLock) {
            mCacheMap.clear();
            mTotalSizeInBytes = 0L;
        }
    }

    /**
     * Removes entries from the head until the total is at or under the target, returning them
     * oldest first. Returns an empty list if the total is already within the target. Example:
     * target 50 and sizes 30, 30, 30 removes two, leaving 30.
     */
    public List<URI> trimTo(long targetSizeInByte) {
        final List<URI> toRemoveObjects = new ArrayList<URI>();

        synchronized (mLock) {
            final Iterator<Map.Entry<URI, Long>> iter = mCacheMap.entrySet().iterator();
            Map.Entry<URI, Long> current = null;
            while ((mTotalSizeInBytes > targetSizeInByte) && iter.hasNext()) {
                current = iter.next();
                mTotalSizeInBytes -= current.getValue();
                toRemoveObjects.add(current.getKey());
                iter.remove();
            }

            return toRemoveObjects;
        }
    }

    public void trimIfNotIn(List<URI> uriToKeep) {
        synchronized (mLock) {
            // only iterate through if the map is larger than the list to prevent iterating for nothing
            if (mCacheMap.size() > uriToKeep.size()) {
                final Set<Map.Entry<URI, Long>> map = mCacheMap.entrySet();
                final Iterator<Map.Entry<URI, Long>> iter = map.iterator();
                Map.Entry<URI, Long> current = null;
                while (iter.hasNext()) {
                    current = iter.next();
                    // uriToKeep.contains is a linear scan, so this costs map size times list size.
                    if (!uriToKeep.contains(current.getKey())) {
                        mTotalSizeInBytes -= current.getValue();
                        iter.remove();
                        if (mCacheMap.size() == uriToKeep.size()) { // optimization to prevent from more iterating
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the given uri from the cache if it is present.
     *
     * @param localUri The local uri to get rid of.
     * @return The local uri if we are able to remove it, and null otherwise.
     */
    public URI remove(URI localUri) {
        synchronized (mLock) {
            Long removedSize = mCacheMap.remove(localUri);

            URI result = null;
            // The total shrinks only when the key was present; otherwise null is returned.
            if (removedSize != null) {
                result = localUri;
                mTotalSizeInBytes -= removedSize;
            }

            return result;
        }
    }

    public UriCacheMap() {
        mTotalSizeInBytes = 0L;
        mCacheMap = new LinkedHashMap<URI, Long>();
    }
}
