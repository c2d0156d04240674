package com.amazon.avod.playbackclient.audiotrack.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Responsible for presenting the audio track multi-pane views, namely the audio tracks selection view
 * and the presentation logic for menus when multiple audio tracks exist, as well as single audio
 * track items.
 */
public class AudioTrackMultiPanePresenter implements AudioTrackPanePresenter {

    /**
     * These views stay null until initialize. The other methods assume initialize has already run.
     */
    private RelativeLayout mAudioControlsView;
    private LinearLayout mAudioTrackOpenLanguagesButton;
    private TextView mAudioTrackReturnToMenuButton;
    private RelativeLayout mAudioLanguageSelection;
    private PresenterLink mPresenterLink;
    private ImageView mSettingsIndicator;
    private UserControlsPresenter.OnShowHideListener mOnLanguageListShowHideListener;

    /**
     * Shared placeholder, so the buttons respond to clicks without acting until
     * enableMultipleLanguages swaps in real listeners.
     */
    private static final View.OnClickListener NO_OP_LISTENER = new View.OnClickListener() {
        @SuppressClickstreamReason("No-op")
        @Override
        public void onClick(final View v) {};
    };

    // In the case of a multi-audio track, the return button takes the user from the language
    // selection back to the main menu.
    private final View.OnClickListener mReturnToMenuListener = new View.OnClickListener() {
        @SuppressClickstreamReason("Not reporting inter-menu clicks")
        @Override
        public void onClick(final View view) {
            mPresenterLink.showAllPresentedViews();
        }
    };

    // In the case of a multi-audio track, when the user selects the Language button, this (by design) will
    // hide the menu. From here the user may select/view all available language tracks.
    private final View.OnClickListener mGoToLanguageSelectListener = new View.OnClickListener() {
        @SuppressClickstreamReason("Not reporting inter-menu clicks")
        @Override
        public void onClick(final View view) {
            // The listener is optional, and a null one skips the callback.
            if (mOnLanguageListShowHideListener != null) {
                mOnLanguageListShowHideListener.onShow();
            }
            // Hides the main controls of every linked menu first, then shows only the language
            // list.
            mPresenterLink.hideAllPresentedViews();
            mAudioLanguageSelection.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Setup the views for the presenter to show/hide.
     */
    @Override
    public void initialize(@Nonnull final View menuView, @Nonnull final PresenterLink presenterLink) {
        Preconditions.checkNotNull(menuView, "AudioTrackMenu cannot be null");

        mPresenterLink = Preconditions.checkNotNull(presenterLink, "Presenter link cannot be null");
        mAudioLanguageSelection = ViewUtils.findViewById(menuView, R.id.audiotrack_display_language_select, RelativeLayout.class);
        mAudioControlsView = ViewUtils.findViewById(menuView, R.id.audiotrack_menu_language_controls, RelativeLayout.class);
        mAudioTrackOpenLanguagesButton = ViewUtils.findViewById(menuView, R.id.audiotrack_language_display, LinearLayout.class);
        mAudioTrackReturnToMenuButton = ViewUtils.findViewById(menuView, R.id.audiotrack_language_select_return_button, TextView.class);
        mSettingsIndicator = ViewUtils.findViewById(menuView, R.id.audiotrack_language_select_indicator, ImageView.class);

        // Disable the menu buttons, until it is decided to show them
        mAudioTrackOpenLanguagesButton.setOnClickListener(NO_OP_LISTENER);
        mAudioTrackReturnToMenuButton.setOnClickListener(NO_OP_LISTENER);
    }

    /**
     * Enable the multiple-language indicator and menu buttons.
     */
    @Override
    public void enableMultipleLanguages(@Nullable final UserControlsPresenter.OnShowHideListener onLanguageListShowHideListener) {
        mSettingsIndicator.setVisibility(View.VISIBLE);
        // Also used by showMenuPanes, which fires onHide whenever the panes return to the main
        // menu.
        mOnLanguageListShowHideListener = onLanguageListShowHideListener;

        // Enable the clicks of the appropriate menu buttons if we are a multi-audio track asset. In this
        // case, we want the 'language' button to take the user to the language selection rather than hide or
        // show the menu.
        mAudioTrackOpenLanguagesButton.setOnClickListener(mGoToLanguageSelectListener);
        mAudioTrackReturnToMenuButton.setOnClickListener(mReturnToMenuListener);
    }

    /**
     * Hide the menu, i.e. for showing a supplemental menu view.
     */
    @Override
    public void hideMenuPanes() {
        // Only the controls pane is hidden. The language list keeps its current visibility.
        mAudioControlsView.setVisibility(View.GONE);
    }

    /**
     * Show all panes, or the main audio track menu view.
     */
    @Override
    public void showMenuPanes() {
        // onHide fires on every call, even if the language list was never opened.
        if (mOnLanguageListShowHideListener != null) {
            mOnLanguageListShowHideListener.onHide();
        }
        mAudioLanguageSelection.setVisibility(View.GONE);
        mAudioControlsView.setVisibility(View.VISIBLE);
    }

}
