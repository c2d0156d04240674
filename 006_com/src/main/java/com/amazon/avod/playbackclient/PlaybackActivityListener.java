package com.amazon.avod.playbackclient;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;

/**
 * Listener for the user interactions, network changes and plug status changes that the player
 * activity receives. The methods that return a boolean return true if they handled the event.
 */
public interface PlaybackActivityListener {
    /**
     * @return true if the back press was handled.
     */
    boolean onBackPressed();

    /**
     * Called when the network connection changes.
     *
     * @param fromNetwork The network before the change.
     * @param toNetwork The network after the change.
     */
    void onNetworkConnectivityChanged(DetailedNetworkInfo fromNetwork, DetailedNetworkInfo toNetwork);

    /**
     * Called once with the plug status found when the plug receiver is registered.
     *
     * @param plugType The kind of plug.
     * @param pluggedIn true if it is plugged in.
     */
    void onInitialPlugStatus(PlugStatusChangedFeature.PlugType plugType, boolean pluggedIn);

    /**
     * Called when the plug status changes.
     *
     * @param plugType The kind of plug.
     * @param pluggedIn true if it is now plugged in.
     */
    void onPlugStatusChange(PlugStatusChangedFeature.PlugType plugType, boolean pluggedIn);

    /**
     * @return true if the touch event was handled.
     */
    boolean dispatchTouchEvent(MotionEvent event);

    /**
     * @return true if the touch event was handled.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * @return true if the key event was handled.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * @return true if the options menu press was handled.
     */
    boolean onOptionsMenuPressed();
}
