package com.amazon.avod.secondscreen.remote.status.requester;

import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that schedules the request of device status for the specified remote device at a given fixed rate a certain number of times.
 */
public class RemoteDeviceStatusRequester {
    
    /**
     * Trace name for the profiler, built by filling REQUEST_STATUS into this format.
     */
    private static final String TRACE_FORMAT = "RemoteDeviceStatusRequester:%s";
    private static final String REQUEST_STATUS = "RequestStatus";
    
    @Nonnull
    private final RemoteDevice mRemoteDevice;
    @Nonnull
    private final MetricsContextManager mMetricsContextManager;
    @Nonnull
    private final ScheduledExecutorService mScheduledExecutor;
    @Nonnull
    private final Runnable mStatusRequestRunnable = new ProfiledRunnable(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        DLog.logf("request status for device %s", mRemoteDevice);

                        final MetricsContextManager.MetricsContextBuilder metricsContextBuilder =
                                mMetricsContextManager.newMetricsContextBuilderForDevice(mRemoteDevice.getDeviceKey(),
                                        MetricsContextManager.MessageDirection.OUTGOING);

                        mRemoteDevice.requestStatus(metricsContextBuilder.build());
                    } catch (final ConnectionException ex) {
                        DLog.exception(ex, "Exception when requesting status for remote device (%s)", mRemoteDevice);
                    }
                }
            },
            Profiler.TraceLevel.DEBUG,
            TRACE_FORMAT,
            REQUEST_STATUS);
    
    /**
     * Null when nothing is scheduled; replaced by a new monitor on each schedule and cleared by
     * cancel().
     */
    private LimitedExecutionTimeRunnableMonitor mLimitedTimeExecutionRunnableMonitor;
    
    /**
     * Construct a new {@link RemoteDeviceStatusRequester}
     * 
     * @param remoteDevice
     *            the remote device on which status request needs to be made
     * @param scheduledExecutor
     *            used to schedule and execute the given task
     * @param metricsContextManager
     *            used to generate metrics context builder for sending requests
     */
    public RemoteDeviceStatusRequester(@Nonnull final RemoteDevice remoteDevice, @Nonnull final ScheduledExecutorService scheduledExecutor,
            @Nonnull final MetricsContextManager metricsContextManager) {
        mRemoteDevice = Preconditions.checkNotNull(remoteDevice);
        mScheduledExecutor = Preconditions.checkNotNull(scheduledExecutor);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
    }
    
    /**
     * Cancel any pending runnable (if it exists) and starts a new sequence that will run a max of {@code maxRunCount}.
     */
    public void scheduleAtFixedRateNTimes(final long initialDelay, final long period, final TimeUnit unit, final int maxRunCount) {
        Preconditions.checkArgument(initialDelay >= 0, "initialDelay must be non negative");
        Preconditions.checkArgument(period >= 0, "period must be non negative");
        // The count is checked only after a run, so zero would still run once; with 3, the request
        // runs exactly three times.
        Preconditions.checkArgument(maxRunCount > 0, "maxRunCount must be positive");
        // Stops any earlier sequence first, so at most one sequence is ever scheduled by this
        // requester.
        cancel();
        
        DLog.logf("schedule with initialDelay = %d, period = %d, unit = %s, maxRunCount = %d", initialDelay, period, unit, maxRunCount);
        
        mLimitedTimeExecutionRunnableMonitor = new LimitedExecutionTimeRunnableMonitor(mStatusRequestRunnable, maxRunCount);
        mLimitedTimeExecutionRunnableMonitor.runNTimes(mScheduledExecutor, initialDelay, period, unit);
    }
    
    /**
     * Cancel any pending runnable if any exists. If nothing to cancel, this call acts as a no-op.
     */
    public void cancel() {
        if (mLimitedTimeExecutionRunnableMonitor != null) {
            DLog.log("cancel pending runnable");
            
            mLimitedTimeExecutionRunnableMonitor.cancel();
            mLimitedTimeExecutionRunnableMonitor = null;
        }
    }
    
    /**
     * The type that can run a given runnable at a fixed rate a certain number times (specified by maxRunCount). It supports both scheduling and
     * canceling an {@link ScheduledExecutorService#scheduleAtFixedRate(Runnable, long, long, TimeUnit) scheduleAtFixedRate}
     */
    @VisibleForTesting
    static class LimitedExecutionTimeRunnableMonitor {
        @Nonnull
        private final AtomicInteger mRunCount = new AtomicInteger();         
        @Nonnull
        private final Runnable mInnerRunnable = new Runnable() {
            @Override
            public void run() {
                mDelegateRunnable.run();
                
                // Counts only after the delegate returns; if the delegate throws, the run is not
                // counted and the executor stops the schedule.
                if (mRunCount.incrementAndGet() >= mMaxRunCount) {
                    DLog.logf("maxRunCount (%s) has reached. We'll no longer run the delegate runnable.", mMaxRunCount);
                    
                    // Cancelling here also resets the count and clears mFuture, so the monitor can
                    // be scheduled again.
                    cancel();
                }
            }
        };
        @Nonnull
        private final Runnable mDelegateRunnable;
        private final int mMaxRunCount;
        
        @Nullable
        private ScheduledFuture<?> mFuture;
        
        /**
         * Constructs a {@link LimitedExecutionTimeRunnableMonitor}
         * 
         * @param runnable
         *            a runnable that one wants to run at a fixed rate a certain number times
         * @param maxRunCount
         *            the maximum number of times this monitor will run the runnable
         */
        public LimitedExecutionTimeRunnableMonitor(@Nonnull final Runnable runnable, final int maxRunCount) {
            mDelegateRunnable = runnable;
            mMaxRunCount = maxRunCount;
        }
        
        /**
         * Starts the scheduler that will run the {@code Runnable} passed in the constructor a certain number of times.
         */
        public void runNTimes(@Nonnull final ScheduledExecutorService scheduledExecutor, final long initialDelay, final long period, final TimeUnit unit) {
            // A monitor holds one future at a time.
            Preconditions.checkState(mFuture == null, "Must invoke cancel() before schedule a new one");
            
            mFuture = scheduledExecutor.scheduleAtFixedRate(mInnerRunnable, initialDelay, period, unit);
        }
        
        /**
         * Cancels any scheduled run if any exists.
         */
        public void cancel() {
            if (mFuture == null) {
                DLog.log("Nothing to cancel. Ignore!");
            } else {
                // Passing true may interrupt a status request that is still in progress.
                mFuture.cancel(true);
                mFuture = null;
                mRunCount.set(0);
            }
        }
    }
}
