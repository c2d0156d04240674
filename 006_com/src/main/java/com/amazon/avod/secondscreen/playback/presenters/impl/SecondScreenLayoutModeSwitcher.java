package com.amazon.avod.secondscreen.playback.presenters.impl;

import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackLayoutModeSwitcher;
import com.google.common.collect.Lists;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Companion Mode has a different requirement for XRay mode: instead of
 * using the default set of views to hide, we only want to hide the captions.
 */
public class SecondScreenLayoutModeSwitcher extends PlaybackLayoutModeSwitcher {
    public SecondScreenLayoutModeSwitcher(@Nullable final View mainPlaybackControls,
                                          @Nullable final View clickPlaybackControls) {
        super(mainPlaybackControls, clickPlaybackControls);
    }

    @Override
    protected Collection<Integer> getIdsToHideForMode(LayoutModeSwitcher.LayoutMode mode) {
        // In XRAY mode only the subtitle container is hidden, so the other controls stay visible;
        // every other mode uses the base class's list. A new list is built on each call.
        return mode == LayoutModeSwitcher.LayoutMode.XRAY
                ? Lists.newArrayList(R.id.SubtitleContainer)
                : super.getIdsToHideForMode(mode);
    }
}
