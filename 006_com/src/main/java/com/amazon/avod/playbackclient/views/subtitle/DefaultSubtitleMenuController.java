/*
 * Drives the subtitle options menu. initialize looks for the SubtitleOptionMenu stub in the root
 * view, or else in the popup window's content view, and inflates it. It then wraps the menu in a
 * visibility presenter and a pane presenter. The menu's listeners record a clickstream event,
 * write the user's choice into the shared SubtitlePreferences object, and pass that same object to
 * the preference-change listener. initialize has to run before the methods that use the menu or
 * its presenters, and applyUserPreferences has to run before any listener fires. show(anchorView)
 * also adds a touch handler that hides the menu on outside touches, except touches near the
 * anchor.
 */
package com.amazon.avod.playbackclient.views.subtitle;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.presenters.SubtitlePanePresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenters;
import com.amazon.avod.playbackclient.presenters.impl.SubtitlePresenterFactory;
import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.SubtitleRefMarkers;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.utils.PlaybackViewUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * A subtitle menu controller for track selection and subtitle customization.
 */
public class DefaultSubtitleMenuController implements SubtitleMenuController {

    private final ViewGroup mRootView;
    /**
     * Only used when the root view does not hold the menu stub; it must then be present or
     * initialize fails.
     */
    private final Optional<PopupWindow> mPopupWindow;
    private final SubtitleEventReporter mSubtitleEventReporter;
    private SubtitleMenu mSubtitleMenu;
    /**
     * Set in initialize. After each user change it receives the same mutated mPreferences
     * instance.
     */
    private SubtitleMenuController.SubtitlePreferenceChangeListener mSubtitlePreferenceChangeListener;
    /**
     * Null until applyUserPreferences runs. Every menu listener writes into this object, so a
     * listener that fires earlier throws NullPointerException.
     */
    private SubtitlePreferences mPreferences;
    private UserControlsPresenter mSubtitleMenuPresenter;
    private SubtitlePanePresenter mSubtitlePanePresenter;
    private final SubtitlePresenterFactory mSubtitlePresenterFactory;
    private final PresenterLink mPresenterLink;
    /**
     * Read in initialize from the bottom touch padding dimension. It is passed as the last padding
     * argument when showMenu's touch handler checks whether an outside touch is near the anchor.
     */
    private int mButtonPadding;
    /**
     * Read by showMenu to compute the screen rectangle that an outside touch may hit without
     * closing the menu.
     */
    private View mAnchorView;

    /**
     * Only stores collaborators and null-checks each one, so a null argument throws
     * NullPointerException here. No view is touched until initialize.
     */
    public DefaultSubtitleMenuController(
            @Nonnull final ViewGroup rootView,
            @Nonnull final Optional<PopupWindow> popupWindow,
            @Nonnull final SubtitleEventReporter subtitleEventReporter,
            @Nonnull final SubtitlePresenterFactory subtitlePresenterFactory,
            @Nonnull final PresenterLink presenterLink) {
        mRootView = Preconditions.checkNotNull(rootView);
        mPopupWindow = Preconditions.checkNotNull(popupWindow);
        mSubtitleEventReporter = Preconditions.checkNotNull(subtitleEventReporter);
        mSubtitlePresenterFactory = Preconditions.checkNotNull(subtitlePresenterFactory,
                "Subtitle presenter factory cannot be null");
        mPresenterLink = Preconditions.checkNotNull(presenterLink);
    }

