/*
 * Keeps persistent cache records for video specifications, each holding a download state, and acts
 * as the DownloadQueue for a DownloadExecutor. Caller requests (cacheTitle, cacheTitleList, evict,
 * clearCache) rewrite record states under the write lock and then call refreshCurrentTask on the
 * executor. The executor pulls work through getNextItem and reports progress through updateItem.
 * getNextItem picks work in a fixed order: DELETE_IMMEDIATELY records first, then QUEUED records
 * while admittance allows (retrying ERRORED ones when none are queued), and otherwise TOMBSTONED
 * records. A Timer periodically evicts records that were downloaded longer ago than the configured
 * time to live. Multi-track specifications are trimmed to their first audio track before use.
 */
package com.amazon.avod.media.contentcache.internal;

import static com.google.common.base.Preconditions.checkState;

import android.content.Context;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.contentcache.db.DBCachedContentPersistence;
import com.amazon.avod.media.contentcache.internal.CachedContentPersistence.PriorityOrder;
import com.amazon.avod.media.contentcache.internal.admittance.AdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.BooleanAndAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.DiskSpaceMonitoringAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.RecordCountingAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.executor.DownloadExecutor;
import com.amazon.avod.media.contentcache.internal.executor.DownloadItem;
import com.amazon.avod.media.contentcache.internal.executor.DownloadItem.DownloadItemState;
import com.amazon.avod.media.contentcache.internal.executor.DownloadQueue;
import com.amazon.avod.media.contentcache.internal.queueing.DefaultQueueingPolicy;
import com.amazon.avod.media.contentcache.internal.queueing.QueueingPolicy;
import com.amazon.avod.media.contentcache.internal.retry.AttemptBasedRetryPolicy;
import com.amazon.avod.media.contentcache.internal.retry.RetryPolicy;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * An implementation of the VideoCacheManager ({@link VideoCacheManager}) that treats the cache much
 * like a bounded blocking queue. The consumer is driven by an executor which picks the next item to
 * download by priority.
 */
@Singleton
public class PrioritizingVideoCacheManager implements VideoCacheManager, DownloadQueue {
    
    /**
     * Name handed to the DownloadExecutor built by the injectable constructor.
     */
    private static final String EXECUTOR_NAME = "AIV.Player.VideoCacheManager";
    
    /**
     * The write lock guards every state change and getNextItem, and queryFor takes only the read
     * lock. Reentrancy matters because getNextItem calls itself and calls updateItem while it
     * already holds the write lock.
     */
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    
    private final CachedContentPersistence mPersistence;
    private final QueueingPolicy mQueueingPolicy;
    private final AdmittancePolicy mAdmittancePolicy;
    private final RetryPolicy mRetryPolicy;
    private final CacheConfig mConfig;
    private final ContentStore mContentStore;
    private final CacheApplicationMonitor mApplicationMonitor;

    private final DownloadExecutor mExecutor;
    private final Timer mTimer;
    
    /**
     * Constructor for tests.
     * 
     * @param executor The download executor to use for processing media records tracked by this 
     * manager.
     */
    @VisibleForTesting
    PrioritizingVideoCacheManager(final DownloadExecutor executor,
			            		  final CachedContentPersistence persistence,
			            		  final CacheConfig config,
			            		  final ContentStore contentStore,
			            		  final CacheApplicationMonitor applicationMonitor,
			            		  final QueueingPolicy queueingPolicy,
			            		  final AdmittancePolicy admittancePolicy,
			            		  final RetryPolicy retryPolicy,
			            		  final Timer timer) {

        mPersistence       = persistence;
        mQueueingPolicy    = queueingPolicy;
        mAdmittancePolicy  = admittancePolicy;
        mRetryPolicy       = retryPolicy;
        mConfig            = config;
        mContentStore      = contentStore;
        mApplicationMonitor= applicationMonitor;
        
        mExecutor = executor;
        // Registers this manager as the executor's queue, so from here on the executor can call
        // getNextItem and updateItem.
        mExecutor.start(this);
        
        mTimer = timer;
        // Starts the periodic expiry check; it relies on mConfig and mPersistence, which are
        // assigned above.
        setupTimer();
    }
    
