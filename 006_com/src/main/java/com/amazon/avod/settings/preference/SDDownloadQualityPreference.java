/*
 * Shows the current SD download quality as its summary. onCreate removes it from the preference
 * screen when the device does not support the setting. onResume maps the stored config value to an
 * SDDownloadQualityPref and shows that pref's name, with its description in parentheses when it
 * has one.
 */
package com.amazon.avod.settings.preference;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amazon.avod.settings.SDDownloadQualityPref;

public class SDDownloadQualityPreference extends BasePreference {

    public SDDownloadQualityPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SDDownloadQualityPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDDownloadQualityPreference(final Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
        // The capability is checked only once, when the screen is created.
        if (!getDeviceCapability().supportsSDDownloadQualityInSettings()) {
            preferenceActivity.getPreferenceScreen().removePreference(this);
        }
    }

    @Override
    public void onResume() {
        // update summary
        final SDDownloadQualityPref quality = SDDownloadQualityPref.getPrefByConfig(getUserConfig().getSDDownloadQuality());
        final Context context = getContext();
        // An unmatched config value leaves the summary as it was.
        if (quality != null) {
            final String desc = quality.getDescription(context);
            final String summary;
            // An empty or null description shows just the name; otherwise the result reads "Name
            // (Description)".
            if (TextUtils.isEmpty(desc)) {
                summary = quality.getName(context);
            } else {
                summary = String.format("%s (%s)", quality.getName(context), desc);
            }
            setSummary(summary);
        }
    }

}
