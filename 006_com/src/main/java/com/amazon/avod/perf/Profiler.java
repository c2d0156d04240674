package com.amazon.avod.perf;

import android.content.Context;

import com.amazon.avod.metrics.DcmCleanServiceMetricsCollector;
import com.amazon.avod.perf.internal.DCMReporter;
import com.amazon.avod.perf.internal.FileReporter;
import com.amazon.avod.perf.internal.LogcatReporter;
import com.amazon.avod.perf.internal.ProfilerListener;
import com.amazon.avod.perf.internal.Trace;
import com.amazon.cloud9.android.knobs.Knobs;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * <h1><b>Recording Metrics</b></h1>
 *
 * The Profiler provides a mechanism to measure elements of performance.
 *
 * <p>
 * The <em>Markers</em> and <em>Extras</em> that the Profiler records are triggered within the flow
 * of application code through {@link #trigger(Marker, Extra)}. These represent instances such as
 * starting/finishing an activity or executing business logic.
 *
 * <p>
 * The <em>Metrics</em> ({@link MarkerMetric}) that are registered with
 * {@link #registerMetrics(List)} observe every triggered Marker/Extra pair and report whether they
 * completed an observation. Completed {@link TimerMetric}s and {@link CounterMetric}s are handed to
 * all registered {@link ProfilerListener}s and the metric is reset afterwards.
 *
 * <p>
 * Listeners are set up with {@link #initialize()} (a logcat reporter, plus a file reporter when the
 * knob {@code aiv_profiler_file_logging} is set) and {@link #initializeDCM(Context)} (a DCM
 * reporter). Metrics can only be emitted once {@link #initializeDCM(Context)} has been called.
 *
 * <h2><b>Tracing</b></h2>
 * Tracing is enabled with the knob {@code aiv_profiler_trace_level}. Trace calls use deferred
 * evaluation of their format arguments and should be guarded by the trace level:
 *
 * <pre> {@code
 * TraceKey key = null;
 * if (Profiler.TRACE_LV_1) {
 *      key = Profiler.beginTrace(
 *          Profiler.TraceLevel.CRITICAL, "This is a %s example of %d deferred evaluation", "string", 1);
 * }
 * sampleMethod(); // Profiled method call
 * if (Profiler.TRACE_LV_1) {
 *      Profiler.endTrace(key);
 * }
 * } </pre>
 *
 * Call {@code Profiler.start()} and {@code Profiler.stop()} to activate/deactivate recording at
 * runtime.
 **/
public final class Profiler {
    /**
     * Represents the level of Traces that should be logged.
     */
    public enum TraceLevel {
        CRITICAL(1),
        INFO(2),
        DEBUG(3),
        VERBOSE(4);

        @VisibleForTesting
        final int mTraceLvl;
        TraceLevel(int traceLvl) {
            mTraceLvl = traceLvl;
        }
    };

    /**
     * @deprecated Use {@link TraceLevel#CRITICAL}
     */
    @Deprecated
    public static final int CRITICAL = 1;
    /**
     * @deprecated Use {@link TraceLevel#INFO}
     */
    @Deprecated
    public static final int INFO = 2;
    /**
     * @deprecated Use {@link TraceLevel#DEBUG}
     */
    @Deprecated
    public static final int DEBUG = 3;
    /**
     * @deprecated Use {@link TraceLevel#VERBOSE}
     */
    @Deprecated
    public static final int VERBOSE = 4;

    /**
     * Read once when the class loads, so changing the knob later has no effect on this process. 0
     * turns all tracing off. Using KNOB_TRACE_LEVEL before its declaration works because it is a
     * compile-time constant.
     */
    private static int TRACE_LEVEL = Knobs.get(Profiler.KNOB_TRACE_LEVEL, 0);
    private static final String KNOB_TRACE_LEVEL = "aiv_profiler_trace_level";
    private static final String KNOB_FILE_LOGGING = "aiv_profiler_file_logging";
    private static final boolean FILE_LOGGING = Knobs.get(KNOB_FILE_LOGGING, false);
    private static final boolean RUN_ON_APP_START = true;

    /**
     * Below boolean's are helper for making decision on which perf profiler trace logs you
     * want to write. for example following will execute expensiveCalculation() only if Profiler Level
     * is set to 2 or higher
     * {@code
     * if (Profiler.TRACE_LV_2) {
     *      debugStatement =  expensiveCalculation();
     * }
     * }
     */
    public static final boolean TRACE_LV_1 = TRACE_LEVEL >= 1;
    /**
     * Derived once from TRACE_LEVEL. For example, a knob value of 2 makes TRACE_LV_1 and
     * TRACE_LV_2 true and TRACE_LV_3 and TRACE_LV_4 false.
     */
    public static final boolean TRACE_LV_2 = TRACE_LEVEL >= 2;
    public static final boolean TRACE_LV_3 = TRACE_LEVEL >= 3;
    public static final boolean TRACE_LV_4 = TRACE_LEVEL >= 4;

    /*
     * Volatile state information.
     * It is important to note that these are only valid as a snapshot in real time.
     */
    /*package*/@GuardedBy("Profiler.class") static Marker mCurrentMarker;
    /*package*/@GuardedBy("Profiler.class") static Extra mCurrentExtra;
    /**
     * Starts true, so markers and traces are recorded before start() is ever called.
     */
    private static volatile boolean mIsRecording = true;
    /**
     * Plain list, touched only inside synchronized methods. Registering the same metric twice
     * stores it twice, so it is notified twice per trigger.
     */
    private static final List<MarkerMetric> mMetrics = Lists.newLinkedList();
    /**
     * Concurrent map because beginTrace and endTrace are not synchronized and may race with
     * stop().
     */
    private static final Map<TraceKey, Trace> mTraces = Maps.newConcurrentMap();
    /**
     * Always replaced by a whole new immutable list, never changed in place, so unsynchronized
     * loops over it see a consistent snapshot.
     */
    private static volatile List<ProfilerListener> mProfilerListeners = Collections.<ProfilerListener>emptyList();

    /**
     * Sets the recording state to started.
     */
    public static synchronized void start() {
        mIsRecording = true;
        for (final ProfilerListener listener : mProfilerListeners) {
            listener.onProfilerStart();
        }
    }

    /**
     * Stops the recording and clears any ongoing traces.
     */
    public static synchronized void stop() {
        mIsRecording = false;
        // Traces begun before stop() are dropped, so a later endTrace for their keys finds nothing
        // and reports nothing.
        mTraces.clear();
        for (final ProfilerListener listener : mProfilerListeners) {
            listener.onProfilerStop();
        }
    }

    /**
     * Register a metric with the observation process. The metrics collected in this method
     * provide their own logic as MarkerMetrics such that the Profiler will engage them for the
     * life cycle of the VM.
     *
     * @param metrics A collection of collectable metrics
     */
    public static synchronized void registerMetrics(final List<MarkerMetric> metrics) {
        mMetrics.addAll(metrics);
    }

    /**
     * Clears all metrics currently registered.
     * This is (practically) entirely for testing or engineering purposes.
     */
    /*package*/ static synchronized void clearMetrics() {
        mMetrics.clear();
    }

    /**
     * Triggers a marker to fire and notifies observations of this new event.
     *
     * @param marker Represents the marker value to use when triggering this event.
     */
    public static synchronized void trigger(final Marker marker) {
        trigger(marker, null);
    }

    /**
     * Triggers a marker having some extra data to fire and notifies observations of this new event.
     *
     * @param marker Represents the marker value to use when triggering this event.
     * @param extra Some extra data to attach to the marker.
     */
    public static synchronized void trigger(final Marker marker, final Extra extra) {
        // Stored even when not recording, because metrics read Profiler.mCurrentMarker and
        // mCurrentExtra directly during onMarker().
        mCurrentMarker = marker;
        mCurrentExtra = extra;

        // Notify listeners
        if (mIsRecording) {
            for (final ProfilerListener listener : mProfilerListeners) {
                listener.onMarker(mCurrentMarker, mCurrentExtra);
            }
        }

        // Notify metrics
        for (final MarkerMetric metric : mMetrics) {
            // Metrics keep observing while recording is stopped. A completed observation is then
            // reset without being reported, so it does not carry over into the next one.
            if (metric.onMarker()) {
                if (mIsRecording) {
                    // Throws if initializeDCM() has not run. The throw happens before reset() and
                    // before the remaining metrics see this marker.
                    verifyInitialized();
                    reportMetric(metric);
                }
                metric.reset();
            }
        }
    }

    /**
     * Notifies the Profiler that the metric being observed has just triggered.
     *
     * @param metric The metric that finished collecting an observation.
     */
    private static synchronized void reportMetric(final MarkerMetric metric) {
        // TimerMetric is checked first, so a metric implementing both interfaces is reported as a
        // timer. Any other MarkerMetric throws once it completes.
        if (metric instanceof TimerMetric) {
            reportTimerMetric((TimerMetric) metric);
        } else if (metric instanceof CounterMetric) {
            reportCounterMetric((CounterMetric) metric);
        } else {
            throw new IllegalArgumentException("Metric type is invalid.");
        }
    }

    /**
     * Notifies the Profiler that a {@code TimerMetric} has triggered.
     *
     * @param timerMetric The metric whose timer just triggered.
     */
    public static synchronized void reportTimerMetric(final TimerMetric timerMetric) {
        if (mIsRecording) {
            verifyInitialized();
            for (final ProfilerListener listener : mProfilerListeners) {
                listener.onTimerMetric(timerMetric);
            }
        }
    }

    /**
     * Notifies the Profiler that a {@code CounterMetric} has triggered.
     *
     * @param counterMetric The metric whose count completed.
     */
    public static synchronized void reportCounterMetric(final CounterMetric counterMetric) {
        if (mIsRecording) {
            verifyInitialized();
            for (final ProfilerListener listener : mProfilerListeners) {
                listener.onCounterMetric(counterMetric);
            }
        }
    }

    /**
     * Reports a single count for a counter of the given name.
     */
    public static synchronized void incrementCounter(final String counterName) {
        // Each call reports a fresh counter with the default "Counter" type list. Nothing is
        // accumulated here.
        if (mIsRecording) {
            verifyInitialized();
            reportCounterMetric(new SimpleCounterMetric(counterName));
        }
    }

    /**
     * Set once the DCM reporter is initialized; metrics may only be emitted after that.
     */
    private final static AtomicBoolean mReadyToEmitMetrics = new AtomicBoolean(false);
    /**
     * Guards every metric emission path. mReadyToEmitMetrics is set only by initializeDCM() or
     * initializeForTesting().
     */
    private static void verifyInitialized() {
        if (!mReadyToEmitMetrics.get()) {
            throw new RuntimeException("Profiler not initialized");
        }
    }

    //
    // Trace related methods
    //

    /**
     * Begin a trace of the given level.
     *
     * @param traceLevel Level of trace to take on this stage
     * @param name Name of the trace.
     * @return the key of the started trace, or null if no trace was started
     */
    public static @Nullable TraceKey beginTrace(@Nonnull final TraceLevel traceLevel,
            @Nullable final String name) {
        // A trace runs when its level is at or below the knob. With the knob at 2, CRITICAL and
        // INFO are traced and DEBUG is not. A null name returns null.
        if (traceLevel.mTraceLvl <= TRACE_LEVEL && mIsRecording && null != name) {
            return beginTraceInternal(name);
        }

        return null;
    }

    /**
     * Begin a trace of the given level whose name is built from a format string. The format is only
     * evaluated when the trace is actually started. If the format doesn't match the arguments, it
     * will fail with an {@link java.util.IllegalFormatException}.
     */
    public static @Nullable TraceKey beginTrace(@Nonnull final TraceLevel traceLevel,
            @Nullable final String format,
            @Nullable final Object string1) {
        if ((traceLevel.mTraceLvl <= TRACE_LEVEL) && mIsRecording && null != format) {
            // Formatting happens only after the level check passes, so disabled traces cost no
            // string building. A mismatched format throws from String.format.
            return beginTraceInternal(String.format(format, string1));
        }

        return null;
    }

    public static @Nullable TraceKey beginTrace(@Nonnull final TraceLevel traceLevel,
            @Nullable final String format,
            @Nullable final Object string1,
            @Nullable final Object string2) {
        if ((traceLevel.mTraceLvl <= TRACE_LEVEL) && mIsRecording && null != format) {
            return beginTraceInternal(String.format(format, string1, string2));
        }

        return null;
    }

    public static @Nullable TraceKey beginTrace(@Nonnull final TraceLevel traceLevel,
            @Nullable final String format,
            @Nullable final Object string1,
            @Nullable final Object string2,
            @Nullable final Object string3) {
        if ((traceLevel.mTraceLvl <= TRACE_LEVEL) && mIsRecording && null != format) {
            return beginTraceInternal(String.format(format, string1, string2, string3));
        }

        return null;
    }

    public static @Nullable TraceKey beginTrace(@Nonnull final TraceLevel traceLevel,
            @Nullable final String format,
            @Nullable final Object string1,
            @Nullable final Object string2,
            @Nullable final Object string3,
            @Nullable final Object string4) {
        if ((traceLevel.mTraceLvl <= TRACE_LEVEL) && mIsRecording && null != format) {
            return beginTraceInternal(String.format(format, string1, string2, string3, string4));
        }

        return null;
    }

    public static @Nullable TraceKey beginTrace(@Nonnull final TraceLevel traceLevel,
            @Nullable final String format,
            @Nullable final Object... args) {
        if ((traceLevel.mTraceLvl <= TRACE_LEVEL) && mIsRecording && null != format) {
            return beginTraceInternal(String.format(format, args));
        }

        return null;
    }

    /**
     * DEPRECATED. Use beginTrace(@Nonnull final TraceLevel traceLevel, @Nullable final String name)
     */
    @Deprecated
    public static @Nullable void beginTrace(@Nullable final String name, int traceLvl) {
        // The key is discarded, so a trace started here can only be ended through the name-based
        // endTrace overloads.
        if (traceLvl <= TRACE_LEVEL && mIsRecording && null != name) {
            beginTraceInternal(name);
        }
    }

    /**
     * This method will turn on profiler logging based on boolean switch.
     * DEPRECATED. Use beginTrace(@Nonnull final TraceLevel traceLevel, @Nullable final String name)
     */
    @Deprecated
    public static @Nullable void beginTrace(@Nullable final String name, final boolean trace) {
        if (TRACE_LEVEL > 0 && mIsRecording && trace && null != name) {
            beginTraceInternal(name);
        }
    }

    /**
     * This method will turn on profiler logging for TRACE_LEVEL >= 1.
     * DEPRECATED. Use beginTrace(@Nonnull final TraceLevel traceLevel, @Nullable final String name)
     */
    @Deprecated
    public static @Nullable void beginTrace(@Nullable final String name) {
        if (TRACE_LEVEL > 0 && mIsRecording && null != name) {
            beginTraceInternal(name);
        }
    }

    private static TraceKey beginTraceInternal(@Nonnull final String name) {
        // The name-based endTrace overloads look traces up with a new TraceKey built from the
        // name, not with this instance.
        final TraceKey key = new TraceKey(name);
        final Trace trace = new Trace(key);

        // Timing starts before the trace is stored, so endTrace can never find a trace that has
        // not begun.
        trace.begin();
        mTraces.put(key, trace);

        return key;
    }

    /**
     * Ends the trace for a particular {@link TraceKey}.
     */
    public static void endTrace(@Nullable final TraceKey key) {
        endTrace(key, null);
    }

    /**
     * Ends the trace for a particular {@link TraceKey}. Also provides the ability to use a different
     * name when reporting the traces.
     */
    public static void endTrace(@Nullable final TraceKey key,
            @Nullable final String overriddenName) {
        // A null key, as returned when beginTrace was disabled, is a no-op. Callers can pass the
        // result through without checking it.
        if (null != key) {
            // remove() ends each trace at most once. A second endTrace with the same key finds
            // nothing and notifies no one.
            final Trace trace = mTraces.remove(key);

            if (null != trace) {
                trace.end(overriddenName);

                // Not gated on mIsRecording. stop() has already cleared the traces begun before
                // it.
                for (final ProfilerListener listener : mProfilerListeners) {
                    listener.onTrace(trace);
                }
            }
        }
    }

    /**
     * DEPRECATED. Use endTrace(@Nullable final TraceKey key)
     */
    @Deprecated
    public static void endTrace(final String name, final int traceLvl) {
        if (traceLvl <= TRACE_LEVEL && mIsRecording) {
            endTrace(name);
        }
    }

    /**
     * This method will turn on profiler logging based on boolean switch.
     * DEPRECATED. Use endTrace(@Nullable final TraceKey key)
     */
    @Deprecated
    public static void endTrace(final String name, final boolean trace) {
        if (TRACE_LEVEL > 0 && mIsRecording && trace) {
            endTrace(name);
        }
    }

    /**
     * This method turn on profiler logging only if trace level > 0
     * DEPRECATED. Use endTrace(@Nullable final TraceKey key)
     */
    @Deprecated
    public static void endTrace(final String name) {
        if (TRACE_LEVEL > 0 && mIsRecording) {
            // Looks the trace up by a key rebuilt from the name, not by the key beginTrace
            // returned.
            final TraceKey key = new TraceKey(name);
            endTrace(key);
        }
    }

    /**
     * Ends the profiling of a trace.
     * @param name the name of the trace.
     * @param overriddenName an optional parameter to override the name when logging. Note: If null,
     *        this method defaults to {@link Profiler#endTrace(String)}.
     */
    public static void endTrace(@Nonnull final String name, @Nullable final String overriddenName) {
        if (TRACE_LEVEL > 0 && mIsRecording) {
            final TraceKey key = new TraceKey(name);
            endTrace(key, overriddenName);
        }
    }

    /**
     * Initializes the profiler with DCM reports. It should only be called only once in calling PV
     * process. If it's called more then one time an illegal state exception will get raised.
     */
    public final static void initializeDCM(final Context applicationContext) {
        // getAndSet lets exactly one caller through, even under concurrent calls. Every later call
        // throws.
        if (mInitializedDcmCalled.getAndSet(true)) {
            throw new IllegalStateException("Profiler.initializeDCM() already called, "
                    + "must never call it more then once!");
        }

        final DcmCleanServiceMetricsCollector dcmCollector =
                new DcmCleanServiceMetricsCollector(applicationContext);
        final DCMReporter reporter = new DCMReporter(dcmCollector);
        // Appends to whatever listeners already exist. initialize() replaces the whole list, so it
        // must run before this or the DCM reporter is lost.
        mProfilerListeners = ImmutableList.<ProfilerListener>builder().addAll(mProfilerListeners).add(reporter).build();
        // Set only after the reporter is in the list, so no metric is emitted before a DCM
        // listener exists.
        mReadyToEmitMetrics.set(true);
    }

    public final static void initialize() {
        if (mInitializedCalled.getAndSet(true)) {
            throw new IllegalStateException("Profiler.initialize() already called, must never call "
                    + "it more then once!");
        }
        // Logcat reporting is always on, file reporting only when its knob is set
        if (FILE_LOGGING) {
            // Replaces the list rather than appending to it, which discards any listener added
            // earlier, including the DCM reporter.
            mProfilerListeners = ImmutableList.<ProfilerListener>of(
                    new LogcatReporter(),
                    new FileReporter()
            );
        } else {
            mProfilerListeners = ImmutableList.<ProfilerListener>of(
                    new LogcatReporter()
            );
        }
    }

    public static boolean isFileLogging() {
        // True only when the knob is set and recording is active. start() and stop() flip this for
        // every listener, not just the file reporter.
        return FILE_LOGGING && mIsRecording;
    }

    /**
     * toggle FileLogging state from stopped to started and vice versa
     * @return boolean representing new state
     */
    public static boolean toggleFileLogging() {
        // With the file-logging knob off, nothing changes and false is returned. Otherwise the
        // return value is the new recording state.
        boolean isLogging = false;
        if (FILE_LOGGING) {
            if (mIsRecording) {
                stop();
            } else {
                start();
                isLogging = true;
            }
        }
        return isLogging;
    }

    /**
     * DEPRECATED. Use isTraceLevelEnabled(TraceLevel level). And have level as one of the
     * {@link TraceLevel}
     */
    @Deprecated
    public static boolean willLogForTraceLevel(int traceLevel) {
        return TRACE_LEVEL >= traceLevel;
    }

    public static boolean isTraceLevelEnabled(TraceLevel level) {
        // Same comparison as the beginTrace overloads, so this answers whether a trace at that
        // level would be started.
        return TRACE_LEVEL >= level.mTraceLvl;
    }

    /** This is an initialization in testing mode.
     * To start using all Listeners, initialize() and initializeDCM(Context) must be called.
     * Warning: DO NOT use this for anything other than testing!
     */
    @VisibleForTesting
    final static void initializeForTesting(final ProfilerListener... listeners) {
        // Replaces listeners wholesale and marks metrics ready without requiring initialize() or
        // initializeDCM().
        mReadyToEmitMetrics.set(true);
        mProfilerListeners = ImmutableList.copyOf(listeners);
    }
    @VisibleForTesting
    final static void clearProfilerListeners() {
        // Leaves mReadyToEmitMetrics set, so metrics still pass verifyInitialized() but reach no
        // listener.
        mProfilerListeners = Collections.<ProfilerListener>emptyList();
    }

    // Flags for catching repeated initialization
    private static final AtomicBoolean mInitializedCalled = new AtomicBoolean(false);
    /**
     * Declared after their use in methods, which is fine. They are only read when those methods
     * run, after static initialization.
     */
    private static final AtomicBoolean mInitializedDcmCalled = new AtomicBoolean(false);
}
