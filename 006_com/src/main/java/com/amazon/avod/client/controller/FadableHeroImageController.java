package com.amazon.avod.client.controller;

import android.content.Context;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.util.ResourceUtils;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This works with HeroImage to fade it in and out as the page scrolls.
 */
public class FadableHeroImageController {

    /**
     * Android drawable alpha runs from 0 to 255.
     */
    private static final int MAX_ALPHA_VALUE = 255;
    private final float mHeroViewMaxOpacity;
    private final float mHeroViewMinOpacity;
    private final HeroImageController mHeroImageController;
    private View mFadeAnchor;
    /**
     * Captured once, in setFadeAnchors; later moves of the hero view are not picked up.
     */
    private int mHeroLocationOnScreen;

    public FadableHeroImageController(@Nonnull final HeroImageController heroImageController, @Nonnull final Context activityContext) {
        mHeroImageController = Preconditions.checkNotNull(heroImageController, "HeroImageController");
        Preconditions.checkNotNull(activityContext, "Context");
        // Both opacities are fractions; calculateAlphaForHeroFade treats values outside 0 to 1 as
        // 0.
        mHeroViewMaxOpacity = ResourceUtils.getFloatFromResource(activityContext, R.dimen.hero_image_start_opacity);
        mHeroViewMinOpacity = ResourceUtils.getFloatFromResource(activityContext, R.dimen.hero_image_end_opacity);
    }

    /**
     * This method will initialize the details required for triggering a fade in hero image
     *
     * <p>The hero image opacity follows the on-screen position of the fade anchor relative to the hero view.
     *
     * @param fadeAnchor The view whose on-screen position drives the opacity transition of the hero image
     */
    public void setFadeAnchors(@Nonnull final View fadeAnchor) {
        mFadeAnchor = Preconditions.checkNotNull(fadeAnchor, "fadeAnchor");
        mHeroLocationOnScreen = mHeroImageController.getHeroViewYCoordinate();
    }

    public void onPageLoadComplete() {
        // Called when the page was loaded completely.
        fadeHeroViewIfNecessary();
    }

    /**
     * Updates the hero image fade for the new scroll position.
     */
    public void onScroll() {
        // Called when the View is scrolled.
        fadeHeroViewIfNecessary();
    }

    /**
     * Manages the fade in/out behavior for a hero image.
     */
    private void fadeHeroViewIfNecessary() {
        // Fading happens only while the hero controller reports its view as unavailable and an
        // anchor has been set.
        if (!mHeroImageController.isHeroViewAvailable() && !anchorPointsNotFound()) {
            final int topViewLocation = getViewLocation(mFadeAnchor);
            // A negative offset means the anchor sits above the hero's top, and the alpha is left
            // unchanged.
            if (topViewLocation >= 0) {
                fadeLinearly(mHeroViewMaxOpacity, mHeroViewMinOpacity, topViewLocation);
            }
        }
    }

    /**
     * Checks whether fade anchor point is not set.
     *
     * @return Returns true if anchor points are not found.
     */
    private boolean anchorPointsNotFound() {
        return mFadeAnchor == null;
    }

    /**
     * Gets Y position of a view on screen.
     *
     * @param view Whose position would be fetched.
     * @return Y coordinate of a view.
     */
    private int getViewLocation(@Nonnull final View view) {
        // Index 1 of the on-screen location array is the Y coordinate, made relative to the hero's
        // Y.
        return ViewUtils.getViewLocationOnScreen(view)[1] - mHeroLocationOnScreen;
    }

    /**
     * Logic for linearly fading the ghost image.
     *
     * @param maxOpacity Maximum Opacity.
     * @param minOpacity Minimum Opacity.
     * @param movableViewTop Y coordinate of the view which is moving to apply opacity on hero image.
     */
    private void fadeLinearly(final float maxOpacity, final float minOpacity, final int movableViewTop) {
        // A zero height would divide by zero. An anchor exactly at the hero's top is skipped as
        // well.
        if (mHeroImageController.getHeroImageHeight() != 0 && movableViewTop != 0) {
            /* Make sure that hero image layout is visible only when required */
            mHeroImageController.showHeroViewIfNecessary();
            /*
              Determines Alpha Value by fetching distance between top of movable view and base of hero image.
              Why not distance between top of the movable view and top of hero image.
              Because we are starting from a non transparent view, so the fading distance is measured from the bottom of the hero image to
              the location of movable view on screen.
            */
            final float positiveFadeRatio = Math.max((1 - (float) movableViewTop / mHeroImageController.getHeroImageHeight()), 0);
            // Example: height 400 and anchor at 100 give ratio 0.75; an anchor at 400 or lower
            // gives 0.
            mHeroImageController.setHeroImageAlpha(calculateAlphaForHeroFade(maxOpacity, positiveFadeRatio, minOpacity));
        }
    }

    /**
     * Calculates the alpha value for a HeroImage.
     *
     * @param defaultAlpha Default Alpha Value for fade in.
     * @param deltaAlpha Amount subtracted from defaultAlpha.
     * @param baseLineAlpha Minimum alpha value to use.
     * @return AlphaValue calculated for a HeroImage
     */
    private static int calculateAlphaForHeroFade(final float defaultAlpha, final float deltaAlpha, final float baseLineAlpha) {
        // Example: max 1.0, ratio 0.75 and min 0.2 give 0.25, so alpha is 63. A ratio of 0 gives
        // 1.0, so alpha is 255.
        final float alphaDifference = defaultAlpha - deltaAlpha;
        final boolean alphaDiffOverZero = alphaDifference >= 0;
        final boolean alphaDiffBelowOne = alphaDifference <= 1;
        // A difference above 1, for example max opacity 1.2 with ratio 0, falls to 0 here and then
        // to the baseline.
        final float validDifferenceOrZero = (alphaDiffOverZero && alphaDiffBelowOne) ? alphaDifference : 0;

        // Example: a difference of 0.1 with baseline 0.2 uses 0.2, giving alpha 51.
        final float alphaToUse = Math.max(validDifferenceOrZero, baseLineAlpha);

        // The int cast truncates: 255 × 0.25 = 63.75 becomes 63.
        return (int) (MAX_ALPHA_VALUE * alphaToUse);
    }
}
