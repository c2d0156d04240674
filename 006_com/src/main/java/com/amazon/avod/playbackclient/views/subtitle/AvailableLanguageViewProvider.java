package com.amazon.avod.playbackclient.views.subtitle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows options to select subtitles at a coarse granularity (selecting only the IETF language tag,
 * and does not offer further distinctions for fine-grained subtypes, like "CC" (closed captions)
 * vs "normal subtitles".
 */
public class AvailableLanguageViewProvider implements SubtitleLanguageViewController {
    /**
     * Picks the label for the current language, falling back to the first entry.
     */
    @VisibleForTesting
    static class SubtitleLanguageDisplaySelector {
        /**
         * Find the {@link LanguageListAdapter} item matching the given language code.
         * If no language code is given or no item matches it, use the first language
         * on this adapter.
         */
        @Nonnull
        String getLanguage(@Nonnull ArrayAdapter<SubtitleLanguage> languageAdapter,
                @Nullable String languageCode) {
            Preconditions.checkNotNull(languageAdapter, "languageAdapter");
            // An empty adapter throws IllegalArgumentException, which is why setLanguageCode
            // checks isEmpty first.
            Preconditions.checkArgument(!languageAdapter.isEmpty(),
                    "Cannot set language before adapter is populated");

            final String language;
            // A null code and an unmatched code both fall back to item 0.
            if (languageCode == null) {
                language = languageAdapter.getItem(0).getDisplayName();
            } else {
                final String displayName = getLanguageDisplayName(languageAdapter, languageCode);
                if (displayName == null){
                    language = languageAdapter.getItem(0).getDisplayName();
                } else {
                    language = displayName;
                }
            }

            return language;
        }

        @Nullable
        private String getLanguageDisplayName(ArrayAdapter<SubtitleLanguage> languageAdapter, String languageCode) {
            String displayName = null;
            // Exact, case-sensitive match, and the first match wins if codes repeat.
            for (int i = 0; i < languageAdapter.getCount(); i++) {
                final SubtitleLanguage language = languageAdapter.getItem(i);
                if (language.getLanguageCode().equals(languageCode)) {
                    displayName = language.getDisplayName();
                    break;
                }
            }
            return displayName;
        }
    }

    private final LanguageListAdapter mLanguageAdapter;
    private final ListView mLanguageList;
    private final TextView mSelectedLanguageView;
    private final SubtitleLanguageDisplaySelector mSubtitleLanguageDisplaySelector;

    private OnItemClickedListenerProxy mLanguageChangedListener;
    /**
     * Identifies the preferred language for this view, which may not be realized at construction.
     * If this is {@code null}, then selection defaults to the first item in the adapter.
     */
    private String mPreferredLanguageCode;

    public AvailableLanguageViewProvider(@Nonnull final Context androidContext,
            @Nonnull final View rootView) {
        this(new LanguageListAdapter(androidContext), rootView, new SubtitleLanguageDisplaySelector());
    }

    @VisibleForTesting
    AvailableLanguageViewProvider(@Nonnull final LanguageListAdapter adapter,
            @Nonnull final View rootView,
            @Nonnull final SubtitleLanguageDisplaySelector missingLanguageSelector) {
        Preconditions.checkNotNull(rootView, "rootView");
        mLanguageAdapter = Preconditions.checkNotNull(adapter, "adapter");
        mSubtitleLanguageDisplaySelector = Preconditions.checkNotNull(missingLanguageSelector,
                "missingLanguageSelector");

        mLanguageList = ViewUtils.findViewById(rootView, R.id.subtitle_language_list, ListView.class);
        mSelectedLanguageView = ViewUtils.findViewById(rootView, R.id.subtitle_menu_language_current, TextView.class);
        mLanguageList.setAdapter(mLanguageAdapter);
    }

    @Override
    public void setLanguageCode(@Nullable final String languageCode) {
        if (mLanguageAdapter.isEmpty()) {
            /*
             * The adapter is not populated yet, so remember the desired language; it is applied
             * once the available languages are set.
             */
            mPreferredLanguageCode = languageCode;
        } else {
            // Disable click listener while manually highlighting languages
            mLanguageList.setOnItemClickListener(null);

            final int position;
            if (languageCode == null) {
                // A null code highlights no row, although the label below still shows the first
                // language.
                position = LanguageListAdapter.LANGUAGE_NOT_FOUND;
            } else {
                position = mLanguageAdapter.getPositionByLanguageCode(languageCode);
            }

            if (position != LanguageListAdapter.LANGUAGE_NOT_FOUND) {
                // The adapter's selection is updated only while a listener is attached. Otherwise
                // only a laid-out radio button gets checked.
                if (mLanguageChangedListener != null) {
                    mLanguageAdapter.setCurrentSelection(position);
                }

                // getChildAt returns null when no row is laid out at that index, for example
                // before layout. In that case only the adapter selection, if set, marks the row
                // when it is drawn.
                final View languageAtPosition = mLanguageList.getChildAt(
                        position - mLanguageList.getFirstVisiblePosition());
                if (languageAtPosition != null ) {
                    final RadioButton languageRadioButton = (RadioButton) languageAtPosition
                            .findViewById(R.id.subtitle_list_item_radio_button);
                    if (languageRadioButton != null) {
                        languageRadioButton.setChecked(true);
                    }
                }
            }

            // Runs even when the code is not found, so the label always shows some language name.
            final String displayName = mSubtitleLanguageDisplaySelector.getLanguage(mLanguageAdapter, languageCode);
            mSelectedLanguageView.setText(displayName);
            // Restores the listener removed above, which may be null.
            mLanguageList.setOnItemClickListener(mLanguageChangedListener);
        }
    }

    @Override
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> supportedLanguages,
            final boolean supportsShowingAll) {
        Preconditions.checkNotNull(supportedLanguages, "supportedLanguages cannot be null");

        // addAll appends to existing items, so entries repeat unless reset() cleared the adapter
        // first.
        mLanguageAdapter.addAll(supportedLanguages);
        // Applies the stored preference, and a null preference labels the first language.
        setLanguageCode(mPreferredLanguageCode);
    }

    @Override
    public void disableSubtitleLanguage(@Nonnull final String languageCode) {
        Preconditions.checkNotNull(languageCode, "languageCode cannot be null");

        mLanguageAdapter.disableSubtitleLanguage(languageCode);
    }

    @Override
    public void setLanguageRefMarkerPrefix(@Nonnull final String refmarkerPrefix) {
        Preconditions.checkNotNull(refmarkerPrefix, "prefix cannot be null");

        mLanguageAdapter.setLanguageRefMarkers(refmarkerPrefix);
    }

    @Override
    public void onSubtitlesEnabled() {
        // This method is called but it takes no action. This ViewProvider always assumes
        // subtitles are enabled.
    }

    @Override
    public void onSubtitlesDisabled() {
        // This method is called but it takes no action. This ViewProvider always assumes
        // subtitles are enabled.
    }

    @Override
    public void setOnLanguagePickedListener(final DefaultSubtitleMenuController.OnLanguagePickedListener languagePickedListener) {
        // Null detaches the listener. Any other listener is wrapped so the radio buttons are
        // updated before it runs.
        if (languagePickedListener == null) {
            mLanguageChangedListener = null;
        } else {
            mLanguageChangedListener = new OnItemClickedListenerProxy(languagePickedListener);
        }

        mLanguageList.setOnItemClickListener(mLanguageChangedListener);
    }

    @Override
    public void reset() {
        // Leaves the adapter empty, so the next setLanguageCode only stores its code until
        // languages are set again.
        mPreferredLanguageCode = null;
        mLanguageAdapter.clear();
        mLanguageAdapter.mDisabledLanguages.clear();
    }

    /**
     * Can be invoked before the delegate listener in order to ensure the correct radio button is
     * marked. Invokes the delegate after
     *      1) Any visible, checked radio buttons are unchecked
     *      2) The desired radio button is checked
     */
    private static class OnItemClickedListenerProxy implements AdapterView.OnItemClickListener {

        private final AdapterView.OnItemClickListener mDelegate;

        /**
         * Creates a listener that proxies to the given delegate.
         */
        public OnItemClickedListenerProxy(@Nonnull final AdapterView.OnItemClickListener delegate) {
            mDelegate = Preconditions.checkNotNull(delegate,
                    "Cannot have a null delegate listener");
        }

        @SuppressClickstreamReason("Already reported by delegate")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*
         * Marking the correct radio button cannot be done in the adapter unless it is in reaction
         * to some user input. Since reporting only cares about user input, this listener can be
         * installed before the delegate in order to ensure the correct radio button is marked.
         */
            for (int i = 0; i < parent.getChildCount(); ++i) {
                // Clears each visible row's radio button so that only the clicked row ends up
                // checked.
                final View childAtPosition = parent.getChildAt(i);
                if (childAtPosition != null) {
                    final RadioButton radioButton = (RadioButton) childAtPosition
                            .findViewById(R.id.subtitle_list_item_radio_button);
                    if (radioButton != null) {
                        radioButton.setChecked(false);
                    }
                }
            }

            final RadioButton radioButton = (RadioButton) view
                    .findViewById(R.id.subtitle_list_item_radio_button);
            // The delegate is called only when the clicked row has a radio button.
            if (radioButton != null) {
                radioButton.setChecked(true);
                mDelegate.onItemClick(parent, view, position, id);
            }
        }
    }

    /**
     * Backs the ListView for {@link AvailableLanguageViewProvider}.
     */
    @VisibleForTesting
    static class LanguageListAdapter extends ArrayAdapter<SubtitleLanguage> {
        /**
         * Returned by getPositionByLanguageCode when nothing matches. As mCurrentSelection, it
         * leaves every row unchecked.
         */
        static final int LANGUAGE_NOT_FOUND = -1;

        /**
         * Holds positions, not codes, so disabling follows whatever item sits at that index.
         * clear() does not empty this set.
         */
        private final Set<Integer> mDisabledLanguages = Sets.newHashSet();

        private String mRefMarkerPrefix;
        private int mCurrentSelection = LANGUAGE_NOT_FOUND;

        public LanguageListAdapter(final Context androidContext) {
            // getView inflates its own row layout, so this resource serves only ArrayAdapter's
            // default views.
            super(androidContext, android.R.layout.simple_spinner_item);
        }

        /**
         * Finds a language by the language code.
         */
        public int getPositionByLanguageCode(@Nonnull final String languageCode) {
            Preconditions.checkNotNull(languageCode, "Cannot search for a null language code in the dropdown");

            // Linear scan in which the first match wins.
            for (int position = 0; position < getCount(); position++) {
                final SubtitleLanguage subtitleLanguage = getItem(position);
                if (subtitleLanguage.getLanguageCode().equals(languageCode)) {
                    return position;
                }
            }
            return LANGUAGE_NOT_FOUND;
        }

        /**
         * In keeping with the custom of overriding {@link #getView(int, android.view.View, android.view.ViewGroup)}
         * to provide a custom dropdown menu, this adapter uses the subtitle_language_spinner_item layout
         * to show each language with a radio button.
         *
         * We also use this method to set the clickstream reporting tags.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Recycled rows are reused as they are, so text, ref marker and check state are set
            // again below for every position.
            final View languageView = inflateView(convertView, parent, R.layout.subtitle_language_spinner_item);

            final SubtitleLanguage language = getItem(position);
            final TextView languageTextView = (TextView) languageView.findViewById(R.id.subtitle_list_item_language);
            languageTextView.setText(language.getDisplayName());

            RefMarkerUtils.setRefMarker(languageView,
                    mRefMarkerPrefix + IETFUtils.convertToClickstreamLanguageTag(language.getLanguageCode()));

            final boolean checked = mCurrentSelection != Integer.MIN_VALUE && position == mCurrentSelection;
            final RadioButton languageRadioButton = (RadioButton) languageView.findViewById(R.id.subtitle_list_item_radio_button);
            if (languageRadioButton != null) {
                languageRadioButton.setChecked(checked);
            }

            return languageView;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Disabled positions cannot be clicked in the ListView.
            return !mDisabledLanguages.contains(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // True only while no language has been disabled.
            return mDisabledLanguages.isEmpty();
        }

        public void setLanguageRefMarkers(@Nonnull final String refMarkerPrefix) {
            mRefMarkerPrefix = Preconditions.checkNotNull(refMarkerPrefix);
        }

        public void disableSubtitleLanguage(@Nonnull final String languageCode) {
            final int position = getPositionByLanguageCode(languageCode);

            mDisabledLanguages.add(position);
        }

        @Nonnull
        private RelativeLayout inflateView(@Nullable final View recyclableView,
                                           @Nonnull final ViewGroup parent,
                                           final int resource) {
            final RelativeLayout view;
            if (recyclableView != null) {
                // Recycled views are assumed to be this adapter's RelativeLayout rows. Anything
                // else throws ClassCastException.
                view = (RelativeLayout) recyclableView;
            } else {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // With attachToRoot false, the parent supplies layout params, but the ListView
                // adds the row itself.
                view = (RelativeLayout) inflater.inflate(resource, parent, false);
            }
            return view;
        }

        /**
         * LANGUAGE_NOT_FOUND leaves every row unchecked. The value is not checked against
         * getCount.
         */
        public void setCurrentSelection(int currentSelection) {
            mCurrentSelection = currentSelection;
        }

        @SuppressWarnings("unused")
        public int getCurrentSelection() {
            return mCurrentSelection;
        }
    }
}
