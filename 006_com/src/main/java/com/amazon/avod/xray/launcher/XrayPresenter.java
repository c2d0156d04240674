package com.amazon.avod.xray.launcher;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.amazon.avod.clickstream.page.ComponentPageInfoHolder;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.network.ConnectivityChangeListener;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher;

import javax.annotation.Nonnull;

/**
 * Base interface for X-Ray Presenters, which control X-Ray events.
 */
public interface XrayPresenter extends ConnectivityChangeListener {

    /**
     * Register listeners and sets important display objects for later creation of X-Ray elements.
     *
     * @param activity The {@link Activity} this presenter should attach to.
     * @param activityPageInfo The {@link ComponentPageInfoHolder} holds the ID of the page that is hosting the X-Ray presenter.
     * @param offlineTransitionFeature The {@link OfflineTransitionFeature} instance used by this presenter.
     * @param carouselCacheManager The {@link CarouselCacheManager} instance used by this presenter.
     * @param viewRoot The root {@link RelativeLayout} of the layout this presenter should attach to.
     * @param eventListener A {@link XrayEventListener} this presenter should notify.
     * @param onJumpToTimeListener An {@link OnJumpToTimeListener} this presenter should notify.
     * @param mediaPlayerContext The {@link MediaPlayerContext} this presenter should use to gather
     *                           playback-related information.
     * @param peekTiltManager The {@link PeekTiltManager} instance associated to this presenter.
     */
    void initialize(
            Activity activity,
            ComponentPageInfoHolder activityPageInfo,
            OfflineTransitionFeature offlineTransitionFeature,
            CarouselCacheManager carouselCacheManager,
            RelativeLayout viewRoot,
            XrayEventListener eventListener,
            OnJumpToTimeListener onJumpToTimeListener,
            MediaPlayerContext mediaPlayerContext,
            PeekTiltManager peekTiltManager);

    /**
     * Instructs the X-Ray Presenter to sync the X-Ray UI to the given time.
     *
     * @param timeMillisec The time (in ms) to show cards for.
     */
    void showForTime(final long timeMillisec);

    /**
     * Instructs the X-Ray Presenter to release resources and stop listening for events.
     */
    void destroy();

    /**
     * Instructs the X-Ray Presenter to reset its state.
     */
    void reset();

    /**
     * Hides any visible cards.
     *
     * @param refMarker Reference tag for clickstream.
     */
    void hideImmediately(@Nonnull final String refMarker);

    /**
     * Notify the {@link XrayPresenter} instance that a user-launched event occurred.
     *
     * @param event A {@link MotionEvent} encapsulating details on the user event.
     * @return {@code true} if the event was handled by the {@link XrayPresenter}.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * Handles system-initiated #onBackPressed events that have occurred.
     *
     * @return {@code true} if the event was handled by the {@link XrayPresenter}. {@code false}
     *         if the presenter cannot handle the event.
     */
    boolean onBackPressed();

    /**
     * Handles seek start event on the player.
     */
    void onSeekStart();

    /**
     * Handles seek end event on the player.
     */
    void onSeekEnd();

    /**
     * Called right before the {@link XrayIndex} begins downloading.
     */
    void onDataLoading();

    /**
     * Sets the X-Ray data for this presenter.
     *
     * @param xrayIndex {@link XrayIndex} containing data associated with the movie registered with
     *                  this presenter.
     */
    void onDataLoaded(@Nonnull final XrayIndex xrayIndex);

    /**
     * Sets any required state when the {@link XrayIndex} download fails.
     */
    void onDataFailedLoading();

    /**
     * Receives only the card action, never the selection that caused it; XrayCardPresenter
     * forwards each action from its detail card launcher here. An instance is handed to a
     * presenter through initialize, and XrayCardPresenter's initialize rejects null. The listener
     * is only called once the card action listener has been added, which is the last step of
     * initialize.
     */
    interface XrayEventListener {

        /**
         * Notify the {@link XrayEventListener} that a new event has occurred.
         *
         * @param cardAction {@link XrayCardLauncher.CardActionListener.CardAction} representing the event to communicate.
         */
        void onCardAction(@Nonnull final XrayCardLauncher.CardActionListener.CardAction cardAction);
    }
}
