package com.amazon.avod.secondscreen;

import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class stores the context to launch remote mode.
 */
public class SecondScreenLaunchContext {
    
    /**
     * All fields are final, so an instance never changes after construction.
     */
    private final LaunchMode mLaunchMode;
    private final String mUserWatchSessionId;
    private final long mLaunchTimeEpochMillis;
    
    /**
     * Constructs a {@link SecondScreenLaunchContext} with specified user watch session id.
     * @param launchMode The {@link LaunchMode} (must be non-null).
     * @param userWatchSessionId The user watch session id (can be null).
     * @param launchTimeEpochMillis The UTC epoch time at which launch happens.
     */
    public SecondScreenLaunchContext(@Nonnull final LaunchMode launchMode,
            @Nullable final String userWatchSessionId, 
            final long launchTimeEpochMillis) {
        // Zero passes, but -1 fails, including the -1 default used when reading launch time from
        // an Intent.
        Preconditions.checkArgument(launchTimeEpochMillis >= 0, 
                "Launch time must be a non-negative long value!");
        
        mLaunchMode = Preconditions.checkNotNull(launchMode);
        // Null is stored as is. Callers test for null to decide whether to attach a watch session
        // key.
        mUserWatchSessionId = userWatchSessionId;
        mLaunchTimeEpochMillis = launchTimeEpochMillis;
    }
    
    @Nonnull
    public LaunchMode getLaunchMode() {
        return mLaunchMode;
    }
    
    @Nullable
    public String getUserWatchSessionId() {
        return mUserWatchSessionId;
    }
    
    /**
     * @return Returns the UTC epoch time at which launch happens when this object is created.
     */
    public long getLaunchTimeEpochMillis() {
        return mLaunchTimeEpochMillis;
    }
    
    /**
     * Launch mode for companion mode
     */
    public enum LaunchMode {
        
        /**
         * These name strings are what Intents carry. Renaming one stops fromName from matching
         * Intents built with the old name.
         */
        START_SESSION("startSession", SecondScreenMetrics.SecondScreenPerfEvent.START_REMOTE_SESSION),
        JOIN_SESSION("joinSession", SecondScreenMetrics.SecondScreenPerfEvent.JOIN_REMOTE_SESSION),
        MIGRATE_SESSION("migrateSession", SecondScreenMetrics.SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION),
        /**
         * This is the fallback for unmatched names. getLaunchContextFromIntent refuses to build a
         * context from it.
         */
        UNKNOWN("unknown",  SecondScreenMetrics.SecondScreenPerfEvent.NO_APPLICABLE_EVENT);

        private String mName;
        private SecondScreenMetrics.SecondScreenPerfEvent mPerfEvent;

        LaunchMode(String name, SecondScreenMetrics.SecondScreenPerfEvent perfEvent) {
            mName = name;
            mPerfEvent = perfEvent;
        }

        @Override
        public String toString() {
            return mName;
        }

        @Nonnull
        public String getName() {
            return mName;
        }

        @Nonnull
        public SecondScreenMetrics.SecondScreenPerfEvent getPerfEvent() {
            return mPerfEvent;
        }

        /**
         * Matches the LaunchMode with the equivalent name of the enum.
         * @param name Name for the launch mode specified by the enum.
         * @return {@link LaunchMode} that matches the name.
         */
        public static LaunchMode fromName(@Nullable final String name) {
            // Matching is exact and case-sensitive on toString, which returns the name. A null
            // name never matches and yields UNKNOWN, and "unknown" also yields UNKNOWN.
            for (final LaunchMode lm : LaunchMode.values()) {
                if (lm.toString().equals(name)) {
                    return lm;
                }
            }
            return UNKNOWN;
        }
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("launchMode", mLaunchMode)
                .add("userWatchSessionId", mUserWatchSessionId)
                .add("launchTime", mLaunchTimeEpochMillis)
                .toString();
    }
}
