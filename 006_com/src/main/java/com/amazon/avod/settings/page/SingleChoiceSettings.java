/*
 * Builds a single-choice list screen. Subclasses supply the options, the current option and a
 * selection callback. onCreate fills the ListView with one row per option through the inner
 * adapter, placed after any header and footer views that subclasses add. onResume checks the row
 * of getCurrentOption, offset by the header count that populateList records. A click checks the
 * row, hands the option to onOptionSelected and, when accessibility is on, announces the choice.
 * Each adapter row sends its own clicks back into the list's item-click path and rebuilds its
 * spoken description whenever its checkbox changes.
 */
package com.amazon.avod.settings.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.settings.SingleChoiceOption;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * This abstract class extracts common likeness from most of the 'Settings' activities.
 * Activities that use this class must implement various abstract methods, see below.
 */
public abstract class SingleChoiceSettings extends BaseSettings {

    /**
     * Options from getOptionList, set in populateList during onCreate; highlightSelectedOption and
     * onListItemClick both read it, so it must be filled before onResume or any click.
     */
    private List<SingleChoiceOption> mOptionList;

    /**
     * Number of list header views, added to an option index to get its list row because ListView
     * counts headers as rows; e.g. with 2 headers, option 0 sits in row 2.
     */
    private int mHeaderCount;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedBundle, final int settingsTitle) {
        // Set up the ListView
        super.onCreate(savedBundle, settingsTitle);
        // Single choice mode makes setItemChecked uncheck the previously checked row, so at most
        // one option shows as checked.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A color hint of 0 is fully transparent in ARGB.
        getListView().setCacheColorHint(0);
        // Runs after super.onCreate so that getListView returns the list it set up.
        populateList();
    }

    private void populateList() {
        mOptionList = getOptionList();
        final SingleChoiceArrayAdapter adapter = new SingleChoiceArrayAdapter(this, R.layout.preference_single_choice, mOptionList);
        // The subclass hooks run before the adapter is set, and mHeaderCount is read only
        // afterwards so it counts any headers those overrides added.
        addHeaders();
        addFooters();
        setListAdapter(adapter);
        mHeaderCount = getListView().getHeaderViewsCount();
    }
    
    /* Default headers and footers are empty but implementing classes may want to override these 
     * in order to be consistent with the desired style of the app.
     */
    protected void addHeaders() {
    }
    /**
     * Empty hook for footer views, called right after addHeaders.
     */
    protected void addFooters() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        highlightSelectedOption();
    }

    /**
     * Matches by reference (==), not equals; if nothing matches, selectedIndex stays 0 and the
     * first option is checked. E.g. options [A, B, C], current B, one header: cursor stops at 1
     * and row 1 + 1 = 2 is checked.
     */
    private void highlightSelectedOption() {
        final SingleChoiceOption selectedOption = getCurrentOption();
        int selectedIndex = 0;
        int cursor = 0;
        for (final SingleChoiceOption option : mOptionList) {
            if (option == selectedOption) {
                selectedIndex = cursor;
                break;
            }
            cursor++;
        }
        getListView().setItemChecked(mHeaderCount + selectedIndex, true);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("checkstyle:hiddenfield")
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Positions at or past the option count are ignored; inside that range, position indexes
        // mOptionList directly while the checked row adds mHeaderCount.
        if (position < mOptionList.size()) {
            getListView().setItemChecked(mHeaderCount + position, true);
            final SingleChoiceOption option = mOptionList.get(position);
            // A null entry throws here with the position in the message, so neither
            // onOptionSelected nor the announcement runs for it.
            Preconditions.checkNotNull(option, "option data for this list item at position " + position + " must not be null");
            onOptionSelected(option);

            // Announced only after the subclass has handled the selection.
            announceSettingSelection(option);
        }
    }

    private void announceSettingSelection(@Nonnull final SingleChoiceOption option) {
        // The spoken text is the resource string filled with the option's display name and the
        // activity title.
        final String announcement =
                getString(R.string.description_selected_single_choice_setting, option.getName(getBaseContext()), getTitle());

        final AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        // When accessibility is off, no event is built or sent.
        if (accessibilityManager.isEnabled()) {
            final AccessibilityEvent event =
                    AccessibilityUtils.obtainAccessibilityEvent(this, AccessibilityUtils.TYPE_ANNOUNCEMENT, announcement);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Called when an item is selected.
     * 
     * @param option
     *            option that has been selected.
     */
    protected abstract void onOptionSelected(final SingleChoiceOption option);

    /**
     * Return the list of options to populate.
     * 
     * @return the list of options that may be selected.
     */
    protected abstract List<SingleChoiceOption> getOptionList();

    /**
     * Return the currently selected option.
     * 
     * @return the currently selected option.
     */
    protected abstract SingleChoiceOption getCurrentOption();

    /**
     * Adapter class that is responsible for getting View objects for options.
     */
    private class SingleChoiceArrayAdapter extends ArrayAdapter<SingleChoiceOption> {

        /**
         * The same list object handed to the superclass, read by position in getView and
         * setAccessibilityDescription.
         */
        private List<SingleChoiceOption> mList;

        /**
         * The layout id reaches ArrayAdapter, but getView below inflates rows itself.
         */
        public SingleChoiceArrayAdapter(final Context context, final int textViewResourceId, final List<SingleChoiceOption> objects) {
            super(context, textViewResourceId, objects);
            mList = objects;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Recycled rows are reused; a new row is inflated with the list as parent for layout
            // params but not attached, since ListView adds it.
            View v = convertView;
            if (v == null) {
                final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.preference_single_choice, getListView(), false);
            }
            // Listeners are set again on every call because a recycled row still carries the ones
            // bound to its previous position.
            setClickListener(v, position);

            final CheckBox checkboxRb = (CheckBox) v.findViewById(android.R.id.checkbox);
            // The checkbox, title and summary are kept out of spoken output so that only the row's
            // combined description is read.
            AccessibilityUtils.setDescriptionToNotRead(checkboxRb);

            final SingleChoiceOption option = mList.get(position);
            // A null entry leaves the row's title, summary and description untouched.
            if (option != null) {
                final CharSequence name = option.getName(getBaseContext());
                final TextView titleTv = (TextView) v.findViewById(android.R.id.title);
                if (titleTv != null) {
                    titleTv.setText(name);
                    AccessibilityUtils.setDescriptionToNotRead(titleTv);
                }

                final CharSequence description = option.getDescription(getBaseContext());
                final TextView summaryTv = (TextView) v.findViewById(android.R.id.summary);
                if (summaryTv != null) {
                    // Empty or null descriptions hide the summary with GONE so it takes no space.
                    if (!TextUtils.isEmpty(description)) {
                        summaryTv.setVisibility(View.VISIBLE);
                        summaryTv.setText(description);
                    } else {
                        summaryTv.setVisibility(View.GONE);
                    }
                    AccessibilityUtils.setDescriptionToNotRead(summaryTv);
                }

                // Fill accessibility description
                setAccessibilityDescription(v, position);
            }

            return v;
        }

        /**
         * A row click goes through performItemClick, and so reaches onListItemClick, only when its
         * checkbox is unchecked; tapping the already-checked option does nothing.
         */
        private void setClickListener(final View v, final int position) {
            final CheckBox checkbox = (CheckBox) v.findViewById(android.R.id.checkbox);
            v.setOnClickListener(new View.OnClickListener () {
                @Override
                @SuppressClickstreamReason("We handle the emission of the refmarker later")
                public void onClick(final View view) {
                    if (!checkbox.isChecked()) {
                        getListView().performItemClick(v, position, getItemId(position));
                    }
                }
            });

            // Each change to the checked state rebuilds the row's description, so the spoken
            // selected/not-selected state follows the checkbox.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    setAccessibilityDescription(v, position);
                }
            });
        }
        
        /**
         * Picks the selected or not-selected string by the checkbox state and fills it with the
         * option's name and description; null entries are skipped.
         */
        private void setAccessibilityDescription(final View v, final int position) {
            final SingleChoiceOption option = mList.get(position);
            if (option != null) {
                final CheckBox checkbox = (CheckBox) v.findViewById(android.R.id.checkbox);
                AccessibilityUtils.setDescription(v, checkbox.isChecked() ? R.string.description_single_choice_setting_selected
                        : R.string.description_single_choice_setting_not_selected, option.getName(getBaseContext()), option
                        .getDescription(getBaseContext()));
            }
        }
    }
}
