/*
 * Presents audio track choices through two Spinners that share one AudioAssetAdapter: a drop-down
 * inside the audio menu view, and a "direct" spinner looked up from the activity. show and
 * isShowing use only the drop-down's visibility presenter, while hide and listener registration
 * act on both spinners. When the adapter has more than one item, a click listener is added to the
 * subtitle button controller. It either forwards to the default subtitle listener or opens the
 * direct spinner, depending on the PresenterLink. Selections from both spinners pass through
 * OnItemSelectedListenerProxy, which keeps the adapter's current selection and forwards real
 * changes. initialize must run before any other method, since every field is set there.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenters;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.util.ReflectionUtils;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Audio menu presenter for direct audio track switching.
 * A "drop-down" spinner shows the currently selected audio track in the audio track menu; it is
 * disabled when there is only one language option.
 * If there is more than one language option, pressing the audio button while the presenter link is
 * not linked shows a "direct" spinner which lets the user pick another audio track.
 */
public class AudioTrackSpinnerMenuPresenter implements AudioTrackMenuPresenter {
    private Activity mActivity;
    /**
     * Visibility presenter wrapping the audio menu view; it alone decides show and isShowing.
     */
    private UserControlsPresenter mDropdownDelegatePresenter;
    /**
     * Visibility presenter wrapping the direct spinner, shown only from the subtitle button click
     * and hidden when its popup is dismissed.
     */
    private UserControlsPresenter mDirectSpinnerDelegatePresenter;
    private View mAudioTrackMenu;
    private Spinner mDropDownSpinner;
    private AudioAssetAdapter mAudioAssetListAdapter;
    private AudioTrackMenuController.OnAudioLanguagePickedListener mOnAudioLanguagePickedListener;
    private Spinner mDirectSpinner;
    /**
     * Colors for the drop-down's selected item text when unfocused, picked by whether the
     * drop-down is focusable.
     */
    private int mEnabledColor;
    private int mDisabledColor;
    private PresenterLink mPresenterLink;
    private View.OnClickListener mDefaultOnSubtitleButtonClickedListener;

    @Override
    public void initialize(@Nonnull final Activity activity,
                           @Nonnull final View audioTrackMenu,
                           @Nonnull final AudioAssetAdapter audioLanguageAssetAdapter,
                           @Nonnull final AudioTrackMenuController.OnAudioLanguagePickedListener onAudioLanguagePickedListener,
                           @Nonnull final SubtitleButtonController subtitleButtonController,
                           @Nonnull final View.OnClickListener onSubtitleButtonClickListener,
                           @Nonnull final PresenterLink presenterLink,
                           @Nonnull final UserControlsPresenter userControlsPresenter) {
        // The controller is checked but not stored; it is only used below to register the
        // direct-spinner click listener.
        Preconditions.checkNotNull(subtitleButtonController, "Subtitle button controller cannot be null");

        mPresenterLink = Preconditions.checkNotNull(presenterLink, "PresenterLink cannot be null");
        mDefaultOnSubtitleButtonClickedListener = Preconditions.checkNotNull(onSubtitleButtonClickListener, "Subtitle button click listener cannot be null");
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        mAudioTrackMenu = Preconditions.checkNotNull(audioTrackMenu, "AudioTrack menu cannot be null");
        mOnAudioLanguagePickedListener = Preconditions.checkNotNull(onAudioLanguagePickedListener, "OnItemPicked listener cannot be null");
        mAudioAssetListAdapter = Preconditions.checkNotNull(audioLanguageAssetAdapter, "AudioLanguageAsset adapter cannot be null");
        mDropdownDelegatePresenter = UserControlsPresenters.createVisibilityBasedPresenter(mAudioTrackMenu);


        mEnabledColor = mActivity.getResources().getColor(R.color.avod_subtitle_enabled_text_color);
        mDisabledColor = mActivity.getResources().getColor(R.color.avod_subtitle_disabled_text_color);

        // The drop-down must be set up first because hasMultipleLanguages reads its item count;
        // the direct spinner then gets the same adapter.
        initializeDropdown();
        initializeDirectSpinner();

        // With one language or none, the subtitle button gets no listener from this presenter.
        if (hasMultipleLanguages()) {
            subtitleButtonController.addListener(mOnButtonClickListener);
        }
    }

