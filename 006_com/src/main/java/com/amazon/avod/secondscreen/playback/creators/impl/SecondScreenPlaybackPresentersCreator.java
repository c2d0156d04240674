/*
 * Builds the presenters for companion-mode playback by reusing the default creator and changing
 * two pieces. The superclass constructor is given the companion-mode ref markers. createFromRoot
 * lets the superclass build the standard presenter set, then wraps it in
 * SecondScreenPlaybackFeaturePresenters together with the same root view. The layout-mode switcher
 * hook is overridden to return a SecondScreenLayoutModeSwitcher built from the controls root and
 * the activity's playback surface layout.
 */
package com.amazon.avod.secondscreen.playback.creators.impl;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.amazon.avod.R;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.DefaultPlaybackPresentersCreator;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.secondscreen.playback.presenters.impl.SecondScreenLayoutModeSwitcher;
import com.amazon.avod.secondscreen.playback.presenters.impl.SecondScreenPlaybackFeaturePresenters;

import javax.annotation.Nonnull;

public class SecondScreenPlaybackPresentersCreator extends DefaultPlaybackPresentersCreator {

    // NOTE: PlaybackRefMarker is set in DefaultPlaybackPresentersCreator's CTOR
    public SecondScreenPlaybackPresentersCreator(@Nonnull final Marketplace marketplace) {
        super(PlaybackRefMarkers.getCompanionModeRefMarkers());
    }

    @Override
    public PlaybackPresenters createFromRoot(final View root,
                                             final Activity activity,
                                             final PopupWindow popupWindow) {
        // The full default presenter set is built first, because the wrapper below needs it to
        // create its delegate.
        PlaybackPresenters defaultPlaybackPresenters =
                super.createFromRoot(root, activity, popupWindow);
        // The same root is passed on so the wrapper can find the volume views under it.
        return new SecondScreenPlaybackFeaturePresenters(defaultPlaybackPresenters, root);
    }

    @Override
    protected LayoutModeSwitcher createLayoutModeSwitcherFromRoot(final View controlsRoot,
                                                                  final Activity activity) {
        // The surface is looked up on the activity, not under controlsRoot, so it can sit outside
        // the controls hierarchy. A missing id yields null, which the switcher's constructor
        // accepts.
        final View playbackSurfaceRoot = activity.findViewById(R.id.PlaybackSurfaceLayout);

        // controlsRoot becomes the switcher's first view and the surface root its second.
        return new SecondScreenLayoutModeSwitcher(controlsRoot, playbackSurfaceRoot);
    }
}
