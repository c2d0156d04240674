package com.amazon.avod.playback.renderer;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

/**
 * Animates the video region toward a target and passes each intermediate region to the listener.
 */
public class VideoRegionInterpolator implements ValueAnimator.AnimatorUpdateListener {
    private final int mAnimationTimeMilliseconds;
    private final Handler mUiHandler;

    private final Object mSyncObject = new Object();

    /*
     * These fields should only be modified after a lock is acquired on mSyncObject.
     */
    private ValueAnimator mAnimator;
    /**
     * setInitialRegion must run before the first setTarget. Otherwise mCurrentRegion is null when
     * the animator first updates.
     */
    private VideoRegion mCurrentRegion;
    private VideoRegion mTargetRegion;

    /**
     * Not guarded by mSyncObject. onAnimationUpdate reads it once into a local so a concurrent
     * change cannot split the null check from the call.
     */
    private VideoRegionChangeListener mListener;

    public interface VideoRegionChangeListener {
        public void onVideoRegionChanged(VideoRegion newRegion);
    }

    @VisibleForTesting
    VideoRegionInterpolator(final PlaybackConfig config, final Handler uiHandler) {
        mAnimationTimeMilliseconds = (int) config.getVideoRegionInterpolationTime().getTotalMilliseconds();
        mUiHandler = uiHandler;
    }

    public VideoRegionInterpolator() {
        this(PlaybackConfig.INSTANCE, Handlers.getUIHandler());
    }

    public void setListener(final VideoRegionChangeListener listener) {
        mListener = listener;
    }

    public void setInitialRegion(final VideoRegion initialRegion) {
        synchronized (mSyncObject) {
            mCurrentRegion = initialRegion;
            mTargetRegion = initialRegion;
        }
    }

    public void setTarget(final VideoRegion targetRegion, final boolean allowAnimation) {
        // Without animation the duration is 0, so the animator reaches the target on its first
        // update.
        final long animationTime = (allowAnimation) ? mAnimationTimeMilliseconds : 0;
        // Off the UI thread the change is posted. Handler runs posts in order, so successive
        // targets apply in the order they were set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            /*
             * If we are already on the UI thread, apply the change to the target region directly
             * instead of posting it to the UI thread.
             */
            performSetTarget(targetRegion, animationTime);
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    performSetTarget(targetRegion, animationTime);
                }
            });
        }
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // This method is only ever called on the UI thread, because mAnimator is always
        // started on the UI thread, as well as its update listener.
        final VideoRegion newEffectiveRegion;
        synchronized (mSyncObject) {
            final float animatedPercentage = animation.getAnimatedFraction();
            newEffectiveRegion = mCurrentRegion.interpolate(mTargetRegion, animatedPercentage);
        }
        // Logging and notifying happen outside mSyncObject's lock because we are the only consumer
        // of newEffectiveRegion.
        final VideoRegionChangeListener listener = mListener;
        if (listener != null) {
            DLog.logf("AnimationVideoRegion: %s percent to %s", animation.getAnimatedFraction(), newEffectiveRegion);
            listener.onVideoRegionChanged(newEffectiveRegion);
        }
    }

    private void performSetTarget(
            final VideoRegion newRegion,
            final long totalAnimationTime) {
        synchronized (mSyncObject) {
            /*
             * Update the current region with whatever we were interpolating to
             */
            mCurrentRegion = mTargetRegion;
            mTargetRegion = newRegion;

            /*
             * The starting position of this new animator is the fraction of the existing animator
             * that was still remaining (if it exists), or 0 if no animator exists.
             */
            final float animationStart;
            if (mAnimator != null) {
                // The new animator starts at whatever part of the old one was left. For example,
                // an old fraction of 0.3 gives a start of 0.7.
                animationStart = 1.0f - mAnimator.getAnimatedFraction();
                mAnimator.cancel();
                mAnimator.removeAllListeners();
            } else {
                animationStart = 0;
            }


            final int newAnimationDurationMilliseconds =
                    (int) (totalAnimationTime * (1.0f - animationStart));
            mAnimator = ValueAnimator.ofFloat(animationStart, 1.0f);
            mAnimator.setDuration(newAnimationDurationMilliseconds);
            mAnimator.addUpdateListener(this);
            mAnimator.start();
        }
    }
}
