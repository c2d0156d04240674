/*
 * A checkbox preference that shares layouts across settings screens. It also listens to its
 * checkbox widget directly and copies each change into the preference's stored state before
 * telling any click listener. The lifecycle hooks are empty for subclasses to override, and
 * getDeviceCapability gives them the device capability config.
 */
package com.amazon.avod.settings.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.amazon.avod.R;
import com.amazon.avod.config.DeviceCapabilityConfig;

/**
 * The base class for checkbox-preferences. This implementation sets visual
 * elements which are shared among different checkbox-preferences.
 */
public class BaseCheckBoxPreference extends CheckBoxPreference implements UpdatablePreference {

    /* Device capabilities used when deciding whether to remove self from a preference screen. */
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    public BaseCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        // Both layouts are set before super.onCreateView, which inflates them.
        setLayoutResource(R.layout.preference_base);
        setWidgetLayoutResource(R.layout.preference_checkbox_widget);

        final View view = super.onCreateView(parent);

        final CheckBox checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Only a state that differs from the stored one is applied: dependents are
                // notified first, then the change listener may veto setChecked, and notifyChanged
                // redraws the view from the stored value.
                if (isChecked() != isChecked) {
                    notifyDependencyChange(isChecked);

                    if (callChangeListener(isChecked)) {
                        setChecked(isChecked);
                    }

                    notifyChanged();
                }
                // The click listener runs on every widget change, even when the stored state
                // already matched.
                final Preference.OnPreferenceClickListener listener = getOnPreferenceClickListener();
                if (listener != null) {
                    listener.onPreferenceClick(BaseCheckBoxPreference.this);
                }
            }
        });

        return view;
    }

    protected DeviceCapabilityConfig getDeviceCapability() {
        return mDeviceCapabilityConfig;
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
