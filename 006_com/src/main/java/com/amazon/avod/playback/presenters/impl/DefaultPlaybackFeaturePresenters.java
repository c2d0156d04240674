/*
 * Combines an existing PlaybackPresenters set with one extra presenter for the second screen icon,
 * and exposes both through the PlaybackFeaturePresenters interface. The constructor stores the
 * wrapped set and builds the icon presenter once, from the SecondScreen view found under the given
 * root. Every inherited getter, setDataSource and clear are forwarded unchanged to the wrapped
 * set, so callers get that set's own presenter instances. The icon presenter is held only by this
 * class, and neither setDataSource nor clear reaches it.
 */
package com.amazon.avod.playback.presenters.impl;

import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.client.views.playback.SecondScreenIconController;
import com.amazon.avod.playback.presenters.PlaybackFeaturePresenters;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.VolumeControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;
import com.amazon.avod.playbackclient.views.playback.VideoZoomController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;

/**
 * A composite decorator class that wraps the common playback presenters and adds uncommon, feature-specific presenters.
 */
public class DefaultPlaybackFeaturePresenters implements PlaybackFeaturePresenters {
    /**
     * Receives every call of the PlaybackPresenters contract, so the presenters returned by the
     * getters below are owned and cleared by this object.
     */
    private final PlaybackPresenters mDelegatePresenters;
    /**
     * Built once in the constructor, so each call to getSecondScreenIconController returns the
     * same instance.
     */
    private final SecondScreenIconController mSecondScreenIconPresenter;

    public DefaultPlaybackFeaturePresenters(final PlaybackPresenters defaultPresenters, final View root, final PlaybackRefMarkers playbackRefMarkers) {
        mDelegatePresenters = defaultPresenters;
        // The view lookup runs here, at construction, so the root must already hold the
        // SecondScreen view by the time this object is created.
        mSecondScreenIconPresenter = createSecondScreenIconPresenter(root, playbackRefMarkers);
    }

    @Override
    public SecondScreenIconController getSecondScreenIconController() {
        return mSecondScreenIconPresenter;
    }

    @Override
    public void setDataSource(final VideoClientPresentation dataSource) {
        mDelegatePresenters.setDataSource(dataSource);
    }

    @Override
    public void clear() {
        // Only the wrapped presenters are cleared; the second screen icon presenter is left in
        // whatever state it was in.
        mDelegatePresenters.clear();
    }

    @Override
    public UserControlsPresenter getUserControlsPresenter() {
        return mDelegatePresenters.getUserControlsPresenter();
    }

    @Override
    public LayoutModeSwitcher getLayoutModeSwitcher() {
        return mDelegatePresenters.getLayoutModeSwitcher();
    }

    @Override
    public VideoControlPresenterGroup getVideoControlPresenterGroup() {
        return mDelegatePresenters.getVideoControlPresenterGroup();
    }

    @Override
    public PlaybackQualityPresenter getVideoQualityControlsPresenter() {
        return mDelegatePresenters.getVideoQualityControlsPresenter();
    }

    @Override
    public SubtitleButtonController getSubtitleButtonController() {
        return mDelegatePresenters.getSubtitleButtonController();
    }

    @Override
    public VideoZoomController getVideoZoomPresenter() {
        return mDelegatePresenters.getVideoZoomPresenter();
    }

    @Override
    public SettableViewHolder getNextEpisodePresenter() {
        return mDelegatePresenters.getNextEpisodePresenter();
    }

    @Override
    public VolumeControlsPresenter getVolumeControlsPresenter() {
        return mDelegatePresenters.getVolumeControlsPresenter();
    }

    private SecondScreenIconController createSecondScreenIconPresenter(final View root, final PlaybackRefMarkers playbackRefMarkers) {
        // findViewById searches root and its descendants. The result is handed to the controller
        // as found, so if the layout lacks this id, the controller is built with a null view.
        final View view = root.findViewById(R.id.SecondScreen);
        final SecondScreenIconController secondScreeenIconController = new SecondScreenIconController(view, playbackRefMarkers);

        return secondScreeenIconController;
    }
}
