/*
 * Switches the subtitle menu between an entry pane and two sub-panes, display settings and
 * language selection. The constructor finds every view under rootView and wires four click
 * listeners. An entry button asks the PresenterLink to hide all presented views and then makes its
 * own sub-pane visible, and a return button asks the link to show all presented views again.
 * showMenuPanes puts the menu back on the entry pane by hiding both sub-panes. The remaining
 * callbacks turn the language controls, the display settings button and the language picker on or
 * off.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.presenters.SubtitlePanePresenter;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Toggles subtitle panes to control the display state.
 */
public class SubtitleMultiPanePresenter implements SubtitlePanePresenter {

    private final RelativeLayout mSubtitleMenuEntry;
    private final RelativeLayout mLanguageControls;
    private final RelativeLayout mDisplaySettingsControls;
    private final RelativeLayout mLanguageSelectControls;
    private final TextView mDisplaySettingsButton;
    private final LinearLayout mLanguageSelectButton;
    private final ImageView mLanguageSelectionIndicator;

    /**
     * Shared with the other presenters, so entering or leaving a sub-pane hides or restores every
     * presented view, not just this menu.
     */
    private final PresenterLink mPresenterLink;

    public SubtitleMultiPanePresenter(final @Nonnull View rootView,
            final @Nonnull PresenterLink presenterLink) {

        // rootView is only used here to look up views and is not kept.
        Preconditions.checkNotNull(rootView, "rootView cannot be null");
        mPresenterLink = Preconditions.checkNotNull(presenterLink, "Presenter link cannot be null");

        mSubtitleMenuEntry = ViewUtils.findViewById(rootView, R.id.subtitle_menu_entry, RelativeLayout.class);
        mLanguageControls = ViewUtils.findViewById(rootView, R.id.subtitle_menu_language_controls, RelativeLayout.class);
        mDisplaySettingsControls = ViewUtils.findViewById(rootView, R.id.subtitle_display_settings, RelativeLayout.class);
        mLanguageSelectControls = ViewUtils.findViewById(rootView, R.id.subtitle_display_language_select, RelativeLayout.class);

        mDisplaySettingsButton = ViewUtils.findViewById(rootView, R.id.subtitle_display_settings_button, TextView.class);
        // The listener fields are initialised before the constructor body runs, so they are
        // already non-null here even though they are declared further down.
        mDisplaySettingsButton.setOnClickListener(mDisplaySettingsButtonListener);
        mLanguageSelectButton = ViewUtils.findViewById(rootView, R.id.subtitle_language_display, LinearLayout.class);
        mLanguageSelectButton.setOnClickListener(mLanguageSelectionButtonListener);
        TextView displaySettingsReturnButton = ViewUtils.findViewById(rootView, R.id.subtitle_display_settings_return_button, TextView.class);
        displaySettingsReturnButton.setOnClickListener(mDisplaySettingsReturnButtonListener);
        TextView languageSelectReturnButton = ViewUtils.findViewById(rootView, R.id.subtitle_language_select_return_button, TextView.class);
        // Return buttons are only given listeners and are not kept as fields, because nothing else
        // changes them.
        languageSelectReturnButton.setOnClickListener(mLanguageSelectionReturnButtonListener);

        mLanguageSelectionIndicator = ViewUtils.findViewById(rootView, R.id.subtitle_language_select_indicator, ImageView.class);
    }

    @Override
    public void onSubtitlesEnabledStateChanged(final boolean isNowEnabled) {
        // Language controls are visible only while subtitles are enabled.
        ViewUtils.setViewVisibility(mLanguageControls, isNowEnabled);
    }

    @Override
    public void setRenderingControlsAvailability(final boolean isAvailable) {
        // Hides the whole display settings button, so the display settings pane cannot be reached
        // while rendering controls are unavailable.
        ViewUtils.setViewVisibility(mDisplaySettingsButton, isAvailable);
    }

    @Override
    public void setMultipleLanguagesAvailable(final boolean multipleAvailable) {
        // Passing null removes the click handler, so with a single language the language row stays
        // visible but does nothing when clicked. The indicator hides along with it.
        mLanguageSelectButton.setOnClickListener(multipleAvailable ? mLanguageSelectionButtonListener : null);
        ViewUtils.setViewVisibility(mLanguageSelectionIndicator, multipleAvailable);
    }

    @Override
    public void showMenuPanes() {
        // Shows the entry pane.
        mSubtitleMenuEntry.setVisibility(View.VISIBLE);

        // The display settings and language selection panes need to be reset to view having the
        // buttons that lead into them.
        mDisplaySettingsControls.setVisibility(View.GONE);
        mLanguageSelectControls.setVisibility(View.GONE);

    }

    @Override
    public void hideMenuPanes() {
        // Hides only the entry pane. Sub-pane visibility is left alone until the next
        // showMenuPanes call.
        mSubtitleMenuEntry.setVisibility(View.GONE);
    }

    private View.OnClickListener mDisplaySettingsButtonListener = new View.OnClickListener() {
        @Override
        @SuppressClickstreamReason("Not reporting inter-menu clicks")
        public void onClick(final View v) {
            mPresenterLink.hideAllPresentedViews();
            // Shows the display settings pane after the link has hidden the presented views.
            mDisplaySettingsControls.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener mDisplaySettingsReturnButtonListener = new View.OnClickListener() {
        @Override
        @SuppressClickstreamReason("Not reporting inter-menu clicks")
        public void onClick(final View v) {
            // Does not hide the display settings pane itself; restoring the views is left to the
            // PresenterLink.
            mPresenterLink.showAllPresentedViews();
        }
    };

    private View.OnClickListener mLanguageSelectionButtonListener = new View.OnClickListener() {
        @Override
        @SuppressClickstreamReason("Not reporting inter-menu clicks")
        public void onClick(final View v) {
            mPresenterLink.hideAllPresentedViews();
            // Shows the language selection pane after the link has hidden the presented views.
            mLanguageSelectControls.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener mLanguageSelectionReturnButtonListener = new View.OnClickListener() {
        @Override
        @SuppressClickstreamReason("Not reporting inter-menu clicks")
        public void onClick(final View v) {
            // Does not hide the language selection pane itself; restoring the views is left to the
            // PresenterLink.
            mPresenterLink.showAllPresentedViews();
        }
    };

}
