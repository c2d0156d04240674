package com.amazon.avod.playbackclient.views.subtitle;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Top level controller handling the initialization, event delegations and tear down of a Subtitle Menu
 */
public interface SubtitleMenuController extends UserControlsPresenter, PresenterLink.LinkedPresenterController {
    /**
     * Allows the controller to record the activity and register necessary listeners for it.
     */
    public void initialize(@Nonnull final Activity activity, @Nonnull final SubtitlePreferenceChangeListener listener);

    /**
     * @param renderPresets the list of presets to offer the customer
     */
    public void setAvailableRenderPresets(@Nonnull final SubtitleRenderPresets renderPresets);

    /**
     * Sets whether controls for rendering subtitles are available.
     * @param available True if rendering controls are available, false otherwise.
     */
    public void setRenderingControlsAvailability(final boolean available);

    /**
     * @param supportedLanguages the languages to offer the customer
     */
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> supportedLanguages);

    /**
     * Disables the subtitle language with the given language code.
     */
    void disableSubtitleLanguage(@Nonnull String languageToDisable);

    void show(View buttonView);

    /**
     * This returns true when the event was handled, as with Android's own onTouchEvent.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * SubtitleMenu.applyUserPreferences, which takes the same type, rewrites an unsupported font
     * scale on the object it receives. Callers should not assume the passed object stays
     * unchanged.
     */
    public void applyUserPreferences(@Nonnull final SubtitlePreferences userPreferences);

    public void reset();

    /**
     * Listener which notifies of preference changes
     */
    public interface SubtitlePreferenceChangeListener {
        /**
         * The listener receives the full preferences object, not only the field that changed.
         */
        public void onPreferencesChanged(@Nonnull final SubtitlePreferences preferences);
    }
}
