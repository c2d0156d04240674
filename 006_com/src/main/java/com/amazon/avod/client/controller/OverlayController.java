/*
 * Builds a full-screen overlay view that draws debugging overlays and a custom focus highlight
 * around the app's content. The constructor adds each debug overlay only when its DebugConfig flag
 * is on, and then always adds the focus overlay last. setMainContent installs the page content as
 * child index 0, which makes it the first child drawn. destroyView cleans up the view and drops
 * the reference to it.
 */
package com.amazon.avod.client.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.client.views.OverlayView;
import com.amazon.avod.client.views.overlays.FocusOverlay;
import com.amazon.avod.client.views.overlays.NetworkOverlay;
import com.amazon.avod.client.views.overlays.PerformanceMetricsOverlay;
import com.amazon.avod.client.views.overlays.ProfilerOverlay;
import com.amazon.avod.client.views.overlays.TopCommandOverlay;
import com.amazon.avod.config.DebugConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.LimitedConnectivityDetector;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.perf.MetricsDebugger;

import javax.annotation.Nonnull;

public final class OverlayController
{
    /**
     * Not final because destroyView clears it to null.
     */
    private OverlayView mOverlayView;
    /**
     * Kept in a field, unlike the debug overlays, because optOutOfFocusOverlay needs it after
     * construction.
     */
    private final FocusOverlay mFocusOverlay;

    public static OverlayController createControllerAndViews(final Context context,
                                                             final DebugConfig debugConfig,
                                                             final UserConfig userConfig,
                                                             final NetworkConnectionManager networkConnectionManager,
                                                             final MetricsDebugger metricsDebugger,
                                                             final LimitedConnectivityDetector limitedConnectivityDetector)
    {
        return new OverlayController(context, debugConfig, userConfig, networkConnectionManager, metricsDebugger, limitedConnectivityDetector);
    }

    private OverlayController(final Context context, final DebugConfig debugConfig,
                              final UserConfig userConfig,
                              final NetworkConnectionManager networkConnectionManager,
                              final MetricsDebugger metricsDebugger,
                              final LimitedConnectivityDetector limitedConnectivityDetector)
    {
        mOverlayView = new OverlayView(context);
        mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each debug overlay is optional and independent of the others. Any combination of the
        // four flags is allowed, including none of them.
        if (debugConfig.isTopCommandOverlayEnabled())
        {
            mOverlayView.addOverlay(new TopCommandOverlay(mOverlayView));
        }
        if (debugConfig.isFPSOverlayEnabled())
        {
            mOverlayView.addOverlay(new PerformanceMetricsOverlay(mOverlayView, userConfig));
        }
        if (debugConfig.isNetworkOverlayEnabled())
        {
            mOverlayView.addOverlay(new NetworkOverlay(mOverlayView, networkConnectionManager, metricsDebugger, limitedConnectivityDetector));
        }
        if (debugConfig.isProfilerOverlayEnabled())
        {
            mOverlayView.addOverlay(new ProfilerOverlay(mOverlayView));
        }

        // Added whatever the DebugConfig flags say, and after any debug overlays, so every
        // controller has a focus overlay.
        mFocusOverlay = new FocusOverlay(mOverlayView, R.drawable.focus_selector);
        mOverlayView.addOverlay(mFocusOverlay);
    }


    @Nonnull
    public OverlayView getView()
    {
        return mOverlayView;
    }

    /**
     * Opts a view so it won't even attempt to draw a custom focus on top of it
     */
    public void optOutOfFocusOverlay(final View view, final boolean optOutChildren)
    {
        // Delegates to the focus overlay and passes optOutChildren through unchanged.
        mFocusOverlay.optOutOfFocusOverlay(view, optOutChildren);
    }

    public void setMainContent(final View view)
    {
        // Replaces any existing content with the given view.
        mOverlayView.removeAllViews();
        // Index 0 makes the content the first child, and therefore the first one drawn.
        mOverlayView.addView(view, 0);
    }

    public void destroyView()
    {
        // cleanUp runs before the reference is dropped. Because the field is null afterwards, this
        // method can be called only once.
        mOverlayView.cleanUp();
        mOverlayView = null;
    }
}
