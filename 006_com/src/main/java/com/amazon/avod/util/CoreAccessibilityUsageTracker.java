package com.amazon.avod.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.perf.Profiler;

import javax.annotation.Nonnull;

/**
 * Counts, on every activity resume, whether the user runs the app with accessibility services
 * (and touch exploration, such as a screen reader) turned on.
 */
public class CoreAccessibilityUsageTracker extends FeatureUsageTracker {
    private static final String ACCESSIBILITY_ENABLED = METRIC_PREFIX + ":Accessibility:Enabled";
    private static final String ACCESSIBILITY_DISABLED = METRIC_PREFIX + ":Accessibility:Disabled";
    private static final String TOUCH_EXPLORATION_ENABLED = METRIC_PREFIX + ":Accessibility:TouchExploration";

    @Override
    public void recordMetrics(@Nonnull final Context context) {
        final AccessibilityManager manager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            Profiler.incrementCounter(ACCESSIBILITY_DISABLED);
            return;
        }
        Profiler.incrementCounter(ACCESSIBILITY_ENABLED);
        if (manager.isTouchExplorationEnabled()) {
            Profiler.incrementCounter(TOUCH_EXPLORATION_ENABLED);
        }
    }
}