    @Override
    public void initialize(@Nonnull final Activity activity,
                           @Nonnull final SubtitleMenuController.SubtitlePreferenceChangeListener subtitlePreferenceChangeListener) {
        mSubtitlePreferenceChangeListener = Preconditions.checkNotNull(subtitlePreferenceChangeListener, "listener");
        mButtonPadding = activity.getResources().getDimensionPixelSize(R.dimen.subtitle_button_touch_padding_bottom);

        // Inflate the subtitle option menu. If the view stub isn't in the root view, it has to be
        // looked up in the content view of the popup window.
        ViewStub optionMenuStub = (ViewStub) mRootView.findViewById(R.id.SubtitleOptionMenu);
        // The stub lives in the popup's content view when the menu is hosted by a popup. Without a
        // popup this throws IllegalStateException rather than a NullPointerException on the next
        // line.
        if (optionMenuStub == null) {
            Preconditions.checkState(mPopupWindow.isPresent(),
                    "The popup window has to be present to handle Surface switching.");
            optionMenuStub = (ViewStub) mPopupWindow.get().getContentView().findViewById(R.id.SubtitleOptionMenu);
        }
        // The inflated view must be a SubtitleMenu, or the cast throws ClassCastException.
        mSubtitleMenu = (SubtitleMenu) optionMenuStub.inflate();
        // This presenter backs show, isShowing, dismissPresentedView and the show/hide listener
        // methods.
        mSubtitleMenuPresenter = UserControlsPresenters.createVisibilityBasedPresenter(mSubtitleMenu);
        // The pane presenter gets the same presenter link that hide later uses, which ties the
        // panes to this menu's dismissal.
        mSubtitlePanePresenter =
                mSubtitlePresenterFactory.createSubtitlePanePresenter(mSubtitleMenu, mPresenterLink);

        final SubtitleRefMarkers subtitleRefMarker = SubtitleRefMarkers.getLocalPlaybackSubtitleRefMarkers();

        // Set the ref markers and ref marker prefixes of the menu
        mSubtitleMenu.setOnOffSwitchRefMarker(subtitleRefMarker.getOnOffSwitchRefMarker());
        mSubtitleMenu.setTextSizeRefMarkers(subtitleRefMarker.getTextSizePrefix());
        mSubtitleMenu.setPresetRefMarkers(subtitleRefMarker.getPresetPrefix());
        mSubtitleMenu.setLanguageRefMarkerPrefix(subtitleRefMarker.getLanguagePrefix());

        // Set the listeners
        mSubtitleMenu.setEnableDisableListener(mSubtitleEnabledListener);
        mSubtitleMenu.setOnLanguagePickedListener(mOnLanguagePickedListener);
        mSubtitleMenu.setOnTextSizeChangedListener(mOnTextSizeChangedListener);
        mSubtitleMenu.setOnPresetChangedListener(mOnPresetChangedListener);
    }

    @Override
    public void reset() {
        mSubtitleMenu.reset();
    }

    @Override
    public void show(final View anchorView) {
        // The anchor's area is exempt from the outside-touch dismissal of the menu.
        mAnchorView = anchorView;
        showMenu();
    }

    /**
     * The preferences are stored before anything else so the menu listeners have an object to
     * mutate. The pane presenter is told the enabled state directly because applying preferences
     * to the menu does not go through the switch listener here.
     */
    @Override
    public void applyUserPreferences(@Nonnull final SubtitlePreferences preferences) {
        mPreferences = Preconditions.checkNotNull(preferences, "preferences");
        mSubtitleMenu.applyUserPreferences(preferences);
        mSubtitlePanePresenter.onSubtitlesEnabledStateChanged(preferences.areSubtitlesEnabled());
    }

    @Override
    public void setRenderingControlsAvailability(final boolean available) {
        mSubtitleMenu.setRenderingControlsAvailability(available);
        // Both the menu and its panes are told, so they show or hide the rendering controls
        // together.
        mSubtitlePanePresenter.setRenderingControlsAvailability(available);
    }

