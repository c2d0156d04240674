package amazon.android.di.feature;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnResume;

import android.app.Activity;
import android.util.Log;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A feature for logging lifecycle events.
 *
 * <p>
 * This class will log all of its events at the set log level except for methods that have
 * exceptions set.
 * As an example, if our log level is set to LogLevel.DISABLED and we add an exception
 * for OnResume to LogLevel.LOG, then this class will not log anything except for OnResume
 * events.
 * </p>
 */
@NotThreadSafe
public class LifecycleLogFeature {

    private final LifecycleGlobalTracking mGlobalTracking;
    private final Map<Class<? extends LifecycleEvent>, LogLevel> mLogLevelExceptions =
            Maps.newHashMap();
    private LogLevel mDefaultLogLevel;

    @VisibleForTesting
    LifecycleLogFeature(final LifecycleGlobalTracking globalTracking) {
        mGlobalTracking = globalTracking;
        // Starts with LOG as the default and DEV exceptions for OnResume and OnPause.
        resetToDefaultLevels();
    }

    /**
     * Creates a new LifecycleLogFeature with default settings
     */
    public LifecycleLogFeature() {
        this(LifecycleGlobalTracking.getInstance());
    }

    /**
     * Sets the default logging options to its defaults.
     * logLevel: LOG - meaning all events are logged at the Log.INFO level.
     * logException: This class will have exceptions for OnResume and OnPause as those statements
     *      get logged very often in normal operation, so that they will veto the logLevel set here
     *      and instead set it to LogLevel.DEV (meaning these events will be logged at the
     *      Log.DEBUG level).  This keeps logging with this feature from creating an insane
     *      amount of logspam at the LOG log level.
     */
    public void resetToDefaultLevels()
    {
        // The clear runs before the two adds, so any caller-added exceptions are dropped and only
        // the OnResume and OnPause ones remain.
        this.setDefaultLogLevel(DEFAULT_LOG_LEVEL);
        this.removeLogLevelExceptions();
        addLogLevelException(OnResume.class, LogLevel.DEV);
        addLogLevelException(OnPause.class, LogLevel.DEV);
    }

    /**
     * Providing LogLevel.DISABLED will render this not logging AT ALL, except for event types
     * with a log level exception.
     *
     * @param   logLevel    The default log level at which to log information.  Specific exceptions for
     *                      event types can be set with addLogLevelException.
     */
    public void setDefaultLogLevel(final LogLevel logLevel) {
        // A null default would leave getTargetLogLevel with no fallback when an event type has no
        // exception.
        if (logLevel == null) {
            throw new NullPointerException();
        }
        mDefaultLogLevel = logLevel;
    }

    /**
     * Removes all log level exceptions from this loggin feature.
     */
    public void removeLogLevelExceptions() {
        mLogLevelExceptions.clear();
    }

    /**
     * Add a log level exception to all LifecycleEvents of a certain type.
     *
     * @param eventType The class of lifecycle event that will be treated differently.
     * @param logLevel The log level that this event is to be logged at.
     */
    public void addLogLevelException(final Class<? extends LifecycleEvent> eventType,
                                     final LogLevel logLevel) {
        if (eventType == null || logLevel == null) {
            throw new NullPointerException();
        }
        // Replaces any exception already set for the same event type.
        mLogLevelExceptions.put(eventType, logLevel);
    }

    /**
     * Tracks LifecycleEvent.class events dispatched from an activity, then logs them
     *
     * @param   event   the Lifecycle event which has given us the name of this Activity
     */
    @ListensTo(LifecycleEvent.class)
    public void trackEvent(final LifecycleEvent event) {
        final Activity activity = event.getTargetActivity();
        final Class<? extends LifecycleEvent> eventType = event.getClass();

        // Matches the exact event class, so subclasses of OnCreate or OnDestroy are not counted.
        // Counting happens at every log level, including DISABLED.
        if(Objects.equal(eventType, OnCreate.class)) {
            mGlobalTracking.trackOnCreate(activity.getClass());
        } else if(Objects.equal(eventType, OnDestroy.class)) {
            mGlobalTracking.trackOnDestroy(activity.getClass());
        }

        // The level is looked up after counting, so the logged record already includes this event.
        // A first OnCreate prints "1 created; 1 currently alive."
        final LogLevel logLevel = getTargetLogLevel(eventType);

        if (logLevel.isEnabled()) {
            // Looked up only when logging is on; the lookup also creates a record for an unseen
            // activity type.
            final LifecycleGlobalTracking.ActivityTypeRecord typeRecord =
                    mGlobalTracking.getActivityTypeRecord(activity.getClass());

            // Logged under the "AmazonVideo" tag at the level's priority, with the activity
            // printed through its toString().
            Log.println(logLevel.getLogLevel(), LOG_TAG,
                    String.format("LifecycleLogFeature: %s: %s. %s",
                                  event.getClass().getSimpleName(),
                                  activity,
                                  typeRecord));
        }
    }

    /**
     * Retrieve the target log level for events of eventType.
     *
     * @param   eventType   the value of eventType
     * @return  LogLevel    the log level at which to log the event specified by eventType
     */
    private LogLevel getTargetLogLevel(final Class<? extends LifecycleEvent> eventType) {
        // Exact-class lookup. An exception always wins over the default, so a DISABLED exception
        // silences one event type even under a LOG default.
        return MoreObjects.firstNonNull(mLogLevelExceptions.get(eventType), mDefaultLogLevel);
    }

    /** Level at which logging events occur. */
    public static enum LogLevel {
        /**
         * Perform no logging at all.
         */
        DISABLED(false, 0),
        /**
         * Log at the Log.DEBUG level.  It follows that you should use this only if you're
         * concerned with activity lifecycles.
         */
        DEV(true, Log.DEBUG),
        /**
         * Log at the Log.INFO level.  This will produce a lot of logging.
         */
        LOG(true, Log.INFO);

        /**
         * isEnabled gates logging, so DISABLED's priority of 0 is never passed to Log.println.
         */
        private boolean mIsEnabled;
        private final int mLogLevel;

        LogLevel(final boolean isEnabled, final int logLevel) {
            mIsEnabled = isEnabled;
            mLogLevel = logLevel;
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }

        public int getLogLevel() {
            return mLogLevel;
        }
    }

    /** Default log level for events without an exception */
    private static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.LOG;

    /** Tag to use */
    private static final String LOG_TAG = "AmazonVideo";
}
