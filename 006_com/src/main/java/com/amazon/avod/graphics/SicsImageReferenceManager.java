package com.amazon.avod.graphics;

import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.SicsException;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class responsible for keeping references to Sics images.
 * Note that this class is not thread safe.
 */
@NotThreadSafe
public class SicsImageReferenceManager {

    /** 
     * Map from identifier to reference count.
     */
    private final Map<IFileIdentifier, AtomicInteger> mRefCounter = Maps.newHashMap();
    
    private final ISicsCache mCache;
    
    /**
     * An id counts as in memory only while its count is above zero; entries cleared to zero stay
     * in the map.
     */
    private final Predicate<IFileIdentifier> mHasReference = new Predicate<IFileIdentifier>() {
        @Override
        public boolean apply(final IFileIdentifier input) {
            return (mRefCounter.get(input) != null && mRefCounter.get(input).intValue() > 0);
        }
    };
    
    /**
     * Constructor.
     * @param cache The cache holding references to the in memory images
     */
    public SicsImageReferenceManager(final ISicsCache cache) {
        mCache = Preconditions.checkNotNull(cache);
    }
    
    /**
     * Clears all reference counts.
     */
    public void clearAll() {
        // Issues no cache request; afterwards the next loadToMemory for any id requests
        // availability again.
        mRefCounter.clear();
    }
    
    /**
     * Clears the reference count of a single id.
     * @param id The identifier to clear the reference count for
     */
    public void clear(final IFileIdentifier id) {
        if (mRefCounter.containsKey(id)) {
            // Zeroes the count without a cache request; a later load increments from 0 to 1 and
            // requests availability again.
            mRefCounter.get(id).getAndSet(0);
        }
    }
    
    /**
     * Load an image into memory, either by incrementing the reference count if 
     * it has already been loaded once, or by requesting the Sics image to make 
     * itself available.
     * @param id The identifier to load into memory
     * @param priority The priority passed along with the request
     * @throws SicsException Thrown if the request to load the image into the memory cache
     * fails.
     */
    public void loadToMemory(final IFileIdentifier id, final long priority) throws SicsException {
        if (id == null) {
            DLog.warn("failure loading image to memory: null id");
        } else if(mRefCounter.get(id) == null) {
            // The count is raised before the request, so if requestAvailable throws the id still
            // counts as referenced.
            mRefCounter.put(id, new AtomicInteger(1));
            SicsUtils.requestAvailable(mCache, id, priority);
        } else if (mRefCounter.get(id).incrementAndGet() == 1) {
            // Only the 0 to 1 step asks the cache; e.g. three loads then two evictions leave a
            // count of 1 and no downgrade.
            SicsUtils.requestAvailable(mCache, id, priority);
        }
    }

    /**
     * Decrement the reference count and request disk if there are no more.
     * @param id The identifier to clear
     * @throws SicsException If the request to downgrade the memory data to disk fails.
     */
    public void evictToDisk(final IFileIdentifier id) throws SicsException {
        if (id == null) {
            DLog.warn("failure evicting image to disk: null id");
        } else if (mRefCounter.get(id) != null && mRefCounter.get(id).intValue() != 0) {
            if (mRefCounter.get(id).decrementAndGet() == 0) {
                SicsUtils.requestDownloaded(mCache, id);
            } 
        } else {
            DLog.warnf("attempting to evict an image without any references: %s", id);
        }
    }
    
    /**
     * Gets the ids of all Sics images currently in memory.
     * @return The ids of all Sics images currently in memory.
     */
    public Set<IFileIdentifier> getIdsInMemory() {
        // Sets.filter returns a live view of the key set, not a copy, so it follows later count
        // changes.
        return Sets.filter(mRefCounter.keySet(), mHasReference);
    }
}
