package com.amazon.avod.settings.preference;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

/**
 * This preference removes itself from the preference screen when the
 * device can play HD video.
 */
public class HDNoticePreference extends BaseCheckBoxPreference {

    public HDNoticePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
        // The notice stays only on devices that cannot play HD. It is removed only if it is a
        // direct child of the root screen.
        if (getDeviceCapability().canPlayHD()) {
            preferenceActivity.getPreferenceScreen().removePreference(this);
        }
    }

}