    @Override
    public void setCurrentSelection(int position) {
        // Each spinner is moved only if it differs, e.g. position 2 with direct at 2 and drop-down
        // at 0 only calls setSelection on the drop-down.
        final int directCurrentSelection = mDirectSpinner.getSelectedItemPosition();
        final int dropCurrentSelection = mDropDownSpinner.getSelectedItemPosition();
        if (directCurrentSelection != position) {
            mDirectSpinner.setSelection(position);
        }
        if (dropCurrentSelection != position) {
            mDropDownSpinner.setSelection(position);
        }
    }

    /**
     * Does nothing here; each spinner shows the selected track through the adapter's item view.
     */
    @Override
    public void setCurrentTrackDescription(@Nonnull String currentTrackDescription) {

    }

    @Override
    public void show() {
        // The direct spinner is not shown here; only the subtitle button click shows it.
        mDropdownDelegatePresenter.show();
    }

    @Override
    public void hide() {
        mDropdownDelegatePresenter.hide();
        mDirectSpinnerDelegatePresenter.hide();
    }

    @Override
    public boolean isShowing() {
        // Reflects only the audio menu, so a visible direct spinner alone reports false.
        return mDropdownDelegatePresenter.isShowing();
    }

    @Override
    public void addOnShowHideListener(UserControlsPresenter.OnShowHideListener listener) {
        // Registered on both presenters, so a listener also hears the direct spinner appear and
        // disappear.
        mDropdownDelegatePresenter.addOnShowHideListener(listener);
        mDirectSpinnerDelegatePresenter.addOnShowHideListener(listener);
    }

    @Override
    public void removeOnShowHideListener(UserControlsPresenter.OnShowHideListener listener) {
        mDropdownDelegatePresenter.removeOnShowHideListener(listener);
        mDirectSpinnerDelegatePresenter.removeOnShowHideListener(listener);
    }

    private boolean hasMultipleLanguages() {
        // The drop-down's count comes from the shared adapter, so it is 0 before setAdapter; e.g.
        // an adapter with two tracks gives true.
        return mDropDownSpinner.getCount()>1;
    }

