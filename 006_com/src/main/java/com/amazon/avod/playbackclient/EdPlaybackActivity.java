/*
 * Playback activity variant with its own feature list, presenters creator and an extra feature
 * module built on the download service. A customer service key handler sees every key event before
 * the normal pipeline. After the player is prepared, a state listener schedules a terminator on
 * pause and cancels it on resume. Key presses while paused restart that timer, and the listener is
 * removed when the client terminates. When the launching intent has no Item, one is taken from the
 * injected item cache by asin.
 */
package com.amazon.avod.playbackclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.feedback.AndroidTVExceptionLogReporter;
import com.amazon.avod.feedback.CustomerServiceKeyHandler;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.creators.impl.EdPlaybackPresentersCreator;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.feature.EdFeatureModule;
import com.amazon.avod.playbackclient.activity.feature.FeatureFactory;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackOverflowMenuFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSeektimeWindowFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackUserControlsFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackVolumeFeature;
import com.amazon.avod.playbackclient.activity.feature.WANPlaybackFeature;
import com.amazon.avod.playbackclient.audiotrack.AudioTrackFeature;
import com.amazon.avod.playbackclient.config.EdFeatureConfig;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.whispercache.WhisperCachingService;
import com.amazon.avod.secondscreen.feature.PlaybackSecondScreenFeature;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * PlaybackActivity that supports downloads
 *
 * see PlaybackActivity for method descriptions
 */
public class EdPlaybackActivity extends PlaybackActivity {
    private VideoDispatchData.ExternalFactory mVideoDispatchDataFactory;
    private CustomerServiceKeyHandler mCustomerServiceKeyHandler;
    /**
     * Created on the main looper in onPrepared; the pause listener and key handling post to it.
     */
    private Handler mPausedTimeoutHandler;
    /**
     * Read from EdFeatureConfig in onPrepared and used as the postDelayed delay for the
     * terminator.
     */
    private Long mPausedTimeoutDurationMillis;

    /**
     * Filled by the inject adapter; createVideoDispatchData takes cached Items from it.
     */
    @Inject
    ItemCache mItemCache;

