/*
 * Measures how long a detail page stays open from the start of its reactive cache load to either a
 * watch-now click or leaving the page. It reports one timer per visit. The start time is taken
 * once per reset, the first of click or exit wins, and the timer is recorded on the executor
 * rather than on the calling thread. reset, also run on activity restart, re-arms both flags.
 */
package com.amazon.avod.metrics;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnRestart;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Log the time before user clicks on watch now or leaves the page.
 */
public class DetailPageTimeToWatchNowMetricsLogger {
    private static final boolean USER_CLICKED_PLAY = true;

    private long mReactiveCacheStartTime;
    private final MetricsCollector mMetricsCollector;

    private final ExecutorService mExecutor;

    private final AtomicBoolean mAlreadyReported;
    
    /**
     * Set by the first onReactiveCacheBegin; report does nothing until it is true.
     */
    private final AtomicBoolean mIsTimerStarted;

    @Inject
    public DetailPageTimeToWatchNowMetricsLogger(MetricsCollector mc, final ExecutorService executor) {
        mMetricsCollector = mc;
        mExecutor = executor;
        mAlreadyReported = new AtomicBoolean(false);
        mIsTimerStarted = new AtomicBoolean(false);
    }
    
    // Resets the reporting state when the activity restarts.
    @ListensTo(OnRestart.class)
    public void handleActivityRestart(final OnRestart event) {
        reset();
    }
    
    public void reset() {
        mAlreadyReported.set(false);
        mIsTimerStarted.set(false);
    }

    public void onReactiveCacheBegin() {
        // Only the first begin after a reset sets the start time; later begins keep it.
        if (mIsTimerStarted.compareAndSet(false, true)) {
            mReactiveCacheStartTime = System.currentTimeMillis();
        }
    }

    public void onWatchNowClick() {
        report(USER_CLICKED_PLAY);
    }

    public void onPageExit() {
        report(!USER_CLICKED_PLAY);
    }

    private void report(final boolean userClickedPlay) {
        // The compare-and-set lets only one report through per reset, so a click followed by an
        // exit records only the watch-now timer.
        if (mIsTimerStarted.get() && mAlreadyReported.compareAndSet(false, true)) {
            final long currentTime = System.currentTimeMillis();
            // Example: a begin at 10000 ms and a click at 12500 ms record 2500 ms.
            final long time = currentTime - mReactiveCacheStartTime;
            mExecutor.execute(new Flusher(mMetricsCollector, time, userClickedPlay));
        }
    }

    private static final class Flusher implements Runnable {
        private final MetricsCollector mMetricsCollector;
        private final long mElapsedTimeMs;
        private final boolean mClickedPlay;

        public Flusher(final MetricsCollector metricsCollector, final long duration, final boolean clickedPlay) {
            mMetricsCollector = metricsCollector;
            mElapsedTimeMs = duration;
            mClickedPlay = clickedPlay;
        }

        @Override
        public void run() {
            if (mClickedPlay) {
                // The component name, not the metric name, separates the two outcomes.
                mMetricsCollector.recordTimer("AIV", "ATVAndroid",
                        "DPTimeToWatchNow", "duration", mElapsedTimeMs);
            } else {
                mMetricsCollector.recordTimer("AIV", "ATVAndroid",
                        "DPTimeToExit", "duration", mElapsedTimeMs);
            }
        }
    }
}
