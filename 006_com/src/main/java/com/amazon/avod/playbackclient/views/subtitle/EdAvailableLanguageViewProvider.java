/*
 * Drives the subtitle menu's language picker: a spinner when several subtitle languages exist, or
 * a plain text label when there is only one, plus a label showing how many languages are
 * available. setAvailableLanguages fills the adapter and may run only once until reset is called.
 * A code passed to setLanguageCode before then is held and applied when the languages arrive.
 * Picks reach the picked-language listener through OnItemSelectedListenerProxy, which drops the
 * selections that setLanguageCode makes itself. LanguageDropdownAdapter renders the rows, tracks
 * disabled languages by row position and shows those rows as unavailable.
 */
package com.amazon.avod.playbackclient.views.subtitle;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ViewProvider that dictates the appearance and behavior of the available languages view when
 * added to the Ed subtitle menu.
 */
class EdAvailableLanguageViewProvider implements SubtitleLanguageViewController {

    /**
     * Shared sentinel: as a counter it means no languages have been supplied yet, and as a
     * position it means there is no row to select; it equals LANGUAGE_NOT_FOUND, so an unknown
     * code also leads to no selection.
     */
    private static final int NO_LANGUAGES_SET = -1;
    private final Context mContext;
    private final LanguageDropdownAdapter mLanguageAdapter;
    private final Spinner mLanguageDropdown;
    private final TextView mSingularLanguage;
    private final TextView mLanguageCount;
    private final AvailableLanguageViewProvider.SubtitleLanguageDisplaySelector mSubtitleLanguageDisplaySelector;
    private final int mEnabledColor;
    private final int mDisabledColor;
    /**
     * Starts at NO_LANGUAGES_SET so that setAvailableLanguages may run; after that it holds the
     * supplied count minus one for each disableSubtitleLanguage call, and it is the number shown
     * in mLanguageCount.
     */
    private int mLanguageCounter = NO_LANGUAGES_SET;
    /**
     * Code requested while the adapter was still empty; setAvailableLanguages replays it and reset
     * clears it.
     */
    private String mPreferredLanguageCode;

    /**
     * Proxy wrapping the picked-language listener, or null when none is set; setLanguageCode
     * reattaches this same object after it moves the selection.
     */
    @Nullable
    private OnItemSelectedListenerProxy mLanguageChangedListener;

    EdAvailableLanguageViewProvider(@Nonnull final Context context, @Nonnull final View rootView) {
        this(context, rootView, new LanguageDropdownAdapter(context), 
                new AvailableLanguageViewProvider.SubtitleLanguageDisplaySelector());
    }

