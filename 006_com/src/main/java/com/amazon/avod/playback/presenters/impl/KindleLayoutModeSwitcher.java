/*
 * Gives the base PlaybackLayoutModeSwitcher the set of view ids that the Kindle player hides in
 * each layout mode; the base class takes the root and playback surface views.
 */
package com.amazon.avod.playback.presenters.impl;

import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackLayoutModeSwitcher;
import com.google.common.collect.Lists;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Layout Mode Switcher for Kindle
 */
public class KindleLayoutModeSwitcher extends PlaybackLayoutModeSwitcher {

    public KindleLayoutModeSwitcher(final @Nonnull View root, final View playbackSurfaceRoot) {
        super(root, playbackSurfaceRoot);
    }

    @Override
    protected Collection<Integer> getIdsToHideForMode(final LayoutModeSwitcher.LayoutMode layoutMode) {
        final Collection<Integer> idsToHide;

        // DEFAULT hides the ads container. XRAY hides the player controls, the bottom background,
        // the top container, subtitles and ads. ADS hides the X-Ray views, the icons and
        // subtitles. Any other mode takes the base class list. A new list is built on each call.
        switch (layoutMode) {
            case DEFAULT:
                idsToHide = Lists.newArrayList(R.id.ContainerAds);
                break;

            case XRAY:
                idsToHide = Lists.newArrayList(R.id.ContainerPlayerControls, R.id.PlayerUserControlsBackgroundBottom, R.id.ContainerPlayerTop,
                        R.id.SubtitleContainer, R.id.ContainerAds);
                break;

            case ADS:
                idsToHide = Lists.newArrayList(R.id.ContainerXRayViews, R.id.ContainerIcons, R.id.SubtitleContainer);
                break;

            default:
                idsToHide = super.getIdsToHideForMode(layoutMode);
        }

        return idsToHide;
    }
}
