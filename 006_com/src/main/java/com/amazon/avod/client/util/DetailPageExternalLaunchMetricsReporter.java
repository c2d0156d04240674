/*
 * Records the start of a detail-page launch when the page was opened from outside the app. It
 * reads a start time from the intent, falling back to a lock-screen click time. It decides the
 * source name, giving the magic-window ref tag precedence over the lock-screen time, and otherwise
 * using the appName extra. It then fires a profiler start marker and, when a ref marker is
 * present, a clickstream page hit.
 */
package com.amazon.avod.client.util;

import android.app.Activity;
import android.content.Intent;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.perf.DetailPageExternalLaunchExtra;
import com.amazon.avod.perf.DetailPageExternalLaunchStartMarkers;
import com.amazon.avod.perf.Profiler;
import com.google.common.base.Strings;

/**
 * Class used to initialize latency metrics if the Detail page is launched externally,
 * e.g. by a third party app, the magic window or the lock screen app.
 */
public class DetailPageExternalLaunchMetricsReporter {

    /**
     * Intent extra keys. The two launch-time keys carry long values, and the other two carry
     * strings.
     */
    private static final String EXTERNAL_APP_NAME = "appName";
    private static final String EXTERNAL_PARTY_REF_TAG = "refTag";
    private static final String INTENT_LAUNCH_TIME = "aivStartTime";
    private static final String LOCK_SCREEN_INTENT_LAUNCH_TIME = "lockscreenClickTime";

    private final Activity mActivity;

    public DetailPageExternalLaunchMetricsReporter(final Activity activity) {
        mActivity = activity;
    }

    /**
     * initialize Metrics if Activity is launched from External Hook.
     * @param intent from where load request is getting launched
     */
    public void initializeLoadMetricsIfExternallyLaunched(final Intent intent) {
        // -1 from getStartTime means neither time extra was set. In that case nothing is reported,
        // whatever the other extras say.
        final long startTime = getStartTime(intent);
        String refMarker = intent.getStringExtra(EXTERNAL_PARTY_REF_TAG);
        String externalAppNamePrefix = intent.getStringExtra(EXTERNAL_APP_NAME);
        if (startTime != -1L) {
            // The magic-window check comes first. For example, refTag "pb_mw" with
            // lockscreenClickTime 5000 gives start time 5000, prefix "MagicWindow", and the ref
            // marker stays "pb_mw" rather than "lckscr".
            if (isLaunchedFromMagicWindow(intent)) {
                externalAppNamePrefix = "MagicWindow";
            } else if (isLaunchedFromLockScreenApp(intent)) {
                externalAppNamePrefix = "LockScreenApp";
                refMarker = "lckscr";
            }

            // The prefix is still null only when no appName extra came with the intent and neither
            // special source matched. A start time alone triggers no metrics.
            if (externalAppNamePrefix != null) {
                Profiler.trigger(DetailPageExternalLaunchStartMarkers.EXTERNAL_DP_LAUNCH_INTENT_RECEIVED,
                        new DetailPageExternalLaunchExtra(externalAppNamePrefix, startTime));

                // Only the page hit depends on the ref marker. The profiler marker has already
                // fired above.
                if (!Strings.isNullOrEmpty(refMarker)) {
                    Clickstream.newEvent()
                            .withRefMarker(refMarker)
                            .withHitType(HitType.PAGE_HIT)
                            .getPageInfoFromContext(mActivity)
                            .report();
                }
            }
        }
    }

    /**
     * aivStartTime wins when present. For example, aivStartTime 1200 with lockscreenClickTime 900
     * returns 1200. A stored value of exactly -1 counts as absent.
     */
    private long getStartTime(final Intent intent) {
        long startTime = intent.getLongExtra(INTENT_LAUNCH_TIME, -1L);
        if (startTime == -1L) {
            startTime = intent.getLongExtra(LOCK_SCREEN_INTENT_LAUNCH_TIME, -1L);
        }
        return startTime;
    }

    private boolean isLaunchedFromLockScreenApp(final Intent intent) {
        // Any lock-screen click time other than -1 counts, even when aivStartTime supplied the
        // start time.
        return intent.getLongExtra(LOCK_SCREEN_INTENT_LAUNCH_TIME, -1L) != -1L;
    }

    private boolean isLaunchedFromMagicWindow(final Intent intent) {
        final String refTag = intent.getStringExtra(EXTERNAL_PARTY_REF_TAG);
        return refTag != null && "pb_mw".equals(refTag);
    }
}