    /**
     * Dagger-injectable constructor.
     */
    @Inject
    public PrioritizingVideoCacheManager(final Context appContext,
            final ContentSessionFactory contentManager,
            final FileSystem fileSystem,
            final ContentStore contentStore,
            final DataConnection dataConnection,
            final DownloadManager downloadManager,
            final QoSEventManagerFactory qosEventManagerFactory) {
    	// Builds the production collaborators: a new executor, the shared CacheConfig,
    	// database-backed persistence and an application monitor, all taken from the app context.
    	this(contentStore, 
    		 fileSystem, 
    		 downloadManager,
    		 new DownloadExecutor(
    				 			dataConnection,
    				 			contentStore,
    				 			contentManager, 
    				 			EXECUTOR_NAME, 
    				 			qosEventManagerFactory), 
    		 CacheConfig.INSTANCE,
    		 new DBCachedContentPersistence(appContext),
    		 new CacheApplicationMonitor(appContext));
    }
    
    private PrioritizingVideoCacheManager(final ContentStore contentStore, 
    									  final FileSystem fileSystem, 
    									  final DownloadManager downloadManager,
    									  final DownloadExecutor executor,
    		 							  final CacheConfig cacheConfig,
    		 						      final CachedContentPersistence persistence,
    		 						      final CacheApplicationMonitor applicationMonitor) {
    	// Adds the default policies. Admittance combines record counting and disk-space monitoring
    	// in a BooleanAndAdmittancePolicy, and both share the same config and persistence as the
    	// manager.
    	this(executor,
    		 persistence,
    		 cacheConfig,
    		 contentStore,
    		 applicationMonitor,
    		 new DefaultQueueingPolicy(downloadManager),
    		 new BooleanAndAdmittancePolicy(ImmutableList.of(
    				 	new RecordCountingAdmittancePolicy(cacheConfig, persistence),
    				 	new DiskSpaceMonitoringAdmittancePolicy(cacheConfig, persistence, fileSystem))),
    		 new AttemptBasedRetryPolicy(cacheConfig),
    		 new Timer());
    }
    
