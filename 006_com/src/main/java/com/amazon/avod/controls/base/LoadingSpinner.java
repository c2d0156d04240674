package com.amazon.avod.controls.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * Helper class for managing a fullscreen loading spinner view.
 */
public class LoadingSpinner {
    /**
     * Actions that can be performed when the LoadingSpinner wants to show
     * or hide itself
     */
    protected interface LoadingSpinnerAction {
        /**
         * Performs the action to show or hide a loading spinner.
         * 
         * The passed-in spinnerContainer is the view built from the loading
         * spinner's layout item {@link #mSpinnerContainer}.
         * 
         * If this action is a no-op, for example if trying to hide the spinner
         * when it's already hidden or vice versa, return false.
         * @param spinnerContainer The view that corresponds to the loading spinner.
         * @return true if an action was performed. False otherwise,
         */
        boolean perform(@Nonnull final ViewGroup spinnerContainer);
    }

    /**
     * Changes visibility at once and always reports true, so a timed-out dismiss with these
     * actions always records the timeout.
     */
    private static class DefaultLoadingSpinnerAction implements LoadingSpinnerAction {
        private final int mViewMode;

        DefaultLoadingSpinnerAction(final int viewMode) {
            mViewMode = viewMode;
        }

        @Override
        public boolean perform(final @Nonnull ViewGroup spinnerContainer) {
            Preconditions.checkNotNull(spinnerContainer, "SpinnerContainer");
            LoadingSpinner.setViewVisibilityDeep(spinnerContainer, mViewMode);
            return true;
        }
    }

    /**
     * These actions hold no per-spinner state, so one instance of each is shared by every spinner.
     */
    private static final LoadingSpinnerAction DEFAULT_SHOW_ACTION =
            new DefaultLoadingSpinnerAction(View.VISIBLE);
    private static final LoadingSpinnerAction DEFAULT_HIDE_ACTION =
            new DefaultLoadingSpinnerAction(View.GONE);

    /**
     * Posts the show and dismiss runnables on the main thread.
     */
    private final Handler mSpinnerHandler = new Handler(Looper.getMainLooper());

    /**
     * True if the next scheduled dismissal is a timeout rather than an explicit hide.
     */
    private boolean mNextDismissIsDueToTimeout = false;

    /**
     * True if a dismiss action occurred due to a timeout.
     */
    private boolean mHasTimedOut = false;

    /**
     * True from a performed hide until the next show. An animated hide keeps the container visible
     * while it plays, so a show in that time must not be taken for a repeated show.
     */
    private boolean mIsHiding = false;

    private final ViewGroup mSpinnerContainer;

    /**
     * The action used to "show" the loading spinner
     */
    private final LoadingSpinnerAction mShowAction;

    /**
     * The action used to "hide" the loading spinner
     */
    private final LoadingSpinnerAction mHideAction;