    @Override
    public void setAvailableRenderPresets(@Nonnull final SubtitleRenderPresets renderPresets) {
        mSubtitleMenu.setAvailableRenderPresets(renderPresets);
    }
    @Override
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> supportedLanguages) {
        mSubtitleMenu.setAvailableLanguages(supportedLanguages);
        // For example, a set with one language yields false and a set with two yields true.
        mSubtitlePanePresenter.setMultipleLanguagesAvailable(supportedLanguages.size() > 1);
    }

    @Override
    public void disableSubtitleLanguage(@Nonnull final String languageCode) {
        mSubtitleMenu.disableSubtitleLanguage(languageCode);
    }

    @Override
    public void show() {
        // Showing directly does not install the outside-touch handler; only showMenu does that
        // before calling this.
        DLog.dev("Displaying closed subtitle menu");
        mSubtitleMenuPresenter.show();
    }

    @Override
    public void hide() {
        DLog.dev("Dimissing closed subtitle menu");
        // Closes through the presenter link instead of mSubtitleMenuPresenter.
        // dismissPresentedView is the call that hides only this menu's presenter.
        mPresenterLink.dismissAll();
    }

    @Override
    public boolean isShowing() {
        return mSubtitleMenuPresenter.isShowing();
    }

    @Override
    public void addOnShowHideListener(UserControlsPresenter.OnShowHideListener listener) {
        mSubtitleMenuPresenter.addOnShowHideListener(listener);
    }

    @Override
    public void removeOnShowHideListener(UserControlsPresenter.OnShowHideListener listener) {
        mSubtitleMenuPresenter.removeOnShowHideListener(listener);
    }

    @Override
    public void showPresentedView() {
        mSubtitlePanePresenter.showMenuPanes();
    }

    @Override
    public void hidePresentedView() {
        mSubtitlePanePresenter.hideMenuPanes();
    }

    @Override
    public void dismissPresentedView() {
        mSubtitleMenuPresenter.hide();
    }

    /**
     * Returns true only for ACTION_UP while the menu is showing, after hiding it. For example,
     * ACTION_DOWN or any event while hidden returns false and is not consumed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev){
        // Close the subtitle pane if it's showing and the event is ACTION_UP
        final boolean wasHandled;
        if (ev.getAction() == MotionEvent.ACTION_UP && this.isShowing()) {
            hide();
            wasHandled = true;
        } else {
            wasHandled = false;
        }

        return wasHandled;
    }

    /**
     * The listener that gets attached to the on/off switch.
     */
    private final CompoundButton.OnCheckedChangeListener mSubtitleEnabledListener = new CompoundButton.OnCheckedChangeListener() {
        // The enabled state is read back from the menu rather than taken from isChecked. The menu,
        // pane presenter, QoS report and preferences all use that single value.
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            Clickstream.newEvent()
                       .getPageInfoFromContext(mRootView.getContext())
                       .getRefMarkerFromView(buttonView)
                       .withHitType(HitType.PAGE_TOUCH)
                       .report();

            // The profiler marker and the menu's own on/off handling are chosen from this value
            // before the pane presenter and the preferences are updated.
            final boolean enabled = mSubtitleMenu.isEnabled();
            if (enabled) {
                Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_SUBTITLES_ON);
                mSubtitleMenu.onSubtitlesEnabled();
            } else {
                Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_SUBTITLES_OFF);
                mSubtitleMenu.onSubtitlesDisabled();
            }
            mSubtitlePanePresenter.onSubtitlesEnabledStateChanged(enabled);
            mSubtitleEventReporter.sendSubtitleStateQosEvent(mSubtitleMenu.isEnabled());
            // This needs applyUserPreferences to have run first; the listener gets the updated
            // preferences on the next line.
            mPreferences.setSubtitlesEnabled(mSubtitleMenu.isEnabled());
            mSubtitlePreferenceChangeListener.onPreferencesChanged(mPreferences);
        }
    };

    /**
     * Clicks and selections both go through onItemPicked, so each callback reports one clickstream
     * event and stores the picked language code.
     */
    public class OnLanguagePickedListener implements AdapterView.OnItemClickListener , AdapterView.OnItemSelectedListener {
        @Override
        @SuppressClickstreamReason("Reported in onItemPicked")
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            onItemPicked(parent, view, position, id);
        }

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            onItemPicked(parent, view, position, id);
        }

        /**
         * With no selection, the preferences and the listener are left untouched.
         */
        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // Do nothing.
        }

        private void onItemPicked(final AdapterView<?> parent, final View view, final int position, final long id) {
            Clickstream.newEvent()
               .getPageInfoFromContext(mRootView.getContext())
               .getRefMarkerFromView(view)
               .withHitType(HitType.PAGE_TOUCH)
               .report();

            // The adapter items must be SubtitleLanguage objects, or this cast throws
            // ClassCastException.
            final SubtitleLanguage selectedLanguage = (SubtitleLanguage) parent.getItemAtPosition(position);
            mPreferences.setLanguageCode(selectedLanguage.getLanguageCode());
            mSubtitlePreferenceChangeListener.onPreferencesChanged(mPreferences);
        }
    }

    /**
     * A field initializer, so it exists before initialize attaches it to the menu.
     */
    private final DefaultSubtitleMenuController.OnLanguagePickedListener mOnLanguagePickedListener =
            new DefaultSubtitleMenuController.OnLanguagePickedListener();

    /**
     * The listener that gets attached to the text size button container.
     */
    private final RadioGroup.OnCheckedChangeListener mOnTextSizeChangedListener = new RadioGroup.OnCheckedChangeListener() {
        // The ref marker comes from the newly checked radio button. The size stored afterwards is
        // the menu's selected text size as a percentage, not the checked view id.
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            Clickstream.newEvent()
               .getPageInfoFromContext(mRootView.getContext())
               .getRefMarkerFromView(group.findViewById(checkedId))
               .withHitType(HitType.PAGE_TOUCH)
               .report();

            final int fontScale = mSubtitleMenu.getSelectedTextSize();

            mPreferences.setFontScaleInPercent(fontScale);
            mSubtitlePreferenceChangeListener.onPreferencesChanged(mPreferences);
        }
    };

    /**
     * The listener that gets attached to the preset button container.
     */
    private final RadioGroup.OnCheckedChangeListener mOnPresetChangedListener = new RadioGroup.OnCheckedChangeListener() {
        // As with text size, the id only picks the ref-marker view. The stored value is the menu's
        // selected preset number.
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            Clickstream.newEvent()
               .getPageInfoFromContext(mRootView.getContext())
               .getRefMarkerFromView(group.findViewById(checkedId))
               .withHitType(HitType.PAGE_TOUCH)
               .report();

            final int presetNumber = mSubtitleMenu.getSelectedPresetNumber();

            mPreferences.setPresetNumber(presetNumber);
            mSubtitlePreferenceChangeListener.onPreferencesChanged(mPreferences);
        }
    };

    /**
     * Pop the subtitle menu up, and attach the on touch listener to it.
     */
    private void showMenu() {
        DLog.dev("Showing subtitle menu");

        // The anchor view's screen rect is captured once per showMenu. The touch listener keeps
        // using this snapshot until the menu is shown again.
        final Rect ccButtonRectOnScreen = PlaybackViewUtils.computeRectOnScreenForView(mAnchorView);

        // Hide the menu on touches outside of it, unless they land in the extended button area
        mSubtitleMenu.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Only ACTION_OUTSIDE is examined, so touches inside the menu reach this handler
                // without closing it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    final boolean isInExtendedButtonArea =
                            PlaybackViewUtils.isTouchInExtendedTouchArea(event, ccButtonRectOnScreen, 0, 0, 0, mButtonPadding);

                    if (!isInExtendedButtonArea) {
                        hide();
                    }
                }

                // Always returns false, so the event is never consumed here and still reaches
                // other handlers, even when the menu was hidden.
                return false;
            }
        });

        // Shows the menu only after the touch listener is in place, so the first outside touch is
        // already handled.
        show();
    }

}