    /**
     * Built in a field initializer, so it already exists when initialize registers it; the inner
     * listener is wrapped by Clickstream.newOnClickListener.
     */
    private final View.OnClickListener mOnButtonClickListener =
            Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // With more than one linked controller the button keeps its default subtitle
                    // behavior; with zero or one it opens the direct audio picker.
                    if (mPresenterLink.isLinked()) {
                        mDefaultOnSubtitleButtonClickedListener.onClick(view);
                    } else {
                        mDirectSpinnerDelegatePresenter.show();
                        // performClick opens the spinner's popup, which the reflection below then
                        // reads.
                        mDirectSpinner.performClick();

                        // Hide the direct spinner again once its popup dialog is dismissed.
                        ReflectionUtils.FieldWrapper<Object> popupWrapper = new ReflectionUtils.FieldWrapper<Object>(mDirectSpinner.getClass(), mDirectSpinner, "mPopup");
                        // Reads the spinner's private "mPopup" field, then that object's own
                        // "mPopup" field as an AlertDialog, so it depends on those platform field
                        // names and on the dialog existing after performClick.
                        ReflectionUtils.FieldWrapper<AlertDialog> popupDialogWrapper = new ReflectionUtils.FieldWrapper<AlertDialog>(popupWrapper.get().getClass(), popupWrapper.get(), "mPopup");
                        popupDialogWrapper.get().setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                mDirectSpinnerDelegatePresenter.hide();
                            }
                        });
                    }
                }
            });

    private void initializeDirectSpinner() {
        // Found from the whole activity layout, unlike the drop-down, which is searched only
        // inside the audio menu view.
        mDirectSpinner = ViewUtils.findViewById(mActivity, R.id.direct_audio_spinner, Spinner.class);

        // Each spinner gets its own proxy instance, so each tracks its own first selection
        // separately.
        mDirectSpinner.setOnItemSelectedListener(new OnItemSelectedListenerProxy(mOnAudioLanguagePickedListener));
        mDirectSpinner.setAdapter(mAudioAssetListAdapter);
        mDirectSpinnerDelegatePresenter = UserControlsPresenters.createVisibilityBasedPresenter(mDirectSpinner);
    }

    private void initializeDropdown() {
        mDropDownSpinner = ViewUtils.findViewById(mAudioTrackMenu, R.id.audio_language_dropdown, Spinner.class);
        mDropDownSpinner.setAdapter(mAudioAssetListAdapter);
        mDropDownSpinner.setOnItemSelectedListener(new OnItemSelectedListenerProxy(mOnAudioLanguagePickedListener));

        // Disable focus & clicks if not enough languages.
        if (!hasMultipleLanguages()) {
            // Clearing focusable also makes the hierarchy listener below color the item text with
            // the disabled color.
            mDropDownSpinner.setEnabled(false);
            mDropDownSpinner.setFocusable(false);

        }

        // Focused shows black text, unfocused white; getSelectedView can be null before a row is
        // laid out, hence the check.
        mDropDownSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                final TextView spinnerItemView = (TextView) mDropDownSpinner.getSelectedView();
                if (spinnerItemView != null) {
                    spinnerItemView.setTextColor(mActivity.getResources().getColor(hasFocus ? R.color.avod_black : R.color.avod_white));
                }
            }
        });

        // When the spinner adds its selected item view while unfocused, the text is colored
        // enabled or disabled by focusability, so newly added rows get the right color.
        mDropDownSpinner.setOnHierarchyChangeListener( new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(final View parent, final View child) {

            }

            @Override
            public void onChildViewAdded(final View parent, final View child) {
                if (!mDropDownSpinner.hasFocus()) {
                    final TextView spinnerItemView = (TextView) mDropDownSpinner.getSelectedView();
                    spinnerItemView.setTextColor(mDropDownSpinner.isFocusable() ? mEnabledColor : mDisabledColor);
                }
            }
        });
    }

    /** Listener proxy that keeps the spinner selection in sync with the adapter's current selection. */
    @VisibleForTesting
    class OnItemSelectedListenerProxy implements AdapterView.OnItemSelectedListener {

        /**
         * True until the first onItemSelected call on this proxy, which is the spinner's initial
         * callback after the adapter is set.
         */
        private boolean mIsFirstSelection = true;
        private final AdapterView.OnItemSelectedListener mDelegate;

        /**
         * Constructor that forces the developer to define a delegate listener.
         * @param listener the listener to use as the main delegate one.
         */
        public OnItemSelectedListenerProxy(final @Nonnull AdapterView.OnItemSelectedListener listener) {
            mDelegate = Preconditions.checkNotNull(listener, "Cannot have a null delegate listener");
        }

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The adapter's current selection is -1 when nothing has been chosen yet.
            final int selectedPosigion = mAudioAssetListAdapter.getCurrentSelection();
            if (selectedPosigion != -1 && selectedPosigion != position) {
                // Example: the adapter holds 2 and the spinner first reports 0; the drop-down is
                // reset to 2 without notifying. A later report of 3 goes to the delegate instead.
                if (mIsFirstSelection) {
                    // On the first selection, restore the adapter's current selection on the spinner
                    // instead of notifying the delegate.
                    mIsFirstSelection = false;
                    mDropDownSpinner.setSelection(selectedPosigion);
                } else {
                    // The adapter's selection is not changed here; only the delegate hears about
                    // the new position.
                    mDelegate.onItemSelected(parent, view, position, id);
                }
            } else {
                mIsFirstSelection = false;
                // Reached when nothing was chosen yet or the position already matches, e.g.
                // adapter -1 and position 1 stores 1 with no delegate call.
                mAudioAssetListAdapter.setCurrentSelection(position);
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // Only forward when there was a previous valid selection.
            final int validPosition = mAudioAssetListAdapter.getCurrentSelection();
            if (validPosition != -1) {
                // The direct spinner is hidden too, so it does not stay visible with no selection.
                mDelegate.onNothingSelected(parent);
                mDirectSpinnerDelegatePresenter.hide();
            }
        }
    }
}
