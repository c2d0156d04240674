/*
 * Wraps another subtitle presenter, forwarding nearly every call to it, and adds its own subtitle
 * button handling that toggles the subtitle menu and hides the user controls whenever the menu
 * opens. The constructor keeps the delegate, the menu controller and the user controls presenter.
 * initialize stores the button controller and presenter link that enableMenuAccess and
 * disableMenuAccess need, so those two must only run after initialize. Enabling menu access
 * attaches the click listener and registers the menu controller with the presenter link; disabling
 * undoes both.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.SubtitlePresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.views.subtitle.DefaultSubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresets;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Decorates {@link SubtitlePresenter} instances to hide the {@link UserControlsPresenter} when the subtitle menu is shown.
 */
public class HideUserControlsSubtitlePresenter implements SubtitlePresenter {
    /**
     * Target of every forwarded call; it is not null-checked here, so a null delegate only fails
     * on the first forwarded call.
     */
    private final SubtitlePresenter mDelegatePresenter;
    private final SubtitleMenuController mSubtitleMenuController;
    /**
     * Set only in initialize; until then it is null and the menu access methods would throw.
     */
    private SubtitleButtonController mSubtitleButtonController;
    private UserControlsPresenter mUserControlsPresenter;
    private PresenterLink mPresenterLink;
    /**
     * Lets clear be called before initialize without reaching a delegate that was never set up.
     */
    private boolean mIsInitialized = false;

    @VisibleForTesting
    HideUserControlsSubtitlePresenter(@Nonnull final UserControlsPresenter userControlsPresenter,
                                      @Nonnull final PlaybackController playbackController,
                                      @Nonnull final ViewGroup parentViewGroup,
                                      @Nonnull final SubtitleMenuController subtitleMenuController,
                                      @Nonnull final SubtitleConfig subtitleConfig,
                                      @Nonnull final SubtitlePresenter delegate) {

        // Required because the click listener reads it on every button click.
        mSubtitleMenuController = Preconditions.checkNotNull(subtitleMenuController, "Subtitle menu controller cannot be null");
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter);
        mDelegatePresenter = delegate;
    }

    public HideUserControlsSubtitlePresenter(@Nonnull final UserControlsPresenter userControlsPresenter,
            @Nonnull final PlaybackController playbackController,
            @Nonnull final ViewGroup parentViewGroup,
            @Nonnull final SubtitleEventReporter subtitleEventReporter,
            @Nonnull final SubtitleMenuController subtitleMenuController,
            @Nonnull final SubtitlePresenter delegate) {

        // Passes the shared SubtitleConfig instance in place of the event reporter, which is not
        // stored.
        this(userControlsPresenter, playbackController, parentViewGroup, subtitleMenuController, SubtitleConfig.getInstance(), delegate);
    }

    @Override
    public void initialize(@Nonnull final Activity activity,
            @Nonnull final UserControlsPresenter.OnShowHideListener subtitleMenuOnShowHideListener,
            @Nonnull final SubtitleButtonController subtitleButtonController,
            @Nonnull final SubtitleRenderPresets defaultAivRenderPresets,
            @Nonnull final SubtitleRenderPresets defaultDeviceRenderPresets,
            @Nonnull final PresenterLink presenterLink) {
        // The delegate is initialized first, so if it throws, this wrapper's fields stay unset and
        // mIsInitialized stays false.
        mDelegatePresenter.initialize(activity, subtitleMenuOnShowHideListener, subtitleButtonController, defaultAivRenderPresets, defaultDeviceRenderPresets, presenterLink);
        mSubtitleButtonController = Preconditions.checkNotNull(subtitleButtonController);
        mPresenterLink = Preconditions.checkNotNull(presenterLink);
        mIsInitialized = true;
    }

    @Override
    public void clear() {
        // Skips the delegate when initialize never ran, so clearing an unused presenter does
        // nothing.
        if (mIsInitialized) {
            mDelegatePresenter.clear();
        }
    }

    @Override
    public void addDataSource(final String languageCode, final SubtitleCollection dataSource) {
        mDelegatePresenter.addDataSource(languageCode, dataSource);
    }

    @Override
    public void updateSubtitles() {
        mDelegatePresenter.updateSubtitles();
    }

    @Override
    public void setAvailableRenderPresets(final SubtitleRenderPresets renderPresets) {
        mDelegatePresenter.setAvailableRenderPresets(renderPresets);
    }

    @Override
    public void setAvailableLanguages(final ImmutableSet<SubtitleLanguage> supportedLanguages) {
        mDelegatePresenter.setAvailableLanguages(supportedLanguages);
    }

    @Override
    public void updateUserPreferences(final SubtitlePreferences preferences) {
        mDelegatePresenter.updateUserPreferences(preferences);
    }

    @Override
    public void enableMenuAccess() {
        // The wrapper's own listener is attached here, so clicks on the subtitle button are
        // handled by it rather than by anything the delegate sets up.
        mSubtitleButtonController.addListener(mSubtitleButtonClickListener);
        // Registers the menu controller under the DefaultSubtitleMenuController key;
        // disableMenuAccess removes it by that same key.
        mPresenterLink.addController(DefaultSubtitleMenuController.class, mSubtitleMenuController);
        mSubtitleButtonController.setSubtitlesEnabled(true);
    }

    @Override
    public void disableMenuAccess() {
        // Removes the listener before disabling the button, mirroring the order used when
        // enabling.
        mSubtitleButtonController.removeListener(mSubtitleButtonClickListener);
        mSubtitleButtonController.setSubtitlesEnabled(false);
        mPresenterLink.removeController(DefaultSubtitleMenuController.class);
    }

    @Override
    public void onPlugStatusChanged(final PlugStatusChangedFeature.PlugType type, final boolean isPluggedIn) {
        mDelegatePresenter.onPlugStatusChanged(type, isPluggedIn);
    }

    @Override
    public void showMenu() {
        mDelegatePresenter.showMenu();
    }

    @Override
    public void hideMenu() {
        mDelegatePresenter.hideMenu();
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return mDelegatePresenter.dispatchKeyEvent(event);
    }

    @Override
    public boolean onBackPressed() {
        return mDelegatePresenter.onBackPressed();
    }

    /**
     * Field initializer that runs at construction, but the anonymous class reads
     * mSubtitleMenuController and mUserControlsPresenter only when a click arrives, after the
     * constructor has set them.
     */
    protected View.OnClickListener mSubtitleButtonClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // A click acts as a toggle: a second click closes the open menu, and closing it leaves
            // the user controls as they are.
            if (mSubtitleMenuController.isShowing()) {
                mSubtitleMenuController.hide();
            } else {
                // The menu is shown and its presented view displayed before the user controls are
                // hidden, so the menu is on screen before the controls disappear.
                mSubtitleMenuController.show();
                mSubtitleMenuController.showPresentedView();

                mUserControlsPresenter.hide();
            }
        }
    });
}
