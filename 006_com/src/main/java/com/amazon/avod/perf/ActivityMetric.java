package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

/**
 * A {@link ActivityMetric} tracks the time an activity requires to reach a specific state.
 */
class ActivityMetric implements MarkerMetric, TimerMetric {
    /**
     * Duration constant to use with the {@link ActivityMetric} class when a time
     * variable is uninitialized (negative duration or unused).
     */
    public static final long UNINITIALIZED_TIME = -1;

    /**
     * Check in case an activity is launched from another activity of the same
     * application within 1 second.
     */
    private static final long STALE_INTENT = TimeUnit.SECONDS.toMillis(1);

    /**
     * {@link Type} of the metric that specifies when the metric stops.
     *
     */
    public static enum Type {
        /**
         * This metric tracks the time it takes from pressing a UI element to showing
         * the new activity onscreen.
         */
        SCREEN_CHANGE ("ScreenChange", ActivityMarkers.ACTIVITY_ONRESUME),

        /**
         * This metric tracks as soon as we have rendered the critical content of the view.
         * Critical content does not mean the UI elements needed to interact with the application
         * (e.g. links or buttons navigation). This metric reflects the time it takes to have the
         * content needed to fire off the user in the activity (e.g. variations of Details,
         * client metadata, identity data,...).
         */
        CRITICAL_FEATURE ("CriticalFeature", ActivityMarkers.CF_OBSERVER),

        /**
         * This metric tracks the amount of time to display all critical content and first visible
         * groups of items in the UI.
         */
        ABOVE_THE_FOLD ("AboveTheFold", ActivityMarkers.ATF_OBSERVER),

        /**
         * This metric tracks the time it takes to add all the UI elements and content that needs
         * to be added. This will give the time we take until the user can move around freely the
         * UI elements (e.g. scroll, change tabs,...).
         * It might not be possible to take this metric in some activities as certain UIElements
         * are lazy-loaded by user interaction (e.g scrolling to a certain point).
         */
        PAGE_LOAD ("PageLoad", ActivityMarkers.PL_OBSERVER);

        private final String mName;
        private final Marker mEndMarker;

        /**
         * Creates a new type before creating the {@link ActivityMetric}.
         * Each type has an underlying marker that specifies the end marker.
         *
         * @param name Name of the metric type.
         * @param endMarker End marker of the metric that type relates to.
         */
        private Type(final String name, final Marker endMarker) {
            this.mName = name;
            this.mEndMarker = endMarker;
        }

        @Override
        public String toString() {
            return this.mName;
        }
    }

    /**
     * These static fields are shared by every ActivityMetric. They describe the whole app launch,
     * and only resetStatic clears them.
     */
    private static Extra mAppEntryActivity;
    private static boolean mAppEntryReported = false;
    private static long mAppEntryTime = UNINITIALIZED_TIME;
    private static boolean mAppEntryExpiredConfig = false;

    /**
     * This is the start of the current activity visit, not the reported start time. It stays
     * UNINITIALIZED_TIME until a start marker for this metric's extra arrives.
     */
    private long mActivityStartTime = UNINITIALIZED_TIME;
    private boolean mActivityWarm = false;

    private final Type mType;
    private final Extra mActivityExtra;

    private String mActivityName;
    private String mMetricName;
    private String mMetricType;

    private long mStartTimeMillis = UNINITIALIZED_TIME;
    private long mDurationMillis = UNINITIALIZED_TIME;

    ActivityMetric(final String activityName, final Extra activityExtra, final Type type) {
        this.mActivityName = activityName;
        this.mActivityExtra = activityExtra;
        this.mType = type;
        // For example, "BrowsePage" with SCREEN_CHANGE gives "BrowsePage-ScreenChange".
        this.mMetricName = this.mActivityName + "-" + type.toString();
        // The type stays "Unknown" until an end marker is recorded, and reset sets it back.
        this.mMetricType = "Unknown";
    }

