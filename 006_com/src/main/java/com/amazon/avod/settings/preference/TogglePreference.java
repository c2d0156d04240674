/*
 * A checkbox preference whose checked state is shown and edited through an on/off radio bar placed
 * in a custom widget layout under the standard checkbox id. onCreateView inflates the layouts and
 * hooks a listener that turns radio changes into the normal preference change flow. onBindView
 * re-syncs the bar with the stored value, and a shared flag keeps the listener from treating that
 * programmatic sync as a user change.
 */
package com.amazon.avod.settings.preference;

import amazon.widget.OnOffRadioBar;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.amazon.avod.R;

/**
 * This Preference represents a boolean state of the Settings that can be turned on and off with an {@link OnOffRadioBar}.
 */
public class TogglePreference extends CheckBoxPreference {

    private OnOffRadioBar mToggle;

    /**
     * True only while onBindView pushes the stored value into the buttons, so the listener returns
     * early instead of re-reporting that value.
     */
    private boolean mSyncingToggle;

    public TogglePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        // Both layouts must be set before super.onCreateView inflates them.
        setLayoutResource(R.layout.preference_base);
        setWidgetLayoutResource(R.layout.preference_toggle_widget);
        final View baseView = super.onCreateView(parent);

        // initializeToggle dereferences mToggle right away, so the widget layout has to supply the
        // bar under this id.
        mToggle = (OnOffRadioBar) baseView.findViewById(android.R.id.checkbox);

        // Called before the listener is attached, so this first sync cannot reach the change logic
        // even though the flag is not set.
        initializeToggle();
        mToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (mSyncingToggle) {
                    return;
                }
                // The on button being checked is the new boolean value; the off button is not
                // consulted.
                final boolean newValue = mToggle.getOnButton().isChecked();
                // Dependents are notified first, then callChangeListener may veto storing the
                // value; notifyChanged still runs, so a vetoed change rebinds and onBindView
                // resets the buttons to the stored state.
                if (newValue != isChecked()) {
                    notifyDependencyChange(newValue);
                    if (callChangeListener(newValue)) {
                        setChecked(newValue);
                    }
                    notifyChanged();
                }

                // Runs on every non-sync radio change, including ones where the value did not
                // differ from the stored state.
                final Preference.OnPreferenceClickListener clickListener = getOnPreferenceClickListener();
                if (clickListener != null) {
                    clickListener.onPreferenceClick(TogglePreference.this);
                }
            }
        });

        return baseView;
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        // The bound view can differ from the one created earlier, so the bar is looked up again.
        mToggle = (OnOffRadioBar) view.findViewById(android.R.id.checkbox);
        mSyncingToggle = true;
        try {
            initializeToggle();
        } finally {
            mSyncingToggle = false;
        }
    }

    private void initializeToggle() {
        if (isChecked()) {
            mToggle.getOnButton().setChecked(true);
        } else {
            mToggle.getOffButton().setChecked(true);
        }

        // The radio buttons themselves take neither clicks nor focus.
        mToggle.getOnButton().setClickable(false);
        mToggle.getOffButton().setClickable(false);
        mToggle.getOnButton().setFocusable(false);
        mToggle.getOffButton().setFocusable(false);
    }

}
