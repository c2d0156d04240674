/*
 * Reports the Detail Page above-the-fold metric only for launches that began with an external
 * intent. The intent marker stores the intent's start time and app name, and sets a
 * launched-externally flag. Later movie or season markers rename the activity with that app name.
 * The parent's marker handling then decides completion, and a completion without a prior intent is
 * discarded.
 */
package com.amazon.avod.perf;

/**
 * ATF metric captured during the Detail Page external launch flow.
 */
public final class DetailPageExternalLaunchMetric extends ActivityMetric {
    private static final String MARKER_NAME = "ExternalLaunch-AIV-Fluidity";
    private static final String MARKER_NAME_MOVIE = "%s-AIV-Movie-Fluidity";
    private static final String MARKER_NAME_TV = "%s-AIV-TV-Fluidity";

    private long mIntentStartTimeMillis = -1L;
    private boolean mIsLaunchedExternally = false;
    private String mExternalAppName;


    DetailPageExternalLaunchMetric() {
        super(MARKER_NAME, ActivityExtras.DETAIL, ActivityMetric.Type.ABOVE_THE_FOLD);
    }

    @Override
    public boolean onMarker() {
        if (Profiler.mCurrentMarker == DetailPageExternalLaunchStartMarkers.EXTERNAL_DP_LAUNCH_INTENT_RECEIVED) {
            final DetailPageExternalLaunchExtra externalData = (DetailPageExternalLaunchExtra) Profiler.mCurrentExtra;

            mIntentStartTimeMillis = externalData.getStartTime();
            mExternalAppName = externalData.getExternalAppName();
            mIsLaunchedExternally = true;
            // The intent marker is consumed here and never reaches the parent's marker handling.
            return false;
        } else if (Profiler.mCurrentMarker == ActivityMarkers.DETAILPAGE_MOVIE) {
            // For example, app name "Foo" gives "Foo-AIV-Movie-Fluidity".
            setActivityName(String.format(MARKER_NAME_MOVIE, mExternalAppName));
        } else if (Profiler.mCurrentMarker == ActivityMarkers.DETAILPAGE_SEASON) {
            setActivityName(String.format(MARKER_NAME_TV, mExternalAppName));
        }

        final boolean detailPageATF = super.onMarker();
        // Only report the metric when the Detail Page was launched externally
        if (detailPageATF && !mIsLaunchedExternally) {
            // Clears the state so the next external launch starts fresh.
            this.reset();
            return false;
        }

        return detailPageATF;
    }

    @Override
    public long getStartTimeMillis() {
        // The metric's start is the intent's time, not the parent's own timing; it is -1 until an
        // intent is seen.
        return mIntentStartTimeMillis;
    }

    @Override
    public void reset() {
        super.reset();
        mIsLaunchedExternally = false;
        setActivityName(MARKER_NAME);
    }
}
