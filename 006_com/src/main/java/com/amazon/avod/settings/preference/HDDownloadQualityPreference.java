/*
 * Shows the current HD download quality as its summary. onCreate removes it from the preference
 * screen when the device does not support the setting. onResume maps the stored config value to an
 * HDDownloadQualityPref and shows that pref's name, with its description in parentheses when it
 * has one.
 */
package com.amazon.avod.settings.preference;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amazon.avod.settings.HDDownloadQualityPref;

/**
 * Preference that displays the current HD download quality.
 */
public class HDDownloadQualityPreference extends BasePreference {

    public HDDownloadQualityPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public HDDownloadQualityPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HDDownloadQualityPreference(final Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
        // Removal happens once, in onCreate, so a capability change later is not reflected until
        // the screen is built again.
        if (!getDeviceCapability().supportsHDDownloadQualityInSettings()) {
            preferenceActivity.getPreferenceScreen().removePreference(this);
        }
    }

    @Override
    public void onResume() {
        // update summary
        final HDDownloadQualityPref quality = HDDownloadQualityPref.getPrefByConfig(getUserConfig().getHDDownloadQuality());
        final Context context = getContext();
        // If no pref matches the stored config value, the previous summary stays.
        if (quality != null) {
            final String desc = quality.getDescription(context);
            final String summary;
            if (TextUtils.isEmpty(desc)) {
                summary = quality.getName(context);
            } else {
                // E.g. name "High" with description "more storage" gives "High (more storage)"; an
                // empty description gives just "High".
                summary = String.format("%s (%s)", quality.getName(context), desc);
            }
            setSummary(summary);
        }
    }

}
