package com.amazon.avod.settings.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.settings.MultipleChoiceOption;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * A generic abstract PreferenceActivity for displaying a list of options which may be selected.
 * The options are supplied by the subclass and implement {@link MultipleChoiceOption}.
 * The PreferenceActivity information includes:
 * - Description
 * - Activity Title (in Action bar)
 * - Activity Header view
 * - Activity Footer view
 */
public abstract class MultipleChoiceSettings extends BaseSettings {

    /**
     * This is the alpha given to the default option's title to grey it out.
     */
    private static final float DEFAULT_VIEW_ALPHA = (float) 0.7;
    private List<MultipleChoiceOption> mOptionList;
    private List<MultipleChoiceOption> mCurrentlySelectedOptions;
    private int mHeaderCount;

    @Override
    protected void onCreate(final Bundle savedInstanceState, final int activityTitleId) {
        super.onCreate(savedInstanceState, activityTitleId);

        this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.getListView().setCacheColorHint(Color.TRANSPARENT);

        populateList();
    }

    private void populateList() {
        mOptionList = getOptionList();
        MultipleChoiceArrayAdapter optionsAdapter = new MultipleChoiceArrayAdapter(this,
                R.layout.preference_multiple_choice, mOptionList);

        // Headers and footers go in before setListAdapter, because ListView on older platform
        // versions rejects addHeaderView once an adapter is set.
        addHeaders();
        addFooters();

        setListAdapter(optionsAdapter);
        // This is captured after headers are added and maps list positions to option indices. With
        // 2 headers, position 3 is option 1.
        mHeaderCount = getListView().getHeaderViewsCount();
    }

    /**
     * Adds additional headers above the list of options.
     */
    protected  void addHeaders() {
        // Do Nothing
    }

    /**
     * Adds additional footers below the list of options.
     */
    protected void addFooters() {
        // Do Nothing
    }

    private class MultipleChoiceArrayAdapter extends ArrayAdapter<MultipleChoiceOption> {
        private List<MultipleChoiceOption> mList;

        public MultipleChoiceArrayAdapter(final Context context, final int textViewResourceId,
                final List<MultipleChoiceOption> obj) {
            super(context, textViewResourceId, obj);
            mList = obj;

        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) { // recycling check
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.preference_multiple_choice, getListView(), false);
            }

            MultipleChoiceOption option = mList.get(position);
            setTitle(view, option);
            setSummary(view, option);
            setCheckmark(view, option);
            return view;
        }

        private void setTitle(final View view, final MultipleChoiceOption option) {
            String title;
            if (isDefaultValue(option)) {
                // The default option's name is wrapped in the preference_multi_track_default
                // format string.
                title = String.format(getString(R.string.preference_multi_track_default),
                        option.getName(getBaseContext()));
            }
            else {
                title = option.getName(getBaseContext());
            }
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setText(title);
                if (isDefaultValue(option)) {
                    titleView.setAlpha(DEFAULT_VIEW_ALPHA);
                }
                AccessibilityUtils.setDescriptionToNotRead(titleView);
            }
        }

        private void setSummary(final View view, final MultipleChoiceOption option) {
            CharSequence summary = option.getDescription(getBaseContext());
            TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
            if (summaryView != null) {
                if (!TextUtils.isEmpty(summary)) {
                    summaryView.setVisibility(View.VISIBLE);
                    summaryView.setText(summary);
                } else {
                    summaryView.setVisibility(View.GONE);
                }
                AccessibilityUtils.setDescriptionToNotRead(summaryView);
            }
        }

        private void setCheckmark(final View view, final MultipleChoiceOption option) {
            View checkmarkView = view.findViewById(R.id.checkmark);
            // mCurrentlySelectedOptions is first assigned in onResume, so rows must not be bound
            // before then.
            if (mCurrentlySelectedOptions.contains(option)) {
                checkmarkView.setVisibility(View.VISIBLE);
            } else {
                checkmarkView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        highlightSelectedOptions();
    }

    private void highlightSelectedOptions() {
        mCurrentlySelectedOptions = getCurrentOptions();
        // With nothing selected, the list's checked states are left untouched.
        if (!mCurrentlySelectedOptions.isEmpty()) {
            int i = 0;
            for (MultipleChoiceOption option : mOptionList) {
                boolean isChecked = mCurrentlySelectedOptions.contains(option);
                // List positions include headers, so each option index is shifted by mHeaderCount.
                getListView().setItemChecked(mHeaderCount + i, isChecked);
                i++;
            }
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        int optionPosition = position - mHeaderCount;
        // Checking for custom header/footer views
        if (optionPosition < mOptionList.size() && optionPosition >= 0) {
            MultipleChoiceOption option = mOptionList.get(optionPosition);
            Preconditions.checkNotNull(option, "option data for this list item at position " + optionPosition + " must not be null");
            // Default options are not selectable, so clicks on them do nothing.
            if (!isDefaultValue(option)) {
                onOptionSelected(option);
                mCurrentlySelectedOptions = getCurrentOptions();

                View checkmarkView = v.findViewById(R.id.checkmark);
                // Only the clicked row's checkmark is flipped here. mCurrentlySelectedOptions is
                // refreshed above, so rows rebound later match the saved setting.
                if (checkmarkView.isShown() && !isDefaultValue(option)) {
                    checkmarkView.setVisibility(View.GONE);
                } else {
                    checkmarkView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Used for displaying descriptive information for the list item for this activity via {@link MultipleChoiceOption#getDescription(Context)}
     * @return list of {@link MultipleChoiceOption}s to populate the list of PreferenceActivity
     */
    protected abstract List<MultipleChoiceOption> getOptionList();

    /**
     * Used to initialize the presence of the checkmark on the list
     * @return current PreferenceActivity options that match up with {@link MultipleChoiceOption}s
     */
    protected abstract List<MultipleChoiceOption> getCurrentOptions();

    /**
     * Used when user clicks on a PreferenceActivity option
     * @param option - PreferenceActivity option that was clicked
     */
    protected abstract void onOptionSelected(final MultipleChoiceOption option);

    /**
     * Check if option is the default -- a default option is greyed out and non-selectable
     * @param option the option to check
     * @return true if the particular option is the default
     */
    protected abstract boolean isDefaultValue(final MultipleChoiceOption option);
}
