/*
 * Runs the playback overflow menu inside the user-controls view. initialize checks the device's
 * keys to decide whether an on-screen overflow button is wanted. prepareForPlayback then finds the
 * menu view, wires the button, fills OverflowMenuItemContainer, hands those items to
 * OverflowMenuPresenter, and registers the layout-mode and show/hide listeners. The button, the
 * configured keys and the options-menu key toggle the menu through toggleMenu, which takes focus
 * from PlaybackFeatureFocusManager when showing and releases it when hiding. initialize must run
 * before prepareForPlayback, because the latter uses mActivity and mShouldShowMenu.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.OverflowMenuPresenter;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.OverflowMenuItemContainer;
import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Enables the overflow menu on the playback routes, then manages showing / hiding / focus.
 *
 * It also attaches the actual menu items to the overflow menu.
 */
public class PlaybackOverflowMenuFeature implements PlaybackFeature, PlaybackActivityListener, PlaybackFeatureFocusManager.OnFeatureFocusChangedListener {

    /**
     * True only after the menu view was found and the listeners were registered. Back, key and
     * options-menu handling and reset do nothing while it is false.
     */
    private boolean mIsFeatureActive;
    /**
     * Computed once in initialize and read only when the button is prepared.
     */
    private boolean mShouldShowMenu;
    private Activity mActivity;
    private View mUserControlsView;
    private View mOverflowMenu;
    private View mOverflowButton;
    private View mParentContainer;
    private UserControlsPresenter mPlaybackControlsPresenter;
    private PlaybackPresenters mPlaybackPresenters;
    private PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
    private final OverflowMenuPresenter mOverflowMenuPresenter;
    private final OverflowMenuItemContainer mOverflowMenuItemContainer;
    private final UserControlsKeyConfiguration mUserControlsKeyConfiguration;

    /**
     * The menu is enabled only in the DEFAULT layout mode. dispatchKeyEvent checks isEnabled
     * before toggling, so in other modes the menu keys only reveal the controls.
     */
    private final LayoutModeSwitcher.LayoutModeChangeListener mOnLayoutChangeListener = new LayoutModeSwitcher.LayoutModeChangeListener() {
        @Override
        public void onModeUpdated(@Nonnull final LayoutModeSwitcher.LayoutMode newMode) {
            if (newMode == LayoutModeSwitcher.LayoutMode.DEFAULT) {
                mOverflowMenuPresenter.enable();
            } else {
                mOverflowMenuPresenter.disable();
            }
        }
    };

    private final UserControlsPresenter.OnShowHideListener mOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() { }

