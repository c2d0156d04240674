package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * <p>
 * PlaybackFeatureManager is responsible for holding {@link PlaybackFeature}s and calling the appropriate life cycle methods on them.
 * This ensures that there is a standard way to perform pre-fetches and set up before each playback session.
 * <p>
 */
@Immutable
public class PlaybackFeatureManager {

    /**
     * The map is held as given, not copied. Its iteration order is the order features are called
     * in, and later changes by the caller are seen.
     */
    private final Map<Class<? extends PlaybackFeature>, PlaybackFeature> mFeatures;

    public PlaybackFeatureManager(@Nonnull final Map<Class<? extends PlaybackFeature>, PlaybackFeature> features) {
        mFeatures = Preconditions.checkNotNull(features);
    }

    /**
     * Initialize all the playback features.
     */
    public void initialize(final Activity playbackActivity) {
        for (final PlaybackFeature feature : mFeatures.values()) {
            DLog.logf("Initializing feature %s", feature.getClass().getName());
            feature.initialize(playbackActivity);
        }
    }

    /**
     * Invoke the prepareForPlayback method on all the playback features, so they can populated data based on the {@link PlaybackContext}.
     */
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        // The per-feature trace nests inside this one. If a feature throws, neither trace is ended
        // and the remaining features are not prepared.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "%s:prepareForPlayback", this.getClass().getSimpleName());
        for (final PlaybackFeature feature : mFeatures.values()) {
            final String featureName = feature.getClass().getName();
            DLog.logf("Preparing feature %s for playback", featureName);
            final TraceKey featureKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:prepareForPlayback", featureName);
            feature.prepareForPlayback(playbackContext);
            Profiler.endTrace(featureKey);
        }
        Profiler.endTrace(traceKey);
    }

    /**
     * Implementing classes may hold onto references toward the end of the playback session.
     * Feature is responsible for resetting shared state between playback sessions.
     */
    public void reset() {
        // Called in map order. An exception from one feature stops the loop, so later features
        // keep their state from the previous session.
        for (final PlaybackFeature feature : mFeatures.values()) {
            DLog.logf("Resetting feature %s", feature.getClass().getName());
            feature.reset();
        }
    }

    /**
     * This method is intended to be called when the application is being destroyed.
     * This is the appropriate place for implementing classes to perform any tear down operations and clean up
     * before the application is destroyed.
     */
    public void destroy() {
        // Same order as the other phases. A feature that throws here leaves the rest undestroyed.
        for (final PlaybackFeature feature : mFeatures.values()) {
            DLog.logf("Destroying feature %s", feature.getClass().getName());
            feature.destroy();
        }
    }
}
