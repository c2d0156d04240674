/*
 * Gives the base PlaybackLayoutModeSwitcher the set of view ids that the Ed player hides in each
 * layout mode; the base class takes the root and playback surface views.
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
 * Layout manager for the Ed player layout.
 */
public class EdLayoutModeSwitcher extends PlaybackLayoutModeSwitcher {

    public EdLayoutModeSwitcher(final @Nonnull View root, final View playbackSurfaceRoot) {
        super(root, playbackSurfaceRoot);
    }

    @Override
    protected Collection<Integer> getIdsToHideForMode(final LayoutModeSwitcher.LayoutMode layoutMode) {
        final Collection<Integer> idsToHide;

        // DEFAULT hides only the ads container, and ADS hides the video quality, subtitle and
        // overflow menu views; any other mode takes the base class list. A new list is built on
        // each call, so a caller that changes it does not affect later calls.
        switch (layoutMode) {
            case DEFAULT:
                idsToHide = Lists.newArrayList(R.id.ContainerAds);
                break;

            case ADS:
                idsToHide = Lists.newArrayList(R.id.ContainerVideoQuality, R.id.SubtitleContainer, R.id.OverflowMenuIcon);
                break;

            default:
                idsToHide = super.getIdsToHideForMode(layoutMode);
        }

        return idsToHide;
    }
}