    /**
     * The adapter and the display selector are injected here; the other constructor builds fresh
     * ones.
     */
    @VisibleForTesting
    EdAvailableLanguageViewProvider(@Nonnull final Context context,
            @Nonnull final View rootView,
            @Nonnull final LanguageDropdownAdapter adapter,
            @Nonnull final AvailableLanguageViewProvider.SubtitleLanguageDisplaySelector subtitleLanguageDisplaySelector) {
        Preconditions.checkNotNull(rootView, "rootView");
        mLanguageAdapter = Preconditions.checkNotNull(adapter, "adapter");
        mSubtitleLanguageDisplaySelector = Preconditions.checkNotNull(subtitleLanguageDisplaySelector,
                "subtitleLanguageDisplaySelector");
        mContext = Preconditions.checkNotNull(context, "context");
        mLanguageDropdown = ViewUtils.findViewById(rootView, R.id.subtitle_language_dropdown, Spinner.class);
        mSingularLanguage = ViewUtils.findViewById(rootView, R.id.subtitle_language_singular, TextView.class);
        mLanguageCount = ViewUtils.findViewById(rootView, R.id.subtitle_menu_language_count, TextView.class);
        // These two colours are read once here, while the focus listener looks up black or white
        // each time it runs.
        mEnabledColor = rootView.getContext().getResources().getColor(R.color.avod_subtitle_enabled_text_color);
        mDisabledColor = rootView.getContext().getResources().getColor(R.color.avod_subtitle_disabled_text_color);
        mLanguageDropdown.setAdapter(mLanguageAdapter);
        // Kept disabled and unfocusable while the adapter is empty; setAvailableLanguages or
        // onSubtitlesEnabled turns it on.
        mLanguageDropdown.setEnabled(false);
        mLanguageDropdown.setFocusable(false);

        mLanguageDropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The selected row comes from the adapter's spinner item layout, which has a
                // TextView root; it can be null when nothing is selected, hence the check.
                TextView spinnerItemView = (TextView)mLanguageDropdown.getSelectedView();
                if (spinnerItemView != null) {
                    // Focused text is black and unfocused text is white; the hierarchy listener
                    // below recolours the text again on the next selection.
                    spinnerItemView.setTextColor(mContext.getResources().getColor(hasFocus ? R.color.avod_black : R.color.avod_white));
                }
            }
        });

        /*
         * This listener recolors the text shown inside the spinner after a new selection is made, using the
         * enabled or disabled color depending on whether the dropdown is focusable, unless it currently has focus.
         */
        mLanguageDropdown.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
                /*
                 * Do nothing. 
                 */
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                // While the dropdown is focused, the focus listener's colour is kept; otherwise
                // the focusable flag, set by setAvailableLanguages and the subtitle enable and
                // disable calls, picks the enabled or disabled colour.
                if (!mLanguageDropdown.hasFocus()) {
                    ((TextView)mLanguageDropdown.getSelectedView()).setTextColor(mLanguageDropdown.isFocusable() ? mEnabledColor : mDisabledColor);
                }
            }
        });
    }

    /**
     * The alpha goes on the spinner background drawable, using the 0 to 255 scale of
     * Drawable.setAlpha; the colour goes only on the collapsed selected row, if there is one.
     */
    private void setAlphaAndTextColor(int alpha, int textcolor) {
        mLanguageDropdown.getBackground().setAlpha(alpha);
        TextView selectedLanguage = (TextView) mLanguageDropdown.getSelectedView();
        if (selectedLanguage != null) {
            selectedLanguage.setTextColor(textcolor);
        }
    }

    @Override
    public void reset() {
        mLanguageDropdown.setEnabled(false);
        mLanguageDropdown.setFocusable(false);
        mPreferredLanguageCode = null;
        // Putting the sentinel back lets setAvailableLanguages pass its single-call check again.
        mLanguageCounter = NO_LANGUAGES_SET;
        // Disabled entries are row positions, so they are cleared together with the rows;
        // otherwise they would grey out rows of the next language list.
        mLanguageAdapter.mDisabledLanguages.clear();
        mLanguageAdapter.clear();
    }

    @Override
    public void setLanguageCode(@Nullable final String languageCode) {
        // Until languages are available, remember the code so setAvailableLanguages can apply it
        if (mLanguageAdapter.isEmpty()) {
            mPreferredLanguageCode = languageCode;
            return;
        }

        // The listener is detached while the selection moves; the proxy is also seeded below, so a
        // callback for this position is ignored even if it arrives after the listener is
        // reattached.
        setOnItemSelectedListener(null);
        final int initialPosition;
        if (null != languageCode) {
            // A code that is not in the adapter gives LANGUAGE_NOT_FOUND (-1), so the current
            // selection is left unchanged.
            initialPosition = mLanguageAdapter.getPositionByLanguageCode(languageCode);
        } else {
            initialPosition = NO_LANGUAGES_SET;
        }
        if (initialPosition != NO_LANGUAGES_SET) {
            if (mLanguageChangedListener != null) {
                // prevent onItemSelected call when value has not actually changed
                mLanguageChangedListener.setSelectedPosition(initialPosition);
            } 
            // Example: with languages [en, fr, de] and code fr, the position is 1; the proxy
            // records 1, so a callback for 1 is not forwarded, but a later user pick of 2 is.
            mLanguageDropdown.setSelection(initialPosition);
        }
        // Runs even for a null or unknown code; the single-language label gets whatever text the
        // selector returns for this adapter and code.
        final String displayLanguage = mSubtitleLanguageDisplaySelector.getLanguage(mLanguageAdapter, languageCode);
        mSingularLanguage.setText(displayLanguage);

        // When the field is null, this leaves the dropdown with no selection listener.
        mLanguageDropdown.setOnItemSelectedListener(mLanguageChangedListener);
    }

    @Override
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> supportedLanguages,
            final boolean userPrefersSubtitles) {
        Preconditions.checkNotNull(supportedLanguages, "supportedLanguages cannot be null");
        // An empty set is rejected, so mLanguageCounter is at least 1 once the languages are set.
        Preconditions.checkArgument(!supportedLanguages.isEmpty(), "supportedLanguages cannot be empty");
        // A second call without reset throws IllegalStateException.
        Preconditions.checkState(mLanguageCounter == NO_LANGUAGES_SET, "cannot set multiple available languages");

        // Items are added in the set's iteration order, which fixes the row positions that
        // setLanguageCode and the disabled set use.
        mLanguageAdapter.addAll(supportedLanguages);
        mLanguageCounter = supportedLanguages.size();
        
        // With one language, the plain label replaces a one-item dropdown, and the dropdown stays
        // disabled as the constructor or reset left it.
        if (mLanguageCounter == 1) {
            ViewUtils.setViewVisibility(mLanguageDropdown, false);
            ViewUtils.setViewVisibility(mSingularLanguage, true);
        } else {
            ViewUtils.setViewVisibility(mLanguageDropdown, true);
            ViewUtils.setViewVisibility(mSingularLanguage, false);
            // Whether the dropdown can be used follows the user's subtitle preference;
            // onSubtitlesEnabled and onSubtitlesDisabled change this later.
            mLanguageDropdown.setEnabled(userPrefersSubtitles);
            mLanguageDropdown.setFocusable(userPrefersSubtitles);
        }

        // Example: three languages show "3" here, and each later disableSubtitleLanguage call
        // lowers it by one.
        mLanguageCount.setText(String.valueOf(supportedLanguages.size()));
        mLanguageCount.setVisibility(View.VISIBLE);
        // Replays a code saved while the adapter was empty; if none was saved it passes null,
        // which leaves the default selection and reattaches the listener.
        setLanguageCode(mPreferredLanguageCode);
    }

    @Override
    public void disableSubtitleLanguage(@Nonnull final String languageCode) {
        Preconditions.checkNotNull(languageCode, "languageCode cannot be null");
        // Before setAvailableLanguages the counter is -1, so it drops to -2 here and the next
        // check throws.
        mLanguageCounter--;
        Preconditions.checkState(mLanguageCounter >= 0, "cannot have negative number of languages");
        mLanguageCount.setText(String.valueOf(mLanguageCounter));
        // Marks the matching row position as disabled; the dropdown then shows that row with the
        // unavailable format and reports it as not enabled.
        mLanguageAdapter.disableSubtitleLanguage(languageCode);
        // Only the dropdown shows rows, so the refresh is skipped while the single-language label
        // is showing.
        if (mLanguageDropdown.getVisibility() == View.VISIBLE) {
            mLanguageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLanguageRefMarkerPrefix(@Nonnull final String prefix) {
        Preconditions.checkNotNull(prefix, "prefix cannot be null");
        // The adapter appends each row's language code to this prefix when it binds that row.
        mLanguageAdapter.setLanguageRefMarkers(prefix);
    }

    /**
     * Attaches the listener directly and bypasses the proxy; setLanguageCode calls this with null
     * to detach the listener.
     */
    public void setOnItemSelectedListener(@Nullable final AdapterView.OnItemSelectedListener listener) {
        mLanguageDropdown.setOnItemSelectedListener(listener);
    }

    @Override
    public void setOnLanguagePickedListener(@Nullable final DefaultSubtitleMenuController.OnLanguagePickedListener onLanguagePickedListener) {
        // The picked-language listener is itself an OnItemSelectedListener, so the proxy can pass
        // selections straight to it.
        if (onLanguagePickedListener == null) {
            mLanguageChangedListener = null;
        } else {
            // A new proxy starts with no last position, so it forwards no selection until
            // setLanguageCode gives it one.
            mLanguageChangedListener = new OnItemSelectedListenerProxy(onLanguagePickedListener);
        }

        // Takes effect at once and replaces any listener already attached, so a null argument
        // stops selection reporting.
        mLanguageDropdown.setOnItemSelectedListener(mLanguageChangedListener);
    }

    @Override
    public void onSubtitlesEnabled() {
        // The dropdown becomes usable only with two or more languages; with a single language,
        // only the label is recoloured.
        if (mLanguageAdapter.getCount() > 1) {
            mLanguageDropdown.setEnabled(true);
            mLanguageDropdown.setFocusable(true);
        }
        mSingularLanguage.setTextColor(mEnabledColor);
        // 255 is full opacity; onSubtitlesDisabled uses 127, which is about half.
        setAlphaAndTextColor(255, mEnabledColor);
    }

    @Override
    public void onSubtitlesDisabled() {
        // Disabled whatever the language count, so a dropdown that was usable stops taking input.
        mLanguageDropdown.setEnabled(false);
        mLanguageDropdown.setFocusable(false);
        mSingularLanguage.setTextColor(mDisabledColor);
        setAlphaAndTextColor(127, mDisabledColor);
    }

    /**
     * Adapter used for the language dropdown menu.
     */
    @VisibleForTesting
    static class LanguageDropdownAdapter extends ArrayAdapter<SubtitleLanguage> {
        static final int LANGUAGE_NOT_FOUND = -1;

        /**
         * Holds positions, not codes, of disabled rows, so entries stay correct only while the
         * item list is unchanged.
         */
        private final Set<Integer> mDisabledLanguages = Sets.newHashSet();
        /**
         * Format string that wraps a disabled language's display name in getDropDownView.
         */
        private final String mUnavailableFormat;
        private String mRefMarkerPrefix;

        public LanguageDropdownAdapter(final Context context) {
            // The layout passed to the superclass is not used for rendering, because both view
            // methods inflate their own layouts.
            super(context, android.R.layout.simple_spinner_item);
            mUnavailableFormat = context.getResources().getString(R.string.subtitle_language_list_unavailable_format);
        }

        /**
         * Searches the adapter for a particular SubtitleLanguage that matches a given language ID.
         * @param languageCode The ID to search for
         * @return The index of the SubtitleLanguage that matches the ID, or LANGUAGE_NOT_FOUND.
         */
        public int getPositionByLanguageCode(@Nonnull final String languageCode) {
            Preconditions.checkNotNull(languageCode,
                    "Cannot search for a null language code in the dropdown"
            );

            // Linear scan that returns the first row whose language code equals the argument
            // exactly, case included.
            for (int index = 0; index < getCount(); index++) {
                final SubtitleLanguage language = getItem(index);
                if (language.getLanguageCode().equals(languageCode)) {
                    return index;
                }
            }

            return LANGUAGE_NOT_FOUND;
        }

        @Override
        public View getView(final int position, @Nullable final View convertView, final ViewGroup parent) {
            // Builds the collapsed spinner face; unlike the drop-down rows, it does not mark
            // disabled languages.
            final TextView languageNameTextView = inflateView(convertView, parent, R.layout.subtitle_language_spinner_item);
            final SubtitleLanguage language = getItem(position);
            languageNameTextView.setText(language.getDisplayName());
            // The ref marker is the prefix followed by the language code; for example, prefix
            // "sub_" and code "fr" give "sub_fr".
            RefMarkerUtils.setRefMarker(languageNameTextView, mRefMarkerPrefix + language.getLanguageCode());
            return languageNameTextView;
        }

        @Override
        public View getDropDownView(final int position, @Nullable final View convertView, final ViewGroup parent) {
            final TextView languageNameTextView = inflateView(convertView, parent, R.layout.subtitle_language_spinner_dropdown_item);
            final SubtitleLanguage language = getItem(position);

            languageNameTextView.setText(language.getDisplayName());
            RefMarkerUtils.setRefMarker(languageNameTextView, mRefMarkerPrefix + language.getLanguageCode());
            
            final Resources resources = languageNameTextView.getContext().getResources();
            // Disabled rows get the unavailable format and a disabled state, and the selector
            // drawable and colour state list then render them differently from rows that can be
            // picked.
            final boolean enabled = isEnabled(position);
            languageNameTextView.setText(enabled
                    ? language.getDisplayName()
                    : String.format(mUnavailableFormat, language.getDisplayName()));
            
            languageNameTextView.setEnabled(enabled);
            languageNameTextView.setBackgroundDrawable(resources.getDrawable(R.drawable.ed_spinner_item_selector));
            languageNameTextView.setTextColor(resources.getColorStateList(R.color.spinner_text_selector));
            
            return languageNameTextView;
        }

        @Override
        public boolean isEnabled(final int position) {
            // The list behind the dropdown uses this to decide which rows can be picked.
            return !mDisabledLanguages.contains(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false once any position is disabled makes the list check isEnabled for
            // each row.
            return mDisabledLanguages.isEmpty();
        }

        /**
         * Sets ref markers tied to this {@link LanguageDropdownAdapter}'s languages.
         * @param prefix The prefix for the ref marker tags (a language code is appended to this prefix)
         */
        public void setLanguageRefMarkers(@Nonnull final String prefix) {
            mRefMarkerPrefix = Preconditions.checkNotNull(prefix);
        }

        /**
         * Disables a subtitle for the given language.
         * @param languageCode ID of the language to disable
         */
        public void disableSubtitleLanguage(@Nonnull String languageCode) {
            final int position = getPositionByLanguageCode(languageCode);
            // This is a set, so disabling the same language twice keeps a single entry.
            mDisabledLanguages.add(position);
        }

        @Nonnull
        private TextView inflateView(@Nullable final View recycledView, @Nonnull final ViewGroup parent, final int resourceId) {
            // A recycled view is reused without inflating again, so both row layouts need a
            // TextView root for these casts to hold.
            return recycledView != null
                    ? (TextView) recycledView
                    : (TextView) LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        }
    }

    /**
     * This class proxies a delegate OnItemSelectedListener, and enforces the policy that a new language selection
     * is only reported when the selected position has actually changed.
     */
    @VisibleForTesting
    static class OnItemSelectedListenerProxy implements AdapterView.OnItemSelectedListener {
        private int mLastSelectedPosition = -1;
        /**
         * The picked-language listener that receives only the selections that pass the checks
         * below.
         */
        private final AdapterView.OnItemSelectedListener mDelegate;

        public OnItemSelectedListenerProxy(@Nonnull final AdapterView.OnItemSelectedListener delegate) {
            mDelegate = Preconditions.checkNotNull(delegate, "Cannot have a null delegate listener");
        }

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            // Forwards only when a position is known and it differs from the new one. Example:
            // with last 1, a pick of 2 is forwarded and 2 is stored; a second pick of 2 is
            // dropped; while last is -1, every pick is dropped and not recorded.
            if (mLastSelectedPosition != -1 && (mLastSelectedPosition != pos)) {
                mLastSelectedPosition = pos;
                mDelegate.onItemSelected(parent, view, pos, id);
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // Reports the loss of selection once and clears the stored position, so later picks
            // are not forwarded until setSelectedPosition gives a new position.
            if (mLastSelectedPosition != -1) {
                mLastSelectedPosition = -1;
                mDelegate.onNothingSelected(parent);
            }
        }

        /**
         * Allows the last selected position to be forced by this proxy. This is helpful if the setSelection(int)
         * method of {@link Spinner} is being used.
         * @param index The index of the language that was selected
         */
        public void setSelectedPosition(final int index) {
            // setLanguageCode calls this before Spinner.setSelection; passing -1 would stop
            // forwarding until a new position is given.
            mLastSelectedPosition = index;
        }
    }
}
