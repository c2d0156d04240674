/*
 * Extends the basic playback activity. It blocks background pre-injection work until application
 * components finish initializing and rejects SDK levels below 14. After preparation it creates a
 * display-density reporter and a system UI nudger. Its initial state listener reports density and
 * takes a post-render screen size on start, and re-enters fullscreen on every resume. Orientation
 * changes are forwarded to the nudger.
 */
package com.amazon.avod.playbackclient;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.amazon.avod.core.ApplicationComponents;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.usercontrols.SystemUiNudger;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * PlaybackActivity that is customized for M-Shop.
 *
 * see PlaybackActivity for method descriptions
 */
@TargetApi(14)
public class MShopPlaybackActivity extends BasicPlaybackActivity {
    /**
     * ICE_CREAM_SANDWICH is API level 14, matching the TargetApi annotation.
     */
    private static final int MIN_SDK = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private SystemUiNudger mSystemUiNudger;
    private MShopEventReporter mMShopEventReporter;
    private View mDecorView;
    
    @Override
    public void preInjectionInitializeInBackground() {
        super.preInjectionInitializeInBackground();
        // Block until the application components are fully initialized
        ApplicationComponents.getInstance().waitForFullInitialization();
    }
    
    @Override
    public void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);

        // Captured before injection so onPrepared can hand it to the system UI nudger.
        mDecorView = getWindow().getDecorView();
        // Playback requires SDK level 14 or higher.
        Preconditions.checkState(Build.VERSION.SDK_INT >= MIN_SDK, "Playback is not supported for SDK levels below %s", MIN_SDK);
    }

    /**
     * Passes orientation changes on to the system UI nudger.
     */
    @Override
    public void onConfigurationChangedAfterInject(final Configuration newConfig) {
        super.onConfigurationChangedAfterInject(newConfig);

        // The nudger exists only after onPrepared, so configuration changes before then are not
        // forwarded.
        if (mSystemUiNudger != null) {
            mSystemUiNudger.onOrientationChanged(newConfig.orientation);
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();

        // Reports through the playback context's metric reporter, using the window manager's
        // default display.
        mMShopEventReporter = new MShopEventReporter(getPlaybackContext().getPlaybackMetricReporter(), getWindowManager()
                .getDefaultDisplay());

        mSystemUiNudger = new SystemUiNudger(mDecorView);
        // Takes the pre-render screen size; the listener's onStart takes the matching post-render
        // size.
        mSystemUiNudger.getScreenSizeBeforeSurfaceRendering();
    }

    @Override
    protected PlaybackStateEventListener getInitialStateEventListener() {
        // Both listener callbacks use fields set in onPrepared, so they rely on preparation having
        // finished first.
        return new BasePlaybackStateEventListener() {

            @Override
            public void onStart(final PlaybackEventContext playbackEventContext) {
                mMShopEventReporter.reportDisplayDensity();
                mSystemUiNudger.getScreenSizeAfterSurfaceRendering();
            }

            @Override
            public void onResume(final PlaybackEventContext playbackEventContext) {
                // Runs on every resume, so fullscreen is restored after each pause.
                mNavigationBarController.enterFullscreen();
            }

        };
    }

    /**
     * Wraps a metric reporter and a display to send a single density metric.
     */
    private static class MShopEventReporter {

        private final MetricEventReporter mMetricEventReporter;
        private final Display mDisplay;

        public MShopEventReporter(@Nonnull final MetricEventReporter eventReporter, @Nonnull final Display display) {
            mMetricEventReporter = Preconditions.checkNotNull(eventReporter, "Metric event reporter cannot be null");
            mDisplay = Preconditions.checkNotNull(display, "Default display cannot be null");
        }

    	private static final String PLAYBACK_SESSION = "PlaybackSession";

        private void reportDisplayDensity() {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            mDisplay.getMetrics(displayMetrics);
            // The density is formatted into the metric text; for a display with densityDpi 320 the
            // text is density=320, sent under PlaybackSession with both middle arguments null.
            mMetricEventReporter.reportMetric(PLAYBACK_SESSION, null, null, String.format("density=%d", displayMetrics.densityDpi));
        }

    }
}
