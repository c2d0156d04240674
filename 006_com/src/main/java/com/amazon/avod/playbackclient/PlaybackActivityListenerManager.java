package com.amazon.avod.playbackclient;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackUserControlsFeature;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A class used in {@link PlaybackActivity} which redirects user interactions and network and plug status
 * changes to the registered {@link PlaybackActivityListener}s.
 *
 * <p>The responses to user interactions are then handled based on that:
 * <ul>
 *  <li>Key events are dispatched to the {@link PlaybackFeature} in focus first. If not handled, then the
 *      {@link PlaybackUserControlsFeature} will handle this event. The rest of the
 *      {@code PlaybackActivityListener}s will only be involved if the above fail to handle the
 *      event.</li>
 *  <li>Touch events and back pressed events are handled if any of the {@code PlaybackActivityListener}s reports
 *      positive.</li>
 * </ul></p>
 */
@Immutable
public class PlaybackActivityListenerManager implements PlaybackActivityListener {

   /**
    * The iteration order of the map values sets the priority for back, touch and options-menu
    * events. The first listener that returns true wins.
    */
   private final Map<Class<? extends PlaybackActivityListener>, PlaybackActivityListener> mListeners;
   private final PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
   private final PlaybackActivityListener mUserControlsPlaybackActivityListener;
   private final Predicate<KeyEvent> mDispatchKeyEventChain;

   /**
    * Constructs an instance of {@link PlaybackActivityListenerManager}.
    *
    * @param listeners Map of listeners to be invoked in {@link PlaybackActivity}.
    * @param playbackFeatureFocusManager Used to retrieve the currently focused {@link PlaybackFeature}.
    */
   public PlaybackActivityListenerManager(@Nonnull final Map<Class<? extends PlaybackActivityListener>, PlaybackActivityListener> listeners,
           @Nonnull final PlaybackFeatureFocusManager playbackFeatureFocusManager) {
        mListeners = Preconditions.checkNotNull(listeners, "Map of listeners cannot be null");
        mPlaybackFeatureFocusManager = Preconditions.checkNotNull(playbackFeatureFocusManager, "PlaybackFeatureFocusManager cannot be null");

        // This is null when no user controls listener is registered. Both steps that take it
        // accept null, and key dispatch then falls through to the other listeners.
        mUserControlsPlaybackActivityListener = mListeners.get(PlaybackUserControlsFeature.class);

        // Predicates.or stops at the first step that returns true. The order is the focused
        // feature, then user controls, then every other listener. The last step skips the first
        // two, so no listener sees one key event twice.
        mDispatchKeyEventChain = Predicates.or(
                new DispatchKeyEventOperationForFeature(mPlaybackFeatureFocusManager),
                new DispatchKeyEventOperationForListener(mUserControlsPlaybackActivityListener),
                new DispatchKeyEventOperationForListeners(mUserControlsPlaybackActivityListener, mPlaybackFeatureFocusManager, mListeners));
    }

   @Override
    public boolean onBackPressed() {
        // Once a listener handles the event, the remaining listeners are never called.
        for ( PlaybackActivityListener listener : mListeners.values() ) {
            if ( listener.onBackPressed() ) {
                DLog.logf( "onBackPressed event handled by %s", listener.getClass().getName() );
                return true;
            }
        }
        DLog.log("onBackPressed event was not handled by any of the registered activity listeners.");
        return false;
    }

    @Override
    public void onNetworkConnectivityChanged( final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork ) {
        DLog.log("Sending onNetworkConnectivityChanged to the registered activity listeners.");

        // Every listener is notified whatever it does, since there is no return value to stop the
        // loop.
        for ( PlaybackActivityListener listener : mListeners.values() ) {
            listener.onNetworkConnectivityChanged( fromNetwork, toNetwork );
        }
    }

    @Override
    public void onInitialPlugStatus( final PlugStatusChangedFeature.PlugType plugType, boolean pluggedIn ) {
        DLog.log("Sending onInitialPlugStatus to the registered activity listeners.");

        for ( PlaybackActivityListener listener : mListeners.values() ) {
            listener.onInitialPlugStatus( plugType, pluggedIn );
        }
    }

    @Override
    public void onPlugStatusChange( final PlugStatusChangedFeature.PlugType plugType, boolean pluggedIn ) {
        DLog.log("Sending onPlugStatusChange to the registered activity listeners.");

        for ( PlaybackActivityListener listener : mListeners.values() ) {
            listener.onPlugStatusChange( plugType, pluggedIn );
        }
    }

