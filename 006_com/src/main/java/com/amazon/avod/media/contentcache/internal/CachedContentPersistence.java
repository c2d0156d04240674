package com.amazon.avod.media.contentcache.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.internal.executor.DownloadItem;
import com.amazon.avod.media.playback.VideoSpecification;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstraction on what persistence mechanism that maintain cache records
 */
public interface CachedContentPersistence {

    /**
     *
     * @return All records on the device.
     */
    @Nonnull
    public List<WritableCacheRecord> getAllRecords();

    /**
     * @return The number of cache records present in whatever persistence mechanism is present on
     * the device.
     */
    public int getTotalRecords();

    /**
     * @return the total cache file size in kilobytes.
     */
    public long getTotalCacheFilesizeKb();

    /**
     * Enumeration for the priority order
     */
    enum PriorityOrder {
        /**
         * Chooses which end of the priority range getRecordByState returns when several records
         * share the requested state: MAX for the highest priority, MIN for the lowest. The choice
         * matters when requesting FAILED records.
         */
        MAX, MIN
    }

    /**
     * Return a record with the given state
     * @param state The desired state of the record.
     * @param order Returns the record with the max or min priority.  This is significant if one is
     *              requesting a record of {@link DownloadItem.DownloadItemState#FAILED}.
     * @return The first record in the persistence device that matches the given download state.
     */
    @Nullable
    public WritableCacheRecord getRecordByState(DownloadItem.DownloadItemState state, PriorityOrder order);

    /**
     * @param state The state of the record to count
     * @return The number of records in the persistence with the given download state.
     */
    public int getNumRecordsByState(DownloadItem.DownloadItemState state);

    /**
     * @param spec the creation timestamp of this is compared to that of the records in the cache.
     * @return The cache record that matches the given spec, or null if there is none.
     */
    @Nullable
    public WritableCacheRecord getRecordForSpec(VideoSpecification spec);

    /**
     * @param spec A specification to match.
     * @return The set of records matching the given spec.
     */
    @Nonnull
    public List<WritableCacheRecord> getRecordsIgnoringStartTime(VideoSpecification spec);

    /**
     *  @param records see {@link WritableCacheRecord}.
     * @return {@code true} if the records were successfully put into the persistence device,
     * {@code false} otherwise.
     */
    boolean putRecordBatch(List<WritableCacheRecord> records);

    /**
     * @param record The record to delete.
     * @return {@code true} if the record was successfully deleted, {@code false} otherwise.
     */
    boolean deleteRecord(WritableCacheRecord record);

    /**
     * @param record Record to attempt to put in the persistence device.
     * @return {@code true} if the record was successfully added, {@code false} otherwise.
     */
    boolean putRecord(WritableCacheRecord record);

    /**
     *
     * @param olderThan Age of record
     * @return All records that are older than the timespan indicated
     */
	@Nonnull
	public List<WritableCacheRecord> getAllRecordsDownloadedBefore(TimeSpan olderThan);
}