    private final PlaybackStateEventListener mPlaybackStateEventListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
        }

        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
            // Cancels any pending terminator; if none is pending this does nothing.
            mPausedTimeoutHandler.removeCallbacks(mPausedTimeoutTerminator);
        }

        @Override
        public void onPause(final PlaybackEventContext playbackEventContext) {
            // If playback stays paused for the whole delay, the terminator runs and ends playback.
            mPausedTimeoutHandler.postDelayed(mPausedTimeoutTerminator, mPausedTimeoutDurationMillis);
        }
    };

    // Ends playback once it has stayed paused for longer than the configured timeout
    private final Runnable mPausedTimeoutTerminator = new Runnable() {
        @Override
        public void run() {
            // Closes with the close ref marker from the playback ref markers.
            finishAndTerminatePlayback(20, mPlaybackRefMarkers.getCloseRefMarker());
        }
    };

    @Override
    public void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        // Built after the parent's pre-injection setup, and needed by createVideoDispatchData to
        // turn the intent into dispatch data.
        mVideoDispatchDataFactory = new VideoDispatchData.ExternalFactory(this, mPlaybackRefMarkers.getRevisitFallback());
    }

    @Override
    protected FeatureFactory<PlaybackFeature> createFeatureFactory() {
        // The base factory's modules are kept and this module is added on top, built with the
        // application context rather than the activity.
        final EdFeatureModule edFeatureModule = new EdFeatureModule(getApplicationContext(), mDownloadService);
        return super.createFeatureFactory().addModule(edFeatureModule);
    }

    @Override
    protected ImmutableSet<Class<? extends PlaybackFeature>> getFeatureSet(final VideoDispatchData.PlaybackFeatureProfile featureProfile) {
        // Eight features. Compared with BasicPlaybackActivity, zoom and trickplay are left out,
        // and seek-time window, audio track and second screen are added.
        final ImmutableSet.Builder<Class<? extends PlaybackFeature>> builder = new ImmutableSet.Builder<>();

        builder.add(PlaybackUserControlsFeature.class);
        builder.add(PlaybackOverflowMenuFeature.class);
        builder.add(PlaybackSeektimeWindowFeature.class);
        builder.add(PlaybackVolumeFeature.class);
        builder.add(WANPlaybackFeature.class);
        builder.add(PlaybackSubtitleFeature.class);
        builder.add(AudioTrackFeature.class);
        builder.add(PlaybackSecondScreenFeature.class);

        return builder.build();
    }

    @Override
    protected PlaybackPresenters.Creator getPlaybackPresentersCreator(final Marketplace marketplace) {
        // The presenters creator is chosen per marketplace and passed that marketplace.
        return new EdPlaybackPresentersCreator(marketplace);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        reportUserActivityIfEnabled();

        // Created only after injection completes; dispatchKeyEvent checks it for null so that
        // earlier key events go straight to the normal pipeline.
        mCustomerServiceKeyHandler = new CustomerServiceKeyHandler(this, new AndroidTVExceptionLogReporter("Customer Service Exception"));
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // First delegate key handling to the CustomerServiceKeyHandler, and send the event down
        // the normal pipeline if CustomerServiceKeyHandler does not have a behavior for it.
        boolean eventHandled = (mCustomerServiceKeyHandler != null) && mCustomerServiceKeyHandler.dispatchKeyEvent(event);

        // A key consumed by the customer service handler skips both the normal pipeline and the
        // pause-timer reset.
        if (!eventHandled) {
            eventHandled = super.dispatchKeyEvent(event);

            // The timer is reset only when a controller exists and is not playing.
            if (mPlaybackController != null && !mPlaybackController.isPlaying()) {
                // Key presses while paused restart the pause timeout.
                mPausedTimeoutHandler.removeCallbacks(mPausedTimeoutTerminator);
                mPausedTimeoutHandler.postDelayed(mPausedTimeoutTerminator, mPausedTimeoutDurationMillis);
            }
        }

        return eventHandled;
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();

        // The main looper makes the terminator run on the UI thread whichever thread posts it.
        mPausedTimeoutHandler = new Handler(Looper.getMainLooper());
        mPausedTimeoutDurationMillis = EdFeatureConfig.getInstance().getExitPlaybackAfterPauseMillis();

        // Registered only after preparation, so a pause before this point schedules no terminator.
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mPlaybackStateEventListener);
    }

    @Override
    protected void terminatePlaybackClient() {
        if (mPlaybackController != null) {
            // Once removed, later pause or resume events no longer schedule or cancel the
            // terminator; the null check covers termination before a controller exists.
            mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mPlaybackStateEventListener);
        }

        super.terminatePlaybackClient();
    }

    @Override
    protected VideoDispatchData createVideoDispatchData(final Intent intent) {
        VideoDispatchData originalDispatchData = mVideoDispatchDataFactory.createForIntent(intent);
        // The cache is only consulted when the intent itself carries no Item.
        if (originalDispatchData.getItem() == null) {
            final String asin = originalDispatchData.getAsin();
            if (asin == null) {
                // Nothing else is done; the asin-less data is returned unchanged.
                DLog.warn("Null Item and asin in Intent. Playback will fail.");
            } else {
                // Fall back to an Item cached for this asin, if there is one.
                final Item itemFromCache = mItemCache.remove(asin);
                if (itemFromCache == null) {
                    DLog.logf("No Item found in cache for %s. Playback will continue with just the asin.", asin);
                } else if (originalDispatchData.isFling() && !itemFromCache.getEntitlement().isEntitledToPlay()){
                    DLog.logf("Ignoring cached item for %s because the cached item is un-owned, and flung from a remote device.",  asin);
                } else {
                    DLog.logf("Reactive cached item found for asin %s", asin);
                    // Rebuilds the dispatch data from the same intent with the cached Item
                    // attached.
                    originalDispatchData = mVideoDispatchDataFactory.createForIntentAndItem(intent, itemFromCache);
                }
            }
        }
        return originalDispatchData;
    }

    @Override
    protected void adjustUserControlPadding() {
        // Do not apply navigation bar based padding for Tv.
        mUserControlsRootView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void teardownPlayerStack() {
        super.teardownPlayerStack();

        // Skipped while the next episode is launching; otherwise the WhisperCachingService player
        // is torn down after the base teardown.
        if (!mIsLaunchingNextEpisode) {
            WhisperCachingService.teardownPlayer(this);
        }
    }
}
