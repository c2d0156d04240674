package com.amazon.messaging.common.internal;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.exception.ConnectionException;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A helper class that allows us to track the last known connection layer sequence number.
 * When a message is received with a sequence number we can reconcile it with the last
 * known sequence number. If it is smaller, we can get the sequence number of the
 * remote device by doing a round-trip request.
 *
 * NOTE: This class is thread-safe, but it's assumed that the instance of this
 * class is used soley for one specific RemoteDevice.
 */
@ThreadSafe
public class SequenceNumberResolver {
    /**
     * Keep track of sequence number state of the RemoteDevice
     */
    public enum SequenceNumberUpdateStatus {
        /**
         * Devices has been updated with sequenceNumber
         */
        SUCCESSFUL,
        /**
         * Failed to update devices with sequenceNumber, only because sequenceNumber is equal
         * to the current sequenceNumber
         */
        FAILED_NO_NEED_TO_RECONSILE_SEQUENCE_NUMBER,
        /**
         * Failed to update devices with sequenceNumber, because sequenceNumber is less than
         * the current sequenceNumber, and we need to reconsile sequenceNumber with devices
         */
        FAILED_NEED_TO_RECONSILE_SEQUENCE_NUMBER
    }

    /**
     * Use to abstract out making a request sequence number.
     */
    public interface SequenceNumberRequester {

        /**
         * Request sequence number from remote device with a particular requestId.
         * For this a response will be received from the remote device asynchronously.
         * Here afterwards see
         * {@link SequenceNumberResolver#updateSequenceNumberWithRequestId}
         *
         * @param requestId The requestId related to this request for sequence number.
         * @throws ConnectionException Exception when requesting sequence number with requestId
         */
        void requestSequenceNumber(
                @Nonnull final String requestId)
                throws ConnectionException;
    }

    private final ScheduledExecutorService mScheduledExecutor;
    /**
     * The object to request sequence number from a RemoteDevice. Initialize in
     * {@link #initialize(SequenceNumberResolver.SequenceNumberRequester)}
     */
    private SequenceNumberRequester mSequenceNumberRequester;
    /**
     * Max number of retries for requesting sequence number.
     */
    private final int mMaxNumRetries;
    /**
     * Number of retries for requesting sequence number.
     */
    private int mNumRetries;
    /**
     * Interval between retries in milliseconds for requesting sequence number.
     */
    private final long mIntervalBetweenRetriesMillis;
    /**
     * The last known sequence number provided by the remote device
     */
    private long mSequenceNumber;
    /**
     * The last known requestId associated to remote device
     */
    @Nullable
    private String mSequenceNumberRequestId;
    /**
     * The lock to guarantee thread-safety
     */
    private final Object mSequenceNumberLock;
    /**
     * True if a SequenceNumberResolver is initialized.
     */
    private final AtomicBoolean mIsInitialized;
    /**
     * True if response has already been received from remote device.
     */
    private AtomicBoolean mHasReceivedResponse;
    /**
     * True if requesting thread is waiting for remote device's response, and make request
     * retries.
     */
    private AtomicBoolean mIsResolvingInProgress;
    /**
     * The most recently scheduled retry check, guarded by mSequenceNumberLock.
     */
    @Nullable
    private ScheduledFuture<?> mRetryFuture;
    /**
     * Create a sequence number resover
     *
     * @param scheduledExecutor The scheduled executor to manage state retries
     * @param maxNumRetries Max retries for requesting sequence number, must not be negative
     * @param intervalBetweenRetriesMillis Interval between retries. After this amount of time,
     * make another request sequence number if a there is no response for previous request
     * sequence number
     */
    public SequenceNumberResolver(
            @Nonnull final ScheduledExecutorService scheduledExecutor,
            final int maxNumRetries,
            final long intervalBetweenRetriesMillis) {
        mSequenceNumberLock = new Object();
        mScheduledExecutor = checkNotNull(scheduledExecutor);

        // Zero retries means one request and one wait; a zero interval runs the retry check right
        // away.
        checkArgument(maxNumRetries >= 0, "Max num retries must NOT be negative");
        checkArgument(intervalBetweenRetriesMillis >= 0, "Interval between retries must NOT be negative");
        mMaxNumRetries = maxNumRetries;
        mIntervalBetweenRetriesMillis = intervalBetweenRetriesMillis;

        // -1 is below every accepted number, so the first updateSequenceNumber call succeeds for
        // any value of 0 or more. updateSequenceNumberWithRequestId can never lower -1, since no
        // non-negative number is less than it.
        mSequenceNumber = -1;
        mIsInitialized = new AtomicBoolean(false);
        mHasReceivedResponse = new AtomicBoolean(false);
        mIsResolvingInProgress = new AtomicBoolean(false);
    }

