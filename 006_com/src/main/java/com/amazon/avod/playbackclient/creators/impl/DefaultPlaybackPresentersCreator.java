/*
 * Builds every presenter for the player's on-screen controls from one root view and bundles them
 * into a DefaultPlaybackPresenters. createFromRoot calls one step per control area. Each
 * "FromRoot" step looks up views by resource ID, sometimes tags them with a click-tracking ref
 * marker, and passes them to a protected hook that a subclass can override to change the presenter
 * type. The ref markers and device capability config are fixed in the constructor and shared by
 * every presenter built. Only the play/pause view is required; other lookups may yield null, which
 * is passed on or wrapped as an absent Optional.
 */
package com.amazon.avod.playbackclient.creators.impl;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.PlaybackNavigationPresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenters;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.impl.BaseLayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.impl.DefaultPlaybackNavigationPresenter;
import com.amazon.avod.playbackclient.presenters.impl.DefaultVideoStepControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.DefaultVideoTimeDataPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlayPauseButtonPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.playbackclient.presenters.impl.SeekbarPresenter;
import com.amazon.avod.playbackclient.presenters.impl.SeekbarPresenterFactory;
import com.amazon.avod.playbackclient.presenters.impl.SpeedSkipPresenter;
import com.amazon.avod.playbackclient.presenters.impl.VideoTitleViewPresenter;
import com.amazon.avod.playbackclient.presenters.impl.WatchFromBeginningPresenter;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleImageButtonController;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import javax.annotation.Nonnull;

/**
 * A {@link PlaybackPresenters.Creator} for default playback.  It is
 * constructed with a set of {@link PlaybackRefMarkers}.
 */
public class DefaultPlaybackPresentersCreator implements PlaybackPresenters.Creator {

    /**
     * Shared by every presenter and view tag built here; its prefix fixes which playback context
     * the click markers report.
     */
    private final PlaybackRefMarkers mPlaybackRefMarkers;
    /**
     * Read only when building the playback quality presenter.
     */
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    /**
     * Constructor for a standard {@link DefaultPlaybackPresentersCreator}.
     *
     * @param playbackRefMarkers the refmarker utility used in this context
     */
    public DefaultPlaybackPresentersCreator(@Nonnull final PlaybackRefMarkers playbackRefMarkers) {
        // Takes the process-wide DeviceCapabilityConfig instance; the package-private constructor
        // below lets a test inject its own config instead.
        this(DeviceCapabilityConfig.getInstance(), playbackRefMarkers);
    }

