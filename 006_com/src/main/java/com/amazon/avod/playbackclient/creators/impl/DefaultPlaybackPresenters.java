/*
 * Holds the presenters used during a video's playback. Most are passed in, but the zoom,
 * next-episode and volume presenters are built here from views found under the root, and ref
 * markers are attached to those views. setDataSource links the video control group, the title
 * presenter and the quality updater to a presentation's playback controller, and registers a
 * show/hide listener. clear undoes that wiring and drops the presentation. That presentation, kept
 * in mPresentation, is the only state that changes after construction.
 */
package com.amazon.avod.playbackclient.creators.impl;

import android.view.View;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.VolumeControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.DefaultVolumeControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.playbackclient.presenters.impl.VideoTitleViewPresenter;
import com.amazon.avod.playbackclient.updaters.impl.DefaultPlaybackQualityUpdater;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;
import com.amazon.avod.playbackclient.views.playback.VideoZoomController;
import com.amazon.avod.playbackclient.views.playback.VideoZoomIconController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class stores the element presenters that are used during video playback.
 */
@NotThreadSafe
public class DefaultPlaybackPresenters implements PlaybackPresenters {

    /**
     * Supplies the ref marker values for the zoom, next-episode and volume views. It is assigned
     * first in the constructor because the create helpers read it.
     */
    private final PlaybackRefMarkers mPlaybackRefMarkers;

    private final UserControlsPresenter mUserControlsPresenter;
    private final VideoControlPresenterGroup mVideoControlPresenterGroup;
    private final PlaybackQualityPresenter mPlaybackQualityPresenter;
    private final VideoTitleViewPresenter mVideoTitleViewPresenter;
    private final VideoZoomController mVideoZoomPresenter;
    private final LayoutModeSwitcher mLayoutModeSwitcher;
    private final SubtitleButtonController mSubtitleController;
    private final SettableViewHolder mNextEpisodePresenter;
    private final VolumeControlsPresenter mVolumeControlsPresenter;
    private final PlaybackQualityChangedEventListener mVideoQualityControlsUpdater;

    private VideoClientPresentation mPresentation;