        @Override
        public void onHide() {
            // The menu sits in the controls view, so hiding the controls also hides it. Focus is
            // released first so the focus manager does not keep focus for a hidden menu.
            mPlaybackFeatureFocusManager.releaseFocus(PlaybackOverflowMenuFeature.this);
            mOverflowMenuPresenter.hideMenu();
        }
    };

    public PlaybackOverflowMenuFeature(@Nonnull final OverflowMenuPresenter overflowMenuPresenter,
                                       @Nonnull final UserControlsKeyConfiguration userControlsKeyConfiguration)
    {
        this(overflowMenuPresenter, userControlsKeyConfiguration, new OverflowMenuItemContainer());
    }

    @VisibleForTesting
    PlaybackOverflowMenuFeature(@Nonnull final OverflowMenuPresenter overflowMenuPresenter,
                                @Nonnull final UserControlsKeyConfiguration userControlsKeyConfiguration,
                                @Nonnull final OverflowMenuItemContainer overflowMenuItemContainer)
    {
        mOverflowMenuPresenter = Preconditions.checkNotNull(overflowMenuPresenter);
        mOverflowMenuItemContainer = Preconditions.checkNotNull(overflowMenuItemContainer);
        mUserControlsKeyConfiguration = Preconditions.checkNotNull(userControlsKeyConfiguration, "UserControlsKeyConfiguration cannot be null");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initialize(@Nonnull final Activity activity) {
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        // Show the overflow button unless the device has a hardware menu key and no keyboard
        final boolean hasKeyboard = mActivity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
        // Example: a device with a hardware menu key and no keyboard gives deviceHasKey true and
        // hasKeyboard false, so no button is shown. A device without a menu key, or with a
        // keyboard, gets the button.
        mShouldShowMenu = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU) || hasKeyboard;
    }

    @Override
    public void prepareForPlayback(@Nonnull final PlaybackContext context) {
        mUserControlsView = Preconditions.checkNotNull(context.getUserControlsView());
        mPlaybackPresenters = Preconditions.checkNotNull(context.getPlaybackPresenters());
        mPlaybackFeatureFocusManager = Preconditions.checkNotNull(context.getPlaybackFeatureFocusManager());

        // Initialize the state parameters
        mPlaybackControlsPresenter = mPlaybackPresenters.getUserControlsPresenter();
        mOverflowMenu = mUserControlsView.findViewById(R.id.OverflowMenu);
        // Returning here skips listener registration and leaves mIsFeatureActive false, so reset,
        // back and key handling become no-ops for this session.
        if (mOverflowMenu == null) {
            // We expect different content in different layouts, So in case of a no-op lets move on for now instead of treating it as a faulty case
            DLog.log("Overflow menu does not exist for this playback session, not initializing the menu");
            return;
        }

        prepareOverflowMenuButton();

        mOverflowMenuItemContainer.prepareOverflowMenuItems(mActivity, mOverflowMenu, context.getMediaPlayerContext());
        // The container must be prepared first, because getMenuItems returns the items it built
        // for this menu view and media context.
        mOverflowMenuPresenter.prepareForPlayback(mOverflowMenu, mOverflowMenuItemContainer.getMenuItems(), context);

        // May be null in some layouts, and toggleMenu checks for that before bringing it to the
        // front.
        mParentContainer = mUserControlsView.findViewById(R.id.ContainerPlayerTop);

        // Registering the listener before leaving
        mPlaybackPresenters.getLayoutModeSwitcher().addModeChangeListener(mOnLayoutChangeListener);
        mPlaybackControlsPresenter.addOnShowHideListener(mOnShowHideListener);
        mIsFeatureActive = true;
    }

    /**
     * Wires the button only if it was looked up and found. When mShouldShowMenu is false,
     * mOverflowButton stays unassigned here, so no click listener is attached and its visibility
     * is left unchanged.
     */
    private void prepareOverflowMenuButton() {
        if (mShouldShowMenu) {
            mOverflowButton = mUserControlsView.findViewById(R.id.OverflowButton);
        }

        // Enable the button if it exists and register the listener
        if (mOverflowButton != null) {
            mOverflowButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleMenu();
                }
            }));
            // Made visible only after its click listener is set, so a visible button always
            // toggles the menu.
            mOverflowButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reset() {
        if (mIsFeatureActive) {
            // Unregister listeners
            mPlaybackPresenters.getLayoutModeSwitcher().removeModeChangeListener(mOnLayoutChangeListener);
            mPlaybackPresenters.getUserControlsPresenter().removeOnShowHideListener(mOnShowHideListener);

            // Lets the presenter release what it took in its own prepareForPlayback. The feature
            // is marked inactive afterwards so a second reset does nothing.
            mOverflowMenuPresenter.reset();
            mIsFeatureActive = false;
        }
    }

    @Override
    public void destroy() { }

    @Override
    public boolean onBackPressed() {
        if (mIsFeatureActive) {
            mOverflowMenuPresenter.hideMenu();
        }
        // Always returns false, so the back press is never consumed here even when it closes the
        // menu.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the first key down counts, so key repeats from a held key cannot toggle the menu
        // open and closed again.
        if (!mIsFeatureActive || !KeyEventUtils.isFirstKeyDown(event)) {
            return false;
        }

        final int keyEventValue = event.getKeyCode();
        if (mUserControlsKeyConfiguration.getOverflowMenuKeyCodes().contains(keyEventValue)) {
            // The controls are shown first, and the key is consumed even when the presenter is
            // disabled by the layout mode.
            mPlaybackControlsPresenter.show();
            if (mOverflowMenuPresenter.isEnabled()) {
                toggleMenu();
            }
            return true;
        } else if (keyEventValue == KeyEvent.KEYCODE_VOLUME_DOWN || keyEventValue == KeyEvent.KEYCODE_VOLUME_UP || keyEventValue == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys hide the menu without consuming the event
            mOverflowMenuPresenter.hideMenu();
        }

        // Volume keys fall through to false, so normal volume handling still runs after the menu
        // is hidden.
        return false;
    }

    @Override
    public boolean onOptionsMenuPressed() {
        if (!mIsFeatureActive) {
            return false;
        }

        // Unlike the key path, this path neither shows the controls nor checks isEnabled before
        // toggling.
        toggleMenu();
        return true;
    }

    @Override
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo oldNetworkInfo, final DetailedNetworkInfo newNetworkInfo) {
        // Not interested
    }


    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType plugType, final boolean initialPlugStatus) {
        // Not interested
    }

    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType plugType, final boolean changedPlugStatus) {
        // Not interested
    }

    private void toggleMenu() {
        // Example: with the menu visible, a toggle releases focus and hides it. With the menu
        // hidden, it raises the top container, requests NORMAL focus, and then shows the menu.
        if (mOverflowMenuPresenter.isVisible()) {
            mPlaybackFeatureFocusManager.releaseFocus(this);
            mOverflowMenuPresenter.hideMenu();
        } else {
            if (mParentContainer != null) {
                // bringToFront moves the container to the top of its siblings' drawing order, so
                // the menu is not covered by other player views.
                mParentContainer.bringToFront();
            }
            mPlaybackFeatureFocusManager.requestFocus(this, PlaybackFeatureFocusManager.FocusType.NORMAL);
            mOverflowMenuPresenter.showMenu();
        }
    }

    //////////////////////////////////////////////
    ///// OnFeatureFocusChangedListener
    /////////////////////////////////////////////

    @Override
    public void onFocusChanged(final PlaybackFeatureFocusManager.FocusType focusType, final boolean focusEnabled) {
        // Let the presenter react to the focus change
        mOverflowMenuPresenter.onFocusChanged(focusType, focusEnabled);

        // Keep the menu hidden while the feature is not focused
        if (!focusEnabled && mIsFeatureActive) {
            // The presenter is told about every focus change, but the menu is hidden only while
            // the feature is active.
            mOverflowMenuPresenter.hideMenu();
        }
    }

    /**
     * Each get() builds a new feature around the same injected presenter and key configuration.
     * Every feature also gets its own new item container through the public constructor.
     */
    public static class FeatureProvider implements Provider<PlaybackOverflowMenuFeature> {

        private final OverflowMenuPresenter mOverflowMenuPresenter;
        private final UserControlsKeyConfiguration mUserControlsKeyConfiguration;

        public FeatureProvider(@Nonnull final OverflowMenuPresenter overflowMenuPresenter,
                               @Nonnull final UserControlsKeyConfiguration userControlsKeyConfiguration)
        {
            mOverflowMenuPresenter = Preconditions.checkNotNull(overflowMenuPresenter, "overflowMenuPresenter cannot be null");
            mUserControlsKeyConfiguration = Preconditions.checkNotNull(userControlsKeyConfiguration, "UserControlsKeyConfiguration cannot be null");
        }

        @Override
        public PlaybackOverflowMenuFeature get() {
            return new PlaybackOverflowMenuFeature(mOverflowMenuPresenter, mUserControlsKeyConfiguration);
        }
    }
}