    /**
     * Constructor for a standard {@link DefaultPlaybackPresentersCreator} with an injected
     * {@link DeviceCapabilityConfig}.
     *
     * @param deviceCapabilityConfig the device capability config passed to the playback quality presenter
     * @param playbackRefMarkers     the refmarker utility used in this context
     */
    @VisibleForTesting
    DefaultPlaybackPresentersCreator(@Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
                                     @Nonnull final PlaybackRefMarkers playbackRefMarkers) {
        // Both arguments are checked here, so a null fails at construction rather than later when
        // a presenter is built.
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "deviceCapabilityConfig");
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers, "playbackRefMarkers");
    }

    @Override
    public PlaybackPresenters createFromRoot(final View root, final Activity activity, final PopupWindow popupWindow) {
        // Java evaluates these arguments left to right, so the presenters are built in this order.
        // The subtitle step runs last and is the one that needs the activity's resources. The same
        // root and ref markers are also handed to the result.
        return new DefaultPlaybackPresenters(
            createUserControlsPresenterFromRoot(root),
            createLayoutModeSwitcherFromRoot(root, activity),
            createVideoControlPresenterGroupFromRoot(root, activity),
            createVideoTitleViewPresenterFromRoot(root),
            createPlaybackQualityPresenterFromRoot(root),
            createSubtitleControllerFromRoot(root, activity),
            mPlaybackRefMarkers,
            root);
    }

    /**
     * Creates the {@link UserControlsPresenter} instance to handle user interaction with the player.
     *
     * @param root The root {@link View} which is the {@link View} on which controls are present.
     *
     * @return The created {@link UserControlsPresenter}
     */
    protected UserControlsPresenter createUserControlsPresenterFromRoot(final View root) {
        // The returned presenter works on the whole root view rather than on one control.
        return UserControlsPresenters.createVisibilityBasedPresenter(root);
    }

    /**
     * Creates the {@link LayoutModeSwitcher} instance to switch the layout.
     *
     * @param root The root {@link View} which is the {@link View} on which controls are present.
     * @param activity the activity.
     *
     * @return The created {@link LayoutModeSwitcher}
     */
    protected LayoutModeSwitcher createLayoutModeSwitcherFromRoot(final View root, final Activity activity) {
        // The switcher gets only the root view, so every layout change acts on the same view tree
        // as the other presenters.
        return new BaseLayoutModeSwitcher(root);
    }

    /**
     * Creates a {@link VideoControlPresenterGroup} with all the {@link VideoControlPresenter}s needed.
     * @param root The root {@link View} which is the {@link View} on which controls are present.
     * @return The created {@link VideoControlPresenterGroup}.
     */
    private VideoControlPresenterGroup createVideoControlPresenterGroupFromRoot(final View root, Activity activity) {
        // Play/pause, seekbar and speed-skip get dedicated slots in the group. Step controls, time
        // data and watch-from-beginning go into the generic list, in that order.
        PlayPausePresenter playPausePresenter = createPlayPausePresenterFromRoot(root, activity);
        SeekbarPresenter seekPresenter = createSeekPresenterFromRoot(root);
        VideoControlPresenter stepPresenter = createVideoStepControlsPresenterFromRoot(root);
        VideoControlPresenter timeDataPresenter = createVideoTimeDataPresenterFromRoot(root);
        SpeedSkipPresenter speedSkipPresenter = createSpeedSkipPresenter(activity);
        WatchFromBeginningPresenter watchFromBeginningPresenter = createWatchFromBeginningPresenter(root);
        return new VideoControlPresenterGroup(
                    playPausePresenter,
                    seekPresenter,
                    speedSkipPresenter,
                    Lists.newArrayList(new VideoControlPresenter[]{stepPresenter, timeDataPresenter, watchFromBeginningPresenter}));
    }

    /**
     * Creates a {@link PlayPausePresenter} to manage the {@link View} with the resource ID of
     * {@code VideoPlayPause}.
     * @param root The root {@link View} which is the {@link View} on which controls are present.
     * @return The {@link PlayPausePresenter} to manage the {@link View} of {@code VideoPlayPause}.
     */
    protected PlayPausePresenter createPlayPausePresenterFromRoot(final View root, Activity activity) {
        // The play/pause view is the one lookup that must succeed: a layout without VideoPlayPause
        // throws a NullPointerException here, before any further presenter is created.
        final View playPauseButton = Preconditions.checkNotNull(root.findViewById(R.id.VideoPlayPause));
        return createPlayPausePresenter(playPauseButton);
    }

    /**
     * Override point for a different play/pause presenter; the lookup and null check in the caller
     * stay the same.
     */
    protected PlayPausePresenter createPlayPausePresenter(View playPauseButton) {
        return new PlayPauseButtonPresenter(playPauseButton, mPlaybackRefMarkers);
    }

    protected SeekbarPresenter createSeekPresenterFromRoot(final View root) {
        // If the view is missing, null passes through to the factory. A view of another type
        // throws a ClassCastException at this cast.
        final SeekBar seekBar = (SeekBar)root.findViewById(R.id.VideoSeekbar);
        return createSeekPresenter(seekBar);
    }

    protected SeekbarPresenter createSeekPresenter(SeekBar seekBar) {
        // Each call makes a fresh factory and asks it for the buffering variant of the seekbar
        // presenter.
        SeekbarPresenterFactory factory = new SeekbarPresenterFactory();
        return factory.newSeekbarWithBufferingPresenter(seekBar);
    }

    private VideoControlPresenter createVideoStepControlsPresenterFromRoot(final View root) {
        View stepForwardView = root.findViewById(R.id.VideoStepForward);
        View stepBackView = root.findViewById(R.id.VideoStepBack);

        // Either step view may be absent. Only present views are tagged, but both, null or not,
        // still reach the presenter.
        if (stepForwardView != null) {
            RefMarkerUtils.setRefMarker(stepForwardView, mPlaybackRefMarkers.getStepForwardRefMarker());
        }

        if (stepBackView != null) {
            RefMarkerUtils.setRefMarker(stepBackView, mPlaybackRefMarkers.getStepBackRefMarker());
        }

        return createVideoStepControlsPresenter(stepForwardView, stepBackView);
    }

    protected VideoControlPresenter createVideoStepControlsPresenter(View stepForwardView, View stepBackView) {
        return new DefaultVideoStepControlsPresenter(stepForwardView, stepBackView);
    }

    private VideoControlPresenter createVideoTimeDataPresenterFromRoot(final View root) {
        // Missing time views arrive here as null and are passed on unchanged; the casts throw if a
        // view of another type carries these IDs.
        final TextView currentTimeTextView = (TextView)root.findViewById(R.id.VideoTimeCurrent);
        final TextView totalTimeTextView = (TextView)root.findViewById(R.id.VideoTimeTotal);
        final View timeTextContainer = root.findViewById(R.id.ContainerTimeLine);
        return createVideoTimeDataPresenter(timeTextContainer, currentTimeTextView, totalTimeTextView);
    }

    protected VideoControlPresenter createVideoTimeDataPresenter(
        View timeTextContainer, TextView currentTimeTextView, TextView totalTimeTextView)
    {
        return new DefaultVideoTimeDataPresenter(timeTextContainer, currentTimeTextView, totalTimeTextView);
    }

    private VideoTitleViewPresenter createVideoTitleViewPresenterFromRoot(final View root) {
        // Either title view may be null if the layout lacks it; no check is made before it reaches
        // the presenter.
        final TextView titleView = (TextView) root.findViewById(R.id.VideoTitle);
        final TextView secondaryTitleView = (TextView) root.findViewById(R.id.VideoSecondaryTitle);
        return createVideoTitleViewPresenter(titleView, secondaryTitleView);
    }

    protected VideoTitleViewPresenter createVideoTitleViewPresenter(TextView titleView, TextView secondaryTitleView) {
        return new VideoTitleViewPresenter(titleView, secondaryTitleView);
    }

    protected PlaybackNavigationPresenter createPlaybackNavigationPresenter(Activity activity, View back, View home) {
        return new DefaultPlaybackNavigationPresenter(activity, back, home);
    }

    private PlaybackQualityPresenter createPlaybackQualityPresenterFromRoot(final View root) {
        // Each missing indicator becomes an absent Optional, so the quality presenter can handle
        // the two video indicators and the audio view independently.
        final Optional<View> videoQualityIndicator = Optional.fromNullable(root.findViewById(R.id.VideoQuality));
        final Optional<View> videoQualityIndicatorSecondary = Optional.fromNullable(root.findViewById(R.id.VideoQualitySecondary));
        final Optional<View> audioQualityView = Optional.fromNullable(root.findViewById(R.id.AudioQuality));
        return createPlaybackQualityPresenter(videoQualityIndicator, videoQualityIndicatorSecondary, audioQualityView);
    }

    protected PlaybackQualityPresenter createPlaybackQualityPresenter(
            @Nonnull final Optional<View> videoQualityView,
            @Nonnull final Optional<View> videoQualityViewSecondary,
            @Nonnull final Optional<View> audioQualityView)
    {
        // The last argument is always false here through AUDIO_NOT_CONVERTED; the config passed is
        // the one fixed at construction.
        return new PlaybackQualityPresenter(
                mDeviceCapabilityConfig, videoQualityView, videoQualityViewSecondary, audioQualityView, AUDIO_NOT_CONVERTED);
    }

    protected SubtitleButtonController createSubtitleControllerFromRoot(View root, Activity activity) {
        View view = root.findViewById(R.id.SubtitleOptions);
        // Resources are fetched before the null check, so the activity must be non-null even when
        // the layout has no subtitle view.
        final Resources res = activity.getResources();
        if (view != null) {
            RefMarkerUtils.setRefMarker(view, mPlaybackRefMarkers.getSubtitleIconRefMarker());
            // Only an ImageView gets the closed-caption selector drawable; a view of another type
            // keeps its own look but is still tagged above.
            if (view instanceof ImageView) {
                ImageView image = (ImageView)view;
                image.setImageDrawable(res.getDrawable(R.drawable.cc_icon_selector));
            }
        }
        return createSubtitleController(view);
    }

    protected SubtitleButtonController createSubtitleController(View subtitleView) {
        // The view is attached after construction and may be null when the layout has no
        // SubtitleOptions view.
        SubtitleImageButtonController subtitleController = new SubtitleImageButtonController();
        subtitleController.setView(subtitleView);
        return subtitleController;
    }

    protected SpeedSkipPresenter createSpeedSkipPresenter(Activity activity) {
        // The second constructor argument is fixed at false for default playback; a subclass
        // overrides this hook to pass something else.
        return new SpeedSkipPresenter(activity, false);
    }

    protected WatchFromBeginningPresenter createWatchFromBeginningPresenter(View root) {
        // Receives the whole root and the ref markers rather than a looked-up view, so it finds
        // and tags its own control.
        return new WatchFromBeginningPresenter(root, mPlaybackRefMarkers);
    }

    /**
     * Named value for the final flag handed to PlaybackQualityPresenter.
     */
    private static final boolean AUDIO_NOT_CONVERTED = false;
}