    private void setupTimer() {
        final TimerTask evictExpired = new TimerTask() {
			@Override
			public void run() {
				checkForExpiredUrls();
			}
        };
        
        // The first check runs after 1 ms, then repeats at the configured frequency.
        // java.util.Timer measures each period from the previous run, so with a frequency of one
        // hour the checks run at about 0, 1h, 2h and so on.
        mTimer.schedule(evictExpired, 1, mConfig.getExpirationCheckFrequency().getTotalMilliseconds());
    }

    
    @Override
    public void setCachingIsEnabled(final boolean cachingIsEnabled) {
        mLock.writeLock().lock();
        try {
            // Only toggles downloading in the executor; the records are left unchanged.
            mExecutor.setDownloadIsEnabled(cachingIsEnabled);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public void clearCache() {
        mLock.writeLock().lock();
        try {
            DLog.log("Evicting all records and content from the cache.");
            // Every record is removed before the executor is refreshed, so the executor cannot
            // pick up a record that is about to disappear; only CONTENT_CACHE content is deleted
            // from the store.
            for (final WritableCacheRecord r : mPersistence.getAllRecords()) {
                mPersistence.deleteRecord(r);
            }
            mExecutor.refreshCurrentTask();
            mContentStore.deleteAllContent(ContentSessionType.CONTENT_CACHE);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public CacheRecord queryFor(final VideoSpecification multiSpec) {
        // Only the first audio track is honoured; extra tracks are dropped with a warning rather
        // than rejected.
        if (multiSpec.getAudioTrackIds().size() > 1) {
            DLog.warn("Trimming %s to one track.", multiSpec);
        }
        final VideoSpecification normalizedSpec = multiSpec.trimToFirstAudioTrack();

        mLock.readLock().lock();
        try {
            // The candidates share the specification with any start time, so the loop below picks
            // among segments of the same title.
            final List<WritableCacheRecord> records = mPersistence.getRecordsIgnoringStartTime(normalizedSpec);

            final TimeSpan requestedStartTime = normalizedSpec.getStartTime();
            WritableCacheRecord bestRecord = null;
            // An exact start match wins at once. Otherwise the last record covering the start time
            // wins, and failing that the first record seen. Example: for start 30s with records
            // [0s covering 0–60s, 45s], the first covers 30s and becomes best; the 45s record
            // neither begins at nor covers 30s, and best is already set, so the 0s record is
            // returned.
            for (final WritableCacheRecord record : records) {
                if (record.beginsAtTimestamp(requestedStartTime)) {
                    bestRecord = record;
                    break;
                }
                if (record.coversTimestamp(requestedStartTime)) {
                    bestRecord = record;
                    continue;
                }
                if (bestRecord == null) {
                    bestRecord = record;
                }
            }
            // Returns null when no record shares the specification; otherwise a record without a
            // URL may borrow one from a sibling.
            return bestRecord != null ? resolveRecordUrl(bestRecord, records) : null;
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void cacheTitleList(final ImmutableList<CacheRequest> multiTrackRequests) {
        // Trimming runs before the lock is taken because it touches no shared state.
        final ImmutableList.Builder<CacheRequest> builder = new ImmutableList.Builder<CacheRequest>();
        for (final CacheRequest multiTrackRequest : multiTrackRequests) {
            builder.add(multiTrackRequest.trimToFirstAudioTrack());
        }
        final ImmutableList<CacheRequest> singleTrackRequests = builder.build();

        mLock.writeLock().lock();
        try {
            // Find all session-specifications that should not be deleted
            final Set<VideoSpecification> specsToRetain = Sets.newHashSet();
            final ImmutableList.Builder<WritableCacheRecord> recordUpdateBatchBuilder = ImmutableList.builder();
            for (final CacheRequest request : singleTrackRequests) {
                // The retained specification is the record's own, which for new records carries
                // the rewritten quality and duration, so it compares equal to what persistence
                // stores.
                final WritableCacheRecord record = prepareRecordForRequest(request);
                recordUpdateBatchBuilder.add(record);
                specsToRetain.add(record.getSpecification());
            }
            
            // Tombstone all records that are not marked for retain and not already being removed.
            for (final WritableCacheRecord record : mPersistence.getAllRecords()) {
                // Records already TOMBSTONED or DELETE_IMMEDIATELY are skipped, so they are not
                // logged again and a pending immediate deletion is not downgraded to a tombstone.
                if (!specsToRetain.contains(record.getSpecification()) &&
                        record.getState() != DownloadItemState.TOMBSTONED &&
                        record.getState() != DownloadItemState.DELETE_IMMEDIATELY) {
                    
                    logRecordUpdate(record, DownloadItemState.TOMBSTONED);
                    record.setState(DownloadItemState.TOMBSTONED);
                    recordUpdateBatchBuilder.add(record);
                }
            }
            final ImmutableList<WritableCacheRecord> recordUpdateBatch = recordUpdateBatchBuilder.build();
            // An empty batch means nothing was requested and nothing needed tombstoning, so there
            // is no write and no executor refresh.
            if (!recordUpdateBatch.isEmpty()) {
                // Writes happen in the reverse of build order: first the tombstoned records, then
                // the requested records from last to first.
                mPersistence.putRecordBatch(recordUpdateBatch.reverse());
                mExecutor.refreshCurrentTask();
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public void evict(final VideoSpecification multiSpec) {
        final VideoSpecification normalizedSpec = multiSpec.trimToFirstAudioTrack();
        mLock.writeLock().lock();
        try {
            // Every start-time variant of the specification is marked, and getNextItem hands these
            // out before any other work.
            final List<WritableCacheRecord> records = mPersistence.getRecordsIgnoringStartTime(normalizedSpec);
            for (final WritableCacheRecord record : records) {
                record.setState(DownloadItemState.DELETE_IMMEDIATELY);
                mPersistence.putRecord(record);
            }
            mExecutor.refreshCurrentTask();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public void cacheTitle(final CacheRequest multiTrackRequest) {
        final CacheRequest normalizedRequest = multiTrackRequest.trimToFirstAudioTrack();
        mLock.writeLock().lock();
        try {
            final WritableCacheRecord record = prepareRecordForRequest(normalizedRequest);
            // A single request only adds or updates its own record; unlike cacheTitleList, it
            // tombstones nothing else.
            mPersistence.putRecord(record);
            mExecutor.refreshCurrentTask();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Nonnull
    private WritableCacheRecord prepareRecordForRequest(final CacheRequest request) {
        final VideoSpecification requestSpec = request.getVideoSpecification();
        DownloadItemState stateForNewRecords;
        // The queueing policy decides the state for new records and for existing records that must
        // restart: QUEUED if allowed, otherwise NOT_DOWNLOADABLE.
        if (mQueueingPolicy.canQueue(request)) {
            stateForNewRecords = DownloadItemState.QUEUED;
        } else {
            stateForNewRecords = DownloadItemState.NOT_DOWNLOADABLE;
        }

        WritableCacheRecord record = null;
        final WritableCacheRecord priorRecord = mPersistence.getRecordForSpec(requestSpec);
        
        if (priorRecord != null) {
            // True only when the stored record was not licensable and the request now grants
            // entitlement.
            final boolean hasBecomeLicensable = !priorRecord.isLicensable() && request.isEntitledToWatch();
            final boolean isIncompleteDownload = priorRecord.getState() != DownloadItemState.COMPLETED;
            
            final DownloadItemState effectiveState;
            // A completed record keeps COMPLETED unless it has just become licensable. Any other
            // prior state is reset. Example: an ERRORED record with a queueable request becomes
            // QUEUED, and its attempt count is not reset here.
            if (hasBecomeLicensable || isIncompleteDownload) {
                effectiveState = stateForNewRecords;
            } else {
                /* if the record is already completed, leave it as is. */
                effectiveState = DownloadItemState.COMPLETED;
            }
            
            record = priorRecord;
            record.setIsLicensable(request.isEntitledToWatch());
            record.setLatestSource(request.getSource());
            record.setPriority(request.getPriority());
            // A pending immediate deletion keeps its state even though licence, source and
            // priority are still refreshed.
            if (priorRecord.getState() != DownloadItemState.DELETE_IMMEDIATELY) {
                record.setState(effectiveState);
            }
        } else {
            /*
             * The specification as sent by the request may not match our quality and duration requirements, so
             * we will now rewrite the specification before continuing. 
             */
            final VideoSpecification effectiveSpec = 
                VideoSpecification.newBuilder(requestSpec)
                    .setMediaQuality(mConfig.getQualityToCache())
                    .setDuration(mConfig.getDurationToCache())
                    .build();
            
            // The log shows the rewritten specification, not the one in the request.
            DLog.logf("Creating new cache record for %s", effectiveSpec);
            
            /* there is no existing prior record to reference, so create one now. */
            record = new WritableCacheRecord(effectiveSpec);
            // The initial source is set only on creation; later requests change only the latest
            // source.
            record.setInitialSource(request.getSource());
            record.setIsLicensable(request.isEntitledToWatch());
            record.setLatestSource(request.getSource());
            record.setPriority(request.getPriority());
            record.setState(stateForNewRecords);
        }
        return record;
    }

    @Override
    public void updateItem(final DownloadItem download, final DownloadItemState newState, final ContentSession session) {
        mLock.writeLock().lock();
        try {
            // A null record means the record was removed while the executor was working on it, so
            // the update is dropped.
            final WritableCacheRecord record = mPersistence.getRecordForSpec(download.getSpecification());
            if (record == null) {
                // the record may already have been deleted.
                return;
            }
    
            logRecordUpdate(record, newState);
            
            // A DELETED report clears or resets every start-time variant of the specification, not
            // just this record.
            if (newState == DownloadItemState.DELETED) {
                deleteCacheRecord(record);
            } else if (record.getState() != DownloadItemState.TOMBSTONED) {
                // Tombstoned records skip progress updates, so a tombstone stays in place until
                // the record is deleted.
                if (session != null) {
                    record.setContentUrl(session.getContext().getContentUrl());
                    
                    final TimeSpan startTime = record.getSpecification().getStartTime();
                    // The end time never falls before the start time, even if the session reports
                    // an earlier last available time.
                    final TimeSpan endTime   = TimeSpan.max(startTime, session.getLastAvailableTime());
                    
                    record.setEndTime(endTime);
                    
                    // Bytes downloaded so far are total needed minus remaining. Example:
                    // 500,000,000 needed with 100,000,000 left gives 400,000,000 bytes, which are
                    // then converted to kilobytes and truncated to a long.
                    final long filesizeBytes  = session.getTotalNeededSizeInBytes() - session.getRemainingNeededSizeInBytes();
                    record.setFilesizeKb((long) DataUnit.BYTES.toKiloBytes(filesizeBytes));
                }
                record.setState(newState);
                if (newState == DownloadItemState.COMPLETED) {
                    // The download time is stamped only on completion; the expiry check reads it.
                    record.setDownloadTime(TimeSpan.now());
                }
                mPersistence.putRecord(record);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private void deleteCacheRecord(final WritableCacheRecord deletedRecord) {
        // The caller must already hold the write lock, as both updateItem and getNextItem do.
        checkState(mLock.isWriteLockedByCurrentThread());

        final VideoSpecification spec = deletedRecord.getSpecification();
        // Live variants are re-queued with the end time set back to their start time, meaning no
        // content is cached. Tombstoned and immediately deleted variants are removed from
        // persistence.
        final List<WritableCacheRecord> records = mPersistence.getRecordsIgnoringStartTime(spec);
        for (final WritableCacheRecord record : records) {
            if (record.getState() != DownloadItemState.TOMBSTONED && 
                    record.getState() != DownloadItemState.DELETE_IMMEDIATELY) {
            	
                record.setState(DownloadItemState.QUEUED);
                record.setEndTime(record.getSpecification().getStartTime());
                mPersistence.putRecord(record);
            } else {
                mPersistence.deleteRecord(record);
            }
        }
    }

    @Override
    public DownloadItem getNextItem() {
        mLock.writeLock().lock();
        try {
            // When the application monitor forbids caching, no work is handed out, including
            // pending deletions.
            if (!mApplicationMonitor.isCachingPermitted()) {
                return null;
            }
            
            // Immediate deletions take precedence over admittance, so removal can proceed even
            // when the cache is full.
            final DownloadItem ptTask = mPersistence.getRecordByState(DownloadItemState.DELETE_IMMEDIATELY, 
                    PriorityOrder.MAX);
            if (ptTask != null) {
                return ptTask;
            }
    
            if (mAdmittancePolicy.canAdmit()) {
                // The queued record with the highest priority is served first.
                final WritableCacheRecord task = mPersistence.getRecordByState(DownloadItemState.QUEUED, PriorityOrder.MAX);
                if (task != null) {
                    // The URL borrowed from a sibling is set only on the returned object; this
                    // branch does not write it back to persistence.
                    if (task.getContentUrl() == null) {
                        // Borrow the content URL of a matching record, if any.
                        return resolveRecordUrl(task, mPersistence.getRecordsIgnoringStartTime(task.getSpecification()));
                    }
                    return task;
                } else {
                    // Errored records are considered only when nothing is queued, so retries never
                    // delay new work.
                    final WritableCacheRecord errTask = mPersistence.getRecordByState(DownloadItemState.ERRORED, PriorityOrder.MAX);
                    if (errTask != null) {
                        if (mRetryPolicy.canRetry(errTask)) {
                            // The attempt is counted before requeueing, and the retry policy
                            // checks that count on the next failure.
                            errTask.incrementAttemptCount();
                            errTask.setState(DownloadItemState.QUEUED);
                            mPersistence.putRecord(errTask);
                        } else {
                            // Use update item rather than sending directly to persistence layer to get logging
                            updateItem(errTask, DownloadItemState.NOT_DOWNLOADABLE, null);
                        }
                        // Restarts the selection after moving one errored record to QUEUED or
                        // NOT_DOWNLOADABLE, so each level of recursion leaves one fewer ERRORED
                        // record; the reentrant lock allows the nested call.
                        return getNextItem();
                    }
                }
            } else {
                // When admittance refuses, the lowest-priority tombstoned record is handed to the
                // executor instead of new work.
                final WritableCacheRecord taskToEvict = mPersistence.getRecordByState(
                        DownloadItemState.TOMBSTONED, PriorityOrder.MIN);
                if (taskToEvict != null) {
                    return taskToEvict;
                }
            }
    
            // Null tells the executor there is nothing to do right now.
            return null;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private static WritableCacheRecord resolveRecordUrl(final WritableCacheRecord record, final List<WritableCacheRecord> records) {
        // A record that already has a URL is returned unchanged. Otherwise it takes the first
        // non-null URL from a record that matches its specification apart from start time.
        if (record.getContentUrl() == null) {
            for (final WritableCacheRecord candidateRecord : records) {
                final ContentUrl contentUrl = candidateRecord.getContentUrl();
                if (candidateRecord.getSpecification().equalsIgnoringStartTime(record.getSpecification()) && contentUrl != null) {
                    record.setContentUrl(contentUrl);
                    break;
                }
            }
        }
        return record;
    }


    private void logRecordUpdate(final WritableCacheRecord record, final DownloadItemState newState) {
        // Shows the attempts made against the configured maximum, which helps trace retry
        // decisions.
        DLog.logf("Updating %s from %s to %s (tries: %d/%d)",
                record.getSpecification(),
                record.getState(),
                newState,
                record.getNumberOfAttempts(),
                mConfig.getMaxNumberOfTries());
    }

    @VisibleForTesting
    protected void checkForExpiredUrls() {
        // The cutoff is now minus the time to live. With a seven-day time to live, records
        // downloaded more than seven days ago count as expired. This query runs on the Timer
        // thread without taking the lock.
        final List<WritableCacheRecord> expiredRecords = mPersistence.getAllRecordsDownloadedBefore(
        		TimeSpan.difference(TimeSpan.now(), mConfig.getTimeToLive()));
        
        for (final WritableCacheRecord rec : expiredRecords) {
            // Each evict takes the write lock itself and marks every start-time variant of the
            // expired specification, not just the expired record.
            evict(rec.getSpecification());
        }
    }
}
