package com.amazon.avod.settings.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.amazon.avod.R;
import com.amazon.avod.config.DeviceCapabilityConfig;

/**
 * Preference that displays information about the enabled/disabled status of Mobile Video.
 */
public class MobileVideoPreference extends BasePreference {
    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     * @param defStyle
     *            the Xml style to use.
     */
    public MobileVideoPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     */
    public MobileVideoPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     */
    public MobileVideoPreference(final Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
        final DeviceCapabilityConfig deviceCap = getDeviceCapability();
        // The row is removed only when the device supports neither WAN streaming nor WAN
        // downloading. Either one alone keeps it.
        if (!deviceCap.supportsWANStreaming() && !deviceCap.supportsWANDownloading()) {
            removeSelf(preferenceActivity);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // The summary is rebuilt on every resume, so a change made on the Mobile Video screen
        // shows on return.
        final boolean isMobileVideoEnable = getUserConfig().isMobileVideoEnabled();
        final Resources resources = getContext().getResources();
        // Only the on or off string is shown, never the streaming or downloading detail.
        final String mobileVideoDescription = isMobileVideoEnable ? resources.getString(R.string.on) : resources.getString(R.string.off);
        setSummary(mobileVideoDescription);
    }
}