    /**
     * Initialize a SequenceNumberResolver object by associating with a SequenceNumberRequester,
     * so that it can request sequence number for reconciling sequence number
     *
     * @param requester The sequence number requester that can request sequence number to a
     * device. Cannot be null
     */
    public void initialize(@Nonnull final SequenceNumberRequester requester) {
        // A resolver binds to one requester only; a second call throws IllegalStateException.
        checkState(!mIsInitialized.get(), "SequenceNumberResolver#initialize(RemoteDevice) " +
                "has been called already!");
        mSequenceNumberRequester = checkNotNull(requester);
        mIsInitialized.set(true);
    }

    /**
     * Update the sequence number stored in our cache of information
     * with the associated requestId. If the last known sequence number is not
     * associated with the current requestId the count will not be updated.
     *
     * @param requestId The request Id associated with the sequence number request.
     * @param sequenceNumber The sequence number we want to update. Must be non-negative.
     * @return A boolean indicating true if the number was updated, false indicates
     * that the requestId is unknown or this number is not smaller than the one we have in the cache.
     */
    public boolean updateSequenceNumberWithRequestId(
            @Nonnull final String requestId,
            final long sequenceNumber) {
        boolean shouldUpdate = false;

        checkState(mIsInitialized.get(), "SequenceNumberResolver#initialize(RemoteDevice) has not been called!");
        checkNotNull(requestId);
        checkArgument(sequenceNumber >= 0, "sequenceNumber must not be negative number");

        DLog.logf("Attempt to set sequence number with sequenceNumber (%d), requestId (%s)",
                sequenceNumber, requestId);

        synchronized (mSequenceNumberLock) {
            // When no request is pending the stored id is null and equals fails, so replies after
            // a round has ended, or to an id replaced by a later attempt, are dropped.
            if (!requestId.equals(mSequenceNumberRequestId)) {
                DLog.warnf("Receiving a sequence number (%d) from an unknown requestId. We're expecting this requestId (%s), but receiving requestId (%s)",
                        sequenceNumber, mSequenceNumberRequestId, requestId);
            } else {
                // I've received a response of the request sequence number
                mHasReceivedResponse.set(true);
                // Any matching reply ends the round, whether or not it changes the stored number.
                finishResolvingSequenceNumber();
                // Only a sequence number smaller than the last known one replaces it.
                shouldUpdate = sequenceNumber < mSequenceNumber;

                // Only lowering is accepted. Example: last known 42; a reply of 7 stores 7 and
                // returns true, while a reply of 50 keeps 42 and returns false.
                if (shouldUpdate) {
                    DLog.logf("Setting the sequence number from (%d) to (%d)",
                            mSequenceNumber, sequenceNumber);
                    mSequenceNumber = sequenceNumber;
                } else {
                    DLog.logf("Ignored this sequence number (%d) because it's not less than current sequence number (%d)",
                            sequenceNumber, mSequenceNumber);
                }
            }
        }
        return shouldUpdate;
    }

    /**
     * Updates our cache of the last known sequence number if the supplied count is greater
     * than what we have. If it is less than what we hold in the cache we return the status the
     * of FAIL. This indicates that it could be either a (re-ordered message) or a
     * (sequence number reset indicating a new agent restart, ensure this is ok with the
     * Customer app)
     *
     * @param sequenceNumber The sequence number we want to update. Must be non-negative.
     * @return A status indicating either whether or not the update actually occurred, and if it
     * didn't happen why?
     */
    public SequenceNumberUpdateStatus updateSequenceNumber(final long sequenceNumber) {
        checkState(mIsInitialized.get(), "SequenceNumberResolver#initialize(RemoteDevice) has not been called!");
        checkArgument(sequenceNumber >= 0, "sequenceNumber must not be negative number");

        final SequenceNumberUpdateStatus result;
        synchronized (mSequenceNumberLock) {
            // Example with last known 10: 11 stores 11 and gives SUCCESSFUL, 10 gives
            // FAILED_NO_NEED_TO_RECONSILE_SEQUENCE_NUMBER, and 3 keeps 10 and gives
            // FAILED_NEED_TO_RECONSILE_SEQUENCE_NUMBER.
            if (sequenceNumber > mSequenceNumber) {
                mSequenceNumber = sequenceNumber;
                result = SequenceNumberUpdateStatus.SUCCESSFUL;
            } else if (sequenceNumber == mSequenceNumber) {
                DLog.logf("Ignore this sequence number because the sequence number (%d) is equal to last known sequence number (%d).",
                        sequenceNumber, mSequenceNumber);
                result = SequenceNumberUpdateStatus.FAILED_NO_NEED_TO_RECONSILE_SEQUENCE_NUMBER;
            } else {
                DLog.logf("Need to reconsile sequence number because the sequence number (%d) is smaller than last known sequence number (%d)",
                        sequenceNumber, mSequenceNumber);
                result = SequenceNumberUpdateStatus.FAILED_NEED_TO_RECONSILE_SEQUENCE_NUMBER;
            }
        }
        return result;
    }

