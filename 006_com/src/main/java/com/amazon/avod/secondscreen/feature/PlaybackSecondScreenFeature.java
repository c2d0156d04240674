package com.amazon.avod.secondscreen.feature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.views.playback.SecondScreenIconController;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.metrics.MetricsReportingRemoteDevice;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.presenters.PlaybackFeaturePresenters;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.secondscreen.IntentAction;
import com.amazon.avod.playbackclient.secondscreen.IntentKey;
import com.amazon.avod.playbackclient.secondscreen.PlaybackCommand;
import com.amazon.avod.secondscreen.CompanionModeLauncher;
import com.amazon.avod.secondscreen.PullbackRegistry;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.SecondScreenConfigHelper;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.SelfReferringRemoteDevice;
import com.amazon.avod.secondscreen.ad.SecondScreenAdEventPublisher;
import com.amazon.avod.secondscreen.devicepicker.DeviceListController;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerListener;
import com.amazon.avod.secondscreen.playback.publisher.SecondScreenPlaybackEventPublisher;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.internal.wpen.WPENPlaybackEventPublisher;
import com.amazon.whisperlink.service.Device;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Playback feature for second screen, used if this device is capable.
 */
public class PlaybackSecondScreenFeature implements PlaybackFeature {
    /**
     * FeatureProvider that can be used to create a new PlaybackSecondScreenFeature.
     * It requires that a correct {@link SecondScreenPlayMode} is set, which is also forwarded to the feature.
     */
    public static class FeatureProvider implements Provider<PlaybackSecondScreenFeature> {
        private final SecondScreenPlayMode mSecondScreenPlayMode;

        public FeatureProvider(@Nonnull final SecondScreenPlayMode secondScreenPlayMode) {
            // A null play mode is rejected here, before any feature is built.
            mSecondScreenPlayMode = Preconditions.checkNotNull(secondScreenPlayMode, "secondScreenPlayMode cannot be null");
        }

        @Override
        public PlaybackSecondScreenFeature get() {
            // Each get() builds a new feature with the stored play mode.
            return new PlaybackSecondScreenFeature(mSecondScreenPlayMode);
        }
    }

    /**
     * Controller used for handling all PlaybackController related calls.
     */
    private PlaybackController mPlaybackController;
    /**
     * The media player context, made available in {@link #prepareForPlayback}.
     */
    private MediaPlayerContext mMediaPlayerContext;
    /**
     * Publisher of second screen playback events for the local playback session.
     */
    private final SecondScreenPlaybackEventPublisher mSecondScreenPlaybackEventPublisher;