    /**
     * When the spinner is configured as modal it blocks events on the page.
     */
    private final View.OnTouchListener mModalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Consuming the touch only while visible blocks the page underneath during loading and
            // lets touches through once hidden.
            return isShowing();
        }
    };

    /**
     * Does nothing if already visible and not being hidden, so a repeated show neither replays the
     * show action nor announces again. Every real show clears the timeout flag.
     */
    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isShowing() || mIsHiding) {
                mIsHiding = false;
                mHasTimedOut = false;
                mShowAction.perform(mSpinnerContainer);
                announceOnShowText();
            }
        }
    };

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                if (mHideAction.perform(mSpinnerContainer)) {
                    mIsHiding = true;
                    // Only a performed hide updates the flag. A hide ignored because an animation
                    // is already playing keeps the earlier value.
                    mHasTimedOut = mNextDismissIsDueToTimeout;
                }
            }
        }
    };

    private final String mAnnounceOnShowText;

    private boolean mShouldAnnounceAccessibility;

    private boolean mShouldAnnounceOnActivation;

    /**
     * Creates a loading spinner view.
     *
     * @param context of the view.
     * @param spinnerLayoutId the resource id of the the layout whose content will be displayed.
     * @param showAction the action to show the spinner
     * @param hideAction the action to hide the spinner
     * @param spinnerBackgroundColorId the background color of the spinner.
     * @param announceOnShowTextId the text to announce with Talkback when spinner displays
     */
    protected LoadingSpinner(@Nonnull final Context context,
                             final int spinnerLayoutId,
                             final LoadingSpinnerAction showAction,
                             final LoadingSpinnerAction hideAction,
                             final int spinnerBackgroundColorId,
                             final int announceOnShowTextId) {
        // Ids of 0 or below are rejected here, before the string lookup.
        Preconditions.checkArgument(announceOnShowTextId > 0, "announceOnShowTextId must be valid text resource id");
        mAnnounceOnShowText = context.getResources().getString(announceOnShowTextId);
        mSpinnerContainer = new RelativeLayout(context);
        mSpinnerContainer.setBackgroundColor(
                context.getResources().getColor(spinnerBackgroundColorId));
        ProfiledLayoutInflater.from(context).inflate(spinnerLayoutId, mSpinnerContainer);
        // Start hidden. isShowing() reads this visibility, so a new spinner reports not showing.
        setViewVisibilityDeep(mSpinnerContainer, View.GONE);
        mShowAction = showAction;
        mHideAction = hideAction;
        mShouldAnnounceAccessibility = true;
        mShouldAnnounceOnActivation = false;
        setIsModal(true);
    }

    /**
     * Creates a loading spinner view.
     *
     * @param context of the view.
     * @param spinnerLayoutId the resource id of the the layout whose content will be displayed.
     * @param spinnerBackgroundColorId the background color of the spinner.
     * @param announceOnShowTextId the text to announce with Talkback when spinner displays
     */
    public LoadingSpinner(@Nonnull final Context context,
                          final int spinnerLayoutId,
                          final int spinnerBackgroundColorId,
                          final int announceOnShowTextId) {
        this(
                context,
                spinnerLayoutId,
                DEFAULT_SHOW_ACTION,
                DEFAULT_HIDE_ACTION,
                spinnerBackgroundColorId,
                announceOnShowTextId);
    }

    public void enableAccessibilityAnnouncement() {
        mShouldAnnounceAccessibility = true;
        // Plays an announcement that was held back while announcements were disabled, once only.
        if (mShouldAnnounceOnActivation) {
            announceOnShowText();
            mShouldAnnounceOnActivation = false;
        }
    }

    public void disableAccessibilityAnnouncement() {
        mShouldAnnounceAccessibility = false;
    }

    /**
     * Recurses into nested groups, so every descendant gets the same visibility as the root, not
     * only the top view.
     */
    public static void setViewVisibilityDeep(final ViewGroup view, final int visibility) {
        view.setVisibility(visibility);

        for (int i = 0; i < view.getChildCount(); ++i) {
            final View childView = view.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setViewVisibilityDeep((ViewGroup) childView, visibility);
            } else {
                childView.setVisibility(visibility);
            }
        }
    }

    public void setIsModal(final boolean isModal) {
        mSpinnerContainer.setOnTouchListener(isModal ? mModalTouchListener : null);
    }

    @Nonnull
    public View getView() {
        return mSpinnerContainer;
    }

    public void show() {
        // Drops any pending show or timeout dismiss, so only the latest request takes effect.
        resetPendingActions();
        mSpinnerHandler.post(mShowRunnable);
    }

    public void hide() {
        resetPendingActions();
        // An explicit hide never counts as a timeout, even if it replaces a pending timeout
        // dismiss.
        mNextDismissIsDueToTimeout = false;
        mSpinnerHandler.post(mDismissRunnable);
    }

    /**
     * Checks if the spinner container is currently visible.
     *
     * @return true if the spinner is visible.
     */
    public boolean isShowing() {
        return mSpinnerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true if the spinner is hidden and its last dismissal was due to a timeout.
     * To clear this flag, clients will need to kick off a show action.
     *
     * @return true if a timeout was actually triggered.
     */
    public boolean hasTimedOut() {
        return !isShowing() && mHasTimedOut;
    }

    /**
     * Only a pending show is replaced. A scheduled timeout dismiss and the timeout flag stay as
     * they are.
     */
    public void show(final long delayMillis) {
        mSpinnerHandler.removeCallbacks(mShowRunnable);
        mSpinnerHandler.postDelayed(mShowRunnable, delayMillis);
    }

    /**
     * Schedules the spinner to show and sets a dismiss timeout. Must show before making dismiss
     * call.
     *
     * @param delayInMillis Amount of time before showing spinner.
     * @param timeoutInMillis Amount of time before spinner dismisses.
     */
    public void showWithTimeout(long delayInMillis, long timeoutInMillis) {
        // Both times count from now. For example, delay 500 and timeout 10000 show at 0.5 s and
        // dismiss at 10 s. Equal or reversed values throw IllegalStateException.
        Preconditions.checkState(delayInMillis < timeoutInMillis, String.format(
                "Invalid timeout values; cannot dismiss before we show delay[%d], timout[%d]",
                delayInMillis, timeoutInMillis));

        resetPendingActions();

        // Set before posting so the dismiss records a timeout. A later hide() sets it back to
        // false.
        mNextDismissIsDueToTimeout = true;
        mSpinnerHandler.postDelayed(mShowRunnable, delayInMillis);
        mSpinnerHandler.postDelayed(mDismissRunnable, timeoutInMillis);
    }

    private void resetPendingActions() {
        mSpinnerHandler.removeCallbacks(mShowRunnable);
        mSpinnerHandler.removeCallbacks(mDismissRunnable);
    }

    /**
     * Announce the text to show when the Loading Spinner is Activated
     */
    private void announceOnShowText() {
        // No announcement is made when the text is empty.
        if (!Strings.isNullOrEmpty(mAnnounceOnShowText)) {
            final AccessibilityManager accessibilityManager =
                    (AccessibilityManager) mSpinnerContainer.getContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (accessibilityManager.isEnabled()) {
                // Defer until enableAccessibilityAnnouncement() is called.
                if (!mShouldAnnounceAccessibility) {
                    mShouldAnnounceOnActivation = true;
                } else {
                    final AccessibilityEvent event = AccessibilityUtils.obtainAccessibilityEvent(mSpinnerContainer,
                            AccessibilityUtils.TYPE_ANNOUNCEMENT,
                            mAnnounceOnShowText);
                    accessibilityManager.sendAccessibilityEvent(event);
                }
            }
        }
    }
}
