package com.amazon.avod.playbackclient;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A manager class that takes care of passing Activity lifecycle events down to features contained in a given {@link PlaybackFeatureContext}.
 */
public class PlaybackProfileManager {

    /**
     * Stays null until the first initializeProfile call; destroy leaves it set, and only a later
     * initializeProfile replaces it.
     */
    @Nullable
    private PlaybackFeatureContext mPlaybackFeatureContext = null;
    /**
     * Lifecycle order is initializeProfile, initializeFeatures, prepareForPlayback, reset,
     * destroy. mIsPrepared can only become true while mIsInitialized is true.
     */
    private boolean mIsInitialized = false;
    private boolean mIsPrepared = false;

    /**
     * Pass along a {@link PlaybackFeatureContext} to this manager and allow it to take control of managing the features of that
     * {@link PlaybackFeatureContext}.
     * @param playbackFeatureContext The {@link PlaybackFeatureContext} to be managed.
     */
    public void initializeProfile(@Nonnull PlaybackFeatureContext playbackFeatureContext) {
        Preconditions.checkNotNull(playbackFeatureContext, "Context cannot be null");

        // Passing the current instance again does nothing, so repeated calls with the same context
        // never reach the state check.
        if (mPlaybackFeatureContext != playbackFeatureContext) {
            // Only complain if this is an attempt to set a different context before the current one
            // is destroyed.  Otherwise, the resulting error is cryptic and difficult to track down.
            Preconditions.checkState(mPlaybackFeatureContext == null || !isInitialized(),
                    "Cannot set a new feature context before previous features are destroyed");
            // Replacement is allowed only when no context was set yet or after destroy has cleared
            // mIsInitialized.
            mPlaybackFeatureContext = playbackFeatureContext;
        }
    }

    /**
     * Initializes all the features contained in the current {@link PlaybackFeatureContext}.
     * @param activity The {@link Activity} to which the features belong.
     */
    public void initializeFeatures(Activity activity) {
        Preconditions.checkState(mPlaybackFeatureContext != null, "Cannot initialize features until a feature context has been set");

        // The flag is set only after initialize returns, so if it throws, the manager stays
        // uninitialized and every event below is ignored.
        mPlaybackFeatureContext.getPlaybackFeatureManager().initialize(activity);
        mIsInitialized = true;
    }

    /**
     * Prepares all the plugins and features of a {@link PlaybackFeatureContext} for a specific {@link PlaybackContext}
     * @param playbackContext The context containing information about the playback that the features should prepare for.
     */
    public void prepareForPlayback(PlaybackContext playbackContext) {
        // Requires initializeFeatures first. mIsPrepared is not checked here, so a second call
        // prepares again without a reset in between.
        Preconditions.checkState(isInitialized(), "Cannot prepare features that have not been initialized");

        // Plugins are prepared before features; reset tears them down in the reverse order,
        // features first.
        mPlaybackFeatureContext.getPlaybackContentPluginManager().prepareForPlayback(playbackContext);
        mPlaybackFeatureContext.getPlaybackFeatureManager().prepareForPlayback(playbackContext);
        mIsPrepared = true;
    }

    /**
     * Resets the features and plugins associated with this manager.
     */
    public void reset() {
        // Does nothing unless prepared, so it may be called repeatedly or before any
        // prepareForPlayback.
        if (isPrepared()) {
            Preconditions.checkState(isInitialized(), "Cannot reset features that have not been initialized");

            mPlaybackFeatureContext.getPlaybackFeatureManager().reset();
            mPlaybackFeatureContext.getPlaybackContentPluginManager().reset();
            mIsPrepared = false;
        }
    }

    /**
     * Destroys the features associated with this manager.
     */
    public void destroy() {
        // Does nothing unless initialized. A prepared profile must be reset first, or the state
        // check throws IllegalStateException.
        if (isInitialized()) {
            Preconditions.checkState(!isPrepared(), "Cannot destroy features that have been prepared but not reset");
            mPlaybackFeatureContext.getPlaybackFeatureManager().destroy();
            mIsInitialized = false;
        }
    }

    /**
     * Called when playback has completed.
     * @return {@code True} if these features and plugins can handle the event and {@code False} if the event should continue to bubble up.
     */
    // For completion events, the context wants to know if the event was consumed by the features.
    // So we defer to the sub-component to know if the event was consumed or not.
    public boolean onCompletionEvent() {
        // Unlike the other events, completion also requires a prepared profile. It returns false
        // otherwise, so the event continues upward.
        return isInitialized() && isPrepared() && mPlaybackFeatureContext.getPlaybackPlayerManager().onCompletionEvent();
    }

    /**
     * Called when network connectivity changed
     * @param oldNetworkInfo the DetailedNetworkInfo prior to the network change
     * @param newNetworkInfo the DetailedNetworkInfo after the network change
     */
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo oldNetworkInfo, final DetailedNetworkInfo newNetworkInfo) {
        // Events that arrive before initializeFeatures or after destroy are dropped silently.
        if (isInitialized()) {
            mPlaybackFeatureContext.getListenerManager().onNetworkConnectivityChanged(oldNetworkInfo, newNetworkInfo);
        }
    }

    /**
     * Called during startup to inform the feature of the initial plug status for the device.  All devices that can be plugged should call this on
     * startup to report the status.
     * @param plugType The plug type this status is for
     * @param plugged The current charging status of the device (plugged in or not)
     */
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType plugType, final boolean plugged) {
        if (isInitialized()) {
            mPlaybackFeatureContext.getListenerManager().onInitialPlugStatus(plugType, plugged);
        }
    }

    /**
     * Called when a change in device plug status occurs
     * @param plugType The plug type this status is for
     * @param plugged The current charging status of the device (plugged in or not)
     */
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType plugType, final boolean plugged) {
        if (isInitialized()) {
            mPlaybackFeatureContext.getListenerManager().onPlugStatusChange(plugType, plugged);
        }
    }

    /**
     * Called when the back button is pressed.
     * @return {@code True} if these features and plugins can handle the event and {@code False} if the event should continue to bubble up.
     */
    public boolean onBackPressed() {
        // Returns false while uninitialized, so the activity handles the back press itself.
        return isInitialized() && mPlaybackFeatureContext.getListenerManager().onBackPressed();
    }

    /**
     * Called when a touch event occurs.
     * @return {@code True} if these features and plugins can handle the event and {@code False} if the event should continue to bubble up.
     */
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return isInitialized() && mPlaybackFeatureContext.getListenerManager().dispatchTouchEvent(event);
    }

    /**
     * Called when a touch event occurs.
     * @return {@code True} if these features and plugins can handle the event and {@code False} if the event should continue to bubble up.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        return isInitialized() && mPlaybackFeatureContext.getListenerManager().onTouchEvent(event);
    }

    /**
     * Called when a keypress event occurs.
     * @return {@code True} if these features and plugins can handle the event and {@code False} if the event should continue to bubble up.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return isInitialized() && mPlaybackFeatureContext.getListenerManager().dispatchKeyEvent(event);
    }

    /**
     * Called when the options menu is pressed.
     * @return {@code True} if these features and plugins can handle the event and {@code False} if the event should continue to bubble up.
     */
    public boolean onOptionsMenuPressed() {
        return isInitialized() && mPlaybackFeatureContext.getListenerManager().onOptionsMenuPressed();
    }

    private boolean isInitialized() {
        return mIsInitialized;
    }

    private boolean isPrepared() {
        return mIsPrepared;
    }
}
