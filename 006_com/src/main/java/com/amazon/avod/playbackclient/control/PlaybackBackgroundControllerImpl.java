/*
 * Sets backgrounds for the playback controls view and its top and bottom bars according to layout
 * mode. Drawables and colours are loaded from resources once at construction. The main background
 * starts as the no-Xray drawable, is replaced by the with-Xray drawable when Xray data loads, and
 * returns to the no-Xray drawable on reset. Each entry point ends in switchBackground, which
 * applies the current main background, or clears it, depending on the mode.
 */
package com.amazon.avod.playbackclient.control;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Sets the backgrounds of the playback user controls.
 * This controller lets us switch between different layout modes.
 */
public class PlaybackBackgroundControllerImpl implements PlaybackBackgroundController {

    //UI Views
    private final View mUserControlsView;
    /**
     * The dedicated bottom background view when the layout has one, otherwise the player controls
     * container.
     */
    private final View mPlayerUserControlsBottom;
    /**
     * May be null when the layout lacks this view, so every use is guarded.
     */
    private final View mPlayerUserControlsTop;

    //Backgrounds
    private final Drawable mNoXrayBackground;
    /**
     * The only mutable background; it holds the no-Xray or with-Xray drawable.
     */
    private Drawable mBackground;
    /**
     * A colour value, not a drawable, used with setBackgroundColor.
     */
    private final int mUserControlsBottomBackground;
    private final int mAdsUserControlsBottomBackground;
    private final Drawable mUserControlsTopBackground;

    public PlaybackBackgroundControllerImpl(@Nonnull final View userControls) {
        mUserControlsView = Preconditions.checkNotNull(userControls, "User controls view cannot be null");

        View playerControlsBottomBackground = mUserControlsView.findViewById(R.id.PlayerUserControlsBackgroundBottom);
        if (playerControlsBottomBackground == null) {
            playerControlsBottomBackground = ViewUtils.findViewById(mUserControlsView, R.id.ContainerPlayerControls, View.class);
        }
        mPlayerUserControlsBottom = playerControlsBottomBackground;
        mPlayerUserControlsTop = mUserControlsView.findViewById(R.id.ContainerPlayerTop);

        final Resources resources = mUserControlsView.getResources();
        mNoXrayBackground = resources.getDrawable(R.drawable.aiv_playback_screen_noxray);
        mBackground = mNoXrayBackground;
        mUserControlsBottomBackground = resources.getColor(R.color.playback_bottom_background);
        mAdsUserControlsBottomBackground = resources.getColor(R.color.playback_bottom_background_ads);
        mUserControlsTopBackground = resources.getDrawable(R.drawable.avod_shadow_background_top);
    }

    @Override
    public void onModeUpdated(final LayoutModeSwitcher.LayoutMode newMode) {
        switchBackground(newMode);
    }

    @Override
    public void onXrayDataLoaded(final LayoutModeSwitcher.LayoutMode newMode) {
        final Resources resources = mUserControlsView.getResources();
        mBackground = resources.getDrawable(R.drawable.aiv_playback_screen_withxray);

        // The radius applies only when the resource is a gradient; any other drawable is used as
        // loaded.
        if (mBackground instanceof GradientDrawable) {
            final int radius = resources.getDimensionPixelSize(R.dimen.avod_playback_screen_with_xray_gradient);
            final GradientDrawable gradientBackground = (GradientDrawable)mBackground;
            // Android drawables loaded from one resource share state, so mutate keeps the new
            // radius from changing other users of the same drawable.
            gradientBackground.mutate();
            gradientBackground.setGradientRadius(radius);
        }

        switchBackground(newMode);
    }

    @Override
    public void reset() {
        // The NoXray background is shown by default.
        mBackground = mNoXrayBackground;
        // Reset always returns to DEFAULT mode, so the no-Xray background shows at once.
        switchBackground(LayoutModeSwitcher.LayoutMode.DEFAULT);
    }

    private void switchBackground(final LayoutModeSwitcher.LayoutMode newMode) {
        // Only DEFAULT and ADS change anything; any other mode leaves every background as it was.
        if (newMode == LayoutModeSwitcher.LayoutMode.DEFAULT) {
            mUserControlsView.setBackgroundDrawable(mBackground);
            mPlayerUserControlsBottom.setBackgroundColor(mUserControlsBottomBackground);
            if (mPlayerUserControlsTop != null){
                mPlayerUserControlsTop.setBackgroundDrawable(null);
            }
        } else if (newMode == LayoutModeSwitcher.LayoutMode.ADS) {
            // In ADS mode the main background is cleared, and the top bar gets its own drawable in
            // its place.
            mUserControlsView.setBackgroundDrawable(null);
            mPlayerUserControlsBottom.setBackgroundColor(mAdsUserControlsBottomBackground);
            if (mPlayerUserControlsTop != null) {
                mPlayerUserControlsTop.setBackgroundDrawable(mUserControlsTopBackground);
            }
        }
    }
}
