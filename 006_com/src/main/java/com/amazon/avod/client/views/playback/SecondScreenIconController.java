/*
 * Attaches a second-screen device-picker button to a playback view. The constructor stores the
 * view and the fixed dependencies. initialize() then builds a DevicePickerButtonController and
 * binds the view to a model made from the media item, a playback-time source and a ref marker. For
 * trailers it hides the view instead of building the controller. setDevicePickerListener and
 * cleanUp pass through to that controller, so they only take effect after initialize has created
 * one.
 */
package com.amazon.avod.client.views.playback;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.devicepicker.DeviceListController;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonController;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonModel;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerListener;
import com.amazon.avod.secondscreen.devicepicker.PlaybackTimeDataSource;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Main controller class for the second screen icon.
 * Client code should call initialize to set up the {@link DevicePickerButtonController}.
 */
public class SecondScreenIconController extends SettableViewHolder {
    /**
     * Set by initialize before any of its early returns, so it is kept even when no controller
     * gets built.
     */
    private Activity mActivity;
    private MediaPlayerContext mMediaPlayerContext;

    /**
     * Injected through the package-private constructor so tests can supply their own factory; the
     * public constructor creates a default one.
     */
    private final DevicePickerButtonController.DevicePickerButtonControllerFactory mDevicePickerButtonControllerFactory;
    /**
     * Stays null until initialize reaches its non-trailer branch. It stays null for a missing
     * item, a null view, trailer content, or when initialize is never called, and every later
     * method checks for that.
     */
    private DevicePickerButtonController mDevicePickerButtonController;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final PlaybackRefMarkers mPlaybackRefMarkers;

    /**
     * Uses the default controller factory and the shared registry from
     * RemoteDeviceRegistry.getRegistry().
     */
    public SecondScreenIconController(final @Nullable View view, final @Nonnull PlaybackRefMarkers playbackRefMarkers) {
        this(view, playbackRefMarkers, new DevicePickerButtonController.DevicePickerButtonControllerFactory(), RemoteDeviceRegistry.getRegistry());
    }

    @VisibleForTesting
    SecondScreenIconController(final @Nullable View view,
                                      @Nonnull final PlaybackRefMarkers playbackRefMarkers,
                                      @Nonnull final DevicePickerButtonController.DevicePickerButtonControllerFactory devicePickerButtonControllerFactory,
                                      @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers);
        mDevicePickerButtonControllerFactory = Preconditions.checkNotNull(devicePickerButtonControllerFactory);
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);

        // A null view is allowed here; initialize then returns without building anything.
        setView(view);
    }

    public void initialize(final Activity activity,
                           final NetworkConnectionManager networkConnectionManager,
                           final DialogBuilderFactory dialogBuilderFactory,
                           final MediaPlayerContext mediaPlayerContext,
                           final PlaybackController playbackController,
                           final DeviceListController deviceListController,
                           final SecondScreenLaunchContext.LaunchMode launchMode,
                           final boolean isAppVisible,
                           final String userWatchSessionId) {
        // The activity, media context and playback controller are required up front, even on paths
        // that return early, so a missing argument fails immediately with NullPointerException.
        mActivity = Preconditions.checkNotNull(activity);
        mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext);
        Preconditions.checkNotNull(playbackController);

        // Without a media item no DevicePickerButtonModel can be built, so the picker is skipped
        // and the controller stays null.
        if (mMediaPlayerContext.getItem() == null) {
            return;
        }

        final View containingView = getView();
        if (containingView == null) {
            return;
        }

        final UrlType contentUrlType = mMediaPlayerContext.getContentUrlType();
        // For trailers the view is hidden with GONE and no controller is created, so later
        // listener and clean-up calls do nothing.
        if (UrlType.isTrailer(contentUrlType)) {
            DLog.log("Device picker is not displayed when playing trailer");
            containingView.setVisibility(View.GONE);
        } else {
            // The factory receives the stored activity and registry together with the caller's
            // connectivity, dialog, device-list, launch-mode, visibility and session arguments.
            mDevicePickerButtonController = mDevicePickerButtonControllerFactory.create(mActivity,
                                                                                        networkConnectionManager,
                                                                                        dialogBuilderFactory,
                                                                                        mRemoteDeviceRegistry,
                                                                                        deviceListController,
                                                                                        launchMode,
                                                                                        isAppVisible,
                                                                                        userWatchSessionId);

            // Gives the picker access to the current playback time through the passed-in playback
            // controller.
            final PlaybackTimeDataSource playbackTimeDataSource = new PlaybackTimeDataSource(playbackController);

            final DevicePickerButtonModel model = new DevicePickerButtonModel(mMediaPlayerContext.getItem(),
                                                                              playbackTimeDataSource,
                                                                              mPlaybackRefMarkers.getSecondScreenRefMarker());

            // Binding the view to the model is the last step, after both the controller and the
            // model exist.
            mDevicePickerButtonController.registerViewWithModel(containingView, model);
        }
    }

    /**
     * The listener may be null. It is silently dropped if no controller exists yet, so call this
     * after initialize.
     */
    public void setDevicePickerListener(final @Nullable DevicePickerListener listener) {
        if (mDevicePickerButtonController != null) {
            mDevicePickerButtonController.setDevicePickerListener(listener);
        }
    }

    public void cleanUp() {
        if (mDevicePickerButtonController != null) {
            // The controller's string form is part of the tag so each trace is distinct. The same
            // string must be passed to both beginTrace and endTrace.
            final String profilerTag = getClass().getSimpleName() + ": clean up " + " DevicePickerButtonController: " + mDevicePickerButtonController;
            Profiler.beginTrace(profilerTag);
            mDevicePickerButtonController.cleanUp();
            Profiler.endTrace(profilerTag);
        }
    }
}
