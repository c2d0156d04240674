/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connection to the content-management service: library items, the carousel and syncs. A sync
 * (beginSync .. endSync) removes the source's items that were not published again during it.
 */
public class CMSServer {
    private final Map<String, VideoItem> mItems = new LinkedHashMap<>();
    private final Map<String, StoreItem> mStoreItems = new LinkedHashMap<>();
    private final Map<String, Uri> mItemSources = new HashMap<>();
    private final Map<String, Progress> mDownloadProgress = new HashMap<>();
    private final LinkedList<CarouselEntry> mCarousel = new LinkedList<>();
    private final Set<Uri> mSyncedSources = new HashSet<>();
    private final Map<Uri, Set<String>> mSyncsInProgress = new HashMap<>();
    private final List<String> mThumbnailChanges = new ArrayList<>();

    CMSServer() {
    }

    private static String key(final Uri libraryUri, final String id) {
        return libraryUri + "/" + id;
    }

    public synchronized Update beginUpdate(final Uri sourceUri) throws CommunicationException {
        return new Update(this, sourceUri);
    }

    public synchronized Update beginBulkUpdate(final Uri sourceUri) throws CommunicationException {
        return new Update(this, sourceUri);
    }

    /**
     * @return whether the source has never completed a sync.
     */
    public synchronized boolean isSyncNeeded(final Uri sourceUri) throws CommunicationException {
        return !mSyncedSources.contains(sourceUri);
    }

    public synchronized void beginSync(final Uri sourceUri) throws CommunicationException {
        mSyncsInProgress.put(sourceUri, new HashSet<String>());
    }

    public synchronized void endSync(final Uri sourceUri) throws CommunicationException {
        final Set<String> published = mSyncsInProgress.remove(sourceUri);
        if (published == null) {
            throw new CommunicationException("No sync in progress for " + sourceUri);
        }
        final Iterator<Map.Entry<String, Uri>> sources = mItemSources.entrySet().iterator();
        while (sources.hasNext()) {
            final Map.Entry<String, Uri> entry = sources.next();
            if (sourceUri.equals(entry.getValue()) && !published.contains(entry.getKey())) {
                mItems.remove(entry.getKey());
                mStoreItems.remove(entry.getKey());
                mDownloadProgress.remove(entry.getKey());
                sources.remove();
            }
        }
        mSyncedSources.add(sourceUri);
    }

    public synchronized void addToCarousel(final String userId, final Uri libraryUri, final String id,
            final boolean fromUser) throws CommunicationException {
        removeCarouselEntry(libraryUri, id);
        mCarousel.addFirst(new CarouselEntry(userId, libraryUri, id));
    }

    public synchronized void removeFromCarousel(final String userId, final Uri libraryUri, final String id,
            final boolean fromUser) throws CommunicationException {
        removeCarouselEntry(libraryUri, id);
    }

    /**
     * Passes each carousel entry, front first, to the reader.
     */
    public void readCarousel(final ContentReader<CarouselEntry> reader) throws CommunicationException {
        final List<CarouselEntry> entries;
        synchronized (this) {
            entries = new ArrayList<>(mCarousel);
        }
        for (final CarouselEntry entry : entries) {
            reader.processItem(entry);
        }
    }

    public synchronized void notifyThumbnailChange(final Uri libraryUri, final String id) throws CommunicationException {
        mThumbnailChanges.add(key(libraryUri, id));
    }

    synchronized void putItem(final Uri sourceUri, final Uri libraryUri, final String id, final VideoItem item) {
        final String key = key(libraryUri, id);
        mItems.put(key, item);
        mItemSources.put(key, sourceUri);
        final Set<String> published = mSyncsInProgress.get(sourceUri);
        if (published != null) {
            published.add(key);
        }
    }

    synchronized void putStoreItem(final Uri sourceUri, final StoreItem item) {
        final String key = key(StoreItem.getLibraryUri(), item.getId());
        mStoreItems.put(key, item);
        mItemSources.put(key, sourceUri);
        final Set<String> published = mSyncsInProgress.get(sourceUri);
        if (published != null) {
            published.add(key);
        }
    }

    synchronized void removeItem(final Uri libraryUri, final String id) {
        final String key = key(libraryUri, id);
        mItems.remove(key);
        mStoreItems.remove(key);
        mItemSources.remove(key);
        mDownloadProgress.remove(key);
    }

    synchronized void removeFromLauncher(final Uri libraryUri, final String id) {
        removeItem(libraryUri, id);
        removeCarouselEntry(libraryUri, id);
    }

    synchronized void recordDownloadProgress(final Uri sourceUri, final Uri libraryUri, final String id,
            final Progress progress) throws CommunicationException {
        final String key = key(libraryUri, id);
        if (!mItems.containsKey(key)) {
            throw new CommunicationException("No item " + key);
        }
        mDownloadProgress.put(key, progress);
    }

    private void removeCarouselEntry(final Uri libraryUri, final String id) {
        final Iterator<CarouselEntry> entries = mCarousel.iterator();
        while (entries.hasNext()) {
            final CarouselEntry entry = entries.next();
            if (entry.getLibraryUri().equals(libraryUri) && entry.getId().equals(id)) {
                entries.remove();
            }
        }
    }

    // Inspection of what the app published.

    /**
     * @return the published item, or null.
     */
    public synchronized VideoItem getPublishedItem(final Uri libraryUri, final String id) {
        return mItems.get(key(libraryUri, id));
    }

    /**
     * @return the published store tiles, in the order they were first published.
     */
    public synchronized List<StoreItem> getPublishedStoreItems() {
        return new ArrayList<>(mStoreItems.values());
    }

    /**
     * @return the last download progress reported for the item, or null.
     */
    public synchronized Progress getReportedDownloadProgress(final Uri libraryUri, final String id) {
        return mDownloadProgress.get(key(libraryUri, id));
    }

    /**
     * @return the carousel entries, front first.
     */
    public synchronized List<CarouselEntry> getCarouselEntries() {
        return new ArrayList<>(mCarousel);
    }
}
