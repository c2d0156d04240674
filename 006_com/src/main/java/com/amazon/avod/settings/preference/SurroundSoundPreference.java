package com.amazon.avod.settings.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.amazon.avod.R;
import com.amazon.avod.config.AudioTrackConfig;

/**
 * Preference that displays information about the enabled/disabled status of Surround Sound.
 */
public class SurroundSoundPreference extends BasePreference {
    private final AudioTrackConfig mAudioTrackConfig;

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
    public SurroundSoundPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The config is read once at construction. The removal test in onCreate depends on it.
        mAudioTrackConfig = AudioTrackConfig.getInstance();
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     */
    public SurroundSoundPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     */
    public SurroundSoundPreference(final Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
        // This is the opposite of AudioDownloadsPreference's test. With multi-track on, the audio
        // downloads row carries the surround label instead, so only one of the two rows is ever
        // shown.
        final boolean audioTrackDownloadsEnabled = mAudioTrackConfig.isMultiTrackAudioEnabled();
        // Remove this item if the device doesn't support Dolby 5.1 or multi-track audio is enabled
        if (!getDeviceCapability().supportsDolby51() || audioTrackDownloadsEnabled) {
            removeSelf(preferenceActivity);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // The summary is refreshed on every resume, so a change made on SurroundSoundSettings
        // shows on return.
        final boolean isMobileVideoEnable = getUserConfig().isSurroundSoundEnabled();
        final Resources resources = getContext().getResources();
        final String surroundSoundDescription = isMobileVideoEnable ? resources.getString(R.string.on) : resources.getString(R.string.off);
        setSummary(surroundSoundDescription);
    }
}
