package com.amazon.avod.media.playback;

import android.view.ViewGroup;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Where a player renders its video: the view group the video surface is added to.
 */
public class VideoRenderingSettings {
    private final ViewGroup mParentViewGroup;

    public VideoRenderingSettings(@Nonnull final ViewGroup parentViewGroup) {
        mParentViewGroup = Preconditions.checkNotNull(parentViewGroup, "parentViewGroup");
    }

    @Nonnull
    public ViewGroup getParentViewGroup() {
        return mParentViewGroup;
    }
}
