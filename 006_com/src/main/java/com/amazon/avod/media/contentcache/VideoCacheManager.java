package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Caller-facing cache API. setCachingIsEnabled(true) starts no downloads by itself; caching begins
 * only once titles are requested here. clearCache runs asynchronously, and evict expects a
 * specification with exactly one audio track.
 */
@MediaApi
public interface VideoCacheManager {
    /**
     * Single-request form; cacheTitleList takes several requests in one call.
     */
    @Deprecated
    void cacheTitle(CacheRequest cacheRequest);

    /**
     * A request whose specification carries several audio tracks can be split first with
     * CacheRequest.unrollByAudioTrack.
     */
    void cacheTitleList(ImmutableList<CacheRequest> cacheRequests);

    /**
     * Clears the internal cache database and removes all cache entries.
     * This is an asynchronous operation, queries to the database made immediately after
     * this is called will return empty results. Shares many of the same caveats as
     * {@link #evict(VideoSpecification)}.
     */
    void clearCache();

    /**
     * @return A cache record associated with the video specification or null if one does not exist.
     */
    @Nullable
    CacheRecord queryFor(final @Nonnull VideoSpecification videoSpec);

    /**
     * Evicts a cache record from the cache with a matching video specification.
     * There may be multiple audio tracks which will require a live query to the internal cache
     * record structure in order to determine whether eviction is possible.  While this is being
     * done, any matching cache records will be locked which will prevent playback from the cache
     * while the eviction process takes place.  A cache record is unlocked once the eviction
     * process has finished.  The process serves to ensure that records are not deleted
     * while the cache file associated with those records are being used elsewhere in the system.
     *
     * Calling this method does not guarantee eviction since there may be multiple audio tracks
     * requested and one or more may be locked during the query stage.  However, once the query
     * stage is complete, all other matching cache records are removed from the database and the system
     * will be prevented from creating any more cache records which match the requested one.
     *
     * @param videoSpec The video specification to match records for removal.  This should contain
     * one and only one audio track.  Any cache record which matches this video specification will be
     * removed from the cache database if possible.
     */
    void evict(@Nonnull final VideoSpecification videoSpec);

    /**
     * Enables or disables the caching mechanism. The cache is enabled by default.
     * Calling with {@code true} will only enable the cache, it will not
     * start caching immediately.
     * Calling with {@code false} will stop currently running caching tasks.
     *
     * To enable caching one must call {@code setCachingIsEnabled(true)} then call {@code cacheTitle}
     *
     * @param isEnabled Whether to enable or disable the cache
     */
    void setCachingIsEnabled(final boolean isEnabled);
}
