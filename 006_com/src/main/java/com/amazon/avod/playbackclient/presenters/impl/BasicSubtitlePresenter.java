/*
 * Coordinates subtitle display for a player by wiring a subtitle button, a subtitle menu
 * controller and a subtitle text controller to one shared renderer. Callers construct it, call
 * initialize to register show/hide listeners and store the two default preset sets, then supply
 * languages (setAvailableLanguages), preferences (updateUserPreferences) and per-language data
 * (addDataSource); clear undoes the registrations. Rendering is decided only once both languages
 * and preferences are known. Languages whose data is null or empty are collected in a set, and
 * when that set is as large as the supported set, rendering stops, the button is disabled and a
 * toast is shown. The nested AvailableSubtitleEnabler keeps an ordered set of still-usable
 * language codes and, when the preferred one is missing, falls back to the first of them with
 * subtitles switched off.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.SubtitlePresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.amazon.avod.playbackclient.views.TimedToast;
import com.amazon.avod.playbackclient.views.subtitle.DefaultSubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPreset;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresets;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleTextController;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Presenter object responsible for players' subtitle rendering.
 */
public class BasicSubtitlePresenter implements SubtitlePresenter {

    /**
     * Used only to read resources and build the two toasts.
     */
    private final Context mContext;
    /**
     * Its show/hide events are mirrored into the text controller, and a subtitle button click
     * forces it to show.
     */
    private final UserControlsPresenter mUserControlsPresenter;
    private final SubtitleMenuController mSubtitleMenuController;
    private final SubtitleTextController mSubtitleTextController;
    /**
     * Built by the private constructor with the same renderer and menu controller this presenter
     * uses, so both act on one rendering state.
     */
    private final AvailableSubtitleEnabler mAvailableSubtitleEnabler;
    /**
     * Single renderer instance, created from the playback controller and the text controller
     * unless injected for tests.
     */
    private final SubtitleRenderer mSubtitleRenderer;
    /**
     * Supplied by the caller in initialize and removed again in clear.
     */
    private UserControlsPresenter.OnShowHideListener mSubtitleMenuOnShowHideListener;
    private SubtitleButtonController mSubtitleButtonController;
    /**
     * Null until updateUserPreferences runs; setAvailableRenderPresets and
     * updateSubtitleAvailability skip their preference work while it is null.
     */
    private SubtitlePreferences mSubtitlePreferences;
    private PresenterLink mPresenterLink;
    /**
     * Null until setAvailableLanguages runs; disableSubtitleLanguage reads its size, so languages
     * must be set before a failed data source is reported.
     */
    private ImmutableSet<SubtitleLanguage> mSupportedLanguages;
    /**
     * Codes whose data source was null or empty. Being a set, repeated failures for one code count
     * once: with supported {en, fr}, two failures for "en" give size 1, not 2.
     */
    private Set<String> mDisabledLanguages;

    /* Store render preset configs, keyed by their source */
    private Map<SubtitlePresetSource, SubtitleRenderPresets> mAvailableRenderPresets = Maps.newHashMap();

    /**
     * Set by initialize; clear, hideMenu, showMenu and onBackPressed do nothing until it is true.
     */
    private boolean mIsInitialized = false;

    /**
     * Named values for the boolean passed to setSubtitlesEnabled and setSubtitlesEnabled on
     * preferences.
     */
    private static final boolean DISABLE_SUBTITLES = false;
    private static final boolean ENABLE_SUBTITLES = true;
    /**
     * Null until every supported language has failed; cleanupTimedToast accepts null, so clear
     * works either way.
     */
    private TimedToast mAllFailureToast;

