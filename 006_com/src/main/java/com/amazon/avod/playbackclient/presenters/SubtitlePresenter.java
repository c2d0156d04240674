package com.amazon.avod.playbackclient.presenters;

import android.app.Activity;
import android.view.KeyEvent;

import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresets;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for presenting subtitles and controls.
 */
public interface SubtitlePresenter {

    /**
     * Initializes everything required for the subtitle view.
     *
     * @param activity The activity that will host to subtitles view.
     * @param showHideListener {@link UserControlsPresenter.OnShowHideListener}.
     * @param subtitleButtonController The controller of subtitle button.
     * @param primaryRenderPresets Initial subtitle render presets for the primary language.
     * @param secondaryRenderPresets Initial subtitle render presets for the secondary language.
     */
    void initialize(@Nonnull final Activity activity,
                    @Nonnull final UserControlsPresenter.OnShowHideListener showHideListener,
                    @Nonnull final SubtitleButtonController subtitleButtonController,
                    @Nonnull final SubtitleRenderPresets primaryRenderPresets,
                    @Nonnull final SubtitleRenderPresets secondaryRenderPresets,
                    @Nonnull final PresenterLink presenterLink);

    /**
     * Clears all of the subtitle data sources.  This may be different from the available subtitles.
     */
    void clear();

    /**
     * Set the parsed subtitles that correspond to the language.  This data source will be used for rendering.
     *
     * @param dataSourceLanguage The parsed subtitles for a single language.
     */
    void addDataSource(@Nonnull final String tag,
                       @Nullable final SubtitleCollection dataSourceLanguage);

    /**
     * Updates the subtitle presentation display with appropriate subtitles based on what data source is being used
     * and what is happening in playback.
     */
    void updateSubtitles();

    /**
     * Update user preferences for subtitles, which should be reflected in the UI and the rendered subtitles.
     *
     * @param userPreferences new user preferences for subtitles.
     */
    void updateUserPreferences(@Nonnull final SubtitlePreferences userPreferences);

    /**
     * Set the subtitle languages that the data source may support.  This data is cached so UI buttons and menus can
     * be setup appropriately.
     *
     * @param languages Set of unique subtitle languages that were found in the subtitle SDF entries.
     */
    void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> languages);

    /**
     * Set the subtitle render presets that the data source may support.  This data is cached so UI resources and menus
     * can be setup appropriately.
     *
     * @param renderPresets Unique subtitle render presets that were found in the subtitle SDF entries.
     */
    void setAvailableRenderPresets(@Nonnull final SubtitleRenderPresets renderPresets);

    /**
     * Show the subtitle settings menu, which should also hide the main user controls.
     */
    void showMenu();

    /**
     * Method to check if a key event should be handled by the subtitle views, and if so to dispatch it to them.
     *
     * @param event The event to dispatch.
     * @return True if the event was handled, else False.
     */
    boolean dispatchKeyEvent(final KeyEvent event);

    /**
     * Hides the subtitle settings menu and show the main user controls.
     */
    void hideMenu();

    /**
     * Method to update the Subtitles view when back is pressed.
     *
     * @return True is back was handled
     */
    boolean onBackPressed();

    /**
     * @param plugType           Indicates whether it is earphone or headphone.
     * @param physicallyAttached Indicates whether they are physically attached or detached.
     */
    void onPlugStatusChanged(final PlugStatusChangedFeature.PlugType plugType, final boolean physicallyAttached);

    /**
     * Disable user interaction for the subtitles.
     */
    void disableMenuAccess();

    /**
     * Enable user interaction for the subtitles.
     */
    void enableMenuAccess();
}
