/*
 * Supplies the session id that the metrics factory reports, polling until it is non-empty or a
 * configured timeout runs out. initialize must run exactly once, before any retrieveSessionId
 * call; it obtains the factory from the context and records one metric event. Each poll in
 * retrieveSessionId records another such event through rebindServiceHack and then reads
 * getSessionID, where an empty string counts as absent. The timeout and retry interval come from a
 * fresh SessionServerConfig snapshot on every call.
 */
package com.amazon.avod.session;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.session.perf.SessionTags;
import com.amazon.avod.util.DLog;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.Priority;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;

import java.util.concurrent.TimeUnit;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Retrieves a sessionId from a DeviceConfigurationManager (DCM).
 *
 */
@ThreadSafe
public class DcmSessionRetriever implements SessionRetriever {
    private final Random mRandom = new Random();
    /**
     * Moves from NOT_INITIALIZED to INITIALIZING to INITIALIZED; only the last state lets
     * retrieveSessionId run.
     */
    private final AtomicReference<IsInitialized> mIsInitialized = new AtomicReference<IsInitialized>(IsInitialized.NOT_INITIALIZED);

    /**
     * The metrics factory that we retrieve the sessionId from.
     */
    private volatile MetricsFactory mMetricsFactory = null;
    private final SessionConfigSupplier mConfigSupplier;

    @VisibleForTesting
    DcmSessionRetriever(@Nonnull final SessionConfigSupplier configSupplier)  {
        mConfigSupplier = Preconditions.checkNotNull(configSupplier);
    }

    /** Default constructor with real dependencies. */
    public DcmSessionRetriever() {
        this(SessionConfigSupplier.getInstance());
    }

    @Override
    public void initialize(@Nonnull final Context context) {
        // The compare-and-set lets exactly one caller pass; any second call, even one racing the
        // first, throws IllegalStateException.
        Preconditions.checkState(mIsInitialized.compareAndSet(IsInitialized.NOT_INITIALIZED, IsInitialized.INITIALIZING),
                "Initialization may only be called once.");

        mMetricsFactory = Preconditions.checkNotNull(AndroidMetricsFactoryImpl.getInstance(context));
        // Set only after mMetricsFactory is assigned, so a caller that passes checkInitialized
        // never sees a null factory.
        mIsInitialized.set(IsInitialized.INITIALIZED);

        rebindServiceHack();
    }

    private void checkInitialized() {
        Preconditions.checkState(mIsInitialized.get() == IsInitialized.INITIALIZED, "Not initialized.");
    }

    @Override
    public String retrieveSessionId() throws InterruptedException, ExecutionException {
        checkInitialized();

        Profiler.trigger(SessionTags.RETRIEVER_TYPE_DCM);

        /* Assume config value won't update within this method call. */
        final SessionServerConfig config = mConfigSupplier.getServerConfig();

        DLog.devf("Using config %s", config);

        final Stopwatch stopwatch = Stopwatch.createUnstarted();
        stopwatch.start();
        try {
            // Poll until a sessionId is available or the configured timeout elapses.
            String sessionId = readCurrentSessionId();
            // The elapsed time is checked before each sleep, so with the defaults of 2000 ms and
            // 100 ms there are about 20 retries after the first read, and the last sleep can end
            // past 2000 ms; a timeout of 0 allows only the first read.
            while ((null == sessionId) && stopwatch.elapsed(TimeUnit.MILLISECONDS) < config.getDcmRetrievalTimeoutMillis()) {
                Thread.sleep(config.getDcmRetryIntervalMillis());
                sessionId = readCurrentSessionId();
            }

            if (null == sessionId) {
                // The TimeoutException cause marks this failure as a timeout; SessionManager
                // catches the ExecutionException and keeps its current session id.
                throw new ExecutionException(String.format("Timed out after %dms", stopwatch.elapsed(TimeUnit.MILLISECONDS)), new TimeoutException());
            }

            DLog.devf("Retrieved sessionId [%s] after %dms.", sessionId, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            return sessionId;
        } finally {
            stopwatch.stop();
        }
    }

    @Nullable
    private String readCurrentSessionId() {
        rebindServiceHack();
        // Needs initialize to have set mMetricsFactory; an empty id becomes null so the polling
        // loop keeps waiting.
        return Strings.emptyToNull(mMetricsFactory.getSessionID());
    }

    /** Records a placeholder metric event to force the metrics service to update. */
    private void rebindServiceHack() {
        final MetricEvent fakeMetricEvent = mMetricsFactory.createMetricEvent("ATVAndroid", "ForceUpdateHack");
        fakeMetricEvent.incrementCounter("FakeCounter", 1.0);
        mMetricsFactory.record(fakeMetricEvent, Priority.NORMAL);
    }
}
