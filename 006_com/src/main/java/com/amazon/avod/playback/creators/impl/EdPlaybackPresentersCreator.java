/*
 * Supplies playback presenters that replace several of the Kindle creator's defaults. The
 * play/pause control is built inside a centered short toast instead of being found under the
 * player root. The seek bar gets a playhead presenter with two thumb drawables. The layout-mode
 * switcher, subtitle controller, title presenter and speed/skip presenter are swapped for other
 * implementations. Everything else, including the wrapping done in createFromRoot, is inherited
 * from KindlePlaybackPresentersCreator.
 */
package com.amazon.avod.playback.creators.impl;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.playback.presenters.impl.EdLayoutModeSwitcher;
import com.amazon.avod.playback.presenters.impl.EdVideoTitleViewPresenter;
import com.amazon.avod.playback.presenters.impl.PlayPauseToastPresenter;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.impl.PlayPauseButtonPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter;
import com.amazon.avod.playbackclient.presenters.impl.SeekbarPresenter;
import com.amazon.avod.playbackclient.presenters.impl.SeekbarPresenterFactory;
import com.amazon.avod.playbackclient.presenters.impl.SpeedSkipPresenter;
import com.amazon.avod.playbackclient.presenters.impl.VideoTitleViewPresenter;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleImageButtonController;

import javax.annotation.Nonnull;

/**
 * A subclass of {@link KindlePlaybackPresentersCreator} that overrides some of its presenters.
 */
public class EdPlaybackPresentersCreator extends KindlePlaybackPresentersCreator {

    /**
     * Own copy of the local ref markers, needed because the superclass field of the same name is
     * private; it is handed to the play/pause button presenter.
     */
    private static PlaybackRefMarkers REF_MARKERS = PlaybackRefMarkers.getLocalPlaybackRefMarkers();

    public EdPlaybackPresentersCreator(@Nonnull final Marketplace marketplace) {
        super(marketplace);
    }

    @Override
    protected PlayPausePresenter createPlayPausePresenterFromRoot(final View root, final Activity activity) {
        // The layout is inflated with no parent, so the play/pause button lives in the toast's
        // view rather than in root, and layout parameters on the inflated layout's root element
        // are not applied.
        final View toastContentView = LayoutInflater.from(activity).inflate(R.layout.player_toast_play_pause, null);
        final View playPauseButton = toastContentView.findViewById(R.id.VideoPlayPause);
        final PlayPausePresenter innerPlayPausePresenter = new PlayPauseButtonPresenter(playPauseButton, REF_MARKERS);
        final Toast playPauseToast = createPlayPauseToast(toastContentView, activity);
        // The button presenter is wrapped together with the toast whose content view holds its
        // button.
        return new PlayPauseToastPresenter(innerPlayPausePresenter, playPauseToast);
    }

    private Toast createPlayPauseToast(final View contentView, final Activity activity) {
        // Built on the application context rather than the activity, centered with zero offsets
        // and shown for the short toast duration.
        final Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);

        return toast;
    }

    @Override
    protected SeekbarPresenter createSeekPresenter(final SeekBar seekBar) {
        // Both thumb drawables come from the seek bar's own context resources and are passed to
        // the factory, which builds a playhead presenter for this seek bar.
        final Resources res = seekBar.getContext().getResources();
        final Drawable drawableThumbLeftOfPlayhead =
                res.getDrawable(R.drawable.seekbar_progress_thumb_leftof_playhead);
        final Drawable drawablePlayheadLeftOfThumb =
                res.getDrawable(R.drawable.seekbar_progress_playhead_leftof_thumb);

        final SeekbarPresenterFactory factory = new SeekbarPresenterFactory();
        return factory.newSeekbarPlayheadPresenter(seekBar,
                drawableThumbLeftOfPlayhead, drawablePlayheadLeftOfThumb);
    }

    @Override
    protected LayoutModeSwitcher createLayoutModeSwitcherFromRoot(final View root, final Activity activity) {
        // Found through the activity's whole window rather than under root, then passed with root
        // to the Ed switcher, replacing the Kindle switcher the superclass would build.
        final View playbackSurfaceRoot = activity.findViewById(R.id.ContentView);
        return new EdLayoutModeSwitcher(root, playbackSurfaceRoot);
    }

    @Override
    protected SubtitleButtonController createSubtitleControllerFromRoot(final View root, final Activity activity) {
        // The subtitle button is looked up under root and bound to a fresh image-button controller
        // before it is returned.
        final View subtitleButton = root.findViewById(R.id.SubtitleOptions);
        final SubtitleImageButtonController subtitleController = new SubtitleImageButtonController();
        subtitleController.setView(subtitleButton);
        return subtitleController;
    }

    @Override
    protected VideoTitleViewPresenter createVideoTitleViewPresenter(final TextView titleView, final TextView secondaryTitleView) {
        return new EdVideoTitleViewPresenter(titleView, secondaryTitleView);
    }

    @Override
    protected SpeedSkipPresenter createSpeedSkipPresenter(final Activity activity) {
        return new SpeedSkipPresenter(activity, true);
    }
}