    /**
     * While the menu is open the text controller shows a sample; on both show and hide the text
     * view is shown again if the renderer says rendering is on, and the menu state is then
     * recorded.
     */
    private final UserControlsPresenter.OnShowHideListener mSubtitleMenuControllerOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            mSubtitleTextController.toggleSample(true);
            if (mSubtitleRenderer.shouldRenderSubtitles()) {
                // Controller has tracked that we should be rendering, so show happens
                mSubtitleTextController.show();
            }
            mSubtitleTextController.setSubtitleMenuShowing(true);
        }

        @Override
        public void onHide() {
            mSubtitleTextController.toggleSample(false);
            if (mSubtitleRenderer.shouldRenderSubtitles()) {
                // Controller has tracked that we should be rendering, so show happens
                mSubtitleTextController.show();
            }
            mSubtitleTextController.setSubtitleMenuShowing(false);
        }
    };

    /**
     * Keeps the text controller informed of whether the user controls overlay is visible.
     */
    private final UserControlsPresenter.OnShowHideListener mUserControlsOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            mSubtitleTextController.setControlsShowing(true);
        }

        @Override
        public void onHide() {
            mSubtitleTextController.setControlsShowing(false);
        }
    };

    /**
     * Receives plug changes forwarded by onPlugStatusChanged.
     */
    private final PlaybackSubtitleFeature.OnPlugStatusChangeListener mPlugStatusChangeListener = new PlaybackSubtitleFeature.OnPlugStatusChangeListener() {
        @Override
        public void onPlugStatusChanged(PlugStatusChangedFeature.PlugType plugType, final boolean isPlugConnected) {
            if (plugType == PlugStatusChangedFeature.PlugType.Hdmi && isPlugConnected) {
            }
        }
    };

    /**
     * Wrapped by Clickstream.newOnClickListener. Toggles the menu; when opening, the user controls
     * are shown first, then showMenu (a no-op before initialize), then the menu view is forced to
     * present.
     */
    private final View.OnClickListener mSubtitleButtonClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mSubtitleMenuController.isShowing()) {
                hideMenu();
            } else {
                // Electing to force show user controls back up if the SubtitleButton is triggered
                mUserControlsPresenter.show();
                showMenu();
                // Force the presentation of the menu view
                mSubtitleMenuController.showPresentedView();
            }
        }
    });

    /**
     * Constructs an instance of BasicSubtitlePresenter
     * <p>
     * Subtitle Language data sources are supplied after BasicSubtitlePresenter's initialization.
     */
    public BasicSubtitlePresenter(final @Nonnull Context context,
                                  final @Nonnull UserControlsPresenter userControlsPresenter,
                                  final @Nonnull PlaybackController playbackController,
                                  final @Nonnull SubtitleMenuController subtitleMenuController,
                                  final @Nonnull SubtitleTextController subtitleTextController) {
        // Chains through the private constructor so the one renderer created here can be handed to
        // both the enabler and this presenter, which a single this(...) call could not do with a
        // local variable.
        this(context, userControlsPresenter, subtitleMenuController, subtitleTextController,
                new SubtitleRenderer(playbackController, subtitleTextController));
    }

    private BasicSubtitlePresenter(final @Nonnull Context context,
                                  final @Nonnull UserControlsPresenter userControlsPresenter,
                                  final @Nonnull SubtitleMenuController subtitleMenuController,
                                  final @Nonnull SubtitleTextController subtitleTextController,
                                  final @Nonnull SubtitleRenderer subtitleRenderer) {
        // The enabler receives the same renderer and menu controller instances that are stored
        // below.
        this(context, userControlsPresenter, subtitleMenuController, subtitleTextController,
             new AvailableSubtitleEnabler(context, subtitleRenderer, subtitleMenuController), subtitleRenderer);
    }

    /**
     * Lets tests inject the enabler and renderer directly.
     */
    @VisibleForTesting
    BasicSubtitlePresenter(final @Nonnull Context context,
                           final @Nonnull UserControlsPresenter userControlsPresenter,
                           final @Nonnull SubtitleMenuController subtitleMenuController,
                           final @Nonnull SubtitleTextController subtitleTextController,
                           final @Nonnull AvailableSubtitleEnabler availableSubtitleEnabler,
                           final @Nonnull SubtitleRenderer subtitleRenderer) {
        // Each checkNotNull throws NullPointerException with the parameter name if a collaborator
        // is missing.
        mContext = Preconditions.checkNotNull(context, "context");
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter, "userControlsPresenter");
        mSubtitleMenuController = Preconditions.checkNotNull(subtitleMenuController, "subtitleMenuController");
        mSubtitleTextController = Preconditions.checkNotNull(subtitleTextController, "subtitleTextController");
        mAvailableSubtitleEnabler = Preconditions.checkNotNull(availableSubtitleEnabler, "availableSubtitleEnabler");
        mSubtitleRenderer = Preconditions.checkNotNull(subtitleRenderer, "subtitleRenderer");

        // Starts empty and is emptied again by clear.
        mDisabledLanguages = Sets.newHashSet();
    }

    /**
     * Registers the show/hide listeners and stores the default render presets.
     */
    @Override
    public void initialize(final @Nonnull Activity activity,
                           final @Nonnull UserControlsPresenter.OnShowHideListener subtitleMenuOnShowHideListener,
                           final @Nonnull SubtitleButtonController subtitleButtonController,
                           final @Nonnull SubtitleRenderPresets defaultAivRenderPresets,
                           final @Nonnull SubtitleRenderPresets defaultDeviceRenderPresets,
                           final @Nonnull PresenterLink presenterLink) {
        // The activity is only checked for null, not stored.
        Preconditions.checkNotNull(activity);
        mSubtitleMenuOnShowHideListener = Preconditions.checkNotNull(subtitleMenuOnShowHideListener);
        mSubtitleButtonController = Preconditions.checkNotNull(subtitleButtonController);
        mPresenterLink = Preconditions.checkNotNull(presenterLink);

        // The user-controls listener only reports later changes, so a controls overlay already
        // visible at this point is copied into the text controller here.
        if (mUserControlsPresenter.isShowing()) {
            mSubtitleTextController.setControlsShowing(true);
        }
        // The caller's listener is registered before the internal one, so it is notified first if
        // the menu controller notifies in order of registration.
        mSubtitleMenuController.addOnShowHideListener(mSubtitleMenuOnShowHideListener);
        mSubtitleMenuController.addOnShowHideListener(mSubtitleMenuControllerOnShowHideListener);
        mUserControlsPresenter.addOnShowHideListener(mUserControlsOnShowHideListener);
        mIsInitialized = true;

        // Each default set must report the source it is stored under, otherwise
        // IllegalArgumentException is thrown; both are then stored, and the AIV_SERVICE set is
        // also passed to the menu controller.
        checkArgumentRenderPresets(defaultAivRenderPresets, SubtitlePresetSource.AIV_SERVICE);
        checkArgumentRenderPresets(defaultDeviceRenderPresets, SubtitlePresetSource.DEVICE);

        // Initialize default options for use
        setAvailableRenderPresetsReferences(defaultAivRenderPresets);
        setAvailableRenderPresetsReferences(defaultDeviceRenderPresets);
    }

    private static void checkArgumentRenderPresets(
            final @Nonnull SubtitleRenderPresets renderPresets,
            final @Nonnull SubtitlePresetSource forSource) {
        // Messages use Guava's %s templating, filled with the expected source and, for the
        // argument check, the actual one.
        Preconditions.checkNotNull(renderPresets, "Supplied defaults for [%s] were null", forSource);
        Preconditions.checkArgument(renderPresets.getPresetSource() == forSource,
                "Supplied defaults for [%s] came from the wrong source [%s]", forSource,
                renderPresets.getPresetSource());
    }

    /**
     * Load a data source for subtitles into the rendering controller to be displayed.
     */
    @Override
    public void addDataSource(@Nonnull final String languageCode, @Nullable final SubtitleCollection dataSource) {
        // A null or empty collection marks the language as failed; otherwise the language is added
        // to the renderer and menu access is switched on, so the button becomes usable once at
        // least one language loads.
        Preconditions.checkNotNull(languageCode, "languageCode");
        if (dataSource == null || dataSource.isEmpty()) {
            DLog.warnf("Unable to render subtitle language %s, disabling", languageCode);
            disableSubtitleLanguage(languageCode);
        } else {
            mSubtitleRenderer.addLanguage(languageCode, dataSource);
            enableMenuAccess();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // Does nothing before initialize. Emptying the disabled set lets the next content count
        // its failures from zero; menu access is removed and both the enabler's toast and the
        // all-failed toast are hidden.
        if (mIsInitialized) {
            mSubtitleRenderer.clear();
            mDisabledLanguages.clear();
            disableMenuAccess();
            mAvailableSubtitleEnabler.clear();
            mSubtitleTextController.reset();
            mSubtitleMenuController.removeOnShowHideListener(mSubtitleMenuOnShowHideListener);
            mSubtitleMenuController.reset();
            mUserControlsPresenter.removeOnShowHideListener(mUserControlsOnShowHideListener);
            cleanupTimedToast(mAllFailureToast);
        }
    };

    /**
     * Only the two set sizes are compared. With supported {en, fr, de}, a failure for fr gives
     * size 1 of 3, so the enabler drops fr and falls back if fr was preferred; after en, fr and de
     * all fail, size 3 equals 3 and the all-failed branch runs.
     */
    private void disableSubtitleLanguage(final @Nonnull String languageCode) {
        mSubtitleMenuController.disableSubtitleLanguage(languageCode);
        mDisabledLanguages.add(languageCode);

        if (mDisabledLanguages.size() == mSupportedLanguages.size()) {
            // None of the supported languages can be rendered.
            DLog.warnf("None of the supported subtitle languages are available: %s", mDisabledLanguages);
            // Rendering is stopped and the menu hidden before access is removed, then the user is
            // told through a toast.
            mSubtitleRenderer.stopRenderingSubtitles();
            hideMenu();
            disableMenuAccess();
            showSubtitleUnavailableToast();
        } else {
            // Expects updateUserPreferences to have run, since the enabler rejects null
            // preferences.
            mAvailableSubtitleEnabler.disableSubtitlesIfUnavailable(mSubtitlePreferences, languageCode);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSubtitles() {
        // Renders only when the renderer's own flag says subtitles are on.
        if (mSubtitleRenderer.shouldRenderSubtitles()) {
            mSubtitleRenderer.renderSubtitles();
        }
    }

    @Override
    public void setAvailableRenderPresets(@Nonnull final SubtitleRenderPresets renderPresets) {
        // Stores the set, then re-applies the current preset so a change takes effect at once;
        // before any preferences exist there is nothing to apply.
        setAvailableRenderPresetsReferences(renderPresets);
        if (mSubtitlePreferences != null) {
            applyRenderPreset(mSubtitlePreferences);
        }
    }

    private void setAvailableRenderPresetsReferences(@Nonnull final SubtitleRenderPresets renderPresets) {
        Preconditions.checkNotNull(renderPresets);
        DLog.logf("Storing %s", renderPresets);
        // Keyed by the set's own source, so one entry per source is kept.
        mAvailableRenderPresets.put(renderPresets.getPresetSource(), renderPresets);
        // Only AIV_SERVICE presets are offered in the menu; DEVICE presets are only stored for
        // applyRenderPreset.
        if (renderPresets.getPresetSource() == SubtitlePresetSource.AIV_SERVICE) {
            mSubtitleMenuController.setAvailableRenderPresets(renderPresets);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAvailableLanguages(final @Nonnull ImmutableSet<SubtitleLanguage> supportedLanguages) {
        // Stored even when empty, so later size comparisons use the new set.
        mSupportedLanguages = Preconditions.checkNotNull(supportedLanguages);
        // With no languages, rendering stops and the button loses its listener and is disabled;
        // the enabler is not told, as it rejects an empty set.
        if (supportedLanguages.isEmpty()) {
            mSubtitleRenderer.stopRenderingSubtitles();
            disableMenuAccess();        // Remove the clickable option from SubtitleButton
        } else {
            // The enabler gets the languages before updateSubtitleAvailability, which needs them
            // to pass its state check.
            mAvailableSubtitleEnabler.setAvailableLanguages(supportedLanguages);
            mSubtitleMenuController.setAvailableLanguages(supportedLanguages);
            mSubtitleTextController.setAvailableLanguages(supportedLanguages);
            updateSubtitleAvailability();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUserPreferences(final @Nonnull SubtitlePreferences preferences) {
        mSubtitlePreferences = Preconditions.checkNotNull(preferences, "preferences");
        DLog.logf("Subtitle preferences have changed to %s", preferences);
        // The button's on/off state follows the preference flag directly.
        mSubtitleButtonController.setIsSubtitlesOn(preferences.areSubtitlesEnabled());
        mSubtitleMenuController.applyUserPreferences(preferences);
        // Rendering controls in the menu are offered only when the preferences use AIV_SERVICE
        // presets.
        mSubtitleMenuController.setRenderingControlsAvailability(
                preferences.getPresetSource() == SubtitlePresetSource.AIV_SERVICE);
        mSubtitleTextController.applyLanguageCode(preferences.getLanguageCode());
        // The preset is applied before availability is checked, and that check may rewrite the
        // preferences' language and enabled flag.
        applyRenderPreset(preferences);
        updateSubtitleAvailability();
    }

    /**
     * Looks up the stored set for the preference's source. For AIV_SERVICE with preset number 2,
     * index 2 is used and the preference font scale is applied on top; for DEVICE, index 0 is
     * always used and no font scale is applied. The source must have a stored set and the index
     * must lie within its list.
     */
    private void applyRenderPreset(SubtitlePreferences preferences) {

        final SubtitlePresetSource presetSource = preferences.getPresetSource();
        final boolean usingLocalPresets = presetSource == SubtitlePresetSource.AIV_SERVICE;
        final int presetNumber = presetSource == SubtitlePresetSource.AIV_SERVICE ? preferences.getPresetNumber() : 0;
        final SubtitleRenderPresets renderPresets = mAvailableRenderPresets.get(presetSource);
        final SubtitleRenderPreset renderPreset = renderPresets.getList().get(presetNumber);

        DLog.logf("Applying preset selection %s[%s] == %s", presetSource, presetNumber, renderPreset);

        mSubtitleTextController.applyRenderPreset(renderPreset);

        // Overriding:
        // The font scale from the preferences is applied on top of the preset
        if (usingLocalPresets) {
            mSubtitleTextController.applyFontScale(preferences.getFontScale());
        }
    }

    /**
     * Enable the Subtitle button and register the Subtitle menu controller with the presenter link.
     */
    @Override
    public void enableMenuAccess() {
        // Registers the click listener, registers the menu controller with the presenter link
        // under DefaultSubtitleMenuController.class, then enables the button.
        mSubtitleButtonController.addListener(mSubtitleButtonClickListener);
        mPresenterLink.addController(DefaultSubtitleMenuController.class, mSubtitleMenuController);
        mSubtitleButtonController.setSubtitlesEnabled(ENABLE_SUBTITLES);
    }

    /**
     * Disable the Subtitle button and unregister the Subtitle menu controller from the presenter link.
     */
    @Override
    public void disableMenuAccess() {
        // Reverses enableMenuAccess step by step: listener, link registration, then the enabled
        // state.
        mSubtitleButtonController.removeListener(mSubtitleButtonClickListener);
        mPresenterLink.removeController(DefaultSubtitleMenuController.class);
        mSubtitleButtonController.setSubtitlesEnabled(DISABLE_SUBTITLES);
    }

    @Override
    public void onPlugStatusChanged(final PlugStatusChangedFeature.PlugType plugType,
                                    final boolean isPlugConnected) {
        // Delegates to the stored plug listener.
        mPlugStatusChangeListener.onPlugStatusChanged(plugType, isPlugConnected);
    }

    /**
     * Hide the SubtitleMenu
     */
    @Override
    public void hideMenu() {
        // No-op before initialize.
        if (mIsInitialized) {
            mSubtitleMenuController.hide();
        }
    }

    /**
     * Show the SubtitleMenu
     */
    @Override
    public void showMenu() {
        // No-op before initialize.
        if (mIsInitialized) {
            mSubtitleMenuController.show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean handled = false;
        // Only the first key-down counts, so a held key fires once; other keys and repeats return
        // false.
        if (KeyEventUtils.isFirstKeyDown(event)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_CAPTIONS) {
                // The captions key is routed through the button controller instead of calling the
                // menu directly.
                mSubtitleButtonController.triggerButtonEvent(event);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the subtitle menu is open, and then every view on the
        // presenter link is dismissed, not just this menu.
        boolean eventConsumed = false;
        if (mIsInitialized) {
            if (mSubtitleMenuController.isShowing()) {
                mPresenterLink.dismissAll();
                eventConsumed = true;
            }
        }
        return eventConsumed;
    }

    private void updateSubtitleAvailability() {
        // Called from both setAvailableLanguages and updateUserPreferences, so whichever arrives
        // second triggers the check.
        if (mSupportedLanguages != null && mSubtitlePreferences != null) {
            mAvailableSubtitleEnabler.enableSubtitlesIfAvailable(mSubtitlePreferences);
        }
    }

    private void showSubtitleUnavailableToast() {
            // The toast duration comes from an integer resource and its vertical offset is the
            // height of the user controls background, in pixels.
            final Resources res = mContext.getResources();
            final int toastTimer = res.getInteger(R.integer.subtitle_preferred_unavailable_timer_ms);
            final int offsetHeight = res.getDimensionPixelSize(R.dimen.avod_player_user_controls_background_height);
            // Kept in a field so clear can hide it later.
            mAllFailureToast = TimedToast.TimedToastBuilder.createTimedToast(mContext, R.layout.subtitles_unavailable_toast)
                    .setDuration(toastTimer)
                    .setYOffset(offsetHeight)
                    .build();
            mAllFailureToast.show();
        }

    /**
     * Accepts null. Static so the nested enabler can share it; the view is marked selected before
     * hiding.
     */
    static void cleanupTimedToast(@Nullable TimedToast timedToast) {
        if (timedToast != null) {
            timedToast.getView().setSelected(true);
            timedToast.hide();
        }
    }

    /**
     * Handles deciding if subtitles are enabled.  Handles fall-back languages if the preferred language
     * isn't available and informing the user through a toast popup
     */
    @VisibleForTesting
    static class AvailableSubtitleEnabler {
        private final SubtitleRenderer mSubtitleRenderer;
        private final SubtitleMenuController mSubtitleMenuController;
        private final Context mContext;
        private TimedToast mPreferredUnavailableToast;
        /**
         * Null until setAvailableLanguages. Insertion order follows the supported set, so the
         * fallback is the first supported language not yet removed.
         */
        private LinkedHashSet<String> mAvailableSubtitleLanguages;

        AvailableSubtitleEnabler(final @Nonnull Context context,
                                 final @Nonnull SubtitleRenderer subtitleRenderer,
                                 final @Nonnull SubtitleMenuController subtitleMenuController) {
            mContext = Preconditions.checkNotNull(context, "context");
            mSubtitleRenderer = Preconditions.checkNotNull(subtitleRenderer, "subtitleRenderer");
            mSubtitleMenuController = Preconditions.checkNotNull(subtitleMenuController, "subtitleMenuController");
        }

        /**
         * Tells the {@link AvailableSubtitleEnabler} what languages are available based on calls from
         * {@link BasicSubtitlePresenter#setAvailableLanguages(ImmutableSet)}
         * @param supportedLanguages languages available - must be non-empty
         */
        void setAvailableLanguages(final @Nonnull ImmutableSet<SubtitleLanguage> supportedLanguages) {
            // Throws on an empty set and rebuilds the codes from scratch on each call, discarding
            // earlier removals.
            Preconditions.checkNotNull(supportedLanguages, "ImmutableSet<SubtitleLanguage>");
            Preconditions.checkArgument(!supportedLanguages.isEmpty(),
                    "Cannot have empty available languages");
            mAvailableSubtitleLanguages = Sets.newLinkedHashSet();
            for (final SubtitleLanguage language : supportedLanguages) {
                mAvailableSubtitleLanguages.add(language.getLanguageCode());
            }
        }

        /**
         * Enables subtitles based on user preference - if the preferred language is not available,
         * falls back onto the first available language with subtitles disabled
         * @param preferences the user preferences for subtitles
         */
        void enableSubtitlesIfAvailable(final @Nonnull SubtitlePreferences preferences) {
            // Throws IllegalStateException if languages were never set.
            Preconditions.checkNotNull(preferences, "preferences");
            Preconditions.checkState(mAvailableSubtitleLanguages != null,
                    "Cannot enable a language before setting available languages");
            final String userPreferredLanguageCode = preferences.getLanguageCode();
            // With available {en, fr}: preferred "fr" makes fr current and then follows the
            // enabled flag; preferred "de" falls back to "en" with subtitles off and a toast.
            if (userPreferredLanguageCode == null) {
                // No preferred language; only the enabled flag decides rendering.
                renderSubtitlesBasedOnUserPreference(preferences.areSubtitlesEnabled());
            } else if (mAvailableSubtitleLanguages.contains(userPreferredLanguageCode)) {
                mSubtitleRenderer.updateCurrentLanguage(userPreferredLanguageCode);
                renderSubtitlesBasedOnUserPreference(preferences.areSubtitlesEnabled());
            } else {
                disableSubtitles(preferences);
            }
        }

        /**
         * Disable a language (likely because it is not available) and display a message indicating
         * a language preference was removed
         * @param preferences subtitle preferences
         * @param disabledLanguageCode the code indicating a language to disable
         */
        void disableSubtitlesIfUnavailable(final @Nonnull SubtitlePreferences preferences,
                                                  final @Nonnull String disabledLanguageCode) {
            // Requires languages to have been set, like enableSubtitlesIfAvailable.
            Preconditions.checkNotNull(preferences, "preferences");
            Preconditions.checkNotNull(disabledLanguageCode, "disabledLanguageCode");
            Preconditions.checkState(mAvailableSubtitleLanguages != null,
                    "Cannot disable a language before setting available languages");
            // Removal happens for every reported code, so later fallbacks skip it.
            mAvailableSubtitleLanguages.remove(disabledLanguageCode);
            // Only a failure of the preferred language changes preferences. With available {en,
            // fr, de} and preferred fr, losing fr leaves {en, de} and switches preferences to en
            // with subtitles off.
            if (disabledLanguageCode.equals(preferences.getLanguageCode())) {
                disableSubtitles(preferences);
            }
        }

        /**
         * Clean up toasts
         */
        void clear() {
            // Hides the preferred-unavailable toast if one was shown.
            cleanupTimedToast(mPreferredUnavailableToast);

        }

        /**
         * Disable subtitles using a preference (falls back to first provided subtitle if available),
         * and the render preferences is disabled
         * @param preferences subtitle preferences object
         */
        private void disableSubtitles(final @Nonnull SubtitlePreferences preferences) {
            // Get any language available -- the first one in insertion order
            final String defaultedLanguageCode = mAvailableSubtitleLanguages.iterator().next();
            // The set must be non-empty here, as next() throws on an empty iterator. The passed
            // preferences object is changed in place, then pushed to the menu so it shows the
            // fallback language as off.
            showPreferredSubtitleUnavailableToast();
            preferences.setLanguageCode(defaultedLanguageCode);
            preferences.setSubtitlesEnabled(DISABLE_SUBTITLES);
            mSubtitleMenuController.applyUserPreferences(preferences);
            mSubtitleRenderer.stopRenderingSubtitles();
        }

        /**
         * Maps the enabled flag straight onto the renderer's start or stop.
         */
        private void renderSubtitlesBasedOnUserPreference(final boolean hasUserEnabledSubtitles) {
            if (hasUserEnabledSubtitles) {
                mSubtitleRenderer.renderSubtitles();
            } else {
                mSubtitleRenderer.stopRenderingSubtitles();
            }
        }

        private void showPreferredSubtitleUnavailableToast() {
            final Resources res = mContext.getResources();
            final int toastTimer = res.getInteger(R.integer.subtitle_preferred_unavailable_timer_ms);
            final int offsetHeight = res.getDimensionPixelSize(R.dimen.avod_player_user_controls_background_height);
            // Built from the same timer and offset resources as the all-failed toast, but with its
            // own layout; kept in a field so clear can hide it.
            mPreferredUnavailableToast = TimedToast.TimedToastBuilder.createTimedToast(mContext, R.layout.subtitle_preferred_unavailable_toast)
                    .setDuration(toastTimer)
                    .setYOffset(offsetHeight)
                    .build();
            mPreferredUnavailableToast.show();
        }
    }
}