    /**
     * Requests the sequence number from the RemoteDevice. If it is called multiple times
     * while a request is in progress, no further request is sent.
     */
    public void resolveSequenceNumber() {
        checkState(mIsInitialized.get(), "SequenceNumberResolver#initialize(RemoteDevice) has not been called!");

        // getAndSet claims the round atomically, so only one concurrent caller sends; the flag is
        // cleared only by a matching reply or after the last retry.
        if (mIsResolvingInProgress.getAndSet(true)) {
            // We've already fired the request
            DLog.log("We've already sent a request sequence number, and are" +
                    " waiting for a response. No need to send another request");
        } else {
            // Both are reset at the start of each round so it gets the full retry budget and is
            // not ended by a reply flag left from the previous round.
            synchronized (mSequenceNumberLock) {
                // A check left over from the previous round must not run in this one.
                if (mRetryFuture != null) {
                    mRetryFuture.cancel(false);
                }
            }
            mHasReceivedResponse.set(false);
            mNumRetries = 0;
            makeSequenceNumberRequest();
        }
    }

    /**
     * Send request sequence number to remote device, and schedule a retry check.
     */
    private void makeSequenceNumberRequest() {
        // A fresh id for each attempt, so once a later attempt is sent, replies to earlier
        // attempts no longer match.
        final String requestId = getRequestIdForRequestSequenceNumber();

        try {
            DLog.logf("Reconsile sequence number with requestId (%s)", requestId);
            mSequenceNumberRequester.requestSequenceNumber(requestId);
            synchronized (mSequenceNumberLock) {
                // The id is stored only after the request call returns normally; a failed attempt
                // leaves the previous id in place.
                mSequenceNumberRequestId = requestId;
            }
        } catch (final ConnectionException connEx) {
            // The retry is still scheduled in the finally block.
            DLog.exception(connEx,
                    "Exception when trying to make a requestSequenceNumber() with requestId (%s)",
                    requestId);
        } finally {
            // The check is scheduled after success and after failure alike, so a failed send still
            // uses up one step of the retry budget.
            synchronized (mSequenceNumberLock) {
                mRetryFuture = mScheduledExecutor.schedule(mRetryRunnable,
                        mIntervalBetweenRetriesMillis, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Runnable called to request sequence number from remote device, and retry if failed
     * to request sequence number.
     */
    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 3 max retries and a 500 ms interval give requests at about 0, 500, 1000 and
            // 1500 ms; without a reply the round ends at about 2000 ms, so max + 1 requests in
            // all.
            if (mHasReceivedResponse.get()) {
                // Don't have to retry if received a response already
                DLog.log("Has received a response for our request. No need to retry request sequence number!");
            } else if (mNumRetries < mMaxNumRetries) {
                // If haven't receive a response, retry
                ++mNumRetries;
                DLog.logf("Retry request sequence number (%d of %d)",
                        mNumRetries, mMaxNumRetries);
                makeSequenceNumberRequest();
            } else {
                DLog.errorf("Failed to request sequence number after %d retries. Requester (%s) might not be in-sync",
                        mMaxNumRetries, mSequenceNumberRequester);
                // Giving up leaves the last known sequence number unchanged.
                finishResolvingSequenceNumber();
            }
        }
    };

    /**
     * Clean up after we're done resolving sequence number.
     */
    private void finishResolvingSequenceNumber() {
        // Clearing the flag lets the next resolveSequenceNumber call start a new round.
        mIsResolvingInProgress.set(false);
        // Clear out the last request id so that later responses to it are ignored.
        synchronized (mSequenceNumberLock) {
            mSequenceNumberRequestId = null;
        }
    }

    /**
     * Gets a request id to be used with the call to request sequence number
     * @return The request id (UUID instance of string)
     */
    @Nonnull
    private String getRequestIdForRequestSequenceNumber() {
        // With the dashes removed, the id is 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