    /**
     * Creates the presenters; the zoom, next episode and volume presenters are built from the
     * given {@code root} view.
     */
    public DefaultPlaybackPresenters(@Nonnull UserControlsPresenter userControlsPresenter,
                                    @Nonnull LayoutModeSwitcher layoutModeSwitcher,
                                    @Nonnull VideoControlPresenterGroup videoControlPresenterGroup,
                                    @Nonnull VideoTitleViewPresenter videoTitleViewPresenter,
                                    @Nonnull PlaybackQualityPresenter playbackQualityPresenter,
                                    @Nonnull SubtitleButtonController subtitleController,
                                    @Nonnull PlaybackRefMarkers playbackRefMarkers,
                                    @Nonnull View root) {
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers, "playback ref markers");
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter, "user controls presenter");
        mLayoutModeSwitcher = Preconditions.checkNotNull(layoutModeSwitcher, "layout mode switcher");
        mVideoTitleViewPresenter = Preconditions.checkNotNull(videoTitleViewPresenter, "video title view");
        mVideoControlPresenterGroup = Preconditions.checkNotNull(videoControlPresenterGroup, "video control group");
        mPlaybackQualityPresenter = Preconditions.checkNotNull(playbackQualityPresenter, "playback quality");
        mSubtitleController = Preconditions.checkNotNull(subtitleController, "subtitle controller");

        // The root is only searched during construction and is not stored. If a view is missing
        // from it, the helpers below still build their presenters, just with a null view.
        Preconditions.checkNotNull(root, "root view");
        mVideoZoomPresenter = createVideoZoomPresenter(root);
        mNextEpisodePresenter = createNextEpisodePresenter(root);
        mVolumeControlsPresenter = createVolumeControlsPresenter(root);

        // This updater is built once around the quality presenter so that the same instance can be
        // added to a controller's event dispatch in setDataSource and removed from it in clear.
        mVideoQualityControlsUpdater = new DefaultPlaybackQualityUpdater(mPlaybackQualityPresenter);
    }

    /**
     * Looks up the VideoZoom view and tags it with the zoom ref marker when it exists. A new
     * VideoZoomIconController is returned either way, even when the view is null.
     */
    private VideoZoomController createVideoZoomPresenter(final View root) {
        View view = root.findViewById(R.id.VideoZoom);
        if (view != null) {
            RefMarkerUtils.setRefMarker(view, mPlaybackRefMarkers.getZoomRefMarker());
        }

        VideoZoomIconController videoZoomController = new VideoZoomIconController();
        videoZoomController.setView(view);

        return videoZoomController;
    }

    /**
     * Looks up the Nextup view and gives it a ref marker and the description_nextup accessibility
     * text. Its NextupText child is passed to setDescriptionToNotRead, and that child gets no ref
     * marker of its own.
     */
    private SettableViewHolder createNextEpisodePresenter(final View root) {
        View view = root.findViewById(R.id.Nextup);
        if (view != null) {
            RefMarkerUtils.setRefMarker(view, mPlaybackRefMarkers.getNextEpisodeRefMarker());
            AccessibilityUtils.setDescription(view, R.string.description_nextup);

            /** DO NOT ATTACH A REF MARKER TO THE TEXT HERE. */
            View textView = view.findViewById(R.id.NextupText);
            if (textView != null) {
                AccessibilityUtils.setDescriptionToNotRead(textView);
            }
        }

        SettableViewHolder nextEpisodeViewHolder = new SettableViewHolder();
        nextEpisodeViewHolder.setView(view);
        // The holder is hidden as soon as it is created, so the next-episode view starts out
        // hidden whatever its layout state was.
        nextEpisodeViewHolder.hide();

        return nextEpisodeViewHolder;
    }

    /**
     * The volume button may be null if the root lacks it. It is passed to
     * DefaultVolumeControlsPresenter as it is, and the ref marker is set only on a button that was
     * found.
     */
    private VolumeControlsPresenter createVolumeControlsPresenter(final View root) {
        View volumeButton = root.findViewById(R.id.VolumeButton);
        if (volumeButton != null) {
            RefMarkerUtils.setRefMarker(volumeButton, mPlaybackRefMarkers.getVolumeRefMarker());
        }

        return new DefaultVolumeControlsPresenter(volumeButton);
    }

    /**
     * Turns polling on the video control group on while the user controls are shown and off when
     * they hide. It is kept in a field so that clear can remove the same instance that
     * setDataSource added.
     */
    private UserControlsPresenter.OnShowHideListener mUserControlsShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            mVideoControlPresenterGroup.enablePolling();
        }

        @Override
        public void onHide() {
            mVideoControlPresenterGroup.disablePolling();
        }
    };

    /**
     * This instance is reusable; call this method when the presentation changes, calling
     * {@link #clear()} in between.
     *
     * @param presentation to set
     */
    @Override
    public void setDataSource(final VideoClientPresentation presentation) {
        // A null presentation throws here, before any presenter or listener is wired.
        mPresentation = Preconditions.checkNotNull(presentation);
        mVideoControlPresenterGroup.setController(mPresentation.getPlaybackController());
        mVideoTitleViewPresenter.setMediaPlayerContext(mPresentation.getMediaPlayerContext());
        mUserControlsPresenter.addOnShowHideListener(mUserControlsShowHideListener);
        // Registers the updater with this presentation's event dispatch, which connects that
        // dispatch to the quality presenter the updater was built with.
        mPresentation.getPlaybackController().getEventDispatch().addPlaybackQualityChangedEventListener(mVideoQualityControlsUpdater);
    }

    /**
     * Removes the listeners and clears the video control group and the title presenter.
     */
    @Override
    public void clear() {
        // Uses the presentation from setDataSource(); mPresentation is null before the first
        // call and after a clear().
        if (mPresentation != null) {
            // The updater can only be removed from the dispatch it was added to, which is why the
            // stored presentation is needed. When no presentation is set, this step is skipped.
            mPresentation.getPlaybackController().getEventDispatch().removePlaybackQualityChangedEventListener(mVideoQualityControlsUpdater);
        }
        // These calls run even if setDataSource was never called, so a clear on a fresh instance
        // still clears both presenters.
        mUserControlsPresenter.removeOnShowHideListener(mUserControlsShowHideListener);
        mVideoControlPresenterGroup.clear();
        mVideoTitleViewPresenter.clear();
        // Dropping the presentation makes a second clear skip the event dispatch removal.
        mPresentation = null;
    }

    /**
     * Every getter returns the instance fixed at construction. Nothing is created lazily or
     * replaced by setDataSource.
     */
    @Override
    public UserControlsPresenter getUserControlsPresenter() { return mUserControlsPresenter; }

    @Override
    public LayoutModeSwitcher getLayoutModeSwitcher() {
        return mLayoutModeSwitcher;
    }

    @Override
    public VideoControlPresenterGroup getVideoControlPresenterGroup() {
        return mVideoControlPresenterGroup;
    }

    @Override
    public VolumeControlsPresenter getVolumeControlsPresenter() {
        return mVolumeControlsPresenter;
    }

    @Override
    public VideoZoomController getVideoZoomPresenter() {
        return mVideoZoomPresenter;
    }

    @Override
    public SubtitleButtonController getSubtitleButtonController() { //NOPMD
        return mSubtitleController;
    }

    @Override
    public SettableViewHolder getNextEpisodePresenter() {
        return mNextEpisodePresenter;
    }

    /**
     * This is the same presenter the quality updater was constructed around.
     */
    @Override
    public PlaybackQualityPresenter getVideoQualityControlsPresenter() {
        return mPlaybackQualityPresenter;
    }
}