    @Override
    public boolean dispatchTouchEvent( final MotionEvent ev ) {
        // Unlike the other loops this one logs nothing, since touch dispatch can arrive for every
        // motion event.
        for (PlaybackActivityListener listener : mListeners.values()) {
            if ( listener.dispatchTouchEvent(ev) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for ( PlaybackActivityListener listener : mListeners.values() ) {
            if ( listener.onTouchEvent( event ) ) {
                DLog.devf( "onTouchEvent event handled by %s", listener.getClass().getName() );
                return true;
            }
        }

        // Logging only on ACTION_DOWN gives one message per gesture rather than one per move or up
        // event.
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            DLog.dev("onTouchEvent event was not handled by any of the registered activity listeners.");
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ( mDispatchKeyEventChain.apply( event ) ) {
            return true;
        }

        // Only key-down is logged, so an unhandled key press logs once rather than also on
        // release.
        if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
            DLog.dev("dispatchKeyEvent event was not handled by any of the registered activity listeners.");
        }
        return false;
    }

    @Override
    public boolean onOptionsMenuPressed() {
        for ( PlaybackActivityListener listener : mListeners.values() ) {
            if ( listener.onOptionsMenuPressed() ) {
                DLog.devf( "onOptionsMenuPressed event handled by %s", listener.getClass().getName() );
                return true;
            }
        }
        return false;
    }

    /**
     * A convenience class used as a chain step when building an Or chain predicate. This defines predicate that
     * handles the key event by {@link PlaybackFeature} that gain focus.
     */
    static class DispatchKeyEventOperationForFeature implements Predicate<KeyEvent> {
        private final PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;

        public DispatchKeyEventOperationForFeature(@Nonnull final PlaybackFeatureFocusManager playbackFeatureFocusManager) {
            mPlaybackFeatureFocusManager = Preconditions.checkNotNull(playbackFeatureFocusManager, "PlaybackFeatureFocusManager cannot be null");
        }

        @Override
        @Nullable
        public boolean apply( @Nonnull final KeyEvent input ) {
            final PlaybackActivityListener listenerInFocus =
                    CastUtils.castTo(mPlaybackFeatureFocusManager.getFocusedFeature(), PlaybackActivityListener.class);

            // When no focused listener is found, this step returns false and the chain moves on.
            if ( null != listenerInFocus ) {
                if ( listenerInFocus.dispatchKeyEvent( input ) ) {
                    DLog.devf( "Key event handled by %s", listenerInFocus.getClass().getName() );
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * A convenience class used as a chain step when building an Or chain predicate. This defines predicate that
     * handles the key event by {@link PlaybackUserControlsFeature}.
     */
    static class DispatchKeyEventOperationForListener implements Predicate<KeyEvent> {
        private final PlaybackActivityListener mUserControlsPlaybackActivityListener;

        public DispatchKeyEventOperationForListener(final @Nullable PlaybackActivityListener playbackActivityListener) {
            mUserControlsPlaybackActivityListener = playbackActivityListener;
        }

        @Override
        @Nullable
        public boolean apply( @Nullable final KeyEvent input ) {
            // A null user controls listener yields false, letting the chain continue to the
            // remaining listeners.
            if ( null != mUserControlsPlaybackActivityListener &&
                    mUserControlsPlaybackActivityListener.dispatchKeyEvent( input ) ) {
                DLog.devf( "Key event handled by %s", mUserControlsPlaybackActivityListener.getClass().getName() );
                return true;
            }
            return false;
        }
    }

    /**
     * A convenience class used as a chain step when building an Or chain predicate. This defines predicate that
     * handles the key event by {@link PlaybackActivityListener} except the {@link PlaybackUserControlsFeature} and
     * {@link PlaybackFeature} in focus.
     */
    static class DispatchKeyEventOperationForListeners implements Predicate<KeyEvent> {
        private final PlaybackActivityListener mUserControlsPlaybackActivityListener;
        private final PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
        private final Map<Class<? extends PlaybackActivityListener>, PlaybackActivityListener> mListeners;

        public DispatchKeyEventOperationForListeners(@Nullable final PlaybackActivityListener playbackActivityListener,
                @Nonnull final PlaybackFeatureFocusManager playbackFeatureFocusManager,
                @Nonnull final Map<Class<? extends PlaybackActivityListener>, PlaybackActivityListener> listeners) {
            mUserControlsPlaybackActivityListener = playbackActivityListener;
            mPlaybackFeatureFocusManager = Preconditions.checkNotNull(playbackFeatureFocusManager, "PlaybackFeatureFocusManager cannot be null");
            mListeners = Preconditions.checkNotNull(listeners, "Map of PlaybackActivityListeners cannot be null");
        }

        @Override
        @Nullable
        public boolean apply( @Nonnull final KeyEvent input ) {
            final PlaybackFeature playbackFeatureInFocus = mPlaybackFeatureFocusManager.getFocusedFeature();

            for ( PlaybackActivityListener listener : mListeners.values() ) {
                // The listener that handles the key event is neither the feature in focus nor the UserControlsFeature.
                if ( listener != playbackFeatureInFocus && listener != mUserControlsPlaybackActivityListener ) {
                    if ( listener.dispatchKeyEvent( input ) ) {
                        DLog.devf("Key event handled by %s", listener.getClass().getName());
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