    /**
     * Publishes second screen playback state to all WPEN device listeners.
     */
    private final WPENPlaybackEventPublisher mWPENPlaybackEventPublisher;
    /**
     * Controls the icon used to launch second screen.
     */
    private SecondScreenIconController mSecondScreenIconController;
    /**
     * BroadcastReceiver used for listening for playback commands sent from companion device.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * This atomic variable is set to true only if a second screen offer is made to the user.
     */
    private final AtomicBoolean mSecondScreenOffered = new AtomicBoolean(false);
    /**
     * Helper object that tracks remote playback of items.
     */
    private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
    /**
     * Dialog box launched to play locally or join second screen when a device playing this item is found.
     */
    private AlertDialog mSecondScreenOfferDialog;
    /**
     * Listener for playback state events, registered on the {@link PlaybackEventDispatch}.
     */
    private final PlaybackStateEventListener mPlaybackStateEventListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext eventContext) {
            // Playback start is where the icon and device list are initialized.
            onPlaybackStarting();
        }
    };

    /**
     * Controller for the list of available companion devices.
     */
    private final DeviceListController mDeviceListController;

    /**
     * Activity reference used to get reference to various android UI components (views, context, etc...)
     */
    private Activity mActivity;

    /**
     * Network connection manager used to check connectivity, required by {@link com.amazon.avod.client.views.playback.SecondScreenIconController}.
     */
    private final NetworkConnectionManager mNetworkConnectionManager;
    /**
     * Factory for dialog builder. It is passed to {@link com.amazon.avod.client.views.playback.SecondScreenIconController}.
     */
    private final DialogBuilderFactory mDialogBuilderFactory;
    /**
     * Pullback registry used to deny sending second screen offer for pulled back content.
     */
    private final PullbackRegistry mPullbackRegistry;
    /**
     * CompanionModeLauncher registered as dialog listener. Allows users to join an active session for the currently playing item.
     */
    private final CompanionModeLauncher mCompanionModeLauncher;

    /**
     * Allows the feature to manage focus and Z-order.
     */
    private PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;

    /**
     * True if playback happens on this device.
     */
    private final boolean mIsPlayingLocally;

    /**
     * Publishes second screen ad break events.
     */
    private SecondScreenAdEventPublisher mSecondScreenAdEventPublisher;
    /**
     * Config for Second screen.
     */
    private final SecondScreenConfig mSecondScreenConfig;

    /**
     * This object represents this device.
     * It is null if this device is ineligible for second screen.
     */
    @Nullable
    private final SelfReferringRemoteDevice mSelfReferringRemoteDevice;

    /**
     * The flag indicating whether the feature is activated or not.
     */
    private boolean mIsFeatureActive = false;

    /**
     * the id for our local watch session
     */
    private String mLocalUserWatchSessionId;

    /**
     * holds reference to our {@link ItemRemotePlaybackHelper.ItemRemotePlaybackStatusListener}
     */
    @Nullable
    private ItemRemotePlaybackHelper.ItemRemotePlaybackStatusListener mItemPlaybackStatusListener;

    /**
     * Listener for when device picker is shown or hidden. Needed for taking focus.
     */
    private final DevicePickerListener mOnDevicePickerListener = new DevicePickerListener() {

        @Override
        public void onShow() {
            // While the device picker is visible, this feature holds DISTRACTION focus.
            mPlaybackFeatureFocusManager.requestFocus(PlaybackSecondScreenFeature.this, PlaybackFeatureFocusManager.FocusType.DISTRACTION);
        }

        @Override
        public void onHide() {
            // Focus taken in onShow is released when the picker hides.
            mPlaybackFeatureFocusManager.releaseFocus(PlaybackSecondScreenFeature.this);
        }

        // Device selection needs no action from this feature.
        @Override
        public void onDeviceSelected(Device state) {

        }
    };

    /**
     * This is the constructor used by tests. selfReferringRemoteDevice may be null;
     * secondScreenPlayMode is not checked.
     */
    @VisibleForTesting
    PlaybackSecondScreenFeature(
            @Nullable final SelfReferringRemoteDevice selfReferringRemoteDevice,
            @Nonnull final SecondScreenConfig secondScreenConfig,
            @Nonnull final SecondScreenPlaybackEventPublisher secondScreenPlaybackEventPublisher,
            @Nonnull final WPENPlaybackEventPublisher wpenPlaybackEventPublisher,
            @Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final PullbackRegistry pullbackRegistry,
            @Nonnull final CompanionModeLauncher companionModeLauncher,
            final SecondScreenPlayMode secondScreenPlayMode,
            @Nonnull final DeviceListController deviceListController) {

        this.mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig);
        this.mSelfReferringRemoteDevice = selfReferringRemoteDevice;
        this.mSecondScreenPlaybackEventPublisher = Preconditions.checkNotNull(secondScreenPlaybackEventPublisher);
        this.mWPENPlaybackEventPublisher = Preconditions.checkNotNull(wpenPlaybackEventPublisher);
        this.mItemRemotePlaybackHelper = Preconditions.checkNotNull(itemRemotePlaybackHelper);
        this.mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager);
        this.mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory);
        this.mPullbackRegistry = Preconditions.checkNotNull(pullbackRegistry);
        this.mCompanionModeLauncher = Preconditions.checkNotNull(companionModeLauncher);
        this.mDeviceListController = Preconditions.checkNotNull(deviceListController);
        // Only LOCAL_PLAYBACK counts as local; COMPANION or null yields false.
        this.mIsPlayingLocally = secondScreenPlayMode == SecondScreenPlayMode.LOCAL_PLAYBACK;
    }

    /**
     * Enum containing a list of play mode:
     * - LOCAL_PLAYBACK: playback happens on this device.
     * - COMPANION: playback happens on a remote device.
     */
    public enum SecondScreenPlayMode {
        LOCAL_PLAYBACK,
        COMPANION,
    }

    /**
     * This is the production constructor, which wires the shared singletons.
     */
    public PlaybackSecondScreenFeature(final SecondScreenPlayMode secondScreenPlayMode) {
        this(RemoteDeviceRegistry.getRegistry(),
             SecondScreenConfig.getInstance(),
             SecondScreenPlaybackEventPublisher.getInstance(),
             WPENPlaybackEventPublisher.getInstance(),
             NetworkConnectionManager.getInstance(),
             ClickstreamDialogBuilderFactory.getInstance(),
             PullbackRegistry.getInstance(),
             MetricsContextManager.getInstance(),
             new CompanionModeLauncher(),
             secondScreenPlayMode);
    }

    private PlaybackSecondScreenFeature(
            @Nonnull final RemoteDeviceRegistry registry,
            @Nonnull final SecondScreenConfig secondScreenConfig,
            @Nonnull final SecondScreenPlaybackEventPublisher secondScreenPlaybackEventPublisher,
            @Nonnull final WPENPlaybackEventPublisher wpenPlaybackEventPublisher,
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final PullbackRegistry pullbackRegistry,
            @Nonnull final MetricsContextManager metricsContextManager,
            @Nonnull final CompanionModeLauncher companionModeLauncher,
            final SecondScreenPlayMode secondScreenPlayMode) {

        // The same registry supplies the self device and backs the remote playback helper, so both
        // see the same set of devices.
        this(getSelfReferringRemoteDeviceFromRegistry(registry),
             secondScreenConfig,
             secondScreenPlaybackEventPublisher,
             wpenPlaybackEventPublisher,
             new ItemRemotePlaybackHelper(registry),
             networkConnectionManager,
             dialogBuilderFactory,
             pullbackRegistry,
             companionModeLauncher,
             secondScreenPlayMode,
             new DeviceListController(dialogBuilderFactory));
    }

    @Override
    public void initialize(@Nonnull final Activity activity) {
        // This must run before prepareForPlayback, which reads resources from mActivity.
        mActivity = Preconditions.checkNotNull(activity);
    }

    @Override
    public void prepareForPlayback(@Nonnull final PlaybackContext playbackContext) {
        Preconditions.checkNotNull(playbackContext);

        // We only offer second screen if the device is eligible for second screen.
        final boolean isDeviceEligibleForSecondScreen = mActivity.getResources().getBoolean(R.bool.isDeviceEligibleForSecondScreen);
        if (!isDeviceEligibleForSecondScreen) {
            DLog.log("Device is NOT eligible for second screen");
            return;
        }

        // Then ensure it is actually enabled before proceeding with other initializations.
        final boolean shouldSecondScreenBeEnabled = mSecondScreenConfig.getShouldSecondScreenBeEnabled();
        if (!shouldSecondScreenBeEnabled) {
            DLog.log("Second screen is NOT enabled");
            return;
        }

        // Do not offer second screen options for trailer.
        if (playbackContext.getMediaPlayerContext().getVideoSpec().isTrailer()) {
            DLog.log("Playing trailer, second screen will be disabled!");
            return;
        }
        DLog.log("Second Screen is enabled for a playback session of non-trailer content");

        mPlaybackController = playbackContext.getPlaybackController();
        mMediaPlayerContext = playbackContext.getMediaPlayerContext();
        mPlaybackFeatureFocusManager = playbackContext.getPlaybackFeatureFocusManager();
        // The presenters must be PlaybackFeaturePresenters; any other type throws
        // ClassCastException.
        mSecondScreenIconController = ((PlaybackFeaturePresenters) playbackContext.getPlaybackPresenters()).getSecondScreenIconController();
        mLocalUserWatchSessionId = playbackContext.getSessionContext().getUserWatchSessionId();

        // publish the item's image url, if any
        final Item item = mMediaPlayerContext.getItem();
        // The publisher is a shared instance, so a missing URL is explicitly set to null.
        // Otherwise an earlier item's image would still be published.
        if (item != null && item.getImageUrl() != null) {
            mWPENPlaybackEventPublisher.setImageUrl(item.getImageUrl());
        } else {
            mWPENPlaybackEventPublisher.setImageUrl(null);
        }

        // listen for playback state events in every play mode
        PlaybackEventDispatch playbackEventDispatch = mPlaybackController.getEventDispatch();
        playbackEventDispatch.addPlaybackStateEventListener(mPlaybackStateEventListener);

        // The flag is set only after every early return above, so the cleanup in reset() and
        // destroy() runs only once these fields are assigned.
        mIsFeatureActive = true;

        // a non-companion device playing locally publishes its playback; a companion device listens for remote playback
        if (mIsPlayingLocally) {
            // A local player that is not a companion device publishes its own playback. A
            // companion device that plays locally instead watches for the same item playing
            // elsewhere.
            if (!SecondScreenConfigHelper.isCompanionDevice(mActivity)) {
                setupEventPublisherForSecondScreen();

                mSecondScreenAdEventPublisher = new SecondScreenAdEventPublisher(mSecondScreenPlaybackEventPublisher,
                                                                                 playbackContext.getVideoPresentation());
                mSecondScreenAdEventPublisher.start();

                setupBroadcastReceiverForPlaybackCommand();
                final String asin = mMediaPlayerContext.getVideoSpec().getTitleId();
                final String localPrimitiveSessionId = playbackContext.getSessionContext().getPrimitiveSessionId();
                // Local playback is marked stopped in destroy(), not in reset().
                markLocalPlaybackStarted(asin, mLocalUserWatchSessionId, localPrimitiveSessionId);
            } else {
                // Without an item there is nothing to match remote playback against, so no offer
                // is possible.
                if (item != null) {
                    listenForRemotePlayback(item);
                }
            }
        }
    }

    /**
     * Handle second screen icon creation.
     */
    private void onPlaybackStarting() {
        // initialize list of available companion devices
        mDeviceListController.initialize(mActivity);
        // Initialize the second screen icon to support second screen in-app migration.
        final boolean isRemotePlayback = !mIsPlayingLocally;
        // The icon controller is told playback is remote whenever this feature runs in COMPANION
        // mode.
        mSecondScreenIconController.initialize(mActivity, mNetworkConnectionManager, mDialogBuilderFactory,
                mMediaPlayerContext, mPlaybackController, mDeviceListController, SecondScreenLaunchContext.LaunchMode.MIGRATE_SESSION, isRemotePlayback, mLocalUserWatchSessionId);

        // The picker listener is attached on each start and removed in clearListeners().
        mSecondScreenIconController.setDevicePickerListener(mOnDevicePickerListener);

        // keep playback paused while the second screen offer dialog is showing
        if (mSecondScreenOfferDialog != null && mSecondScreenOfferDialog.isShowing()) {
            mPlaybackController.pause();
        }
    }

    @Override
    public void reset() {
        // prepareForPlayback returns early for ineligible devices, disabled config and trailers,
        // leaving the controller, icon controller and publishers null. This guard keeps reset()
        // from touching them in that case.
        if (isFeatureActive()) {
            clearListeners();

            // This must match the branch in prepareForPlayback that creates
            // mSecondScreenAdEventPublisher. If the condition differs, stop() is called on null.
            if (mIsPlayingLocally && !SecondScreenConfigHelper.isCompanionDevice(mActivity)) {
                mSecondScreenAdEventPublisher.stop();
                mSecondScreenPlaybackEventPublisher.stopPlaybackSession();
            }

            // reset flag barring second screen offer
            mSecondScreenOffered.set(false);

            // Dropping the listener lets the next prepareForPlayback pass the checkState in
            // listenForRemotePlayback.
            unsubscribeRemotePlaybackListener();
        }
    }

    @Override
    public void destroy() {
        // This is the same guard as in reset(). The feature is only marked inactive below, so a
        // second destroy() does nothing.
        if (isFeatureActive()) {
            if (mIsPlayingLocally && !SecondScreenConfigHelper.isCompanionDevice(mActivity)) {
                if (null != mBroadcastReceiver) {
                    mActivity.unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;
                }

                markLocalPlaybackStop();
            }
            mSecondScreenIconController.cleanUp();
            // Only destroy() clears the flag; reset() leaves it set, so reset() followed by
            // destroy() still runs this cleanup.
            this.mIsFeatureActive = false;

            // The listener is deregistered before the helper itself is destroyed.
            unsubscribeRemotePlaybackListener();
            mItemRemotePlaybackHelper.destroy();
            mDeviceListController.destroy();
        }
    }

    /**
     * @return true if the feature was activated by the {@link #prepareForPlayback} method and has not been destroyed
     * since, false otherwise.
     */
    private boolean isFeatureActive() {
        return mIsFeatureActive;
    }

    /**
     * Starts the second screen playback session for the local playback.
     * This method is called once, when playback is initialized.
     */
    private void setupEventPublisherForSecondScreen() {
        String videoTitle;
        final Item item = mMediaPlayerContext.getItem();
        // An episode title combines series title, season number, episode number and episode title
        // through the string resource. Everything else uses the media player's title.
        if (item != null && ContentType.isEpisode(item.getContentType())) {
            videoTitle = mActivity.getString(R.string.second_screen_episode_video_title, item.getSeriesTitle(),
                    item.getSeasonNumber(), item.getEpisodeNumber(), item.getTitle());
        } else {
            videoTitle = mMediaPlayerContext.getTitle();
        }

        // A publisher session is started here and stopped by stopPlaybackSession() in reset().
        mSecondScreenPlaybackEventPublisher.startPlaybackSession(mMediaPlayerContext.getVideoSpec().getTitleId(), videoTitle, mPlaybackController.getPlayer());
    }

    /**
     * Removes the listeners registered by this feature.
     */
    private void clearListeners() {
        PlaybackEventDispatch playbackEventDispatch = mPlaybackController.getEventDispatch();
        playbackEventDispatch.removePlaybackStateEventListener(mPlaybackStateEventListener);
        // Detaching the picker listener stops focus requests once the feature is reset.
        mSecondScreenIconController.setDevicePickerListener(null);
    }

    @VisibleForTesting
    BroadcastReceiver getBroadcastReceiver() {
        return mBroadcastReceiver;
    }

    /**
     * Register a broadcast receiver for receiving playback commands during second screen. Any receiver registered by an
     * earlier preparation is unregistered first.
     */
    private void setupBroadcastReceiverForPlaybackCommand() {
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String commandName = intent.getStringExtra(IntentKey.PLAYBACK_COMMAND.getName());
                final String asin = intent.getStringExtra(IntentKey.ASIN.getName());

                // isEmpty treats both a missing extra (null) and an empty string as invalid.
                if (TextUtils.isEmpty(commandName) || TextUtils.isEmpty(asin)) {
                    DLog.errorf("Invalid intent params: asin = [%s], playbackCommand = [%s]", asin, commandName);
                    return;
                }

                // Commands are honoured only for an asin in the current item's related set.
                // Commands aimed at other titles are logged and dropped.
                final Item currentItem = mMediaPlayerContext.getItem();
                if (currentItem == null) {
                    DLog.errorf("No current item; ignoring command %s for asin %s", commandName, asin);
                    return;
                }
                final ImmutableSet<String> relatedAsins = currentItem.getRelatedAsins();
                if (!relatedAsins.contains(asin)) {
                    DLog.errorf("Receive command for wrong asin: accepted asins = %s, intent asin = %s",
                            relatedAsins, asin);
                    return;
                }

                // Commands other than PLAY, PAUSE and SEEK fall through every branch and are
                // ignored.
                final PlaybackCommand playbackCommand = PlaybackCommand.fromName(commandName);
                if (playbackCommand == PlaybackCommand.PLAY) {
                    mPlaybackController.play();
                } else if (playbackCommand == PlaybackCommand.PAUSE) {
                    mPlaybackController.pause();
                } else if (playbackCommand == PlaybackCommand.SEEK) {
                    // This IntentKey is the com.amazon.avod.secondscreen class, not the imported
                    // playbackclient one. A missing extra yields -1, and only positions of 0 or
                    // more seek; for example, 0 seeks to the start.
                    final int seekPosition = intent.getIntExtra(com.amazon.avod.secondscreen.IntentKey.SEEK_TIMECODE.getName(), -1);
                    if (seekPosition >= 0) {
                        mPlaybackController.setThumbPosition(seekPosition);
                        mPlaybackController.seekToThumbPosition();
                    } else {
                        DLog.errorf("Received invalid seek position (%d) with SEEK command", seekPosition);
                    }
                }
            }
        };
        // The receiver is registered on the activity here and unregistered only in destroy(), not
        // in reset().
        mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter(IntentAction.PLAYBACK_COMMAND.getName()));
    }

    /**
     * Subscribes for events of device playing or stopping playback of this item.
     * Sends the second screen offer option to the user when this title is detected to be playing.
     * The subscription is removed by {@link #unsubscribeRemotePlaybackListener}.
     */
    private void listenForRemotePlayback(@Nonnull final Item item) {
        Preconditions.checkNotNull(item);

        // A second listener may only be registered after unsubscribeRemotePlaybackListener() has
        // run. Calling prepareForPlayback again on a companion device without reset() or destroy()
        // in between throws IllegalStateException here.
        Preconditions.checkState(mItemPlaybackStatusListener == null, "listener should have been destroyed already");

        mItemPlaybackStatusListener = new ItemRemotePlaybackHelper.ItemRemotePlaybackStatusListener() {
            @Override
            public void onItemRemotePlaybackStatusChanged(final Item item) {
                final RemoteDeviceDetails deviceDetails = mItemRemotePlaybackHelper.getActiveDeviceDetails(item);
                if (deviceDetails != null) {
                    // The helper may call back off the UI thread, and offerSecondScreenOption
                    // throws when not on it, so the offer is posted to the UI thread.
                    UIThreadUtils.postToUIThread(new ProfiledRunnable(new Runnable() {
                        @Override
                        public void run() {
                            offerSecondScreenOption(item, deviceDetails);
                        }
                    }, Profiler.TraceLevel.DEBUG, "OfferSecondScreenOption"));
                }
            }
        };

        mItemRemotePlaybackHelper.registerItemRemotePlaybackStatusListener(ImmutableList.of(item), mItemPlaybackStatusListener);

        // When this listener is first registered, make sure the playback status is up-to-date.
        final RemoteDeviceDetails deviceDetails = mItemRemotePlaybackHelper.getActiveDeviceDetails(item);
        if (deviceDetails != null) {
            // Make sure that this device isn't part of a pullback request. If it is, we should not show the offer dialog.
            if (mPullbackRegistry.isPullbackDevice(deviceDetails.getDeviceKey())) {
                DLog.logf("A device (%s) playing this title has been found, but it is registered as being part of a recent pullback "
                                + "request. We will not surface the offer to join second screen during this session.", deviceDetails);
            } else {
                offerSecondScreenOption(item, deviceDetails);
            }
        }
        // The pullback registry is cleared after the first check. Only this initial lookup skips
        // pullback devices; later offers from the status listener above do not consult the
        // registry.
        mPullbackRegistry.clear();
    }

    /**
     * Offers the user to play locally or to join the second screen session on the given device.
     */
    private void offerSecondScreenOption(@Nonnull final Item item, @Nonnull final RemoteDeviceDetails deviceDetails) {
        ThreadUtils.throwIfNotOnUIThread();

        // getAndSet makes the offer at most once per playback session, even if several status
        // callbacks arrive. The first call shows the dialog; any later call only unsubscribes, so
        // no second dialog appears. reset() clears the flag for the next session.
        if (mSecondScreenOffered.getAndSet(true)) {
            // The user has already been offered the second screen option; unsubscribe the remote playback listener so
            // that the dialog isn't shown repeatedly.
            unsubscribeRemotePlaybackListener();
        } else {
            final String message = mActivity.getResources().getString(
                    R.string.playback_dialog_ss_offer_message,
                    deviceDetails.getDeviceName());

            final DialogClickAction resumeLocalPlayback = new ResumePlaybackOnClick(mPlaybackController);
            final DialogClickAction joinRemotePlayback = new LaunchCompanionModeOnClick(mActivity, mCompanionModeLauncher, item, deviceDetails.getDeviceKey());

            // The accept button keeps playback on this device and the cancel button joins the
            // remote session. Clickstream wiring follows these button roles, not their meaning.
            mSecondScreenOfferDialog = mDialogBuilderFactory.newBuilder(mActivity)
                    .setMessage(message)
                    .setAcceptButtonText(R.string.playback_dialog_ss_offer_play_locally)
                    .setAcceptAction(resumeLocalPlayback)
                    .setCancelButtonText(R.string.playback_dialog_ss_offer_launch_cm)
                    .setCancelAction(joinRemotePlayback)
                    .create();
            // Touching outside the dialog must not dismiss it, because playback stays paused until
            // a button is chosen.
            mSecondScreenOfferDialog.setCanceledOnTouchOutside(false);

            // pause playback until the user has made a choice
            mPlaybackController.pause();
            mSecondScreenOfferDialog.show();
        }
    }

    /**
     * Unsubscribe this listener and clear the reference
     */
    private void unsubscribeRemotePlaybackListener() {
        if (mItemPlaybackStatusListener != null) {
            // The reference is cleared after deregistering, so repeated calls from reset() and
            // destroy() do nothing.
            mItemRemotePlaybackHelper.deregisterItemRemotePlaybackListener(mItemPlaybackStatusListener);
            mItemPlaybackStatusListener = null;
        }
    }

    /**
     * @return A reference to self-identifying remote device, or null if such device does not exist.
     */
    @Nullable
    private static SelfReferringRemoteDevice getSelfReferringRemoteDeviceFromRegistry(@Nonnull final RemoteDeviceRegistry registry) {
        Preconditions.checkNotNull(registry);
        final RemoteDeviceKey selfDeviceKey = RemoteDeviceDetailsHelper.getDeviceKeyForSelf();
        // The registry entry for this device is expected to be a MetricsReportingRemoteDevice; any
        // other type throws ClassCastException.
        final MetricsReportingRemoteDevice selfDevice = (MetricsReportingRemoteDevice) registry.getDeviceByDeviceKey(selfDeviceKey);

        // A null result makes markLocalPlaybackStarted and markLocalPlaybackStopped skip their
        // work.
        if (selfDevice == null) {
            DLog.log("selfDevice is null. Device is not eligible for second screen");
            return null;
        }
        final ATVRemoteDevice delegateDevice = selfDevice.getDelegateDevice();
        // A self device whose delegate is not a SelfReferringRemoteDevice fails with
        // IllegalStateException. Only a missing self device yields null.
        Preconditions.checkState(delegateDevice instanceof SelfReferringRemoteDevice, "selfDevice (%s) is not an instance of SelfReferringRemoteDevice!", delegateDevice);
        return (SelfReferringRemoteDevice) delegateDevice;
    }

    private static final class ResumePlaybackOnClick implements DialogClickAction {
        private final PlaybackController mPlaybackController;

        ResumePlaybackOnClick(@Nonnull final PlaybackController playbackController) {
            this.mPlaybackController = Preconditions.checkNotNull(playbackController);
        }

        @Override
        public void executeAction(final DialogInterface dialog) {
            // This resumes the playback paused when the offer was shown.
            mPlaybackController.play();
        }
    }

    private static final class LaunchCompanionModeOnClick implements DialogClickAction {
        private final Context mContext;
        private final CompanionModeLauncher mCompanionModeLauncher;
        private final Item mItem;
        private final RemoteDeviceKey mDeviceKey;

        LaunchCompanionModeOnClick(final Context context, final CompanionModeLauncher companionModeLauncher, final Item item, final RemoteDeviceKey deviceKey) {
            mContext = context;
            mCompanionModeLauncher = companionModeLauncher;
            mItem = item;
            mDeviceKey = deviceKey;
        }

        @Override
        public void executeAction(final DialogInterface dialog) {
            // The join action reuses the device-picker ref marker.
            DLog.logf("lauching companion mode: item=%s", mItem);
            final Resources resources = mContext.getResources();
            final String refMarker = resources.getString(R.string.ref_ss_start_companionMode_from_devicePicker);
            // This joins the remote device's existing session rather than starting a new one.
            mCompanionModeLauncher.joinExistingSession(mContext, mDeviceKey, mItem, refMarker);
        }
    }

    /**
     * Marks a local playback for the provided asin and local user watch session id hosted on this device.
     * Devices without a SelfReferringRemoteDevice silently skip over this step.
     */
    private final void markLocalPlaybackStarted(@Nonnull final String asin, @Nonnull final String userWatchSessionId, @Nonnull final String localPrimitiveSessionId) {
        if (mSelfReferringRemoteDevice != null) {
            // Devices with no self-referring device skip this call silently.
            mSelfReferringRemoteDevice.markLocalPlaybackStarted(asin, userWatchSessionId, localPrimitiveSessionId);
        }
    }

    /**
     * Marks local playback as stopped. Devices without a SelfReferringRemoteDevice silently skip over this step.
     * Called when the feature is destroyed.
     */
    private final void markLocalPlaybackStop() {
        if (mSelfReferringRemoteDevice != null) {
            // This mirrors markLocalPlaybackStarted and is skipped when no self device exists.
            mSelfReferringRemoteDevice.markLocalPlaybackStopped();
        }
    }
}
