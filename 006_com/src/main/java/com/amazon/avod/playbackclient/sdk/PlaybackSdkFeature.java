/*
 * Connects a playback activity to the in-process SDK service and relays the player's state changes
 * to the callback an external client handed the service when it requested playback. initialize
 * starts an asynchronous bind, and when onServiceConnected fires, the binder is cast to the
 * service's stub and its stored callback is taken. prepareForPlayback records the title id and
 * duration and registers a listener on the event dispatch. Each listener method wraps the title
 * id, the playhead in milliseconds and the duration into a response context and sends it over the
 * callback. reset drops the listener, and destroy ends the service's run and unbinds.
 */
package com.amazon.avod.playbackclient.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.sdk.internal.aidl.AivPlaybackSdk;
import com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventContext;
import com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventResponse;
import com.amazon.avod.util.DLog;

import javax.inject.Provider;

/******
 * Feature that forwards playback state changes to the SDK client.
 */
public class PlaybackSdkFeature implements PlaybackFeature {
    /**
     * Kept as one final instance because unbindService in destroy must receive the same connection
     * object that initialize bound with.
     */
    private final ServiceConnection mServiceConnection = new SdkServiceConnection();
    /**
     * A single listener instance, so reset removes exactly the object that prepareForPlayback
     * added.
     */
    private final PlaybackStateEventListener mStateEventListener = new SdkCallbackEventListener();

    private Context mContext;
    private PlaybackSdkService.AivPlaybackSdkImpl mSdkService;
    /**
     * Null until the service connects and a client has called startPlayback there; every send path
     * checks for null and skips the event.
     */
    private PlaybackSdkEventResponse mSdkCallback;
    private PlaybackEventDispatch mPlaybackEventDispatch;
    private String mAsin;
    /**
     * Taken once from the controller in prepareForPlayback and reported unchanged with every
     * event.
     */
    private int mVideoDuration;

    public static final Provider<PlaybackSdkFeature> PROVIDER = new PlaybackSdkFeatureProvider(); 

