/*
 * Extends the default presenters creator in two ways. Whatever presenter set the parent builds is
 * wrapped in DefaultPlaybackFeaturePresenters. A Kindle layout-mode switcher is bound to the
 * activity's content view.
 */
package com.amazon.avod.playback.creators.impl;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.amazon.avod.R;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.playback.presenters.impl.DefaultPlaybackFeaturePresenters;
import com.amazon.avod.playback.presenters.impl.KindleLayoutModeSwitcher;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.DefaultPlaybackPresentersCreator;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;

import javax.annotation.Nonnull;

public class KindlePlaybackPresentersCreator extends DefaultPlaybackPresentersCreator {

    /**
     * Local ref markers given both to the superclass constructor and to the feature-presenter
     * wrapper, so both use the same markers.
     */
    private static PlaybackRefMarkers REF_MARKERS = PlaybackRefMarkers.getLocalPlaybackRefMarkers();

    /**
     * Constructor that just takes a marketplace; the marketplace itself is not used.
     */
    public KindlePlaybackPresentersCreator(@Nonnull final Marketplace marketplace) {
        super(REF_MARKERS);
    }

    @Override
    public PlaybackPresenters createFromRoot(final View root, final Activity activity, final PopupWindow popupAnchor) {
        // The parent set is built first, then wrapped with the same root and markers; subclasses
        // such as the Ed creator inherit this wrapping because they do not override this method.
        final PlaybackPresenters defaultPresenters = super.createFromRoot(root, activity, popupAnchor);
        return new DefaultPlaybackFeaturePresenters(defaultPresenters, root, REF_MARKERS);
    }

    @Override
    protected LayoutModeSwitcher createLayoutModeSwitcherFromRoot(final View root, final Activity activity) {
        final View playbackSurfaceRoot = activity.findViewById(R.id.ContentView);
        return new KindleLayoutModeSwitcher(root, playbackSurfaceRoot);
    }
}
