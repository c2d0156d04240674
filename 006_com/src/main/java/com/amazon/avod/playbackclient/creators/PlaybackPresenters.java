package com.amazon.avod.playbackclient.creators;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.VolumeControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;
import com.amazon.avod.playbackclient.views.playback.VideoZoomController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;

/**
 * Encapsulates the presenters for an ongoing video playback.
 */
public interface PlaybackPresenters {

    /**
     * A factory for creating presenters.
     */
    public interface Creator {
        /**
         * Creates a new instance with all the inflated presenters inside.
         */
        public PlaybackPresenters createFromRoot(View root, Activity activity,
                PopupWindow popupWindow);
    }

    /**
     * @return User controls presenter.
     */
    public UserControlsPresenter getUserControlsPresenter();

    /**
     * @return The video zoom presenter.
     */
    public VideoZoomController getVideoZoomPresenter();

    /**
     * @return Layout mode switcher.
     */
    public LayoutModeSwitcher getLayoutModeSwitcher();

    /**
     * @return Video control group.
     */
    public VideoControlPresenterGroup getVideoControlPresenterGroup();

    /**
     * @return Volume controls presenter.
     */
    public VolumeControlsPresenter getVolumeControlsPresenter();

    /**
     * @return Subtitle button controller.
     */
    public SubtitleButtonController getSubtitleButtonController();

    /**
     * @return Next episode presenter.
     */
    public SettableViewHolder getNextEpisodePresenter();

    /**
     * Call to set up the presenters for a new video.
     *
     * @param presentation used to provide contextual information about the current video.
     */
    public void setDataSource(final VideoClientPresentation presentation);

    /**
     * Clears this entire group.
     */
    public void clear();

    /**
     * @return Video quality controls presenter.
     */
    public PlaybackQualityPresenter getVideoQualityControlsPresenter();

}