    /*********
     * Bind to the SDK service.
     * 
     * @param activity The activity to use to bind to the service.
     */
    @Override
    public void initialize(final Activity activity) {
        mContext = activity;
        final Intent serviceIntent = new Intent(mContext, PlaybackSdkService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the call returns before the
        // connection exists, so events can arrive while the callback is still null.
        mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /********
     * Add playback event listener. 
     */
    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        mPlaybackEventDispatch = playbackContext.getPlaybackController().getEventDispatch();
        mVideoDuration = playbackContext.getPlaybackController().getDuration();
        mAsin = playbackContext.getMediaPlayerContext().getVideoSpec().getTitleId();
        // Registration comes last so the title id and duration read above are set before any event
        // can build a context.
        mPlaybackEventDispatch.addPlaybackStateEventListener(mStateEventListener);
    }

    @Override
    public void reset() {
        // Needs prepareForPlayback to have run, since the dispatch field is only assigned there.
        mPlaybackEventDispatch.removePlaybackStateEventListener(mStateEventListener);
    }

    /*********
     * Terminate playback in the SDK service and unbind from it.
     */
    @Override
    public void destroy() {
        // The bind is asynchronous: a player that ends before onServiceConnected has no service to
        // terminate. Otherwise this runs stopSelf in the service before the unbind.
        if (mSdkService != null) {
            mSdkService.terminatePlayback();
        }
        mContext.unbindService(mServiceConnection);
        // Clearing both fields makes any later event find a null callback and send nothing.
        mSdkService = null;
        mSdkCallback = null;
    }

    private class SdkServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            DLog.log("Activity bound to SDK service");
            // The cast needs the service in this process, where asInterface returns the stub
            // object itself instead of a proxy.
            mSdkService = (PlaybackSdkService.AivPlaybackSdkImpl) AivPlaybackSdk.Stub.asInterface(service);
            // Read once here, so this feature reports to the callback the service held at the
            // moment of connection.
            mSdkCallback = mSdkService.getCallback();
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            DLog.warn("Activity disconnected from playback SDK service");
        }
    }

    /**
     * The four state events and seek end go through invokeCallback and the enum; seek start is
     * handled inline because it sends an extra target time.
     */
    private class SdkCallbackEventListener implements PlaybackStateEventListener {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            invokeCallback(StateChangeEvent.START, playbackEventContext);
        }

        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
            invokeCallback(StateChangeEvent.RESUME, playbackEventContext);
        }

        @Override
        public void onPause(final PlaybackEventContext playbackEventContext) {
            invokeCallback(StateChangeEvent.PAUSE, playbackEventContext);
        }

        @Override
        public void onStop(final PlaybackEventContext playbackEventContext) {
            invokeCallback(StateChangeEvent.STOP, playbackEventContext);
        }

        @Override
        public void onSeekStart(final TimeSpan targetSeekTime, final PlaybackEventContext playbackEventContext) {
            // Checked here because this path bypasses StateChangeEvent.invoke and its null test.
            if (mSdkCallback != null) {
                final long currentTimecode = playbackEventContext.getPlayHeadPositionInMillis();
                final long newTimecode = targetSeekTime.getTotalMilliseconds();
                // The context holds the position before the seek and the target travels
                // separately: a playhead at 30000 ms seeking to 90000 ms sends onSeekStart(90000,
                // context with 30000).
                final SdkResponseContext eventContext = new SdkResponseContext(mAsin, currentTimecode, mVideoDuration);
                DLog.logf("Sending onSeekStart to SDK client with newTimecode %d and context %s", newTimecode,
                        eventContext);

                try {
                    mSdkCallback.onSeekStart(newTimecode, eventContext);
                } catch (final RemoteException ex) {
                    DLog.errorf("Error sending onSeekStart back to SDK client");
                }
            }
        }

        @Override
        public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
            invokeCallback(StateChangeEvent.SEEK_END, playbackEventContext);
        }

        private void invokeCallback(final StateChangeEvent event, final PlaybackEventContext playbackEventContext) {
            // The playhead is read when the event arrives, so each context carries the position at
            // that state change.
            final long timecode = playbackEventContext.getPlayHeadPositionInMillis();
            final SdkResponseContext eventContext = new SdkResponseContext(mAsin, timecode, mVideoDuration);
            // The callback may be null here; invoke tests it before sending.
            event.invoke(mSdkCallback, eventContext);
        }
    }

    /**
     * Returns a fresh feature on each get, so no state is shared between players.
     */
    private static class PlaybackSdkFeatureProvider implements Provider<PlaybackSdkFeature> {
        @Override
        public PlaybackSdkFeature get() {
            return new PlaybackSdkFeature();
        }
    }

    /**
     * Each constant overrides sendEvent to call its matching callback method; the string is used
     * only in log text.
     */
    private enum StateChangeEvent {
        START("onStart") {
            @Override
            void sendEvent(PlaybackSdkEventResponse sdkCallback, PlaybackSdkEventContext eventContext) throws RemoteException {
                sdkCallback.onStart(eventContext);
            }
        },
        RESUME("onResume") {
            @Override
            void sendEvent(PlaybackSdkEventResponse sdkCallback, PlaybackSdkEventContext eventContext) throws RemoteException {
                sdkCallback.onResume(eventContext);
            }
        },
        PAUSE("onPause") {
            @Override
            void sendEvent(PlaybackSdkEventResponse sdkCallback, PlaybackSdkEventContext eventContext) throws RemoteException {
                sdkCallback.onPause(eventContext);
            }
        },
        STOP("onStop") {
            @Override
            void sendEvent(PlaybackSdkEventResponse sdkCallback, PlaybackSdkEventContext eventContext) throws RemoteException {
                sdkCallback.onStop(eventContext);
            }
        },
        SEEK_END("onSeekEnd") {
            @Override
            void sendEvent(PlaybackSdkEventResponse sdkCallback, PlaybackSdkEventContext eventContext) throws RemoteException {
                sdkCallback.onSeekEnd(eventContext);
            }
        };

        private final String mEvent;

        StateChangeEvent(final String event) {
            mEvent = event;
        }

        /**
         * Skips a null callback and turns a RemoteException into a log line, so a failed client
         * call never reaches the dispatcher that called the listener.
         */
        public void invoke(final PlaybackSdkEventResponse sdkCallback, final PlaybackSdkEventContext eventContext) {
            if (sdkCallback != null) {
                DLog.logf("Sending %s to SDK client with event context %s", mEvent, eventContext);

                try {
                    sendEvent(sdkCallback, eventContext);
                } catch (final RemoteException ex) {
                    DLog.errorf("Error sending %s back to SDK client", mEvent);
                }
            }
        }

        abstract void sendEvent(final PlaybackSdkEventResponse sdkCallback, final PlaybackSdkEventContext eventContext) throws RemoteException;
    }
}