    @Override
    public boolean onMarker() {
        boolean recorded = false;

        // This runs before the extra filter below, so app-level state sees markers from every
        // activity.
        updateAppVariables();

        // Extras are compared by reference, so only markers triggered with this exact extra object
        // count.
        if (Profiler.mCurrentExtra == this.mActivityExtra) {
            if (Profiler.mCurrentMarker == ActivityMarkers.START_ACTIVITY_INTENT) {
                resetAndStartMetric();
            } else if (Profiler.mCurrentMarker == ActivityMarkers.ACTIVITY_ONCREATE) {
                resetAndStartMetric();
            } else if (Profiler.mCurrentMarker == ActivityMarkers.ACTIVITY_ONRESTART) {
                resetAndStartMetric();
                // Set after resetAndStartMetric, because reset() clears mActivityWarm.
                this.mActivityWarm = true;
            } else if (Profiler.mCurrentMarker == ActivityMarkers.ACTIVITY_ONPAUSE) {
                // A pause within STALE_INTENT of the start keeps the start time. It drops any
                // recorded result and marks the visit warm.
                resetIfNecessary();
            }
        
            // An end marker with no preceding start marker records nothing.
            if (Profiler.mCurrentMarker == this.mType.mEndMarker && this.mActivityStartTime != UNINITIALIZED_TIME) {
                final String appStateName;
                // The launch activity measures from application creation rather than from its own
                // start.
                if (mAppEntryActivity != null && mAppEntryActivity == this.mActivityExtra) {
                    this.mStartTimeMillis = mAppEntryTime;
                    if (this.mType == Type.SCREEN_CHANGE) {
                        appStateName = "AppColdCool";
                    } else if (mAppEntryExpiredConfig) {
                        appStateName = "AppCold";
                    } else {
                        appStateName = "AppCool";
                    }
                } else {
                    appStateName = "AppWarm";
                }

                // If APPLICATION_CREATION was never seen, mAppEntryTime is -1 and the activity's
                // own start is used.
                if (this.mStartTimeMillis == UNINITIALIZED_TIME) {
                    this.mStartTimeMillis = this.mActivityStartTime;
                }

                final String actStateName;
                if (this.mActivityWarm) {
                    actStateName = "-ActWarm";
                } else {
                    actStateName = "-ActCold";
                }
                // For example, "AppCool-ActCold", or "AppWarm-ActWarm" after a restart.
                this.mMetricType = appStateName + actStateName;

                this.mDurationMillis = System.currentTimeMillis() - getStartTimeMillis();
                recorded = true;
            }
        }

        return recorded;
    }

    private static final void updateAppVariables() {
        // Only the first APPLICATION_CREATION is kept until resetStatic.
        if (Profiler.mCurrentMarker == Marker.APPLICATION_CREATION && mAppEntryTime == UNINITIALIZED_TIME) {
            mAppEntryTime = System.currentTimeMillis();
        } else if (Profiler.mCurrentMarker == ActivityMarkers.ACTIVITY_ONCREATE && !mAppEntryReported) {
            mAppEntryActivity = Profiler.mCurrentExtra;
            mAppEntryReported = true;
        } else if (Profiler.mCurrentMarker == ServiceClientMarkers.EXPIRED_SERVER_CONFIG) {
            mAppEntryExpiredConfig = true;
        } else if (mAppEntryActivity != null
                   && ((Profiler.mCurrentMarker == ActivityMarkers.ACTIVITY_ONPAUSE && Profiler.mCurrentExtra == mAppEntryActivity)
                      || (Profiler.mCurrentMarker == ActivityMarkers.ACTIVITY_ONCREATE && Profiler.mCurrentExtra != mAppEntryActivity))) {
            // The entry activity loses its status once it pauses or another activity is created.
            // From then on every metric is classed AppWarm.
            mAppEntryActivity = null;
        }
    }

    private final void resetAndStartMetric() {
        final long currTime = System.currentTimeMillis();
        // Start markers within 1000 ms of the last start reuse it. INTENT at t=0 then ONCREATE at
        // t=300 keeps t=0, while ONCREATE at t=1200 restarts.
        if (this.mActivityStartTime == UNINITIALIZED_TIME || currTime > this.mActivityStartTime + STALE_INTENT) {
            reset();
            this.mActivityStartTime = currTime;
        }
    }

    private final void resetIfNecessary() {
        final long currTime = System.currentTimeMillis();
        if (this.mActivityStartTime == UNINITIALIZED_TIME || currTime > this.mActivityStartTime + STALE_INTENT) {
            reset();
        } else {
            // The result is cleared but mActivityStartTime is kept, so a later end marker still
            // records.
            this.mStartTimeMillis = UNINITIALIZED_TIME;
            this.mDurationMillis = UNINITIALIZED_TIME;
            this.mActivityWarm = true;
        }
    }

    @Override
    public void reset() {
        this.mStartTimeMillis = UNINITIALIZED_TIME;
        this.mDurationMillis = UNINITIALIZED_TIME;
        this.mActivityStartTime = UNINITIALIZED_TIME;
        this.mActivityWarm = false;
        this.mMetricType = "Unknown";
    }

    static final void resetStatic() {
        mAppEntryReported = false;
        mAppEntryActivity = null;
        mAppEntryTime = UNINITIALIZED_TIME;
        mAppEntryExpiredConfig = false;
    }

    @Override
    public final String getName() {
        return this.mMetricName;
    }

    @Override
    public final ImmutableList<String> getTypeList() {
        return ImmutableList.of("Metric", this.mMetricType);
    }

    @Override
    public long getStartTimeMillis() {
        return this.mStartTimeMillis;
    }

    @Override
    public final long getDurationMillis() {
        return this.mDurationMillis;
    }

    @Override
    public String toString() {
        return String.format("Metric[name=%s, type=%s, duration=%s]", this.mMetricName, this.mMetricType, this.mDurationMillis);
    }

    /**
     * The metric name is rebuilt because it is derived from the activity name.
     */
    protected void setActivityName(final String activityName) {
        this.mActivityName = activityName;
        this.mMetricName = this.mActivityName + "-" + this.mType.toString();
    }
}
